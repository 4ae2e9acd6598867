/*
 * Fills an upward-pointing isosceles triangle in one solid color, sized to the whole canvas: base
 * along the bottom edge, apex at the top centre.
 */
package it.drabevan.toskel.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class EventiListCornerDrawable extends Drawable {
	
	private Paint p;
	
	public EventiListCornerDrawable(int clr) {
		p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);		
		p.setStyle(Paint.Style.FILL);
		p.setColor(clr);
	}

	@Override
	public void draw(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		Path pth = new Path();
		// On a 100×40 canvas the points are (0,40), (50,0) and (100,40). w / 2 is integer
		// division, so an odd width puts the apex half a pixel left of centre.
		pth.moveTo(0, h);
		pth.lineTo(w / 2, 0);
		pth.lineTo(w, h);
		pth.lineTo(0, h);
		canvas.drawPath(pth, p);
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() { return PixelFormat.UNKNOWN; }

}
