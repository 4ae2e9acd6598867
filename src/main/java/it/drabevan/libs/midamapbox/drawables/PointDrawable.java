/*
 * Renders a filled, anti-aliased circle of one color into a square transparent bitmap. It can read
 * size and color from resources and wrap the result in a BitmapDrawable.
 */
package it.drabevan.libs.midamapbox.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class PointDrawable {

    public static Drawable getPointMarkerDrawable(Resources res, int sizeR, int colorR) {
        return new BitmapDrawable(res, getPointMarker(res.getDimensionPixelSize(sizeR),res.getColor(colorR)));
    }

    public static Bitmap getPointMarker(int size, int color) {
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap finalIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas iconCanvas = new Canvas(finalIcon);

        // The circle below uses integer halves of size, so size 20 gives center (10, 10) and
        // radius 10, touching all four edges.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);

        // Draw filled circle
        iconCanvas.drawCircle(size/2, size/2, size/2, p);

        return finalIcon;
    }

}
