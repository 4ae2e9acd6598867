/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.point.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;
import com.renralin.android.point.renderer.PointRenderer;

/**
 * Draws a point as a small white dot.
 */
public class SimplePointRenderer implements PointRenderer {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimplePointRenderer() {
		paint.setColor(Color.WHITE);
	}

	@Override
	public void drawPoint(Point point, Canvas canvas, Orientation orientation) {
		canvas.drawCircle(point.getX(), point.getY(), 4, paint);
	}
}
