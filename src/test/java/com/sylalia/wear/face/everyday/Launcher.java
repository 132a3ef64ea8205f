/*
 * Drives the real WatchFaceService engine, MainMenuActivity and Send by hand under Robolectric on
 * a 320 by 320 mdpi screen, then writes PNGs under target/ or prints to standard output. Every
 * input comes from a system property. face and menu first copy any given picture and font into the
 * files dir as bg.png and custom.ttf, the names the face and menu look for, and then build their
 * screen. send needs -Dpicture and reports each request recorded in Wearable.DataApi.received.
 */
package com.sylalia.wear.face.everyday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * The start: does the part of the hosts that Robolectric does not (Android Wear binding the watch
 * face and driving its engine, the share menu opening Send) and saves what each shows under
 * target/. Run by name, as the README says; a plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp-mdpi")
public class Launcher {

    /** -Dround=true for a round watch; -Dbackground=PICTURE and -Dfont=TTF as a transfer leaves them. */
    @Test
    public void face() throws Exception {
        Context watch = RuntimeEnvironment.getApplication();
        placeTransferredFiles(watch);
        WatchFaceService service = Robolectric.setupService(WatchFaceService.class);
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        // These are the same callbacks, in the same order, as WatchFaceServiceTest.startFace, and
        // the surface size matches the 320dp mdpi qualifiers.
        engine.onCreate(null);
        // Boolean.getBoolean is true only when the property equals "true" ignoring case, so a
        // missing -Dround gives a square screen.
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(Boolean.getBoolean("round")).build());
        engine.onPropertiesChanged(new Bundle());
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 320, 320);
        engine.onVisibilityChanged(true);
        // A sticky broadcast stays available to receivers registered after it is sent. With scale
        // 100 the level reads as 76%, just as 45 of 50 reads as 90% in WatchFaceServiceTest.
        watch.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Delivers the queued broadcast and any other posted work before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        engine.invalidate();
        save(engine.getScreen(), "face.png");

        engine.onAmbientModeChanged(true);
        // The tick makes the face draw its ambient frame before it is saved.
        engine.onTimeTick();
        save(engine.getScreen(), "face-ambient.png");
    }

    /** The settings screen; takes -Dbackground and -Dfont as face does. */
    @Test
    public void menu() throws Exception {
        placeTransferredFiles(RuntimeEnvironment.getApplication());
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = menu.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is known only after setup and
        // idle.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        save(bitmap, "menu.png");
    }

    /** Shares -Dpicture=FILE as the phone's share menu does and prints what reached the watch. */
    @Test
    public void send() {
        // new File throws NullPointerException when -Dpicture is not given.
        Uri picture = Uri.fromFile(new File(System.getProperty("picture")));
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, picture);
        Robolectric.buildActivity(Send.class, share).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (PutDataRequest item : Wearable.DataApi.received) {
            System.out.println("watch received " + item.getPath() + " with assets " + item.getAssets().keySet());
            for (Map.Entry<String, Asset> asset : item.getAssets().entrySet()) {
                // A font asset carries a URI rather than bytes, so getData can be null. Data that
                // does not decode as a picture is not printed.
                byte[] data = asset.getValue().getData();
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    System.out.println("  " + asset.getKey() + ": picture " + bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            }
        }
    }

    /**
     * Files.copy without options fails if the target file already exists.
     */
    private static void placeTransferredFiles(Context watch) throws Exception {
        String background = System.getProperty("background");
        if (background != null) {
            Files.copy(new File(background).toPath(), new File(watch.getFilesDir(), "bg.png").toPath());
        }
        String font = System.getProperty("font");
        if (font != null) {
            Files.copy(new File(font).toPath(), new File(watch.getFilesDir(), "custom.ttf").toPath());
        }
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // target/ is relative to the working directory and must already exist, or FileOutputStream
        // throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
