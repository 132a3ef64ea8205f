/*
 * Drives the watch face settings menu, a scrolling list whose rows are computed from the static
 * settings in WatchFaceService; tapping a row toggles a setting or opens a picker. setupMenu
 * decides how many rows exist, getMenuTextForPosition maps a position to its label, and
 * handleClick maps the same position to its action. Both walk the rows in the same order with a
 * running index, so any row added or moved must change both together. Each change is saved through
 * ConfigActivity.savePreferences, and font and color picker results come back through
 * onActivityResult.
 */
package com.sylalia.wear.face.everyday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.jraf.android.androidwearcolorpicker.app.ColorPickActivity;

public class MainMenuActivity extends Activity
        implements WearableListView.ClickListener, WearableListView.OnCentralPositionChangedListener {

    /**
     * Static so the nested Adapter can read its size; the stored strings only set the row count,
     * since rows are labelled by getMenuTextForPosition when bound.
     */
    private static ArrayList<String> menu;
    private static int menuItemCount = 0;
    private static Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);
        setupMenu();

        WearableListView listView = findViewById(R.id.list);
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
        listView.setClickListener(this);
        listView.addOnCentralPositionChangedListener(this);
        // The remembered central position is only restored when it still exists, as the row count
        // shrinks when custom colors are off or there is no background file.
        if (WatchFaceService.mainMenuPosition < menuItemCount)
            listView.scrollToPosition(WatchFaceService.mainMenuPosition);
    }

    /**
     * Row count: 9 base rows. The background file adds Font Outline and Delete Background; the
     * background file or custom colors add the ambient background row; custom colors add three
     * color rows; releases before Android 7.1 add the notification row. E.g. custom colors on, no
     * background file, API 28: 9 + 1 + 3 = 13 rows.
     */
    void setupMenu() {
        menu = new ArrayList<String>();

        menuItemCount = 9;

        if (isBackgroundFilePresent(this))
            menuItemCount += 2;

        if (isBackgroundFilePresent(this) || WatchFaceService.customColors)
            menuItemCount++; //ambient background

        if (WatchFaceService.customColors)
            menuItemCount += 3;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) //Nougat
            menuItemCount++;

        for (int i = 0; i < menuItemCount; i++)
            menu.add(i, getMenuTextForPosition(i));
    }

    /**
     * The tag holds the row position set in onBindViewHolder. After the action only this row's
     * label is redrawn, while actions that change the row count refresh the whole adapter
     * themselves.
     */
    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        int pos = (int) viewHolder.itemView.getTag();

        handleClick(pos);

        TextView view = viewHolder.itemView.findViewById(R.id.name);
        view.setText(getMenuTextForPosition(pos));
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    /**
     * Request code 10 carries the font name from MainFontMenuActivity; 20 to 22 carry a picked
     * background, primary or secondary color. For every non-cancelled color result, sizesSet is
     * cleared and the settings are saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10) { //font
            if (resultCode == RESULT_OK) {
                WatchFaceService.typeface = data.getStringExtra("SELECTED_FONT");
                WatchFaceService.sizesSet = false;
                ConfigActivity.savePreferences(this);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 20:
                    WatchFaceService.colorBackground = ColorPickActivity.getPickedColor(data);
                    break;
                case 21:
                    WatchFaceService.colorPrimary = ColorPickActivity.getPickedColor(data);
                    break;
                case 22:
                    WatchFaceService.colorSecondary = ColorPickActivity.getPickedColor(data);
                    break;
            }

            WatchFaceService.sizesSet = false;
            ConfigActivity.savePreferences(this);
        }
    }

    /**
     * Walks the rows in the order getMenuTextForPosition uses, advancing menuItemIndex with ++
     * inside each test until it equals pos. A short-circuited test does not advance it, so a
     * skipped row shifts later rows up.
     */
    void handleClick(int pos) {
        int menuItemIndex = 0;

        if (menuItemIndex == pos) { //24h
            // Cycles the label through ON, OFF w/ indicator, OFF w/o indicator: (24h on, AM/PM on)
            // goes to (off, on), (off, on) goes to (off, off), and (off, off) goes to (on, on).
            // With 24h on and AM/PM off, both flip, giving OFF w/ indicator.
            if (WatchFaceService.militaryTime && WatchFaceService.showAmPm) {
                WatchFaceService.militaryTime = !WatchFaceService.militaryTime;
            } else if (!WatchFaceService.militaryTime && WatchFaceService.showAmPm) {
                WatchFaceService.showAmPm = !WatchFaceService.showAmPm;
            } else {
                WatchFaceService.militaryTime = !WatchFaceService.militaryTime;
                WatchFaceService.showAmPm = !WatchFaceService.showAmPm;
            }
            ConfigActivity.savePreferences(this);
        } else if (++menuItemIndex == pos) { //colors
            // Cycles White on Black, Black on White, Custom. Entering or leaving custom colors
            // rebuilds the menu because that adds or removes three color rows.
            if (WatchFaceService.invert && !WatchFaceService.customColors) { //setup customColors
                WatchFaceService.invert = !WatchFaceService.invert;
                WatchFaceService.customColors = !WatchFaceService.customColors;
                setupMenu();
                adapter.notifyDataSetChanged();
            } else if (WatchFaceService.customColors) {//turn customColors off
                WatchFaceService.customColors = !WatchFaceService.customColors;
                setupMenu();
                adapter.notifyDataSetChanged();
            } else {
                WatchFaceService.invert = !WatchFaceService.invert;
            }

            WatchFaceService.sizesSet = false;
            ConfigActivity.savePreferences(this);
        } else {
            // With custom colors on, rows 2 to 4 open the color picker seeded with the current
            // color and return at once; the result is applied in onActivityResult. Otherwise the
            // index stays at 1 and Battery % is row 2.
            if (WatchFaceService.customColors) {
                if (++menuItemIndex == pos) {
                    Intent colorPicker = new ColorPickActivity.IntentBuilder()
                            .oldColor(WatchFaceService.colorBackground)
                            .build(this);
                    startActivityForResult(colorPicker, 20);
                    return;
                } else if (++menuItemIndex == pos) {
                    Intent colorPicker = new ColorPickActivity.IntentBuilder()
                            .oldColor(WatchFaceService.colorPrimary)
                            .build(this);
                    startActivityForResult(colorPicker, 21);
                    return;
                } else if (++menuItemIndex == pos) {
                    Intent colorPicker = new ColorPickActivity.IntentBuilder()
                            .oldColor(WatchFaceService.colorSecondary)
                            .build(this);
                    startActivityForResult(colorPicker, 22);
                    return;
                }
            }

            if (++menuItemIndex == pos) { //battery
                WatchFaceService.showBattery = !WatchFaceService.showBattery;
                ConfigActivity.savePreferences(this);
            } else if (++menuItemIndex == pos) { //seconds
                WatchFaceService.showSeconds = !WatchFaceService.showSeconds;
                ConfigActivity.savePreferences(this);
            } else if (++menuItemIndex == pos) { //size
                // The size picker and the font menu share request code 10, and this menu closes
                // right after starting the size picker.
                Intent intentColor = new Intent(this, SizePicker.class);
                startActivityForResult(intentColor, 10);
                finish();
            } else if (++menuItemIndex == pos) { //font
                Intent fontsIntent = new Intent(this, MainFontMenuActivity.class);
                startActivityForResult(fontsIntent, 10);
            } else if (++menuItemIndex == pos) { //ambient battery
                // On round screens only ambientBattery toggles. Otherwise the battery line flips,
                // and ambientBattery flips only when the line turns on, so taps cycle (off, no
                // line) → (on, line) → (on, no line) → (off, line) → (off, no line).
                if (WatchFaceService.isRound) {
                    WatchFaceService.ambientBattery = !WatchFaceService.ambientBattery;
                } else {
                    WatchFaceService.batteryline = !WatchFaceService.batteryline;
                    if (WatchFaceService.batteryline)
                        WatchFaceService.ambientBattery = !WatchFaceService.ambientBattery;
                }
                ConfigActivity.savePreferences(this);
            } else if (++menuItemIndex == pos) { //ambient date
                WatchFaceService.ambientDate = !WatchFaceService.ambientDate;
                ConfigActivity.savePreferences(this);
            } else if (++menuItemIndex == pos) { //ambient seconds
                WatchFaceService.ambientSeconds = !WatchFaceService.ambientSeconds;
                ConfigActivity.savePreferences(this);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && ++menuItemIndex == pos) { //peek cards > N
                if (WatchFaceService.cardPeekMode == 0)
                    WatchFaceService.cardPeekMode = 1;
                else if (WatchFaceService.cardPeekMode == 1)
                    WatchFaceService.cardPeekMode = 2;
                else
                    WatchFaceService.cardPeekMode = 0;
                ConfigActivity.savePreferences(this);
                WatchFaceService.sizesSet = false;
            } else if (++menuItemIndex == pos) { //background
                WatchFaceService.ambientBackground = !WatchFaceService.ambientBackground;
                ConfigActivity.savePreferences(this);
            } else if (++menuItemIndex == pos) { //outline
                WatchFaceService.outline = !WatchFaceService.outline;
                ConfigActivity.savePreferences(this);
            } else if (++menuItemIndex == pos) { //delete background
                // Deletes the background through WatchFaceService and closes the menu.
                WatchFaceService.deleteBackgroundFile(this);
                finish();
            }
        }
    }

    /**
     * Static so the Adapter can label rows at bind time; an unmatched position returns an empty
     * string. The else branch pre-increments to 2, and the color block leaves the index at 5 when
     * none of its three rows match, so Battery % is row 5 with custom colors and row 2 without.
     */
    public static String getMenuTextForPosition(int pos) {
        int menuItemIndex = 0;

        String posTxt = "";

        if (menuItemIndex == pos) { //24h
            posTxt = "24 h [" + ((WatchFaceService.militaryTime) ? "ON" : ((WatchFaceService.showAmPm) ? "OFF w/ indicator" : "OFF w/o indicator")) + "]";
        } else if (++menuItemIndex == pos) { //invert
            posTxt = "Colors [" + ((WatchFaceService.customColors) ? "Custom" : ((WatchFaceService.invert) ? "Black on White" : "White on Black")) + "]";
        } else {
            ++menuItemIndex;
            if (WatchFaceService.customColors) {
                if (menuItemIndex == pos) {
                    return "Background Color";
                } else if (++menuItemIndex == pos) {
                    return "Primary Color (Time/Seconds)";
                } else if (++menuItemIndex == pos) {
                    return "Secondary Color (Date/Battery)";
                } else
                    menuItemIndex++;
            }

            if (menuItemIndex == pos) { //battery
                posTxt = "Battery % [" + ((WatchFaceService.showBattery) ? "ON" : "OFF") + "]";
            } else if (++menuItemIndex == pos) { //seconds
                posTxt = "Seconds [" + ((WatchFaceService.showSeconds) ? "ON" : "OFF") + "]";
            } else if (++menuItemIndex == pos) { //size
                // sizeKoef is a scale factor shown as a rounded percentage, e.g. 1.5 becomes 150%.
                posTxt = "Font Size [" + Integer.toString(Math.round(WatchFaceService.sizeKoef * 100.f)) + "%]";
            } else if (++menuItemIndex == pos) { //font
                posTxt = "Font [" + WatchFaceService.typeface + "]";
            } else if (++menuItemIndex == pos) { //ambient battery
                posTxt = "Ambient Battery [" + ((WatchFaceService.ambientBattery) ? "ON" : "OFF")
                        + ((!WatchFaceService.isRound) ? ((WatchFaceService.batteryline) ? " w/ Battery Line" : " w/o Battery Line") : "")
                        + "]";
            } else if (++menuItemIndex == pos) { //ambient date
                posTxt = "Ambient Date [" + ((WatchFaceService.ambientDate) ? "ON" : "OFF") + "]";
            } else if (++menuItemIndex == pos) { //ambient seconds
                posTxt = "Ambient Seconds [" + ((WatchFaceService.ambientSeconds) ? "ON" : "OFF") + "]";
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && ++menuItemIndex == pos) { //ambient cards > N
                String cardPeek = "";
                // Mode 0 shows big cards, 1 short cards and anything else off, matching the cycle
                // in handleClick.
                if (WatchFaceService.cardPeekMode == 0)
                    cardPeek = "ON - Big";
                else if (WatchFaceService.cardPeekMode == 1)
                    cardPeek = "ON - Short";
                else
                    cardPeek = "OFF";
                posTxt = "Ambient Notifications [" + cardPeek + "]";
            } else if (++menuItemIndex == pos) {//ambient colors
                posTxt = "Ambient Background/Colors [" + ((WatchFaceService.ambientBackground) ? "ON" : "OFF") + "]";
            } else if (++menuItemIndex == pos) { //outline
                posTxt = "Font Outline [" + ((WatchFaceService.outline) ? "ON" : "OFF") + "]";
            } else if (++menuItemIndex == pos) {
                posTxt = "Delete Background";
            }
        }

        return posTxt;
    }

    boolean isBackgroundFilePresent(Context context) {
        // Looks for bg.png in the app's private files directory.
        File file = new File(context.getFilesDir(), "bg.png");
        return file.exists();
    }

    @Override
    public void onCentralPositionChanged(int i) {
        // Saves the centred row in a static field of WatchFaceService so the next onCreate can
        // scroll back to it.
        WatchFaceService.log("onCentralPositionChanged " + i);
        WatchFaceService.mainMenuPosition = i;
    }

    private static final class Adapter extends WearableListView.Adapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private Adapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return new WearableListView.ViewHolder(
                    mInflater.inflate(R.layout.notif_preset_list_item, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {

            TextView view = holder.itemView.findViewById(R.id.name);
            // Labels come from the current settings, not from the menu list, so
            // notifyDataSetChanged shows updated values.
            view.setText(getMenuTextForPosition(position));
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return menu.size();
        }
    }
}
