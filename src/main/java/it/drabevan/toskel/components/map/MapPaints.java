/*
 * Static holder for map drawing styles. initPaint must run before pTrack, pTrackOff or
 * polygonColor are read. It leaves the marker paints and the anchors unset.
 */
package it.drabevan.toskel.components.map;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;

public class MapPaints {

	public static Paint pTrack;
	public static Paint pTrackOff;
	
	public static int polygonColor;
	
	public static Paint pIndexedMarker;
	public static Paint pClusterMarker;
	
	public static PointF indexedAnchor;
	public static PointF clusterAnchor;
	public static PointF clusterTextAnchor;
	
	public static PointF startTrackAnchor;
	
	public static void initPaint(Context ctx, int pathColorR, int polygonColorR) {
		pTrack = new Paint();
		pTrack.setAntiAlias(true);
		pTrack.setColor(ctx.getResources().getColor(pathColorR));
		pTrack.setStrokeWidth(5f);
		pTrack.setStyle(Paint.Style.STROKE);
		pTrack.setStrokeCap(Paint.Cap.ROUND);
		pTrack.setStrokeJoin(Paint.Join.ROUND);
			
		// Copies every pTrack setting, then lowers only the alpha, to 102 of 255 (about 40%
		// opacity). The alpha is set on the copy, so pTrack keeps its own alpha.
		pTrackOff = new Paint(pTrack);
		pTrackOff.setAlpha(102);
		
		polygonColor = ctx.getResources().getColor(polygonColorR);
	}
}
