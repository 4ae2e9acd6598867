/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of points around a position: each point within the maximum distance is placed on screen
 * by calculatePointCoordinates and drawn by its renderer.
 */
public abstract class RenralinView extends View {

	public interface OnPointPressedListener {
		void onPointPressed(Point point);
	}

	protected List<? extends Point> points = new ArrayList<Point>();
	protected Location position;
	protected Orientation orientation;
	protected double maxDistance;
	protected int phoneRotation;
	protected boolean running = false;
	private OnPointPressedListener listener;

	public RenralinView(Context context) {
		super(context);
	}

	public void setPoints(List<? extends Point> points) {
		this.points = points;
		invalidate();
	}

	public void setPosition(Location position) {
		this.position = position;
		invalidate();
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setMaxDistance(double maxDistance) {
		this.maxDistance = maxDistance;
	}

	public void setPhoneRotation(int phoneRotation) {
		this.phoneRotation = phoneRotation;
	}

	public void setOnPointPressedListener(OnPointPressedListener listener) {
		this.listener = listener;
	}

	public void startView() {
		running = true;
		invalidate();
	}

	public void stopView() {
		running = false;
	}

	/**
	 * @return the device's heading in degrees, 0 = north
	 */
	protected double azimuth() {
		return Math.toDegrees(orientation.getY()) + phoneRotation * 90;
	}

	/**
	 * @return where the point lies, in degrees from the device's heading, between -180 and 180
	 */
	protected double relativeBearing(Point p) {
		double rel = (position.bearingTo(p.getLocation()) - azimuth()) % 360;
		if (rel > 180) rel -= 360;
		if (rel < -180) rel += 360;
		return rel;
	}

	/**
	 * Sets the point's screen position, and whether it is drawn.
	 */
	protected abstract void calculatePointCoordinates(Point p);

	private boolean isVisible(Point p) {
		return p.isDrawn() && p.getDistance() < maxDistance;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running || position == null || orientation == null) return;
		for (Point p : points) {
			p.setDistance(position.distanceTo(p.getLocation()));
			calculatePointCoordinates(p);
			if (isVisible(p)) p.getRenderer().drawPoint(p, canvas, orientation);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || !running || position == null || orientation == null)
			return super.onTouchEvent(event);
		for (Point p : points) {
			if (isVisible(p) && p.isHit(event.getX(), event.getY())) {
				if (listener != null) listener.onPointPressed(p);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
