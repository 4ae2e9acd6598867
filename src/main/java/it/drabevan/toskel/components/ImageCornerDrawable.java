/*
 * Draws a black-to-transparent triangle over the top-left corner of the canvas, then either a
 * white bold label or a nested drawable placed around the point one third across and one third
 * down. The constructor used decides which of the two is drawn; the other field stays null.
 */
package it.drabevan.toskel.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ImageCornerDrawable extends Drawable {
	
	private String txt;
	private Drawable drw;
	
	private Paint p;
	
	public ImageCornerDrawable(String txt) {
		p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);		
		p.setColor(Color.WHITE);
		p.setTextSize(50);
		p.setFakeBoldText(true);
		this.txt = txt;
		this.drw = null;		
	}
	
	public ImageCornerDrawable(Drawable drw) {
		p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		this.drw = drw;
		this.txt = null;
	}

	@Override
	public void draw(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		Path pth = new Path();
		pth.moveTo(0, 0);
		pth.lineTo(w, 0);
		pth.lineTo(0, h);
		pth.lineTo(0, 0);
		p.setShader(new LinearGradient(0, 0, w, 0, 0xff000000, 0x00000000, Shader.TileMode.CLAMP));
		canvas.drawPath(pth, p);
		// The shader is cleared so the label or nested drawable is not painted through the
		// gradient.
		p.setShader(null);
				
		// The label's right edge sits at x = w/3 and its baseline at y = h/3. On a 300-wide
		// canvas, a label measuring 80 starts at x = 20; a label wider than w/3 starts left of the
		// canvas edge.
		if (txt != null)
			canvas.drawText(txt, (w / 3) - p.measureText(txt), h / 3, p);
		else if (drw != null) {
			Rect r = new Rect(0, 0, drw.getIntrinsicWidth(), drw.getIntrinsicHeight());
			// Centres the drawable on (w/3, h/3). A 40×40 icon on a 300×300 canvas ends up at
			// (80,80,120,120).
			r.offset((w / 3) - r.centerX(), (h / 3) - r.centerY());
			drw.setBounds(r);
			drw.draw(canvas);
		}
		
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() { return PixelFormat.UNKNOWN; }

}
