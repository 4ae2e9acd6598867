/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.point.impl;

import android.location.Location;

import com.renralin.android.point.Point;
import com.renralin.android.point.renderer.PointRenderer;

public class SimplePoint implements Point {

	/** how far from its screen position, in pixels, a tap still hits the point */
	private static final float HIT_RADIUS = 30;

	private int id;
	private String name;
	private float x, y;
	private Location location;
	private double distance;
	private boolean selected = false;
	private boolean drawn = true;
	private PointRenderer renderer;

	public SimplePoint(int id, Location location, PointRenderer renderer, String name) {
		this.id = id;
		this.location = location;
		this.renderer = renderer;
		this.name = name;
	}

	public SimplePoint(int id, Location location, PointRenderer renderer) {
		this(id, location, renderer, "");
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public float getX() { return x; }
	public float getY() { return y; }
	public Location getLocation() { return location; }
	public double getDistance() { return distance; }
	public boolean isSelected() { return selected; }
	public boolean isDrawn() { return drawn; }
	public PointRenderer getRenderer() { return renderer; }

	public boolean isHit(float hx, float hy) {
		return Math.hypot(hx - x, hy - y) <= HIT_RADIUS;
	}

	public void setId(int id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public void setLocation(Location location) { this.location = location; }
	public void setDistance(double distance) { this.distance = distance; }
	public void setSelected(boolean b) { selected = b; }
	public void setDrawn(boolean b) { drawn = b; }
	public void setRenderer(PointRenderer renderer) { this.renderer = renderer; }
}
