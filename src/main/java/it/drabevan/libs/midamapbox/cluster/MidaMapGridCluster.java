/*
 * Builds a grid clusterer from a drawable or from resource ids and changes two steps. At exactly
 * the maximum zoom with no bubble, every marker becomes its own one-member cluster. When a bubble
 * is given, each cluster marker gets it as tooltip and gets its members as a List related object,
 * which MultiInfoWindow.onOpen turns into one row per marker.
 */
package it.drabevan.libs.midamapbox.cluster;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * GridMarkerClusterer that, when the map is at its maximum zoom level and no cluster bubble
 * is set, ignores clustering and draws every marker on its own.
 */
public class MidaMapGridCluster extends GridMarkerClusterer {

	private InfoWindow clusterBubble = null;

	public MidaMapGridCluster(Context ctx, PointF textAnchor, PointF markerAnchor,
			Drawable markerCluster, int gridSize, Paint textPaint , InfoWindow clusterBubble) {
		super(ctx);

		mAnchor = markerAnchor;
		mTextAnchor = textAnchor;
		// The drawable must be a BitmapDrawable; any other type makes this cast throw
		// ClassCastException.
		mClusterIcon = ((BitmapDrawable) markerCluster).getBitmap();
		mGridSize = gridSize;
		mTextPaint = textPaint;
		this.clusterBubble = clusterBubble;
	}

	/**
	 * Convenience method to forge the textPaint from basic data.
	 */
	public static Paint forgeTextPaint(Resources res,
									   int textColorR,
									   int textSizeR , Typeface textFont) {
		// Resolves the color resource and converts the dimension resource to whole pixels before
		// building the Paint.
		return forgeTextPaint(res.getColor(textColorR),
				res.getDimensionPixelSize(textSizeR), textFont);
	}

	/**
	 * Convenience method to forge the textPaint from basic data.
	 */
	public static Paint forgeTextPaint(int textColor, int textSize, Typeface textFont) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(textColor);
		p.setTextSize(textSize);
		// Centered alignment makes the label's anchor its horizontal middle.
		p.setTextAlign(Paint.Align.CENTER);
		if (textFont != null)
			p.setTypeface(textFont);
		return p;
	}

	public MidaMapGridCluster(Context ctx, final int markerClusterR, int gridSizeR) {
		// Uses zero anchors, a default Paint and no bubble, so the max-zoom declustering path is
		// active.
		this(ctx, new PointF(), new PointF(), ctx.getResources().getDrawable(
				markerClusterR), ctx.getResources().getDimensionPixelSize(gridSizeR),
				new Paint() , null);
	}

	/**
	 * Alternative constructor - takes resources
	 *
	 */
	public MidaMapGridCluster(Context ctx, PointF textAnchor, PointF markerAnchor,
			final int markerClusterR, int gridSizeR, Paint textPaint , InfoWindow clusterBubble) {
		this(ctx, textAnchor, markerAnchor, ctx.getResources().getDrawable(
				markerClusterR), ctx.getResources().getDimensionPixelSize(gridSizeR),
				textPaint,clusterBubble);
	}

	@Override
	public ArrayList<StaticCluster> clusterer(MapView mapView) {
		ArrayList<StaticCluster> stc;
		// Exact float comparison: a zoom of 17.5 with a maximum of 18 still clusters on the grid.
		if ((mapView.getZoomLevel() == mapView.getMaxZoomLevel()) && (clusterBubble == null) ) {

			stc = new ArrayList<StaticCluster>();
			for (Marker item : mItemsCluster) {
				// Each single cluster sits at its marker's own point, so the marker is drawn where
				// it was placed.
				StaticCluster tmp = new StaticCluster(item.getPoint());
				tmp.add(item);
				stc.add(tmp);
			}
		} else {
			stc = super.clusterer(mapView);
		}
		return stc;
	}

	@Override
	public Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
		Marker m = super.buildClusterMarker(cluster, mapView);
		if (clusterBubble != null ) {
			// Copies members by index into a List, which the bubble reads through
			// getRelatedObject.
			List<Marker> members = new ArrayList<Marker>();
			for (int i =0 ; i < cluster.getSize(); i++) 
				members.add(cluster.getItem(i));

			m.setToolTip(clusterBubble);
			m.setRelatedObject(members);
			return m;
		}
		return m;
	}
}
