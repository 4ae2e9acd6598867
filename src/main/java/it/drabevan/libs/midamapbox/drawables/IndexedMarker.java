/*
 * Draws a text label onto a copy of a marker bitmap at a fractional anchor, and builds the
 * centered text Paint that this placement expects. Every overload resolves its source to a Bitmap
 * and ends in the Bitmap-returning getIndexedMarker.
 */
package it.drabevan.libs.midamapbox.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IndexedMarker {

    public static Drawable getIndexedMarker(Resources res, int sourceR, String text, PointF textAnchor, Paint textPaint) {
        return getIndexedMarker(res, res.getDrawable(sourceR), text, textAnchor, textPaint);
    }

    public static Drawable getIndexedMarker(Resources res, Drawable source, String text, PointF textAnchor, Paint textPaint) {
        // Throws ClassCastException unless source is a BitmapDrawable.
        return new BitmapDrawable(res, getIndexedMarker(((BitmapDrawable) source).getBitmap(), text, textAnchor, textPaint));
    }

    public static Drawable getIndexedMarker(Resources res, Bitmap source, String text, PointF textAnchor, Paint textPaint) {
        return new BitmapDrawable(res, getIndexedMarker(source, text, textAnchor, textPaint));
    }

    public static Bitmap getIndexedMarker(Bitmap source, String text, PointF textAnchor, Paint textPaint) {
        Bitmap finalIcon = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig());
        Canvas iconCanvas = new Canvas(finalIcon);
        iconCanvas.drawBitmap(source, 0, 0, null);
        // ascent is negative, so this sum is usually negative; for example, ascent -30 and descent
        // 8 give -22.
        int textHeight = (int) (textPaint.descent() + textPaint.ascent());
        // Horizontal centering relies on the paint's CENTER alignment. Subtracting the negative
        // textHeight/2 lowers the baseline so the glyphs sit vertically centered on the anchor:
        // anchor y 50 with textHeight -22 puts the baseline at 61.
        iconCanvas.drawText(text,finalIcon.getWidth() * textAnchor.x,finalIcon.getHeight() * textAnchor.y  - textHeight / 2,textPaint);
        return finalIcon;
    }

    public static Paint forgeTextPaint(Resources res, Typeface font, int textColorR, int textSizeR) {
        return forgeTextPaint(font, res.getColor(textColorR), res.getDimensionPixelSize(textSizeR));
    }

    public static Paint forgeTextPaint(Typeface font, int textColor, int textSize) {

        Paint pText = new Paint();
        pText.setAntiAlias(true);

        if(font!=null)
            pText.setTypeface(font);

        pText.setColor(textColor);
        pText.setTextSize(textSize);
        // CENTER alignment makes drawText treat x as the middle of the text, which the anchor
        // placement in getIndexedMarker depends on.
        pText.setTextAlign(Paint.Align.CENTER);

        return pText;
    }

}
