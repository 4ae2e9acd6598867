/*
 * Compact profile strip for this app. It removes all padding, uses a white background, and paints
 * the route line, a translucent window and a vertical user-position line with the paints built in
 * init.
 */
package it.drabevan.turismolecco.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;

import it.drabevan.toskel.components.views.profile.ProfileViewMini;
import it.drabevan.turismolecco.R;

public class InstanceProfileViewMini extends ProfileViewMini {

	public InstanceProfileViewMini(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InstanceProfileViewMini(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InstanceProfileViewMini(Context context) {
		super(context);
		init();
	}

	private Paint pLine, pWind, pActLoc;
	
	private void init() {
	    pLine = new Paint();
		pLine.setStyle(Style.FILL_AND_STROKE);
		pLine.setAntiAlias(true);
		pLine.setStrokeWidth(5f);
		pLine.setStrokeCap(Cap.ROUND);
		pLine.setStrokeJoin(Join.ROUND);
		pLine.setColor(getResources().getColor(R.color.verde));
	    
	    pWind = new Paint();
	    pWind.setStyle(Style.FILL);
	    pWind.setAntiAlias(true);
	    pWind.setColor(getResources().getColor(R.color.bluchiaro));
	    pWind.setAlpha(76);

	    // Copies the line paint's stroke width, caps and joins, changing only the colour.
	    pActLoc = new Paint(pLine);
	    pActLoc.setColor(getResources().getColor(R.color.bluscuro));
	}
	
	@Override
	protected int getMainViewTBPadding() {
		return 0;
	}
	
	@Override
	protected int getLRPadding() {
		return 0;
	}
	
	@Override
	protected int getTBPadding() {
		return 0;
	}

	@Override
	protected int getBackgroundColor() {
		return getResources().getColor(R.color.bianco);
	}

	@Override
	protected void drawPath(Canvas canvas, Path pth) {
		canvas.drawPath(pth, pLine);
	}

	@Override
	protected void drawWindow(Canvas canvas, int windWidth) {
		// The window covers windWidth pixels from the left edge over the full canvas height, at
		// about 30% opacity because of alpha 76.
		canvas.drawRect(0, 0, windWidth, canvas.getHeight(), pWind);
	}

	@Override
	protected void drawUserMarker(Canvas canvas, int pos) {
		// The float stroke width is added through compound assignment, which truncates the result
		// back to int. With a width of 5, the line shifts 5 px to the right of pos.
		pos += pActLoc.getStrokeWidth();
		canvas.drawLine(pos, 0, pos, canvas.getHeight(), pActLoc);
	}

}
