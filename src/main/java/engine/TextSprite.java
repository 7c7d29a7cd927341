/*
 * Draws multi-line styled text on the renderer's canvas, scaled by the same factor as its images.
 * Callers set the style and an optional shadow, fill the text with setText or by editing the
 * builder from beginEdit, and then call draw. draw reads renderer.canvas, so it must run within a
 * frame begun on the renderer.
 */
package engine;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Styled text in a box: colour, size, alignment (0 left, 1 centre, 2 right) and an optional
 * shadow. Lines split at '\n' and are centred in the box's height.
 */
public class TextSprite {
    public Renderer renderer;
    public StringBuilder text = new StringBuilder();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int color;
    public int align;
    public int width;
    public int height;
    public boolean shadow;
    public int shadowColor;
    public int shadowX;
    public int shadowY;

    public TextSprite(Renderer renderer) {
        this.renderer = renderer;
    }

    public void clear() {
        text.setLength(0);
        // A shadow does not survive clear; call setShadow again after clearing if one is still
        // wanted.
        shadow = false;
    }

    public void setStyle(int color, int size, int align, int width, int height) {
        this.color = color;
        this.align = align;
        this.width = width;
        this.height = height;
        paint.setTextSize(size);
        paint.setTextAlign(align == 0 ? Paint.Align.LEFT : align == 1 ? Paint.Align.CENTER : Paint.Align.RIGHT);
    }

    public void setShadow(int color, int dx, int dy) {
        shadow = true;
        shadowColor = color;
        shadowX = dx;
        shadowY = dy;
    }

    public void setText(String value) {
        text.setLength(0);
        text.append(value);
    }

    public StringBuilder beginEdit(boolean clear) {
        if (clear) {
            text.setLength(0);
        }
        return text;
    }

    /**
     * beginEdit hands out the live builder, so its edits are already in place; only a different
     * builder is copied in.
     */
    public void applyText(StringBuilder b) {
        if (b != text) {
            setText(b.toString());
        }
    }

    /** Puts the box's anchor (fractions of its width and height) on x, y. */
    public void draw(float x, float y, float ax, float ay) {
        Canvas canvas = renderer.canvas;
        String[] lines = text.toString().split("\n", -1);
        float lineHeight = paint.getFontSpacing();
        // Moves x to where the paint's alignment measures from. For example, with width 100, ax
        // 0.5 and align 1, left = x - 50 + 50 = x, the box's middle.
        float left = x - ax * width + align * width / 2f;
        // Centres the block of lines in the box's height and subtracts the negative ascent to
        // reach the first baseline. Splitting with -1 keeps trailing empty lines, so they count in
        // the height.
        float top = y - ay * height + (height - lines.length * lineHeight) / 2 - paint.ascent();
        canvas.save();
        canvas.scale(renderer.scale, renderer.scale);
        for (int i = 0; i < lines.length; i++) {
            float lineY = top + i * lineHeight;
            if (shadow) {
                paint.setColor(shadowColor);
                canvas.drawText(lines[i], left + shadowX, lineY + shadowY, paint);
            }
            paint.setColor(color);
            canvas.drawText(lines[i], left, lineY, paint);
        }
        canvas.restore();
    }
}
