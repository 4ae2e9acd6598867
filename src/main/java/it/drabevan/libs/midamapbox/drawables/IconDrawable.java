/*
 * Composites an icon bitmap onto a copy of a background bitmap and returns the result, either as a
 * Bitmap or wrapped in a BitmapDrawable. The resource-id and Drawable overloads only unwrap their
 * inputs and pass them to the Bitmap version.
 */
package it.drabevan.libs.midamapbox.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IconDrawable {


    /**
     * Every call shares this paint; anti-aliasing is switched on once, in the static block.
     */
    private static Paint p = new Paint();

    static {
        p.setAntiAlias(true);
    }

    public static Drawable getIconDrawable(Resources res, int iconR, PointF anchor, int backgroundR) {
        return getIconDrawable(res, res.getDrawable(iconR), anchor, res.getDrawable(backgroundR));
    }

    public static Drawable getIconDrawable(Resources res, Drawable icon, PointF anchor, Drawable background) {
        // Both drawables must be BitmapDrawable instances, or the casts throw ClassCastException.
        return new BitmapDrawable(res, getIconDrawable(((BitmapDrawable) icon).getBitmap(), anchor, ((BitmapDrawable) background).getBitmap()));
    }

    public static Bitmap getIconDrawable(Bitmap icon, PointF anchor, Bitmap background) {
        Bitmap finalIcon = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas iconCanvas = new Canvas(finalIcon);
        iconCanvas.drawBitmap(background, 0, 0, null);

        // The anchor is a fraction of the background size and marks the icon's bottom-left corner.
        // A 100x100 background, anchor (0.5, 0.5) and a 20 px tall icon put the icon's left edge
        // at x=50 and its top at y=30.
        iconCanvas.drawBitmap(icon, finalIcon.getWidth()*anchor.x, finalIcon.getHeight()*anchor.y - icon.getHeight(), p);

        return finalIcon;
    }


}
