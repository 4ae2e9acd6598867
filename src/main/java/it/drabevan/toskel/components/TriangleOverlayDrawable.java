/*
 * Fills the upper-left half of a w×w square with a horizontal gradient between two colors. One
 * constructor takes color values directly; the other resolves color resource ids first.
 */
package it.drabevan.toskel.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class TriangleOverlayDrawable extends Drawable {
	
	private Paint p;
	private int clrStart;
	private int clrEnd;
	
	public TriangleOverlayDrawable(Resources res, int colorStartR, int colorEndR) {
		this(res.getColor(colorStartR), res.getColor(colorEndR));
	}
	
	public TriangleOverlayDrawable(int colorStart, int colorEnd) {
		p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		clrStart = colorStart;
		clrEnd = colorEnd;
	}

	@Override
	public void draw(Canvas canvas) {
		int w = canvas.getWidth();
		Path pth = new Path();
		pth.moveTo(0, 0);
		pth.lineTo(0, w);
		pth.lineTo(w, 0);
		pth.lineTo(0, 0);
		// The gradient spans only x = 0 to w/2, and CLAMP keeps clrEnd for the rest of the
		// triangle. On a 200-wide canvas, the color stops changing at x = 100.
		p.setShader(new LinearGradient(0, 0, w / 2, 0, clrStart, clrEnd, Shader.TileMode.CLAMP));
		canvas.drawPath(pth, p);
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() { return PixelFormat.UNKNOWN; }

}
