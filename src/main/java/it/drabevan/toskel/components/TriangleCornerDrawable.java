/*
 * Paints a right triangle covering half of a square corner badge in one background color, with an
 * optional icon on top. Only the canvas width is read, so the shape assumes a w×w square.
 */
package it.drabevan.toskel.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TriangleCornerDrawable extends Drawable {
	
	public enum CornerPosition { TOP_LEFT, BOTTOM_RIGHT, TOP_RIGHT }
	private CornerPosition pos;
	private Drawable icon;
	
	private Paint p;
	
	public TriangleCornerDrawable(CornerPosition pos, int clrBg) {
		this(pos, null, clrBg);
	}
	
	public TriangleCornerDrawable(CornerPosition pos, Drawable icon, int clrBg) {
		p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);		
		p.setColor(clrBg);
		this.pos = pos;
		this.icon = icon;
	}

	@Override
	public void draw(Canvas canvas) {
		int w = canvas.getWidth();
		Path pth = new Path();
		// pos must be non-null, because a switch on a null enum throws NullPointerException.
		// TOP_RIGHT covers the upper-right half, between the top edge and the main diagonal.
		switch(pos) {
		// TOP_LEFT fills the upper-left half of the square, BOTTOM_RIGHT the lower-right half.
		case TOP_LEFT: 
			pth.moveTo(0, 0);
			pth.lineTo(w, 0);
			pth.lineTo(0, w);
			pth.lineTo(0, 0);
			break;
		case BOTTOM_RIGHT:
			pth.moveTo(0, w);
			pth.lineTo(w, w);
			pth.lineTo(w, 0);
			pth.lineTo(0, w);
			break;
		case TOP_RIGHT:
			pth.moveTo(0, 0);
			pth.lineTo(w, 0);
			pth.lineTo(w, w);
			pth.lineTo(0, 0);
			break;
		}
		canvas.drawPath(pth, p);
		if (icon != null) {
			Rect r = new Rect(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			// The icon is centred at (3w/4, 3w/4) for every position. w/4 is truncated first, so w
			// = 10 gives 6 rather than 7.5. With w = 100, a 24×24 icon lands at (63,63,87,87).
			r.offset(((w / 4) * 3) - r.centerX(), ((w / 4) * 3) - r.centerY());		
			icon.setBounds(r);
			icon.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() { return PixelFormat.UNKNOWN; }
}
