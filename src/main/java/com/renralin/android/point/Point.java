/*
 * Contract for a drawable point: an id and name, float x/y coordinates, a Location with a distance
 * value, selected and drawn flags, a hit test for a coordinate pair, and its PointRenderer.
 */
package com.renralin.android.point;

import android.location.Location;

import com.renralin.android.point.renderer.PointRenderer;

public interface Point{
	int getId();
	String getName();
	float getX();
	float getY();
	Location getLocation();
	double getDistance();
	boolean isHit(float x, float y);
	boolean isSelected();
	boolean isDrawn();
	PointRenderer getRenderer();
	
		
	void setId(int id);
	void setName(String name);
	void setX(float x);
	void setY(float y);
	void setLocation (Location location);
	void setDistance(double distance);
	void setSelected(boolean b);
	void setDrawn(boolean b);
	void setRenderer(PointRenderer renderer);
}
