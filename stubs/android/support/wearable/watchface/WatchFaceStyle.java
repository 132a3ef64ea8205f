/*
 * Stand-in for the Wear support library's WatchFaceStyle (com.google.android.support:wearable),
 * which no registry here serves. Written from this project's callers: the style only holds the
 * values it was built with; the host that would apply them is not part of this project.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int AMBIENT_PEEK_MODE_VISIBLE = 0;
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    public final int cardPeekMode;
    public final int backgroundVisibility;
    public final int peekOpacityMode;
    public final int statusBarGravity;
    public final int hotwordIndicatorGravity;
    public final boolean showUnreadCountIndicator;
    public final int ambientPeekMode;
    public final boolean showSystemUiTime;
    public final int viewProtectionMode;

    private WatchFaceStyle(Builder builder) {
        cardPeekMode = builder.cardPeekMode;
        backgroundVisibility = builder.backgroundVisibility;
        peekOpacityMode = builder.peekOpacityMode;
        statusBarGravity = builder.statusBarGravity;
        hotwordIndicatorGravity = builder.hotwordIndicatorGravity;
        showUnreadCountIndicator = builder.showUnreadCountIndicator;
        ambientPeekMode = builder.ambientPeekMode;
        showSystemUiTime = builder.showSystemUiTime;
        viewProtectionMode = builder.viewProtectionMode;
    }

    public static class Builder {
        private int cardPeekMode;
        private int backgroundVisibility;
        private int peekOpacityMode;
        private int statusBarGravity;
        private int hotwordIndicatorGravity;
        private boolean showUnreadCountIndicator;
        private int ambientPeekMode;
        private boolean showSystemUiTime = true;
        private int viewProtectionMode;

        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int mode) {
            cardPeekMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            backgroundVisibility = visibility;
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            peekOpacityMode = mode;
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            statusBarGravity = gravity;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            hotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setShowUnreadCountIndicator(boolean show) {
            showUnreadCountIndicator = show;
            return this;
        }

        public Builder setAmbientPeekMode(int mode) {
            ambientPeekMode = mode;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            showSystemUiTime = show;
            return this;
        }

        public Builder setViewProtectionMode(int mode) {
            viewProtectionMode = mode;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
