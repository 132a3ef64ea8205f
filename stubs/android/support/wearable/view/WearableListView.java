/*
 * Stand-in for the Wear support library's WearableListView (com.google.android.support:wearable),
 * which no registry here serves. Written from this project's callers: a scrolling column with one
 * row for each item of its Adapter; a tap on a row goes to the ClickListener, and the row nearest
 * the middle is the central one, told to each OnCentralPositionChangedListener.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's WearableListView, which is a RecyclerView that reuses row views, this stub
 * is a ScrollView that creates and binds a view for every item at once and rebuilds them all on
 * setAdapter or notifyDataSetChanged; no tap ever reaches onTopEmptyRegionClick here.
 */
public class WearableListView extends ScrollView {
    private final LinearLayout rows;
    private final List<OnCentralPositionChangedListener> centralListeners = new ArrayList<>();
    private Adapter adapter;
    private ClickListener clickListener;
    private int centralPosition = -1;
    private int scrollPosition = -1;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.listView = this;
        bindRows();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addOnCentralPositionChangedListener(OnCentralPositionChangedListener listener) {
        centralListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        setCentralPosition(position);
        scrollPosition = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View row = rows.getChildAt(scrollPosition);
        if (row != null) {
            scrollTo(0, row.getTop() + row.getHeight() / 2 - getHeight() / 2);
        }
        scrollPosition = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // room above the first row and below the last, so that every row can be the central one
        int half = MeasureSpec.getSize(heightMeasureSpec) / 2;
        rows.setPadding(0, half, 0, half);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int middle = t + getHeight() / 2;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (middle >= row.getTop() && middle < row.getBottom()) {
                setCentralPosition(i);
            }
        }
    }

    private void setCentralPosition(int position) {
        if (position == centralPosition) return;
        centralPosition = position;
        for (OnCentralPositionChangedListener listener : centralListeners) {
            listener.onCentralPositionChanged(position);
        }
    }

    private void bindRows() {
        rows.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row is created with view type 0, whereas the library's adapter passes the type
            // its getItemViewType gives.
            final ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            adapter.onBindViewHolder(holder, i);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onClick(holder);
                }
            });
            rows.addView(holder.itemView);
        }
    }

    public abstract static class Adapter {
        private WearableListView listView;

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            if (listView != null) listView.bindRows();
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnCentralPositionChangedListener {
        void onCentralPositionChanged(int centralPosition);
    }
}
