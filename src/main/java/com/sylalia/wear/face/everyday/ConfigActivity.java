/*
 * Copies the watch face settings held in static fields of WatchFaceService to and from the private
 * SharedPreferences file "face". savePreferences writes every setting and commits.
 * loadSavedPreferences reads each key back into the same field, so the key strings in both methods
 * must stay identical for a value to round-trip. The menu activities call savePreferences after
 * each change they make.
 */
package com.sylalia.wear.face.everyday;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

public class ConfigActivity {

    /**
     * Writes a debug message under the "Everyday" log tag.
     */
    void log(String string) {
        Log.d("Everyday", string);
    }

    /**
     * Keys do not always match field names: militaryTime is stored as "24hour" and showBattery as
     * "battery". commit() writes synchronously, so the file is updated by the time this returns.
     */
    public static void savePreferences(Context context) {

        SharedPreferences settings = context.getSharedPreferences("face", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("24hour", WatchFaceService.militaryTime);
        edit.putBoolean("invert", WatchFaceService.invert);
        edit.putBoolean("batteryLine", WatchFaceService.batteryline);
        edit.putBoolean("ambientDate", WatchFaceService.ambientDate);
        edit.putBoolean("outline", WatchFaceService.outline);
        edit.putBoolean("ambientBackground", WatchFaceService.ambientBackground);
        edit.putBoolean("battery", WatchFaceService.showBattery);
        edit.putBoolean("ambientSeconds", WatchFaceService.ambientSeconds);
        edit.putBoolean("showSeconds", WatchFaceService.showSeconds);
        edit.putFloat("sizeKoef", WatchFaceService.sizeKoef);
        edit.putString("typeface", WatchFaceService.typeface);
        edit.putBoolean("showAmPm", WatchFaceService.showAmPm);
        edit.putBoolean("customColors", WatchFaceService.customColors);
        edit.putInt("colorBackground", WatchFaceService.colorBackground);
        edit.putInt("colorPrimary", WatchFaceService.colorPrimary);
        edit.putInt("colorSecondary", WatchFaceService.colorSecondary);
        edit.putInt("cardPeekMode", WatchFaceService.cardPeekMode);
        edit.putBoolean("ambientBattery", WatchFaceService.ambientBattery);
        edit.commit();

    }

    /**
     * Each read falls back to the field's current value, so a key that was never saved leaves that
     * field untouched. Two defaults differ: the 24-hour flag follows the system's 24-hour setting,
     * and the battery line follows isSW3.
     */
    public static void loadSavedPreferences(Context context) {

        SharedPreferences settings = context.getSharedPreferences("face", Context.MODE_PRIVATE);
        WatchFaceService.militaryTime = settings.getBoolean("24hour", DateFormat.is24HourFormat(context));
        WatchFaceService.invert = settings.getBoolean("invert", WatchFaceService.invert);
        WatchFaceService.batteryline = settings.getBoolean("batteryLine", WatchFaceService.isSW3);
        WatchFaceService.ambientDate = settings.getBoolean("ambientDate", WatchFaceService.ambientDate);
        WatchFaceService.outline = settings.getBoolean("outline", WatchFaceService.outline);
        WatchFaceService.ambientBackground = settings.getBoolean("ambientBackground", WatchFaceService.ambientBackground);
        WatchFaceService.showBattery = settings.getBoolean("battery", WatchFaceService.showBattery);
        WatchFaceService.ambientSeconds = settings.getBoolean("ambientSeconds", WatchFaceService.ambientSeconds);
        WatchFaceService.showSeconds = settings.getBoolean("showSeconds", WatchFaceService.showSeconds);
        WatchFaceService.sizeKoef = settings.getFloat("sizeKoef", WatchFaceService.sizeKoef);
        // Migrates the old "boldFont" key: when it is true, the typeface becomes Roboto-Regular
        // and the key is removed so this runs once, while a stored false is left in place. The
        // getString below still overrides this when a "typeface" value was saved.
        if (settings.contains("boldFont"))
            if (settings.getBoolean("boldFont", false)) {
                WatchFaceService.typeface = "Roboto-Regular";
                SharedPreferences.Editor edit = settings.edit();
                edit.remove("boldFont");
                edit.commit();
            }

        WatchFaceService.typeface = settings.getString("typeface", WatchFaceService.typeface);
        WatchFaceService.showAmPm = settings.getBoolean("showAmPm", WatchFaceService.showAmPm);
        WatchFaceService.customColors = settings.getBoolean("customColors", WatchFaceService.customColors);
        WatchFaceService.colorBackground = settings.getInt("colorBackground", WatchFaceService.colorBackground);
        WatchFaceService.colorPrimary = settings.getInt("colorPrimary", WatchFaceService.colorPrimary);
        WatchFaceService.colorSecondary = settings.getInt("colorSecondary", WatchFaceService.colorSecondary);
        WatchFaceService.cardPeekMode = settings.getInt("cardPeekMode", WatchFaceService.cardPeekMode);
        WatchFaceService.ambientBattery = settings.getBoolean("ambientBattery", WatchFaceService.ambientBattery);
    }
}
