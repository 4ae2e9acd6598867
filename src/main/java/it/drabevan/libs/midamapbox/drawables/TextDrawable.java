/*
 * Renders possibly multi-line text into a bitmap just large enough for it, plus a 5 px margin on
 * each side. It also builds the bold, centered, white-shadowed text Paint used to draw it.
 */
package it.drabevan.libs.midamapbox.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class TextDrawable {

    public static Drawable getTextMarkerDrawable(Resources res, String text, Paint textPaint) {
        return new BitmapDrawable(res, getTextMarker(text, textPaint));
    }

    public static Paint forgeTextPaint(Resources res, Typeface font, int textColorR, int textSizeR) {
        return forgeTextPaint(font, res.getColor(textColorR), res.getDimensionPixelSize(textSizeR));
    }

    public static Paint forgeTextPaint(Typeface font, int textColor, int textSize) {

        Paint pText = new Paint();
        pText.setAntiAlias(true);

        if(font!=null)
            pText.setTypeface(font);

        pText.setFakeBoldText(true);
        pText.setColor(textColor);
        pText.setTextSize(textSize);
        // Gives the text a soft white halo: blur radius 5, offset one pixel right and one pixel
        // down.
        pText.setShadowLayer(5, 1, 1, Color.WHITE);
        pText.setTextAlign(Paint.Align.CENTER);

        return pText;
    }

    public static Bitmap getTextMarker(String text, Paint textPaint) {

        // String.split drops trailing empty strings, so a trailing newline adds no line; empty
        // text still yields one empty line.
        String[] lines = text.split("\n");

        int w = 0;
        for (String line : lines)
            w = (int)Math.max(w,textPaint.measureText(line));
        // Each line gets exactly the text size in height, with no extra leading.
        int h = (int) (textPaint.getTextSize() * lines.length);

        Bitmap finalIcon = Bitmap.createBitmap(w + 10, h + 10, Bitmap.Config.ARGB_8888);

        Canvas iconCanvas = new Canvas(finalIcon);

        // x is the bitmap's middle, so lines are centered only when the paint uses CENTER
        // alignment, as forgeTextPaint sets. Baseline i sits at (i+1)*size+5, which is 25 and 45
        // in the example above.
        for (int i=0;i<lines.length; i++)
            iconCanvas.drawText(lines[i], finalIcon.getWidth()/2,(i+1)*textPaint.getTextSize() + 5,textPaint);

        return finalIcon;
    }

}
