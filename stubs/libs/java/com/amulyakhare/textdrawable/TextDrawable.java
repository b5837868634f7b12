/*
 * Stand-in for the TextDrawable library (com.amulyakhare.textdrawable), written for this project.
 * A Drawable that fills its bounds with a colour and draws a short text (e.g. initials) centred
 * on it. Only the builder calls the app makes: builder().beginConfig().useFont(..).textColor(..)
 * .endConfig().buildRect(text, color).
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private final String text;
    private final Paint shapePaint;
    private final Paint textPaint;

    private TextDrawable(Builder builder, String text, int color) {
        this.text = text == null ? "" : text;
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(color);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.font);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (r.isEmpty()) {
            return;
        }
        canvas.drawRect(r, shapePaint);
        // Text height is half the shorter side, centred both ways.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float x = r.exactCenterX();
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    @SuppressWarnings("deprecation") // abstract in Drawable, so it must be overridden
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** One builder for the config and the shape steps; beginConfig/endConfig return it. */
    public static final class Builder {
        private int textColor = 0xFFFFFFFF;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
