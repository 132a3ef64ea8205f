/*
 * Stand-in for the colour picker library org.jraf:android-wear-color-picker, which no registry here
 * serves. Written from this project's callers: a column of colour swatches, the old colour first,
 * each showing its value; a tap finishes with RESULT_OK and that colour, back with RESULT_CANCELED.
 */
package org.jraf.android.androidwearcolorpicker.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ColorPickActivity extends Activity {
    private static final String EXTRA_OLD_COLOR = "oldColor";
    private static final String EXTRA_PICKED_COLOR = "pickedColor";
    private static final int[] SWATCHES = {
            0xffac0118, 0xffffdf55, 0xffff9505, 0xff2e7d32, 0xff1565c0, 0xff6a1b9a, Color.WHITE, Color.BLACK};

    public static class IntentBuilder {
        private int oldColor;

        public IntentBuilder oldColor(int oldColor) {
            this.oldColor = oldColor;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, ColorPickActivity.class).putExtra(EXTRA_OLD_COLOR, oldColor);
        }
    }

    public static int getPickedColor(Intent data) {
        return data.getIntExtra(EXTRA_PICKED_COLOR, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(swatch(getIntent().getIntExtra(EXTRA_OLD_COLOR, Color.BLACK)));
        for (int color : SWATCHES) {
            column.addView(swatch(color));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    private TextView swatch(final int color) {
        TextView swatch = new TextView(this);
        swatch.setText(String.format("#%06X", color & 0xffffff));
        swatch.setGravity(Gravity.CENTER);
        swatch.setPadding(0, 24, 0, 24);
        swatch.setBackgroundColor(color);
        // dark text on light colours, light text on dark ones
        swatch.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 384 ? Color.BLACK : Color.WHITE);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PICKED_COLOR, color));
                finish();
            }
        });
        return swatch;
    }
}
