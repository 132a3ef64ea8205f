/*
 * Shares a picture or font with Send the way a phone's share menu does, against a fake gallery.
 * The content resolver shadow supplies the picture bytes and a one-row cursor for its orientation.
 * Every PutDataRequest sent toward the watch lands in Wearable.DataApi.received. The tests check
 * the square crop, scaling to the watch width, rotation, the font path, the width messages from
 * the watch and the error toast when no watch is connected. Send's static fields and the
 * connection flag are reset after each test because they outlive it.
 */
package com.sylalia.wear.face.everyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest {
    private static final Uri PICTURE = Uri.parse("content://gallery.photos/images/7");

    private final Context phone = RuntimeEnvironment.getApplication();

    /** 400x300: green margins left and right of a square, red above blue. */
    static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // The margins are 50 px each, so the centred 300 by 300 square is red in rows 0 to
                // 149 and blue below. Cropping the middle 300 columns removes all the green.
                picture.setPixel(x, y, x < 50 || x >= 350 ? Color.GREEN : y < 150 ? Color.RED : Color.BLUE);
            }
        }
        return picture;
    }

    static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The picture in a gallery app, with MediaStore's orientation column. */
    private void galleryHas(final int orientation) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        galleryHas(png.toByteArray());
        // The cursor answers only the orientation column, at index 0, and returns the given value
        // for any getInt. The value -1 is used below for a picture with no orientation.
        shadowOf(phone.getContentResolver()).setCursor(PICTURE, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return column.equals(MediaStore.Images.Media.ORIENTATION) ? 0 : -1; }
            @Override public int getInt(int column) { return orientation; }
            @Override public void close() { }
        });
    }

    private void galleryHas(byte[] file) {
        // The supplier makes a fresh stream for every open, so each read of the URI starts at the
        // first byte.
        shadowOf(phone.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> new ByteArrayInputStream(file));
    }

    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, PICTURE);
        Robolectric.buildActivity(Send.class, share).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PutDataRequest onlyItemOnTheWatch() {
        List<PutDataRequest> received = Wearable.DataApi.received;
        // Exactly one request must have reached the watch.
        assertEquals(1, received.size());
        return received.get(0);
    }

    private static Bitmap sentPicture() {
        // The picture travels as encoded bytes under the "content" asset.
        byte[] png = onlyItemOnTheWatch().getAssets().get("content").getData();
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Before
    public void setUp() {
        Wearable.DataApi.received.clear();
    }

    @After
    public void tearDown() {
        GoogleApiClient.watchConnected = true;
        Send.transferBitmap = null;
        Send.transferFontUri = null;
    }

    @Test
    public void sharedPictureArrivesCroppedScaledAndTurned() {
        // A pending font must be dropped once a picture is shared.
        Send.transferFontUri = Uri.parse("file:///sdcard/pending.ttf");
        galleryHas(90);
        share();
        PutDataRequest item = onlyItemOnTheWatch();
        assertNull("the pending font is dropped", Send.transferFontUri);
        assertEquals("/background", item.getPath());
        assertEquals(List.of("timestamp", "content"), List.copyOf(item.getAssets().keySet()));
        Bitmap sent = sentPicture();
        // With no width received from the watch, the square comes out 480 wide and 480 high.
        assertEquals(480, sent.getWidth());
        assertEquals(480, sent.getHeight());
        // turned a quarter clockwise: red, from the top, is now on the right
        assertEquals(Color.BLUE, sent.getPixel(10, 240));
        assertEquals(Color.RED, sent.getPixel(470, 240));
    }

    @Test
    public void pictureWithoutOrientationIsNotTurned() {
        galleryHas(-1);
        share();
        // Without turning, red stays at the top.
        assertEquals(Color.RED, sentPicture().getPixel(240, 10));
    }

    @Test
    public void fileThatIsNoPictureIsNotSent() {
        galleryHas("not a picture".getBytes());
        share();
        // Bytes that do not decode leave no bitmap and send nothing.
        assertNull(Send.transferBitmap);
        assertTrue(Wearable.DataApi.received.isEmpty());
    }

    @Test
    public void fontIsSentOnlyWhenItEndsInTtf() {
        Send.transferBitmap = picture();
        // An upper-case .TTF ending after other dots is accepted. The .otf below is refused, and
        // handleSendFont returns false.
        Uri font = Uri.parse("content://downloads/My.Font.TTF");
        assertTrue(Send.handleSendFont(phone, new Intent().setData(font)));
        shadowOf(Looper.getMainLooper()).idle();
        PutDataRequest item = onlyItemOnTheWatch();
        assertEquals("/font", item.getPath());
        // The font is sent by URI, not as bytes.
        assertEquals(font, item.getAssets().get("content").getUri());
        assertTrue(item.getAssets().containsKey("timestamp"));

        assertFalse(Send.handleSendFont(phone, new Intent().setData(Uri.parse("content://downloads/font.otf"))));
    }

    @Test
    public void watchWidthIsSavedAndUsedForTheNextPicture() {
        Send.connect(phone);
        shadowOf(Looper.getMainLooper()).idle();
        // The 0 message after 360 does not replace the saved width.
        Wearable.MessageApi.sendFromWatch("/screen-width", widthMessage(360));
        Wearable.MessageApi.sendFromWatch("/screen-width", widthMessage(0));
        assertEquals(360, Send.loadWearResolution(phone));
        // Width messages are only stored and send nothing.
        assertTrue(Wearable.DataApi.received.isEmpty());

        galleryHas(0);
        share();
        // The next picture is scaled to the saved 360 instead of 480.
        assertEquals(360, sentPicture().getWidth());
    }

    private static byte[] widthMessage(int width) {
        // The width fills the first 4 bytes, little-endian, padded to 8. For example, 360 is 0x168
        // and is sent as 68 01 00 00 00 00 00 00.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(width).array();
    }

    @Test
    public void failedConnectionShowsItsError() {
        GoogleApiClient.watchConnected = false;
        galleryHas(0);
        share();
        // The connection failure reaches the user as this toast, and nothing is sent.
        assertEquals("Error: No watch is connected", ShadowToast.getTextOfLatestToast());
        assertTrue(Wearable.DataApi.received.isEmpty());
    }
}
