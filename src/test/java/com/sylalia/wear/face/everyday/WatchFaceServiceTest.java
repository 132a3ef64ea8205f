/*
 * Runs the real WatchFaceService engine at a fixed instant in UTC and records what it draws
 * through Frame. Frame is a Canvas that keeps the texts, copies of their paints, bitmaps, line
 * ends and the background paint. Battery state comes from broadcasts, and ambient timing from the
 * engine's callbacks and Robolectric's alarm and power shadows. Settings are static fields read by
 * the running face, so several tests change them between frames without restarting it.
 * resetSettings and startFace are also used by the menu and config tests.
 */
package com.sylalia.wear.face.everyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {
    /** Monday 4 May 2026, 21:07:34 UTC */
    static final long NOW = 1777928854000L;

    private final Context watch = RuntimeEnvironment.getApplication();
    private CanvasWatchFaceService.Engine engine;

    /** The settings are static and outlive a test, so each test starts from the shipped ones. */
    static void resetSettings() {
        WatchFaceService.militaryTime = true;
        WatchFaceService.invert = false;
        WatchFaceService.batteryline = true;
        WatchFaceService.ambientDate = false;
        WatchFaceService.outline = true;
        WatchFaceService.ambientBackground = false;
        WatchFaceService.showBattery = true;
        WatchFaceService.ambientSeconds = true;
        WatchFaceService.showSeconds = true;
        WatchFaceService.sizeKoef = 1;
        WatchFaceService.typeface = "Roboto-Black";
        WatchFaceService.showAmPm = false;
        WatchFaceService.customColors = false;
        WatchFaceService.cardPeekMode = 0;
        WatchFaceService.ambientBattery = false;
        WatchFaceService.isRound = false;
        WatchFaceService.mainMenuPosition = 0;
    }

    @Before
    public void setUp() {
        resetSettings();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Fixes the clock the face reads, so the expected time is 21:07 with 34 seconds.
        SystemClock.setCurrentTimeMillis(NOW);
    }

    /** Starts the face as Wear does, with the settings saved as they are now. */
    static CanvasWatchFaceService.Engine startFace(Context watch) {
        // Saving first means a face that loads the saved preferences on start sees the fields as
        // the test set them.
        ConfigActivity.savePreferences(watch);
        CanvasWatchFaceService.Engine engine = Robolectric.setupService(WatchFaceService.class).onCreateEngine();
        engine.onCreate(null);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(false).build());
        engine.onPropertiesChanged(new Bundle());
        // The 320 by 320 surface matches the Frame below.
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 320, 320);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    private void battery(int level, int status) {
        // Scale 50 doubles the level, so 45 reads as 90% and 25 as 50%.
        watch.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 320x320 screen that notes what the face draws on it. */
    static class Frame extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Float> lineEnds = new ArrayList<>();
        Paint background;

        Frame(CanvasWatchFaceService.Engine engine) {
            super(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
            // The constructor draws one whole frame, so the lists are complete once it returns.
            engine.onDraw(this, new Rect(0, 0, 320, 320));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            // The paint is copied so that a later change to the same Paint object cannot alter
            // what was recorded.
            paints.add(new Paint(paint));
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Only the paint is kept, as the background, and the last rectangle wins. The
            // rectangle itself is not drawn.
            background = new Paint(paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Bitmaps are recorded, not drawn.
            bitmaps.add(bitmap);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Only the x end of each line is kept, which is where the battery line's length shows.
            lineEnds.add(stopX);
        }

        /** The fill paint of the text: the last one drawn, over its outline. */
        Paint paint(String text) {
            // The outline is drawn first with the same text, so the last occurrence is the fill.
            return paints.get(texts.lastIndexOf(text));
        }

        /** Whether an outline is drawn under the text, aligned as the text is. */
        boolean outlined(String text) {
            // Without an outline the first and last occurrences are the same paint, so this gives
            // false.
            Paint outline = paints.get(texts.indexOf(text));
            return outline != paint(text) && outline.getStyle() == Paint.Style.STROKE
                    && outline.getTextAlign() == paint(text).getTextAlign();
        }
    }

    @Test
    public void frameShowsTimeSecondsDateAndBatteryInTheChosenFonts() {
        engine = startFace(watch);
        battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Frame frame = new Frame(engine);
        // Drawing order is time, seconds, battery, then date, and 45 of 50 gives 90%.
        assertEquals(List.of("21:07", "34", "90%", "Mon 4 May"), frame.texts);
        // Sizes scale with the 320 width: about 114.29 for the time and 27.43 for the date.
        assertEquals(320 * 0.357142857f, frame.paint("21:07").getTextSize(), 0.01f);
        assertEquals(320 * 0.085714286f, frame.paint("Mon 4 May").getTextSize(), 0.01f);
        // Roboto-Black: black for the time, thin for the battery
        Typeface black = frame.paint("21:07").getTypeface();
        assertNotEquals(black, frame.paint("90%").getTypeface());
        assertNotEquals(black, frame.paint("Mon 4 May").getTypeface());
    }

    @Test
    public void twelveHourTimeShowsAmPmOnlyWhenAsked() {
        WatchFaceService.militaryTime = false;
        WatchFaceService.showAmPm = true;
        WatchFaceService.showSeconds = false;
        engine = startFace(watch);
        // 21:07 shows as 9:07 with PM drawn before it. The second frame shows that the static is
        // read at each draw.
        assertEquals(List.of("PM", "9:07", "Mon 4 May"), new Frame(engine).texts);

        WatchFaceService.showAmPm = false;
        assertEquals(List.of("9:07", "Mon 4 May"), new Frame(engine).texts);
    }

    @Test
    public void batteryWithoutItsExtrasReadsMinusOne() {
        engine = startFace(watch);
        watch.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // With neither level nor scale in the broadcast, the face shows -1%.
        assertTrue(new Frame(engine).texts.contains("-1%"));
    }

    @Test
    public void ambientModeUsesItsOwnColoursAndShowsOnlyWhatItsSettingsAllow() {
        WatchFaceService.customColors = true;
        engine = startFace(watch);
        battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Frame interactive = new Frame(engine);
        assertEquals(WatchFaceService.colorPrimary, interactive.paint("21:07").getColor());
        assertEquals(WatchFaceService.colorBackground, interactive.background.getColor());
        // In interactive mode a task is pending on the main looper.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);

        engine.onAmbientModeChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        Frame ambient = new Frame(engine);
        // seconds rounded to tens; no date; no battery while not charging; the battery line
        assertEquals(List.of("21:07", "30"), ambient.texts);
        assertEquals(Color.WHITE, ambient.paint("21:07").getColor());
        assertEquals(Color.BLACK, ambient.background.getColor());
        // The line runs to 320 × 50 / 100 = 160, half the width for 25 of 50.
        assertEquals(List.of(320 * 50 / 100f), ambient.lineEnds);
        // the one-second timer has stopped
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // Charging shows the battery in ambient mode even though ambientBattery is false.
        battery(25, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(new Frame(engine).texts.contains("50%"));

        WatchFaceService.ambientSeconds = false;
        WatchFaceService.ambientDate = true;
        WatchFaceService.batteryline = false;
        battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING);
        WatchFaceService.ambientBattery = true;
        // With ambientBattery on, 50% shows while discharging. With batteryline off no line is
        // drawn, and the date shows while the seconds do not.
        Frame ambientWithDate = new Frame(engine);
        assertEquals(List.of("21:07", "50%", "Mon 4 May"), ambientWithDate.texts);
        assertTrue(ambientWithDate.lineEnds.isEmpty());
    }

    @Test
    public void ambientSecondsWakeTheWatchEveryTwentySeconds() {
        engine = startFace(watch);
        engine.onAmbientModeChanged(true);
        long now = new Date().getTime();
        // The tick schedules the next wake-up alarm.
        engine.onTimeTick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) watch.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(0, alarm.triggerAtTime % 20000);
        // At 21:07:34 the next multiples of 20 s are 21:07:40 and 21:08:00. Only the second is
        // more than 10 s ahead, at 26 s.
        assertTrue(alarm.triggerAtTime - now > 10000 && alarm.triggerAtTime - now <= 30000);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Firing the alarm takes the wake lock once, and the drawn frame lets it go.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse("the frame releases the lock", wakeLock.isHeld());
        // The next alarm is not earlier than the one just fired.
        assertTrue(alarms.getNextScheduledAlarm().triggerAtTime >= alarm.triggerAtTime);
    }

    @Test
    public void backgroundPictureIsCroppedWithOutlinedTextUntilDeleted() throws Exception {
        SendTest.writePicture(new File(watch.getFilesDir(), "bg.png"));
        engine = startFace(watch);
        Frame frame = new Frame(engine);
        // The 400 by 300 picture is cropped to its middle 300 columns and scaled to 320, so no
        // green margin remains. The left edge is red near the top and the right edge blue near the
        // bottom.
        Bitmap background = frame.bitmaps.get(0);
        assertEquals(320, background.getWidth());
        assertEquals(320, background.getHeight());
        assertEquals(Color.RED, background.getPixel(5, 100));
        assertEquals(Color.BLUE, background.getPixel(314, 220));
        // With outline on and a background picture, the time gets a stroke outline.
        assertTrue(frame.outlined("21:07"));

        WatchFaceService.outline = false;
        assertFalse(new Frame(engine).outlined("21:07"));
        WatchFaceService.outline = true;

        // Switches the running engine to round insets. In 12-hour mode the AM/PM and the battery
        // are outlined too.
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        WatchFaceService.militaryTime = false;
        WatchFaceService.showAmPm = true;
        battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Frame round = new Frame(engine);
        assertTrue(round.outlined("PM"));
        assertTrue(round.outlined("90%"));
        WatchFaceService.militaryTime = true;

        engine.onAmbientModeChanged(true);
        Frame ambient = new Frame(engine);
        // Ambient mode drops the picture and its outline, until ambientBackground brings the
        // outline back.
        assertTrue(ambient.bitmaps.isEmpty());
        assertFalse(ambient.outlined("21:07"));
        WatchFaceService.ambientBackground = true;
        assertTrue(new Frame(engine).outlined("21:07"));
        engine.onAmbientModeChanged(false);

        // Deleting through the menu removes bg.png, and the running face stops drawing it without
        // a restart.
        MainMenuActivityTest.clickRow(MainMenuActivityTest.openMenu(), "Delete Background");
        assertFalse(new File(watch.getFilesDir(), "bg.png").exists());
        assertTrue(new Frame(engine).bitmaps.isEmpty());
    }

    @Test
    public void timeZoneChangeMovesTheClock() {
        engine = startFace(watch);
        // Kathmandu is UTC+5:45, so 21:07 becomes 2:52 on the next day.
        watch.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Kathmandu"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new Frame(engine).texts;
        assertTrue(texts.toString(), texts.contains("2:52"));
        assertTrue(texts.contains("Tue 5 May"));
    }
}
