/*
 * Drives MainMenuActivity the way a user does: it opens the menu, reads the row labels, taps rows
 * and follows the activities started for a result. It then checks the static fields of
 * WatchFaceService, the "face" preferences and what a face started afterwards draws. Each helper
 * idles the main looper after acting, so posted work has run before anything is read. openMenu and
 * clickRow are also used by WatchFaceServiceTest. setUp restores the default settings and fixes
 * the zone to UTC, since both are static and outlive a test.
 */
package com.sylalia.wear.face.everyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jraf.android.androidwearcolorpicker.app.ColorPickActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp-mdpi")
public class MainMenuActivityTest {
    private final Context watch = RuntimeEnvironment.getApplication();
    private final SharedPreferences saved = watch.getSharedPreferences("face", 0);

    @Before
    public void setUp() {
        WatchFaceServiceTest.resetSettings();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    static Activity openMenu() {
        return open(MainMenuActivity.class, null);
    }

    static Activity open(Class<? extends Activity> activity, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and the intent may
        // be null, as it is for the menu.
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    static ViewGroup rows(Activity list) {
        // Row i is child i of this container, which rowTexts and clickRow both rely on.
        return (ViewGroup) ((ViewGroup) list.findViewById(R.id.list)).getChildAt(0);
    }

    static List<String> rowTexts(Activity list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            texts.add(((TextView) rows(list).getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return texts;
    }

    /** Taps the row that starts with the text and gives its text after the tap. */
    static String clickRow(Activity list, String start) {
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            View row = rows(list).getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            if (name.getText().toString().startsWith(start)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The same TextView is read after the tap and idle, so the label returned is the
                // one the activity set in reaction to the tap.
                return name.getText().toString();
            }
        }
        // The message lists every row label, to show what was there instead.
        throw new AssertionError("no row " + start + " in " + rowTexts(list));
    }

    /** Opens what the activity started, as Android would, and gives it. */
    static Activity openStarted(Activity from, Class<? extends Activity> expected, int requestCode) {
        // getNextStartedActivityForResult removes the entry it returns. A test that later needs
        // the intent for receiveResult must peek it first, as the colour and font tests do.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return open(expected, started.intent);
    }

    @Test
    public void eachTapCyclesItsSettingSavesItAndShowsIt() {
        Activity menu = openMenu();
        // These labels follow the values set by resetSettings.
        assertEquals(List.of("24 h [ON]", "Colors [White on Black]", "Battery % [ON]", "Seconds [ON]",
                "Font Size [100%]", "Font [Roboto-Black]", "Ambient Battery [OFF w/ Battery Line]",
                "Ambient Date [OFF]", "Ambient Seconds [ON]"), rowTexts(menu));

        // 24 h cycles through three states: ON, OFF with indicator, OFF without indicator, then ON
        // again. The first tap already stores false under "24hour".
        assertEquals("24 h [OFF w/ indicator]", clickRow(menu, "24 h"));
        assertFalse(saved.getBoolean("24hour", true));
        assertEquals("24 h [OFF w/o indicator]", clickRow(menu, "24 h"));
        assertEquals("24 h [ON]", clickRow(menu, "24 h"));

        assertEquals("Colors [Black on White]", clickRow(menu, "Colors"));
        assertTrue(saved.getBoolean("invert", false));
        // The third state, Custom, inserts three colour rows after Colors. It also adds the
        // Ambient Background/Colors row after the other rows, so with 9 base rows plus 3 it lands
        // at index 12.
        clickRow(menu, "Colors");
        assertEquals(List.of("24 h [ON]", "Colors [Custom]", "Background Color", "Primary Color (Time/Seconds)",
                "Secondary Color (Date/Battery)", "Battery % [ON]"), rowTexts(menu).subList(0, 6));
        assertEquals("Ambient Background/Colors [OFF]", rowTexts(menu).get(12));
        assertEquals("Ambient Background/Colors [ON]", clickRow(menu, "Ambient Background"));
        assertTrue(saved.getBoolean("ambientBackground", false));
        // Leaving Custom removes those four rows again, back to 9.
        clickRow(menu, "Colors");
        assertEquals("Colors [White on Black]", rowTexts(menu).get(1));
        assertEquals(9, rowTexts(menu).size());

        assertEquals("Battery % [OFF]", clickRow(menu, "Battery %"));
        assertEquals("Seconds [OFF]", clickRow(menu, "Seconds"));
        // Ambient Battery cycles OFF with line, OFF without line, then ON with line. The saved
        // keys below show both flags after the two taps.
        assertEquals("Ambient Battery [OFF w/o Battery Line]", clickRow(menu, "Ambient Battery"));
        assertEquals("Ambient Battery [ON w/ Battery Line]", clickRow(menu, "Ambient Battery"));
        assertEquals("Ambient Date [ON]", clickRow(menu, "Ambient Date"));
        assertEquals("Ambient Seconds [OFF]", clickRow(menu, "Ambient Seconds"));
        // Saved keys can differ from field names: showBattery is saved as "battery" and
        // militaryTime as "24hour".
        assertFalse(saved.getBoolean("battery", true));
        assertFalse(saved.getBoolean("showSeconds", true));
        assertTrue(saved.getBoolean("ambientBattery", false));
        assertTrue(saved.getBoolean("batteryLine", false));
        assertTrue(saved.getBoolean("ambientDate", false));
        assertFalse(saved.getBoolean("ambientSeconds", true));
    }

    @Test
    public void roundScreenTogglesAmbientBatteryWithoutTheLine() {
        // On a round screen the row only toggles ON and OFF and leaves batteryline as
        // resetSettings set it.
        WatchFaceService.isRound = true;
        Activity menu = openMenu();
        assertEquals("Ambient Battery [ON]", clickRow(menu, "Ambient Battery"));
        assertTrue(WatchFaceService.batteryline);
    }

    @Test
    public void backgroundAddsOutlineAndDeleteRows() throws Exception {
        // An empty file is enough, since the rows appear for a bg.png that holds no picture.
        new FileOutputStream(new File(watch.getFilesDir(), "bg.png")).close();
        Activity menu = openMenu();
        // The background rows follow the 9 base rows, at indices 9 to 11.
        assertEquals(List.of("Ambient Background/Colors [OFF]", "Font Outline [ON]", "Delete Background"),
                rowTexts(menu).subList(9, 12));
        assertEquals("Font Outline [OFF]", clickRow(menu, "Font Outline"));
        assertFalse(saved.getBoolean("outline", true));
    }

    @Test
    public void centralRowIsRememberedAndScrolledToAgain() {
        Activity menu = openMenu();
        View list = menu.findViewById(R.id.list);
        View row = rows(menu).getChildAt(7);
        // Scrolls so that row 7's centre sits at the list's centre. With rows 40 high and a list
        // 320 high, that is 280 + 20 - 160 = 140.
        list.scrollTo(0, row.getTop() + row.getHeight() / 2 - list.getHeight() / 2);
        // Scrolling alone updates mainMenuPosition, with no tap.
        assertEquals(7, WatchFaceService.mainMenuPosition);

        menu.finish();
        View again = openMenu().findViewById(R.id.list);
        // The static position outlives the finished activity, so the new menu scrolls to the same
        // offset.
        assertEquals(list.getScrollY(), again.getScrollY());
        assertEquals(7, WatchFaceService.mainMenuPosition);
    }

    @Test
    public void ambientNotificationsBelowNougatGoToTheFacesStyle() {
        // SDK_INT is a static field, so it is set for this test only and put back to 35 in finally
        // for later tests. At 24 the menu adds an Ambient Notifications row at index 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            Activity menu = openMenu();
            assertEquals("Ambient Notifications [ON - Big]", rowTexts(menu).get(9));
            // The row cycles Big, Short, OFF, then Big again, and Short is saved as cardPeekMode
            // 1.
            assertEquals("Ambient Notifications [ON - Short]", clickRow(menu, "Ambient Notifications"));
            assertEquals(1, saved.getInt("cardPeekMode", 0));
            CanvasWatchFaceService.Engine face = WatchFaceServiceTest.startFace(watch);
            // A frame is drawn before the face's style is read.
            new WatchFaceServiceTest.Frame(face);
            assertEquals(1, face.getWatchFaceStyle().cardPeekMode);
            assertEquals("Ambient Notifications [OFF]", clickRow(menu, "Ambient Notifications"));
            assertEquals("Ambient Notifications [ON - Big]", clickRow(menu, "Ambient Notifications"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void pickedColourIsStoredSavedAndDrawn() {
        WatchFaceService.customColors = true;
        Activity menu = openMenu();
        clickRow(menu, "Background Color");
        // Each colour row opens ColorPickActivity with its own request code: 20 for background, 21
        // for primary and 22 for secondary.
        openStarted(menu, ColorPickActivity.class, 20);
        clickRow(menu, "Secondary Color");
        openStarted(menu, ColorPickActivity.class, 22);

        clickRow(menu, "Primary Color");
        // The intent is peeked because openStarted consumes the entry, and receiveResult needs
        // this intent to find request code 21.
        Intent pickerIntent = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity picker = openStarted(menu, ColorPickActivity.class, 21);
        ViewGroup scroll = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup swatches = (ViewGroup) scroll.getChildAt(0);
        // Swatch 5 sits inside the scroll container of the picker's content view. The asserts
        // below check that its colour differs from the current primary.
        swatches.getChildAt(5).performClick();
        int picked = ColorPickActivity.getPickedColor(shadowOf(picker).getResultIntent());
        assertNotEquals(WatchFaceService.colorPrimary, picked);
        // A cancelled result leaves the colour as it was.
        shadowOf(menu).receiveResult(pickerIntent, Activity.RESULT_CANCELED, null);
        assertNotEquals(picked, WatchFaceService.colorPrimary);
        // Passing the picker's own result code and intent mirrors what Android delivers when the
        // picker finishes.
        shadowOf(menu).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(picked, WatchFaceService.colorPrimary);
        assertEquals(picked, saved.getInt("colorPrimary", 0));
        WatchFaceServiceTest.Frame frame = new WatchFaceServiceTest.Frame(WatchFaceServiceTest.startFace(watch));
        assertEquals(picked, frame.paints.get(0).getColor()); // the time
    }

    @Test
    public void chosenFontIsStoredSavedShownAndDrawn() throws Exception {
        // The bundled Roboto-Regular is copied in as custom.ttf, so the font menu lists "custom"
        // and can load it.
        try (FileOutputStream out = new FileOutputStream(new File(watch.getFilesDir(), "custom.ttf"))) {
            out.write(watch.getAssets().open("fonts/Roboto-Regular.ttf").readAllBytes());
        }
        Activity menu = openMenu();
        clickRow(menu, "Font [");
        Intent fontIntent = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity fonts = openStarted(menu, MainFontMenuActivity.class, 10);
        // The bundled fonts come first, then the custom one. Each row is drawn in its own
        // typeface, as the differing typefaces of rows 0 and 2 show.
        assertEquals(List.of("Roboto-Black", "Roboto-Regular", "custom"), rowTexts(fonts));
        TextView black = rows(fonts).getChildAt(0).findViewById(R.id.name);
        TextView custom = rows(fonts).getChildAt(2).findViewById(R.id.name);
        assertNotEquals(black.getTypeface(), custom.getTypeface());

        clickRow(fonts, "custom");
        // A pick finishes the font menu at once and returns the choice as its result.
        assertTrue(fonts.isFinishing());
        shadowOf(menu).receiveResult(fontIntent, shadowOf(fonts).getResultCode(), shadowOf(fonts).getResultIntent());
        assertEquals("custom", WatchFaceService.typeface);
        assertEquals("custom", saved.getString("typeface", null));
        assertTrue(rowTexts(menu).contains("Font [custom]"));
        WatchFaceServiceTest.Frame frame = new WatchFaceServiceTest.Frame(WatchFaceServiceTest.startFace(watch));
        // The first and the last text drawn share the custom typeface.
        assertEquals(frame.paints.get(0).getTypeface(), frame.paints.get(frame.paints.size() - 1).getTypeface());
    }

    @Test
    public void chosenSizeIsSavedShownAndScalesTheFace() {
        Activity menu = openMenu();
        clickRow(menu, "Font Size");
        // Tapping Font Size finishes the menu, and SizePicker reopens it after a pick.
        assertTrue(menu.isFinishing());
        Activity sizes = openStarted(menu, SizePicker.class, 10);
        // Row 3 is 100%, the size resetSettings sets.
        assertEquals("100%", rowTexts(sizes).get(3));
        clickRow(sizes, "120%");
        assertTrue(sizes.isFinishing());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(sizes).getNextStartedActivity().getComponent().getClassName());

        assertEquals(1.2f, saved.getFloat("sizeKoef", 0), 0.001f);
        assertTrue(rowTexts(openMenu()).contains("Font Size [120%]"));
        WatchFaceServiceTest.Frame frame = new WatchFaceServiceTest.Frame(WatchFaceServiceTest.startFace(watch));
        // Text size is width × factor × koef: 320 × 0.357142857 × 1.2 ≈ 137.14.
        assertEquals(320 * 0.357142857f * 1.2f, frame.paints.get(0).getTextSize(), 0.01f);
    }
}
