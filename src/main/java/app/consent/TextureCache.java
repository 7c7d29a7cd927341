package app.consent;

import android.graphics.Bitmap;

/**
 * Bitmaps kept in GameSettings' bitmap cache, by resource id, until releaseResources.
 */
public final class TextureCache {
    public static class Entry {
        public Bitmap bitmap;

        public Entry(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
