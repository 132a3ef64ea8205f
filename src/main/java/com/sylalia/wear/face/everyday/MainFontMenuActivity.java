/*
 * Shows a scrolling list of font names, each drawn in its own typeface, and returns the tapped
 * name to the caller. onCreate fills two parallel static lists, names and Typeface objects at
 * matching indices, which the nested Adapter reads by position. onClick reads the name back from
 * the row tag and finishes with RESULT_OK and the SELECTED_FONT extra.
 */
package com.sylalia.wear.face.everyday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class MainFontMenuActivity extends Activity implements WearableListView.ClickListener {

    /**
     * Index i here names the typeface at index i in typefaces; both lists are rebuilt on every
     * onCreate.
     */
    private static ArrayList<String> fonts;
    private static ArrayList<Typeface> typefaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);

        fonts = new ArrayList<String>();
        fonts.add("Roboto-Black");
        fonts.add("Roboto-Regular");

        typefaces = new ArrayList<Typeface>();
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf"));
        typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));

        // A user-supplied custom.ttf in the app's files directory is offered under the name
        // "custom".
        String my_folder = getFilesDir().toString();
        if (new File(my_folder + File.separator + "custom.ttf").exists()) {
            fonts.add("custom");
            typefaces.add(Typeface.createFromFile(new File(my_folder + File.separator + "custom.ttf")));
        }

        // Every other file in assets/fonts joins the list under its name with ".ttf" removed, e.g.
        // "Foo.ttf" becomes "Foo". The Roboto- files are skipped because they were added first. If
        // listing fails, the exception is ignored and the list keeps the entries added above.
        try {
            String[] filesList = getResources().getAssets().list("fonts");
            for (String file : filesList) {
                if (!file.startsWith("Roboto-")) {
                    fonts.add(file.replace(".ttf", ""));
                    typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + file));
                }
            }
        } catch (Exception ex) {

        }

        WearableListView listView = findViewById(R.id.list);
        listView.setAdapter(new Adapter(this));
        listView.setClickListener(this);
        // Starts the list at the currently selected font, looked up by name.
        listView.scrollToPosition(fonts.indexOf(WatchFaceService.typeface));
    }


    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        String font = (String) viewHolder.itemView.getTag();
        Intent intent = new Intent();
        intent.putExtra("SELECTED_FONT", font);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTopEmptyRegionClick() {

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
            view.setText(fonts.get(position));
            if (typefaces.get(position) != null)
                view.setTypeface(typefaces.get(position));
            // The tag carries the font name so onClick can return it without indexing the lists.
            holder.itemView.setTag(fonts.get(position));
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }
    }
}
