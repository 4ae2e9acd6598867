package it.drabevan.libs.midamapbox.cluster;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of markers around a centre, and the marker that stands for the group on the map.
 */
public class StaticCluster {

	protected final LatLng mCenter;
	protected final List<Marker> mItems = new ArrayList<Marker>();
	/**
	 * Null until setMarker is called.
	 */
	protected Marker mMarker;

	public StaticCluster(LatLng center) {
		mCenter = center;
	}

	/**
	 * Duplicates are kept, so the same marker added twice counts twice.
	 */
	public boolean add(Marker m) {
		return mItems.add(m);
	}

	public int getSize() {
		return mItems.size();
	}

	public Marker getItem(int i) {
		return mItems.get(i);
	}

	public Marker getMarker() {
		return mMarker;
	}

	public void setMarker(Marker m) {
		mMarker = m;
	}

	/**
	 * The centre is fixed when the cluster is created.
	 */
	public LatLng getPosition() {
		return mCenter;
	}
}
