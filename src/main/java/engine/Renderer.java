package engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the game's images on a Canvas in game coordinates, scaled to the view. Image positions
 * name the point that the anchor (a fraction of the image's width and height) is put on.
 */
public class Renderer {
    public Bitmap[] images;
    public Canvas canvas;
    public float scale = 1;
    public Paint paint = new Paint();
    public TouchInput touch = new TouchInput();

    public Renderer(Bitmap[] images) {
        this.images = images;
    }

    /** Starts a frame on the canvas, with scale view pixels per game unit. */
    public void begin(Canvas canvas, float scale) {
        this.canvas = canvas;
        this.scale = scale;
    }

    public TouchInput getTouch() {
        return touch;
    }

    public void setFiltering(boolean filtering) {
        paint.setFilterBitmap(filtering);
    }

    public int getImageWidth(int id) {
        return images[id].getWidth();
    }

    /** Only the colour's alpha applies: images are drawn untinted. */
    public void setColor(int argb) {
        paint.setAlpha(argb >>> 24);
    }

    public void resetColor() {
        paint.setAlpha(255);
    }

    public void drawImage(int id, float x, float y, float ax, float ay) {
        drawRotated(id, x, y, ax, ay, 1, 1, 0);
    }

    public void drawScaled(int id, float x, float y, float ax, float ay, float sx, float sy) {
        drawRotated(id, x, y, ax, ay, sx, sy, 0);
    }

    /** angle in radians, about the anchor. */
    public void drawRotated(int id, float x, float y, float ax, float ay, float sx, float sy, float angle) {
        Bitmap image = images[id];
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(x, y);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(sx, sy);
        canvas.drawBitmap(image, -ax * image.getWidth(), -ay * image.getHeight(), paint);
        canvas.restore();
    }
}
