/*
 * Stand-in for the Wear support library's WatchFaceStyle (com.google.android.support:wearable),
 * which no registry here serves. Written from this project's callers: the style only holds the
 * values it was built with; the host that would apply them is not part of this project.
 */
package android.support.wearable.watchface;

import android.app.Service;

/**
 * Holds only the values set through its Builder, for the host to read.
 */
public class WatchFaceStyle {
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int AMBIENT_PEEK_MODE_VISIBLE = 0;
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    public int cardPeekMode;
    public int backgroundVisibility;
    public int peekOpacityMode;
    public int statusBarGravity;
    public int hotwordIndicatorGravity;
    public boolean showUnreadCountIndicator;
    public int ambientPeekMode;
    public boolean showSystemUiTime;
    public int viewProtectionMode;

    public static class Builder {
        private final WatchFaceStyle style = new WatchFaceStyle();

        /**
         * The Service argument is ignored in this stub, whereas the library's Builder keeps that
         * service's component in the style it builds.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int mode) {
            style.cardPeekMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            style.backgroundVisibility = visibility;
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            style.peekOpacityMode = mode;
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            style.statusBarGravity = gravity;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            style.hotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setShowUnreadCountIndicator(boolean show) {
            style.showUnreadCountIndicator = show;
            return this;
        }

        public Builder setAmbientPeekMode(int mode) {
            style.ambientPeekMode = mode;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            style.showSystemUiTime = show;
            return this;
        }

        public Builder setViewProtectionMode(int mode) {
            style.viewProtectionMode = mode;
            return this;
        }

        public WatchFaceStyle build() {
            return style;
        }
    }
}
