/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.orientation;

/**
 * The device's orientation in radians: x is the pitch, y the azimuth (0 = north), z the roll.
 */
public class Orientation {

	private float x, y, z;

	public Orientation(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}
}
