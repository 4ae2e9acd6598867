/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.ui;

import android.content.Context;

import com.renralin.android.point.Point;

/**
 * The points seen through the camera: across the screen by their bearing from the device's
 * heading, up and down by the device's pitch; those outside the field of view are not drawn.
 */
public class EyeView extends RenralinView {

	/** horizontal and vertical field of view of the camera, in degrees */
	private static final double FOV_H = 60, FOV_V = 45;

	public EyeView(Context context) {
		super(context);
	}

	@Override
	protected void calculatePointCoordinates(Point p) {
		double rel = relativeBearing(p);
		p.setDrawn(Math.abs(rel) <= FOV_H / 2);
		p.setX((float) (getWidth() / 2.0 * (1 + rel / (FOV_H / 2))));
		p.setY((float) (getHeight() / 2.0 * (1 + Math.toDegrees(orientation.getX()) / (FOV_V / 2))));
	}
}
