/*
 * Draws a wrapped drawable and, just below it, a white rounded box with a colored border holding
 * one centred line for each newline-separated piece of the text. Intrinsic size comes from the
 * wrapped drawable alone. The three paints are static and shared by every instance, so the bold
 * constructor's typeface and any setAlpha or setColorFilter call affect all instances, not just
 * the caller.
 */
package it.drabevan.toskel.components.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class ARMixDrawable extends Drawable {
	
	private static Paint pText, pBoxBG, pBoxBorder;
	
	static {
		pText = new Paint();
		pText.setAntiAlias(true);
		pText.setStyle(Paint.Style.FILL);
		pText.setColor(Color.BLACK);
		pText.setTextAlign(Paint.Align.CENTER);
		
		pBoxBG = new Paint();
		pBoxBG.setAntiAlias(true);
		pBoxBG.setStyle(Paint.Style.FILL);
		pBoxBG.setColor(Color.WHITE);
		
		pBoxBorder = new Paint();
		pBoxBorder.setAntiAlias(true);
		pBoxBorder.setStyle(Paint.Style.STROKE);
		pBoxBorder.setStrokeWidth(2.5f);		
	}
	
	private final String[] text;
	private final int clr;
	private final Drawable drw;
	private final int boxSpacer = 10;
	private Rect r, rB;
	
	@Override
	public int getIntrinsicHeight() {
		return drw.getIntrinsicHeight();
	}
	
	@Override
	public int getIntrinsicWidth() {
		return drw.getIntrinsicWidth();
	}
	
	public ARMixDrawable(String text, int clr, Drawable drawbl) {
		this.text = text.split("\n");
		this.clr = clr;
		this.drw = drawbl;
	}
	
	public ARMixDrawable(String mTitle, int clr, Drawable mMarker, boolean bold) {
		this(mTitle, clr, mMarker);
		//Bold Text
		if (bold)
			pText.setTypeface(Typeface.create("Helvetica",Typeface.BOLD));
	}
	
	@Override
	public void draw(Canvas canvas) {
		drw.setBounds(getBounds());
		drw.draw(canvas);
		
		// Box width is the widest line plus 20 px of padding. With bounds (0,0,100,100) and a
		// widest line of 60, wid is 80, giving a box left of 10 and a right of 90.
		float wid = -1;
		for (String s: text)
			wid = Math.max(wid, pText.measureText(s));
		wid += 20;
		// The box starts at the bottom edge of the current bounds and is boxSpacer plus one text
		// size per line tall.
		r = new Rect(getBounds().left + (getBounds().width() / 2) - (int)(wid / 2f), 
				getBounds().top + getBounds().height(), 
				getBounds().right - (getBounds().width() / 2) + (int)(wid / 2f), 
				getBounds().top + getBounds().height() + boxSpacer + (int)(text.length * pText.getTextSize()));
		
		canvas.drawRoundRect(new RectF(r), 8,  8, pBoxBG);
		pBoxBorder.setColor(clr);
		canvas.drawRoundRect(new RectF(r), 8,  8, pBoxBorder);
		
		// Each baseline sits one text size lower than the one before, so line i is at bottom +
		// (i+1) × textSize. The last line ends exactly boxSpacer above the box bottom.
		for (int i = 0; i < text.length; i++)
			canvas.drawText(text[i], getBounds().left + (getBounds().width() / 2), 
					getBounds().top + getBounds().height() + ((i + 1) * pText.getTextSize()), pText);
		
		//Aggiorno i bounds con l'unione fra i rettangoli della box e il drawable
		rB = new Rect(r);
		rB.union(drw.getBounds());
		setBounds(rB);
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public void setAlpha(int alpha) {
		pText.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		pText.setColorFilter(cf);
	}
}
