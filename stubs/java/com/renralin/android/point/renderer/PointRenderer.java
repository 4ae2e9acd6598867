/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.point.renderer;

import android.graphics.Canvas;

import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;

public interface PointRenderer {
	void drawPoint(Point point, Canvas canvas, Orientation orientation);
}
