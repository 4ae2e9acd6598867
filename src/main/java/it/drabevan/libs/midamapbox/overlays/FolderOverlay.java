package it.drabevan.libs.midamapbox.overlays;

import android.content.Context;
import android.graphics.Canvas;

import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.OverlayManager;
import com.mapbox.mapboxsdk.views.MapView;

/**
 * A group of overlays drawn as one layer.
 */
public class FolderOverlay extends Overlay {

	/**
	 * The folder owns its children, and detaching the folder detaches them too.
	 */
	protected final OverlayManager mOverlayManager = new OverlayManager(null);

	public FolderOverlay(Context ctx) {
		super(ctx);
	}

	public boolean add(Overlay item) {
		return mOverlayManager.add(item);
	}

	@Override
	protected void draw(Canvas c, MapView mapView, boolean shadow) {
		// The manager draws both passes of each child, so it runs once per frame.
		if (!shadow) {
			mOverlayManager.draw(c, mapView);
		}
	}

	@Override
	public void onDetach(MapView mapView) {
		mOverlayManager.onDetach(mapView);
	}
}
