/*
 * Round-trips the static settings of WatchFaceService through ConfigActivity's save and load,
 * using the "face" preferences file the activity writes. It also checks that the old "boldFont"
 * key becomes a typeface name and is removed.
 */
package com.sylalia.wear.face.everyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    private final Context watch = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE, and the test reads and writes this file directly.
     */
    private final SharedPreferences saved = watch.getSharedPreferences("face", 0);

    @Test
    public void everySettingIsSavedAndLoadedBack() {
        WatchFaceServiceTest.resetSettings();
        // Apart from the three colours, which resetSettings does not touch, every value here
        // differs from what resetSettings sets. So a field that save or load drops fails its
        // assertion after the reset below.
        WatchFaceService.militaryTime = false;
        WatchFaceService.invert = true;
        WatchFaceService.batteryline = false;
        WatchFaceService.ambientDate = true;
        WatchFaceService.outline = false;
        WatchFaceService.ambientBackground = true;
        WatchFaceService.showBattery = false;
        WatchFaceService.ambientSeconds = false;
        WatchFaceService.showSeconds = false;
        WatchFaceService.sizeKoef = 1.3f;
        WatchFaceService.typeface = "custom";
        WatchFaceService.showAmPm = true;
        WatchFaceService.customColors = true;
        WatchFaceService.colorBackground = 0xff010203;
        WatchFaceService.colorPrimary = 0xff040506;
        WatchFaceService.colorSecondary = 0xff070809;
        WatchFaceService.cardPeekMode = 2;
        WatchFaceService.ambientBattery = true;
        ConfigActivity.savePreferences(watch);

        // Clearing the fields first means the asserts can only pass through loadSavedPreferences.
        WatchFaceServiceTest.resetSettings();
        ConfigActivity.loadSavedPreferences(watch);

        assertFalse(WatchFaceService.militaryTime);
        assertTrue(WatchFaceService.invert);
        assertFalse(WatchFaceService.batteryline);
        assertTrue(WatchFaceService.ambientDate);
        assertFalse(WatchFaceService.outline);
        assertTrue(WatchFaceService.ambientBackground);
        assertFalse(WatchFaceService.showBattery);
        assertFalse(WatchFaceService.ambientSeconds);
        assertFalse(WatchFaceService.showSeconds);
        // A delta of 0 means the koef must come back as exactly the same float.
        assertEquals(1.3f, WatchFaceService.sizeKoef, 0);
        assertEquals("custom", WatchFaceService.typeface);
        assertTrue(WatchFaceService.showAmPm);
        assertTrue(WatchFaceService.customColors);
        assertEquals(0xff010203, WatchFaceService.colorBackground);
        assertEquals(0xff040506, WatchFaceService.colorPrimary);
        assertEquals(0xff070809, WatchFaceService.colorSecondary);
        assertEquals(2, WatchFaceService.cardPeekMode);
        assertTrue(WatchFaceService.ambientBattery);
    }

    @Test
    public void oldBoldFontKeyBecomesRobotoRegularOnce() {
        WatchFaceServiceTest.resetSettings();
        // commit writes synchronously, so the key is in the file before the load reads it.
        saved.edit().putBoolean("boldFont", true).commit();
        ConfigActivity.loadSavedPreferences(watch);
        assertEquals("Roboto-Regular", WatchFaceService.typeface);
        // With the key gone, a later load has nothing left to convert.
        assertFalse(saved.contains("boldFont"));
    }
}
