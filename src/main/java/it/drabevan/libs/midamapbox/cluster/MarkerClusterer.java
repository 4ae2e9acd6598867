/*
 * Keeps the caller's markers in its own list rather than in the parent overlay, and regroups them
 * only while drawing. When the floored zoom level has changed and the map is not animating,
 * drawSafe asks the subclass to build clusters and render them. It then replaces the parent's
 * displayed items with one marker per cluster before the parent draws. Adding or removing markers
 * does not recluster by itself, so callers use invalidate to force it on the next draw.
 */
package it.drabevan.libs.midamapbox.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.safecanvas.ISafeCanvas;

import java.util.ArrayList;
import java.util.List;

public abstract class MarkerClusterer extends ItemizedIconOverlay {


	/**
	 * Sentinel stored in mLastZoomLevel so that the next draw sees a zoom change and reclusters.
	 */
	protected static final int FORCE_CLUSTERING = -1; 

	protected Bitmap mClusterIcon;
	protected List<Marker> mItemsCluster = new ArrayList<Marker>(); 
	protected Point mPoint = new Point();
	protected ArrayList<StaticCluster> mClusters = new ArrayList<StaticCluster>(); 
	protected int mLastZoomLevel = FORCE_CLUSTERING;

	public MarkerClusterer(Context ctx) {
		super(ctx, new ArrayList<Marker>(), null);
	}

	@Override
	public boolean addItem(Marker item) {
		
		// Duplicates are skipped by a linear contains check, and true is returned even when
		// nothing was added.
		if (!mItemsCluster.contains(item)) { 
			mItemsCluster.add(item);
		}
		return true;
	}

	@Override
	public boolean addItems(List<Marker> items) {
		
		for (Marker i : items) {
			if (!mItemsCluster.contains(i)) { 
				mItemsCluster.add(i);
			}
		}
		return true;
	}

	@Override
	public void removeAllItems() {
		
		mItemsCluster.clear();
	}

	@Override
	public boolean removeItem(Marker item) {
		
		mItemsCluster.remove(item);
		return true;
	}

	@Override
	public void removeItems(List items) {
		
		mItemsCluster.removeAll(items);
	}

	public void setIcon(Bitmap icon) {
		
		mClusterIcon = icon;
	}

	public void invalidate() {
		
		mLastZoomLevel = FORCE_CLUSTERING;
	}

	@Override
	protected void drawSafe(ISafeCanvas canvas, MapView mapView, boolean shadow) {
		
		int zoomLevel = (int) Math.floor(mapView.getZoomLevel());
		// While the map animates, mLastZoomLevel is left unchanged, so the first still frame at
		// the new zoom does the reclustering.
		if (zoomLevel != mLastZoomLevel && !mapView.isAnimating()) {
			mClusters = clusterer(mapView);
			renderer(mClusters, canvas, mapView);
			mLastZoomLevel = zoomLevel;
			// Calls through super act on the parent's displayed list, because this class overrides
			// addItem and removeAllItems to touch only mItemsCluster.
			super.removeAllItems();
			for (StaticCluster cluster : mClusters) {
				super.addItem(cluster.getMarker());
			}
		}

		super.drawSafe(canvas, mapView, shadow); 
	}

	
	public abstract ArrayList<StaticCluster> clusterer(MapView mapView);

	
	public abstract void renderer(ArrayList<StaticCluster> clusters, ISafeCanvas canvas, MapView view);

	public abstract Marker buildClusterMarker(StaticCluster cluster, MapView view);
}
