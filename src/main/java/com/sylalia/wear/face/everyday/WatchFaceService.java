/*
 * Draws a digital watch face with the time, seconds, date, battery level, an optional AM/PM mark
 * and an optional square background image loaded from bg.png in the app's files directory. The
 * public static fields hold the settings shared with the rest of the app, and the Engine reads
 * them every time it builds paints or draws. In interactive mode a Handler redraws once per second
 * on whole-second boundaries. In ambient mode, redraws come from onTimeTick and from an exact RTC
 * alarm whose broadcast takes a wake lock that the next onDraw releases. A battery broadcast
 * stores the level and charging state, and onDraw reads them.
 */
package com.sylalia.wear.face.everyday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Wear watch face service whose single job is to hand out Engine instances; all drawing state
 * lives in the Engine, and the settings live in the static fields below.
 */
public class WatchFaceService extends CanvasWatchFaceService {
    private static final boolean DEBUG = false;
    private static final Typeface NORMAL_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    /**
     * Interactive redraw period; the handler also uses it to align each redraw to the start of the
     * next second.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * These are the defaults for the user settings; Engine.onCreate calls
     * ConfigActivity.loadSavedPreferences before anything uses them.
     */
    public static boolean militaryTime = true;
    public static boolean invert = false;
    public static boolean batteryline = true;
    public static boolean ambientDate = false;
    public static boolean outline = true;
    public static boolean ambientBackground = false;
    public static boolean showBattery = true;
    public static boolean ambientSeconds = true;
    public static boolean showSeconds = true;
    /**
     * Multiplies every text size and most stroke widths in setFonts and onDraw; 1 keeps the base
     * sizes.
     */
    public static float sizeKoef = 1;
    /**
     * Profile name handed to setTypefaces: the two Roboto profiles pick a mix of weights, "custom"
     * loads custom.ttf from the files directory, and any other value loads fonts/<name>.ttf from
     * assets.
     */
    public static String typeface = "Roboto-Black";
    public static boolean showAmPm=false;
    /**
     * The three custom colours are applied only when customColors is set and the face is
     * interactive, and only to fill paints and the background.
     */
    public static int colorBackground=0xffac0118;
    public static int colorPrimary=0xffffdf55;
    public static int colorSecondary=0xffff9505;
    public static boolean customColors=false;
    /**
     * Passed unchanged to WatchFaceStyle.Builder.setCardPeekMode in setStyle.
     */
    public static int cardPeekMode=0;
    public static boolean ambientBattery=false;

    /**
     * Set in onCreate when Build.BOARD is "tetra"; the only effect is a 0xFFEEEEEE time colour
     * instead of white in the non-inverted scheme.
     */
    public static boolean isSW3=false;

    /**
     * False means the next onDraw re-applies the style, rebuilds every paint and sets text sizes
     * from the surface width.
     */
    static boolean sizesSet=false;
    /**
     * True makes the next onDraw decode bg.png again, or drop the current background if the file
     * is gone.
     */
    public static boolean reloadBitmap=true;
    /**
     * Width of the last bounds seen by onDraw when sizes were set up.
     */
    public static int screenWidth=0;
    /**
     * Comes from the window insets and selects the round or square placement of AM/PM, seconds and
     * battery text.
     */
    public static boolean isRound=false;
    public static int mainMenuPosition=0;


    @Override
    public Engine onCreateEngine() {
        log("onCreateEngine");
        return new Engine();
    }

    public static void log(String text){
    }

    /**
     * Removes the stored background image and flags a reload, so the next frame finds no file and
     * clears mBackgroundBitmap.
     */
    public static void deleteBackgroundFile(Context context){
        File file = new File(context.getFilesDir(), "bg.png");
        if(file.exists()) {
            file.delete();
        }
        reloadBitmap=true;
    }


    /**
     * Per-surface drawing engine; onCreate must run first because it creates mBackgroundPaint and
     * mTime, which setFonts and onDraw depend on.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
            static final int MSG_UPDATE_TIME = 0;

        Paint mBackgroundPaint;
        Bitmap mBackgroundBitmap;
        Bitmap mMiniBitmap;
        Paint mTimePaint;
        Paint mTimeStrokePaint;
        Paint mSecondPaint;
        Paint mSecondStrokePaint;
        Paint mDatePaint;
        Paint mDateStrokePaint;
        Paint mBatteryPaint;
        Paint mBatteryStrokePaint;
        Paint mBatteryLinePaint;
        Paint mAMPMPaint;
        Paint mAMPMStrokePaint;
        String battery;
        int batteryPercentage;
        String date;
        Time mTime;
		boolean isCharging=false;

        private AlarmManager mAlarmManager;
        private PendingIntent mAlarmIntent;

        /**
         * Drives interactive redraws: each message invalidates and then, while the timer should
         * run, queues the next message for the next whole second.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Example: at 12345 ms the remainder is 345, so the next tick comes in
                            // 655 ms, landing on 13000 ms.
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                    - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * A time zone change resets mTime to the new zone named in the broadcast and reloads the
         * current time.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };

        /**
         * One receiver serves two filters registered in onCreate: the ambient alarm and the sticky
         * battery-change broadcast.
         */
        final BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action=intent.getAction();

                if(action.equals("ambient-invalidate")){
                    // Keeps the CPU awake until the redraw happens; onDraw releases the lock at
                    // its end. Rescheduling before invalidating keeps the alarm chain going.
                    wl.acquire();
                    log("alarm intent received");
                    scheduleNextIdleWake();
                    invalidate();
                }else if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
                    log("battery intent");
                    int level=intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale=intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // Missing extras leave -1. Example: level 45 and scale 100 give 45, stored as
                    // "45%".
                    int batteryPct = -1;
                    if (level >= 0 && scale > 0) {
                        batteryPct = level * 100 / scale;
                    }
                    batteryPercentage=batteryPct;
                    battery=String.valueOf(batteryPercentage)+"%";
                    int status=intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Both charging and full count as charging, which lets battery text appear in
                    // ambient mode when showBattery is on.
                    if(status==BatteryManager.BATTERY_STATUS_CHARGING || status==BatteryManager.BATTERY_STATUS_FULL){
                        isCharging=true;
                    }else{
                        isCharging=false;
                    }
                }
            }
        };

        /**
         * Tracks the time zone receiver so that repeated visibility changes neither register it
         * twice nor unregister it when it is absent.
         */
        boolean mRegisteredTimeZoneReceiver = false;
        boolean mRegisteredAlarmReceiver = false;
        /**
         * Set from the device properties; when true, ambient mode turns anti-aliasing off on the
         * main paints.
         */
        boolean mLowBitAmbient;

        PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
        /**
         * Partial wake lock taken by the alarm receiver and released at the end of onDraw.
         */
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Everyday");
        boolean httpStarted=false;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            log("onCreate");
            // Resetting these static flags makes the first frame of a new engine rebuild the
            // paints and reload the background.
            sizesSet=false;
            reloadBitmap=true;

            if(Build.BOARD.equals("tetra")){
                isSW3=true;
            }

            // Preferences must load before setStyle, because the style reads cardPeekMode and
            // invert.
            ConfigActivity.loadSavedPreferences(getApplicationContext());
            setStyle();
            mBackgroundPaint = new Paint();
            mTime = new Time();
            mTime.setToNow();
            date=formatDate(mTime);

            Context ctx=getApplicationContext();
            mAlarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

            // The same action string is used for the pending intent and the receiver filter, so
            // the exact alarm delivers to mAlarmReceiver.
            Intent alarmIntent = new Intent("ambient-invalidate");

            ctx.registerReceiver(mAlarmReceiver, new IntentFilter("ambient-invalidate"));
            mAlarmIntent = PendingIntent.getBroadcast(ctx, 0, alarmIntent, 0);

            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering for the battery action also delivers the current sticky state, so
            // battery data is usually set before the first frame that needs it.
            ctx.registerReceiver(mAlarmReceiver, batteryFilter);

        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            log("onPropertiesChanged");
            // Absent the property, the device is treated as not low-bit.
            mLowBitAmbient = properties.getBoolean(
                    PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            log("onApplyWindowInsets");
            // Read by onDraw for every layout choice between round and square screens.
            isRound=insets.isRound();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            log("onTimeTick");
            // With ambient seconds on, each minute tick also arms the 20-second alarm chain so
            // ambient seconds advance between ticks.
            if(ambientSeconds) {
                scheduleNextIdleWake();
            }
            mTime.setToNow();
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            log("onAmbientModeChanged: "+Boolean.toString(inAmbientMode));
            // Colours depend on the mode when custom colours are enabled, so the paints are
            // rebuilt and sizesSet is cleared so the next onDraw restores the width-based sizes
            // that setFonts overwrote. With ambientBackground set, the interactive paints are
            // kept.
            if(!ambientBackground) {
                setFonts();
                sizesSet = false;
            }
            // Only these paints are switched here; a paint later rebuilt by createTextPaint takes
            // the same setting from the mode.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mTimePaint.setAntiAlias(antiAlias);
                mTimeStrokePaint.setAntiAlias(antiAlias);
                mSecondPaint.setAntiAlias(antiAlias);
                mSecondStrokePaint.setAntiAlias(antiAlias);
                mBatteryLinePaint.setAntiAlias(antiAlias);
                mAMPMPaint.setAntiAlias(antiAlias);
            }
            invalidate();
            // Stops the one-second handler when entering ambient mode and starts it again when
            // leaving.
            updateTimer();
        }

        /**
         * Crops the centred square of the source and scales it to size×size in a single
         * createBitmap call. Example: a 400×300 source with size 320 crops x=50..350 at full
         * height and scales by 320/300, giving 320×320.
         */
        Bitmap getSizedBitmap(Bitmap srcBmp, int size) {
            Bitmap dstBmp;
            Matrix matrix=new Matrix();
            if (srcBmp.getWidth() >= srcBmp.getHeight()){

                matrix.postScale((float)size/srcBmp.getHeight(), (float)size/srcBmp.getHeight());
                dstBmp = Bitmap.createBitmap(
                        srcBmp,
                        srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
                        0,
                        srcBmp.getHeight(),
                        srcBmp.getHeight(),
                        matrix,
                        false
                );
            }else{
                matrix.postScale((float)size/srcBmp.getWidth(), (float)size/srcBmp.getWidth());
                dstBmp = Bitmap.createBitmap(
                        srcBmp,
                        0,
                        srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
                        srcBmp.getWidth(),
                        srcBmp.getWidth(),
                        matrix,
                        false
                );
            }

            return dstBmp;
        }

        /**
         * Builds the system UI style from the current settings; it runs in onCreate and again on
         * each size reset in onDraw, so changes to cardPeekMode or invert take effect.
         */
        void setStyle(){
            WatchFaceStyle.Builder wfsb=new WatchFaceStyle.Builder(WatchFaceService.this)
                    .setCardPeekMode(cardPeekMode)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setPeekOpacityMode(0)
                    .setStatusBarGravity(Gravity.LEFT|Gravity.TOP)
                    .setHotwordIndicatorGravity(Gravity.LEFT|Gravity.TOP)
                    .setShowUnreadCountIndicator(true)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                    .setShowSystemUiTime(false);
            // The inverted scheme has a white background, so the status bar and hotword indicator
            // get view protection.
            if(invert){
                wfsb.setViewProtectionMode(WatchFaceStyle.PROTECT_STATUS_BAR|WatchFaceStyle.PROTECT_HOTWORD_INDICATOR);
            }
            setWatchFaceStyle(wfsb.build());
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Paints are rebuilt before sizing because setFontColors replaces the paint objects.
            // The factors equal the setFonts base sizes divided by 280 (100, 40, 24, 30 and 22
            // over 280), so a 280-pixel face matches them and a 320-pixel face gets a time size of
            // about 114.3.
            if(!sizesSet){
                setStyle();
                setFonts();
                sizesSet=true;
                screenWidth=bounds.width();

                mTimePaint.setTextSize(bounds.width()*0.357142857f*sizeKoef);
                mTimeStrokePaint.setTextSize(bounds.width()*0.357142857f*sizeKoef);
                mSecondPaint.setTextSize(bounds.width()*0.142857143f*sizeKoef);
                mSecondStrokePaint.setTextSize(bounds.width()*0.142857143f*sizeKoef);
                mDatePaint.setTextSize(bounds.width()*0.085714286f*sizeKoef);
                mDateStrokePaint.setTextSize(bounds.width()*0.085714286f*sizeKoef);
                mBatteryPaint.setTextSize(bounds.width()*0.107142857f*sizeKoef);
                mBatteryStrokePaint.setTextSize(bounds.width()*0.107142857f*sizeKoef);
                mAMPMPaint.setTextSize(bounds.width()*0.078571429f*sizeKoef);
                mAMPMStrokePaint.setTextSize(bounds.width()*0.078571429f*sizeKoef);

            }

            String time;
            mTime.setToNow();

            // Background fill colour: white when inverted, black otherwise, or colorBackground for
            // custom interactive colours.
            canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);

            // Decoding happens here, on the draw path, only when flagged, and the result is cut to
            // the current width.
            if(reloadBitmap) {
                Bitmap bitmap = loadBitmap(getApplicationContext());
                if (bitmap != null) {
                    mBackgroundBitmap = getSizedBitmap(bitmap, bounds.width());
                } else {
                    mBackgroundBitmap = null;
                }
                reloadBitmap = false;
            }

            // The image shows in interactive mode, and in ambient mode only if ambientBackground
            // is set.
            if(mBackgroundBitmap!=null && (!isInAmbientMode()||ambientBackground)) {
                canvas.drawBitmap(mBackgroundBitmap, 0, 0, mBackgroundPaint);
            }

            // Ambient-only battery bar along the top edge; example: width 320 at 45% draws 144
            // pixels. batteryPercentage stays 0 until a battery broadcast arrives, so no bar is
            // drawn before then.
            if(batteryline && isInAmbientMode() && batteryPercentage!=0) {
                canvas.drawLine(0, 0, bounds.width() * batteryPercentage / 100f, 0, mBatteryLinePaint);
            }

            // The 24-hour hour is not padded, so 7:05 shows as "7:05".
            if(militaryTime){
                time=String.valueOf(mTime.hour)+":"+formatTwoDigitNumber(mTime.minute);
            }else{
                // The AM/PM mark sits top-left on square screens and centred on round ones, at
                // 6.5/28 of the height.
                final String amPm=mTime.format("%p");
                if(showAmPm){
                    if(isRound){
                        mAMPMPaint.setTextAlign(Paint.Align.CENTER);
                        mAMPMStrokePaint.setTextAlign(Paint.Align.CENTER);
                        // Each stroke paint draws an outline under its fill paint; this only
                        // happens when a background image is visible and outline is on. Drawing
                        // the stroke first lets the fill cover its inner half.
                        if(mBackgroundBitmap!=null && outline && (!isInAmbientMode()||ambientBackground)){
                            canvas.drawText(amPm, bounds.width()/2f, bounds.height() / 28f*6.5f, mAMPMStrokePaint);
                        }
                        canvas.drawText(amPm, bounds.width()/2f, bounds.height() / 28f*6.5f, mAMPMPaint);
                    }else{
                        if(mBackgroundBitmap!=null && outline && (!isInAmbientMode()||ambientBackground)){
                            canvas.drawText(amPm, bounds.width() / 28f*2.5f, bounds.height() / 28f*6.5f, mAMPMStrokePaint);
                        }
                        canvas.drawText(amPm, bounds.width() / 28f*2.5f, bounds.height() / 28f*6.5f, mAMPMPaint);
                    }
                }
                String pHour=mTime.format("%I");
                if(pHour.startsWith("0")){
                    pHour=pHour.replaceFirst("0", "");
                }
                time=pHour+":"+formatTwoDigitNumber(mTime.minute);
            }
            if(mBackgroundBitmap!=null && outline && (!isInAmbientMode()||ambientBackground)){
                // The time baseline sits at 15/28 of the height, centred horizontally by the
                // CENTER alignment set in setFonts.
                canvas.drawText(time, bounds.width()/2, bounds.height() / 28f*15f, mTimeStrokePaint);
            }
            canvas.drawText(time, bounds.width()/2, bounds.height() / 28f*15f, mTimePaint);

            if (isInAmbientMode()) {
                // In ambient mode the seconds shown are rounded to the granularity of the alarm
                // wakes; mTime.second itself is changed, but the date formatted below does not use
                // it.
                mTime.second=roundSeconds(mTime.second);
            }
            // Interactive mode follows showSeconds, and ambient mode follows ambientSeconds.
            if((ambientSeconds || !isInAmbientMode()) && (showSeconds||isInAmbientMode())) {

                if (mBackgroundBitmap != null && outline && (!isInAmbientMode() || ambientBackground)) {
                    // Right-aligned: at three quarters of the width on round screens, or 1/28 in
                    // from the right edge on square ones.
                    canvas.drawText(formatTwoDigitNumber(mTime.second), isRound?bounds.width()/4f*3:bounds.width() - bounds.width() / 28f, bounds.height() / 28f * 5f, mSecondStrokePaint);
                }
                canvas.drawText(formatTwoDigitNumber(mTime.second), isRound?bounds.width()/4f*3:bounds.width() - bounds.width() / 28f, bounds.height() / 28f * 5f, mSecondPaint);
            }
            // Interactive mode shows the battery when showBattery is on. Ambient mode shows it
            // when showBattery is on and charging, or when ambientBattery is on. Nothing is drawn
            // until the first battery broadcast sets the text.
            if(((showBattery && (!isInAmbientMode() || isCharging)) || (ambientBattery && isInAmbientMode())) && battery!=null){
                if(isRound){
                    // Round screens left-align the battery at 6/28 of the width, overriding the
                    // CENTER alignment set in setFonts; square screens keep it centred.
                    mBatteryPaint.setTextAlign(Paint.Align.LEFT);
                    mBatteryStrokePaint.setTextAlign(Paint.Align.LEFT);
                    if(mBackgroundBitmap!=null && outline && (!isInAmbientMode()||ambientBackground)){
                        canvas.drawText(battery, bounds.width()/28f*6f, bounds.height()/28f*4.75f, mBatteryStrokePaint);
                    }
                        canvas.drawText(battery, bounds.width()/28f*6f, bounds.height()/28f*4.75f, mBatteryPaint);
                }else{
                    if(mBackgroundBitmap!=null && outline && (!isInAmbientMode()||ambientBackground)){
                        canvas.drawText(battery, bounds.width()/2, bounds.height()/28f*4.75f, mBatteryStrokePaint);
                    }
                    canvas.drawText(battery, bounds.width()/2, bounds.height()/28f*4.75f, mBatteryPaint);
                }
            }

            // The date is recomputed every frame it is drawn, at 20/28 of the height, and appears
            // in ambient mode only when ambientDate is on.
            if(!isInAmbientMode() || ambientDate){
                date=formatDate(mTime);
                if(mBackgroundBitmap!=null && outline && (!isInAmbientMode()||ambientBackground)){
                    canvas.drawText(date, bounds.width()/2, bounds.height()/28f*20f, mDateStrokePaint);
                }
                canvas.drawText(date, bounds.width()/2, bounds.height()/28f*20f, mDatePaint);
            }

            // Ends the wake-up started by the alarm receiver once the ambient frame is drawn.
            if(wl.isHeld()){
                wl.release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            log("onVisibilityChanged");

            // The time zone may have changed while the receiver was unregistered, so mTime is
            // reset to the default zone on each reappearance.
            if (visible) {
                registerReceiver();
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                unregisterReceiver();
            }

            // Starts or stops the one-second handler to match the new visibility.
            updateTimer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            log("onDestroy");
            try {
                // Any exception from unregistering is ignored so that destruction still completes.
                getApplicationContext().unregisterReceiver(mAlarmReceiver);
            }catch (Exception e){}
        }

        private Paint createTextPaint(int defaultInteractiveColor) {
            return createTextPaint(defaultInteractiveColor, NORMAL_TYPEFACE);
        }

        /**
         * New paints start with the platform sans-serif face; setFonts later replaces it through
         * setTypefaces.
         */
        private Paint createTextPaint(int defaultInteractiveColor, Typeface typeface) {
            Paint paint = new Paint();
            paint.setColor(defaultInteractiveColor);
            paint.setTypeface(typeface);
            // Paints rebuilt in low-bit ambient mode keep anti-alias off, as onAmbientModeChanged
            // sets it.
            paint.setAntiAlias(!(mLowBitAmbient && isInAmbientMode()));
            return paint;
        }

        /**
         * Rounds to the nearest ten below 55 and caps at 55. Examples: 44 becomes 40, 45 becomes
         * 50, 54 becomes 50, and 55 to 59 give 55.
         */
        private int roundSeconds(int valueToRound) {
            if(valueToRound<55) {
                return (valueToRound + 5) / 10 * 10;
            }
            return 55;
        }

        /**
         * Zero-pads to two digits; 5 becomes "05".
         */
        private String formatTwoDigitNumber(int hour) {
            return String.format("%02d", hour);
        }

        private void adjustPaintColorToCurrentMode(Paint paint, int interactiveColor,
                                                   int ambientColor) {
            paint.setColor(isInAmbientMode() ? ambientColor : interactiveColor);
        }

        private void updateTimer() {
            // Clearing pending messages first keeps two self-rescheduling message chains from
            // running at once.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            // Interactive only; ambient redraws rely on onTimeTick and the alarm instead.
            return isVisible() && !isInAmbientMode();
        }

        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            WatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            WatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        // wakes the device at the 20-second boundary after the nearest one
        void scheduleNextIdleWake(){
            // Nothing is scheduled while the face is hidden, so the chain started by onTimeTick
            // and continued by the alarm receiver stops there.
            if(isVisible()) {
                Date inTenSeconds = new Date(new Date().getTime() + 10000);
                // The time is moved 10 s ahead, floored to a 20-second multiple and advanced 20 s,
                // so the wake is always more than 10 s and at most 30 s away. Example: at :03 it
                // gives :13, then :00, then :20; at :15 it gives :25, then :20, then :40.
                Date nextWake = new Date((inTenSeconds.getTime() / 1000 / 20) * 20 * 1000 + (20 * 1000));

                if (nextWake.getTime() != 0) {
                    mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, nextWake.getTime(), mAlarmIntent);
                }
            }
        }

        String formatDate(Time time){
            // %e pads one-digit days with a space, so "Mon  5 March" collapses to "Mon 5 March".
            return time.format("%a %e %B").replace("  "," ");
        }

        Bitmap loadBitmap(Context context){
            File file=new File(context.getFilesDir(), "bg.png");
            // decodeFile returns null for an unreadable image; onDraw treats that like a missing
            // file.
            if(file.exists()) {
                return BitmapFactory.decodeFile(file.getPath());
            }else{
                return null;
            }
        }


        /**
         * Replaces every text paint with a new object, which drops earlier sizes and alignment;
         * setFonts calls this first and then re-applies them.
         */
        void setFontColors(){
            if(invert){
                mBackgroundPaint.setColor(Color.WHITE);
                mTimePaint = createTextPaint(Color.BLACK);
                mTimeStrokePaint = createTextPaint(Color.WHITE);
                mSecondPaint = createTextPaint(0xff111111);
                mSecondStrokePaint = createTextPaint(Color.WHITE);
                mDatePaint = createTextPaint(0xff333333);
                mDateStrokePaint = createTextPaint(Color.WHITE);
                mBatteryPaint = createTextPaint(0xff333333);
                mBatteryStrokePaint = createTextPaint(Color.WHITE);
                mAMPMPaint = createTextPaint(0xff111111);
                mAMPMStrokePaint = createTextPaint(Color.WHITE);

            }else{
                mBackgroundPaint.setColor(Color.BLACK);
                if(isSW3){
                    mTimePaint = createTextPaint(0xFFEEEEEE);
                }else {
                    mTimePaint = createTextPaint(Color.WHITE);
                }
                mTimeStrokePaint = createTextPaint(Color.BLACK);
                mSecondPaint = createTextPaint(0xFFEEEEEE);
                mSecondStrokePaint = createTextPaint(Color.BLACK);
                mDatePaint = createTextPaint(0xFFCCCCCC);
                mDateStrokePaint = createTextPaint(Color.BLACK);
                mBatteryPaint = createTextPaint(0xFFCCCCCC);
                mBatteryStrokePaint = createTextPaint(Color.BLACK);
                mAMPMPaint = createTextPaint(0xFFEEEEEE);
                mAMPMStrokePaint = createTextPaint(Color.BLACK);
            }
            // Custom colours replace only the fill paints and background, and only while
            // interactive; stroke paints keep the outline colours of the scheme chosen above.
            if(customColors && !isInAmbientMode()){
                mBackgroundPaint.setColor(colorBackground);
                mTimePaint = createTextPaint(colorPrimary);
                mSecondPaint = createTextPaint(colorPrimary);
                mDatePaint = createTextPaint(colorSecondary);
                mBatteryPaint = createTextPaint(colorSecondary);
                mAMPMPaint = createTextPaint(colorPrimary);
            }
        }

        /**
         * Base sizes here are replaced by width-based sizes in onDraw whenever sizesSet is false,
         * which is the case after every call site in this class.
         */
        void setFonts(){
            setFontColors();

            mSecondPaint.setTextSize(40*sizeKoef);
            mSecondPaint.setTextAlign(Paint.Align.RIGHT);

            mSecondStrokePaint.setTextSize(40*sizeKoef);
            mSecondStrokePaint.setTextAlign(Paint.Align.RIGHT);
            mSecondStrokePaint.setStyle(Paint.Style.STROKE);
            mSecondStrokePaint.setStrokeWidth(4*sizeKoef);


            mTimePaint.setTextSize(100*sizeKoef);
            mTimePaint.setTextAlign(Paint.Align.CENTER);

            mTimeStrokePaint.setTextSize(100*sizeKoef);
            mTimeStrokePaint.setTextAlign(Paint.Align.CENTER);
            mTimeStrokePaint.setStyle(Paint.Style.STROKE);
            mTimeStrokePaint.setStrokeWidth(4*sizeKoef);

            mDatePaint.setTextSize(24*sizeKoef);
            mDatePaint.setTextAlign(Paint.Align.CENTER);

            mDateStrokePaint.setTextSize(24*sizeKoef);
            mDateStrokePaint.setTextAlign(Paint.Align.CENTER);
            mDateStrokePaint.setStyle(Paint.Style.STROKE);
            mDateStrokePaint.setStrokeWidth(3*sizeKoef);

            mBatteryPaint.setTextSize(30*sizeKoef);
            mBatteryPaint.setTextAlign(Paint.Align.CENTER);

            mBatteryStrokePaint.setTextSize(30*sizeKoef);
            mBatteryStrokePaint.setTextAlign(Paint.Align.CENTER);
            mBatteryStrokePaint.setStyle(Paint.Style.STROKE);
            // The battery outline width is fixed at 2 and does not scale with sizeKoef.
            mBatteryStrokePaint.setStrokeWidth(2);

            mBatteryLinePaint = new Paint();
            // The bar colour contrasts with the scheme's background: black when inverted, white
            // otherwise.
            mBatteryLinePaint.setColor(invert ? Color.BLACK : Color.WHITE);
            mBatteryLinePaint.setStrokeWidth(2*sizeKoef);

            mAMPMPaint.setTextSize(22*sizeKoef);
            mAMPMPaint.setTextAlign(Paint.Align.LEFT);

            mAMPMStrokePaint.setTextSize(22*sizeKoef);
            mAMPMStrokePaint.setTextAlign(Paint.Align.LEFT);
            mAMPMStrokePaint.setStyle(Paint.Style.STROKE);
            mAMPMStrokePaint.setStrokeWidth(3*sizeKoef);

            setTypefaces(typeface);
        }

        void setTypefaces(String profile){
            // Both Roboto profiles load all three weights. Time and seconds use Black or Regular
            // according to the profile, date and AM/PM use Regular, and battery uses Thin.
            if(profile.equals("Roboto-Black")||profile.equals("Roboto-Regular")) {
                Typeface rTypefaceBlack, rTypefaceRegular, rTypefaceThin;
                boolean isRegular=false;
                rTypefaceBlack = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
                rTypefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                rTypefaceThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");

                if(profile.equals("Roboto-Regular")){
                    isRegular=true;
                }
                mSecondPaint.setTypeface(isRegular ? rTypefaceRegular : rTypefaceBlack);
                mSecondStrokePaint.setTypeface(isRegular ? rTypefaceRegular : rTypefaceBlack);
                mTimePaint.setTypeface(isRegular ? rTypefaceRegular : rTypefaceBlack);
                mTimeStrokePaint.setTypeface(isRegular ? rTypefaceRegular : rTypefaceBlack);
                mDatePaint.setTypeface(rTypefaceRegular);
                mDateStrokePaint.setTypeface(rTypefaceRegular);
                mBatteryPaint.setTypeface(rTypefaceThin);
                mBatteryStrokePaint.setTypeface(rTypefaceThin);
                mAMPMPaint.setTypeface(rTypefaceRegular);
                mAMPMStrokePaint.setTypeface(rTypefaceRegular);
            }else{
                Typeface rTypeface;
                // Any other profile applies one typeface to every paint: custom.ttf from the files
                // directory for "custom", otherwise fonts/<profile>.ttf from assets.
                if(profile.equals("custom")){
                    String path=getFilesDir().toString();
                    rTypeface=Typeface.createFromFile(new File(path + File.separator + "custom.ttf"));
                }else{
                    rTypeface=Typeface.createFromAsset(getAssets(), "fonts/"+profile+".ttf");
                }
                mSecondPaint.setTypeface(rTypeface);
                mSecondStrokePaint.setTypeface(rTypeface);
                mTimePaint.setTypeface(rTypeface);
                mTimeStrokePaint.setTypeface(rTypeface);
                mDatePaint.setTypeface(rTypeface);
                mDateStrokePaint.setTypeface(rTypeface);
                mBatteryPaint.setTypeface(rTypeface);
                mBatteryStrokePaint.setTypeface(rTypeface);
                mAMPMPaint.setTypeface(rTypeface);
                mAMPMStrokePaint.setTypeface(rTypeface);
            }

        }

    }
}
