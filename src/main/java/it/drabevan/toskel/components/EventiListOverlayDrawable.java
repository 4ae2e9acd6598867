/*
 * Covers the whole canvas with a horizontal fade from opaque dark grey at the left edge to fully
 * transparent at the right edge.
 */
package it.drabevan.toskel.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class EventiListOverlayDrawable extends Drawable {
	
	private Paint p;
	
	public EventiListOverlayDrawable() {
		p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);					
	}

	@Override
	public void draw(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		Path pth = new Path();
		pth.moveTo(0, 0);
		pth.lineTo(w, 0);
		pth.lineTo(w, h);
		pth.lineTo(0, h);
		pth.moveTo(0, 0);
		// The gradient is rebuilt on each draw so it follows the current canvas width. Both colors
		// share the same RGB and differ only in alpha, so only opacity changes across the width,
		// not hue.
		p.setShader(new LinearGradient(0, 0, w, 0, 0xff333333, 0x00333333, Shader.TileMode.CLAMP));
		canvas.drawPath(pth, p);
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() { return PixelFormat.UNKNOWN; }

}
