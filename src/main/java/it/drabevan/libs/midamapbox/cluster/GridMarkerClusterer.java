/*
 * Groups markers into clusters by projecting each one to pixel coordinates at the floored zoom and
 * keying it by the grid cell it falls in. Each cluster then gets a marker: its own single member
 * when it has one, or a new marker showing the member count. Grid size, anchors and text paint are
 * read from protected fields.
 */
package it.drabevan.libs.midamapbox.cluster;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.safecanvas.ISafeCanvas;
import com.mapbox.mapboxsdk.views.util.Projection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import it.drabevan.libs.midamapbox.drawables.IndexedMarker;

/**
 * Groups the markers that fall in the same square cell of mGridSize pixels at the current zoom.
 */
public class GridMarkerClusterer extends MarkerClusterer {

	protected PointF mAnchor;
	protected PointF mTextAnchor;
	protected int mGridSize;
	protected Paint mTextPaint;

	public GridMarkerClusterer(Context ctx) {
		super(ctx);
	}

	@Override
	public ArrayList<StaticCluster> clusterer(MapView mapView) {
		// Cells are computed at the whole zoom level below the current one; for example, 12.7 uses
		// 12.
		float zoom = (float) Math.floor(mapView.getZoomLevel());
		Map<String, StaticCluster> cells = new LinkedHashMap<String, StaticCluster>();
		for (Marker item : mItemsCluster) {
			PointF px = Projection.latLongToPixelXY(item.getPoint().getLatitude(), item.getPoint().getLongitude(), zoom, null);
			// Pixel coordinates are divided by the cell size and truncated to name the cell. For
			// example, with a grid of 50, a marker at (130, 260) lands in cell "2:5".
			String cell = (int) (px.x / mGridSize) + ":" + (int) (px.y / mGridSize);
			StaticCluster cluster = cells.get(cell);
			if (cluster == null) {
				// The first marker found in a cell fixes the cluster's position; later members do
				// not move it.
				cluster = new StaticCluster(item.getPoint());
				cells.put(cell, cluster);
			}
			cluster.add(item);
		}
		// The linked map returns clusters in the order their first marker was met.
		return new ArrayList<StaticCluster>(cells.values());
	}

	@Override
	public void renderer(ArrayList<StaticCluster> clusters, ISafeCanvas canvas, MapView mapView) {
		for (StaticCluster cluster : clusters) {
			cluster.setMarker(cluster.getSize() == 1 ? cluster.getItem(0) : buildClusterMarker(cluster, mapView));
		}
	}

	@Override
	public Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
		Marker m = new Marker(mapView, "", "", cluster.getPosition());
		m.setMarker(IndexedMarker.getIndexedMarker(mapView.getResources(), mClusterIcon,
				String.valueOf(cluster.getSize()), mTextAnchor, mTextPaint));
		m.setAnchor(mAnchor);
		return m;
	}
}
