/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.location;

import android.location.Location;

public class LocationFactory {

	public static Location createLocation(double lat, double lon) {
		Location loc = new Location("");
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		return loc;
	}
}
