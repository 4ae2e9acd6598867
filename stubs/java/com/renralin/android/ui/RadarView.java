/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.renralin.android.point.Point;

/**
 * A radar of the points around its centre, at a radius proportional to their distance, over a
 * background that turns with the device's heading.
 */
public class RadarView extends RenralinView {

	private Bitmap rotableBackground;

	public RadarView(Context context) {
		super(context);
	}

	public void setRotableBackground(int resId) {
		rotableBackground = BitmapFactory.decodeResource(getResources(), resId);
	}

	/** The radar shows where the points lie; it reports no presses on them. */
	@Override
	public void setOnPointPressedListener(OnPointPressedListener listener) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (running && orientation != null && rotableBackground != null) {
			canvas.save();
			canvas.rotate((float) -azimuth(), getWidth() / 2f, getHeight() / 2f);
			canvas.drawBitmap(rotableBackground, (getWidth() - rotableBackground.getWidth()) / 2f,
					(getHeight() - rotableBackground.getHeight()) / 2f, null);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void calculatePointCoordinates(Point p) {
		double r = p.getDistance() * (getWidth() / 2.0) / maxDistance;
		double angle = Math.toRadians(relativeBearing(p));
		p.setX((float) (getWidth() / 2.0 + r * Math.sin(angle)));
		p.setY((float) (getHeight() / 2.0 - r * Math.cos(angle)));
	}
}
