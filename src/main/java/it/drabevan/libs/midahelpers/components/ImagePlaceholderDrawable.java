package it.drabevan.libs.midahelpers.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An image placeholder that draws the source drawable
 * at its intrinsic size, centered on the canvas.
 *
 */
public class ImagePlaceholderDrawable extends Drawable {

	private Drawable drw;
	private Rect r;
	private int oX, oY;
		
	public ImagePlaceholderDrawable(Drawable d) {
		super();
		drw = d;
	}	

	@Override
	public void draw(Canvas c) {
		// Bounds are recomputed on every draw, so a canvas size change is picked up. Example: a
		// 48x48 source on a 200x100 canvas gets offsets (76, 26).
		r = new Rect(0, 0, drw.getIntrinsicWidth(), drw.getIntrinsicHeight());
		oX = (c.getWidth() - r.width())/2;
		oY = (c.getHeight() - r.height())/2;
		r.offset(oX, oY);
		drw.setBounds(r);
		drw.draw(c);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent, whatever the source drawable's opacity or the alpha set.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		drw.setAlpha(alpha);		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drw.setColorFilter(cf);		
	}

}
