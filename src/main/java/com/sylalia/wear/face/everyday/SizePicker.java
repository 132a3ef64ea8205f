/*
 * Shows a list of watch-face size percentages and scrolls it to the entry that matches the current
 * scale. Tapping an entry stores that percentage as a scale factor on WatchFaceService, saves the
 * preferences and reopens the main menu. The adapter sets each row's label and tag from the same
 * array, so the tag that onClick reads is the percentage the row shows.
 */
package com.sylalia.wear.face.everyday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

public class SizePicker extends Activity implements WearableListView.ClickListener {

    /**
     * Only these percentages can be chosen, and they appear in this order.
     */
    private static final int[] sizes = {70, 80, 90, 100, 110, 120, 130};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);

        // For example, a sizeKoef of 0.9 rounds to 90, which gives position 2. If no entry
        // matches, position stays -1 when it is passed to scrollToPosition.
        int current = Math.round(WatchFaceService.sizeKoef * 100.f);
        int position = -1;
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == current)
                position = i;
        }

        WearableListView listView = findViewById(R.id.list);
        listView.setAdapter(new Adapter(this));
        listView.setClickListener(this);
        listView.scrollToPosition(position);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The menu finished itself when it opened this picker, so the size is applied here and
        // the menu is opened again.
        WatchFaceService.sizeKoef = (int) viewHolder.itemView.getTag() / 100.f;
        WatchFaceService.sizesSet = false;
        ConfigActivity.savePreferences(this);
        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
    }

    /**
     * Taps above the list do nothing.
     */
    @Override
    public void onTopEmptyRegionClick() {

    }

    private static final class Adapter extends WearableListView.Adapter {
        private final LayoutInflater mInflater;

        private Adapter(Context context) {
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
            view.setText(sizes[position] + "%");
            // The tag holds the raw percentage as an Integer, which onClick unboxes and divides by
            // 100.
            holder.itemView.setTag(sizes[position]);
        }

        @Override
        public int getItemCount() {
            return sizes.length;
        }
    }
}
