/*
 * Stand-in for the Wear support library's CanvasWatchFaceService (com.google.android.support:wearable),
 * which no registry here serves. Written from this project's callers: the host (Android Wear, or the
 * launcher and tests here) drives the Engine's callbacks, and invalidate() draws a frame through
 * onDraw onto the watch's screen, a bitmap of the size the host gives in onSurfaceChanged.
 */
package android.support.wearable.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WallpaperService.Engine {
        public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

        private boolean ambientMode;
        private boolean visible;
        private WatchFaceStyle watchFaceStyle;
        private Bitmap screen;

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambientMode = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return ambientMode;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return watchFaceStyle;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        /** The watch's screen, as the last frame left it; null until the host gave its size. */
        public Bitmap getScreen() {
            return screen;
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void invalidate() {
            if (screen != null) {
                onDraw(new Canvas(screen), new Rect(0, 0, screen.getWidth(), screen.getHeight()));
            }
        }
    }
}
