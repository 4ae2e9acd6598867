/*
 * Draws a map scale bar one inch of screen long, labelled with the ground distance that inch
 * covers at the current zoom. draw skips shadow passes and animations, and rebuilds the cached
 * bitmap through createScaleBar only when the zoom changes or no bitmap exists yet. drawScalebar
 * then places the bitmap in the canvas clip at the fractional anchor set by setPosition.
 */
package it.drabevan.libs.midamapbox.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.SafeDrawOverlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.safecanvas.ISafeCanvas;
import com.mapbox.mapboxsdk.views.util.Projection;

public class ScaleBarOverlay extends SafeDrawOverlay {

	private Paint paint;

	private Bitmap scaleBitmap;

	private Paint barPaint;
	private Paint textPaint;
	private float lastZoomLevel = -1;

	/**
	 * Fractional anchor within the clip bounds; the default 0/1 puts the bar in the bottom-left
	 * corner.
	 */
	private PointF position = new PointF(0, 1);
	private float xdpi;
	private int screenWidth;
	private int screenHeight;

	private static final String M_FORMAT = "%s m";
	private static final String KM_FORMAT = "%s Km";

	/**
	 * The three int arguments are resource ids: a dimension for the line width, a dimension for
	 * the text size and a color shared by bar and label. Display metrics are read once, here.
	 */
	public ScaleBarOverlay(Context ctx, int lineWidthR, int textSizeR,
			int colorR) {
		super();
		setContext(ctx);

		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(ctx.getResources().getDimensionPixelSize(
				lineWidthR));
		barPaint.setColor(ctx.getResources().getColor(colorR));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(ctx.getResources().getColor(colorR));
		textPaint.setTextSize(ctx.getResources().getDimensionPixelSize(
				textSizeR));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		xdpi = ctx.getResources().getDisplayMetrics().xdpi;
		screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
		screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;

	}

	/**
	 * Sets the position of the scalebar overlay. Origin is the top-left corner.
	 * 0.0/0.0 to 1.0/1.0 means it is shown within the visible map area. x or y
	 * values greater than +-1 mean it is partly or completely off-screen.
	 * 
	 * @param newAnchor
	 */
	public void setPosition(PointF newAnchor) {
		position = newAnchor;
	}

	@Override
	protected void drawSafe(ISafeCanvas canvas, MapView mapView,
			boolean shadow) {
		draw(canvas.getSafeCanvas(), mapView, shadow);
	}

	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		if (shadow)
			return;

		if (mapView.isAnimating())
			return;

		float zoomLevel = mapView.getZoomLevel(true);
		// Uses exact float comparison, so any zoom change, however small, rebuilds the bitmap; a
		// bitmap not built yet, for want of a projection, is tried again on the next draw.
		if (zoomLevel != lastZoomLevel || scaleBitmap == null) {
			lastZoomLevel = zoomLevel;
			createScaleBar(mapView);
		}

		if (scaleBitmap != null)
			drawScalebar(c);
	}

	/**
	 * Expects scaleBitmap to be built already.
	 */
	private void drawScalebar(Canvas canvas) {
		// Maps the fractional anchor into the clip bounds: with position 0/1 and a clip of
		// 0,0,1080,1920 the point is 0,1920, and the offsets move it to 30,1890.
		Point screenPoint = new Point((int) (canvas.getClipBounds().left + position.x
				* canvas.getClipBounds().width()),
				(int) (canvas.getClipBounds().top + position.y
						* (canvas.getClipBounds().height())));
		screenPoint.offset(getXOffset(position), getYOffset(position));

		canvas.save();
		// Shifts back by the same fraction of the bitmap size, so the bitmap's matching corner
		// lands on the anchor; in that example its bottom-left corner sits at 30,1890.
		canvas.translate(screenPoint.x - position.x * scaleBitmap.getWidth(),
				screenPoint.y - position.y * scaleBitmap.getHeight());
		canvas.drawBitmap(scaleBitmap, 0, 0, paint);
		canvas.restore();
	}

	private static int getXOffset(PointF anchor) {
		// Exact comparison: only an anchor on the left (0) or right (1) edge gets a 30 pixel
		// inward margin.
		return (anchor.x == 0.0f ? 30 : (anchor.x == 1.0f ? -30 : 0));
	}

	private static int getYOffset(PointF anchor) {
		return (anchor.y == 0.0f ? 30 : (anchor.y == 1.0f ? -30 : 0));
	}

	private void createScaleBar(MapView mapView) {
		Projection p = mapView.getProjection();
		if (p != null) {
			// Two points one inch apart, centred on the screen middle from the display metrics;
			// the casts below rely on fromPixels returning LatLng instances.
			ILatLng start = p.fromPixels(screenWidth / 2 - xdpi / 2, screenHeight / 2);
			ILatLng stop = p.fromPixels(screenWidth / 2 + xdpi / 2, screenHeight / 2);

			int meters = (int) ((LatLng) start).distanceTo((LatLng) stop);

			String text = scaleBarLengthText(meters);

			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);

			// For text 20 pixels high this gives 4 pixels of padding and a bitmap 40 pixels high.
			int paddingText = (int) (bounds.height() / 5d);

			scaleBitmap = Bitmap.createBitmap((int) xdpi, bounds.height() * 2,
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(scaleBitmap);

			// A top bar plus two end ticks as tall as the text form a bracket; the label's
			// baseline sits below them by the padding plus the stroke width.
			c.drawLine(0, 0, xdpi, 0, barPaint);

			c.drawLine(0, 0, 0, bounds.height(), barPaint);

			c.drawLine(xdpi, 0, xdpi, bounds.height(), barPaint);

			c.drawText(text, xdpi / 2, bounds.height() + paddingText
					+ barPaint.getStrokeWidth(), textPaint);
		}
	}

	/**
	 * From 5000 m whole km are truncated, so 7800 gives "7 Km"; from 1000 to 4999 one truncated
	 * decimal is kept, so 2370 gives "2.3 Km" and 1000 gives "1.0 Km".
	 */
	protected String scaleBarLengthText(int meters) {
		if (meters >= 5000) {
			return String.format(KM_FORMAT, meters / 1000);
		} else if (meters >= 1000) {
			double km = (int) (meters / 100.0) / 10d;
			return String.format(KM_FORMAT, km);
		} else {
			// Below 1000 m, the value is rounded up to the next hundred: 340 gives "400 m", and an
			// exact 300 gives "300 m".
			return String.format(M_FORMAT,
					((int) Math.ceil(meters / 100d) * 100));
		}
	}

}
