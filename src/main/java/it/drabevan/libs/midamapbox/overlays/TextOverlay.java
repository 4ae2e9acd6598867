package it.drabevan.libs.midamapbox.overlays;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.SafeDrawOverlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.safecanvas.ISafeCanvas;
import com.mapbox.mapboxsdk.views.util.Projection;

import it.drabevan.libs.midamapbox.drawables.TextDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Un overlay semplice che mostra del testo. Una volta settato il
 * testo, gli è possibile aggiungere oggetti Marker le cui etichette
 * possono essere mostrate o meno a seconda del livello di zoom.
 *
 */
public class TextOverlay extends SafeDrawOverlay {

    protected List<Marker> markers;
    protected int zoomThreshold;

    private Paint pText;

    /**
     * Crea un overlay di testo che mostra le etichette dei marker
     * solamente quando si raggiunge il livello di zoom indicato.
     *
     * @param zoomThreshold La soglia minima di zoom oltre la
     *                      quale verranno disegnati i labels.
     */
    public TextOverlay(int zoomThreshold, Typeface textFont,
                       int textSize, int textColor) {
        this(zoomThreshold, new ArrayList<Marker>(), textFont, textSize, textColor);
    }

    /**
     * Crea un overlay di testo che mostra le etichette dei marker
     * solamente quando si raggiunge il livello di zoom indicato. Al
     * creatore viene passata la lista di items da mostrare.
     *
     * @param zoomThreshold    La soglia minima di zoom oltre la
     *                              quale verranno disegnati i labels.
     * @param items                 La lista di Marker da mostrare.
     */
    public TextOverlay(int zoomThreshold, List<Marker> items, Typeface textFont,
                       int textSize, int textColor) {
        super();

        this.zoomThreshold = zoomThreshold;
        // The list passed in is copied, so later changes to the caller's list do not reach this
        // overlay.
        this.markers = new ArrayList<>(items);

        this.pText = TextDrawable.forgeTextPaint(textFont, textColor, textSize);
    }

    public void addItem(Marker aItem) {
        markers.add(aItem);
    }

    public void removeItem(Marker aItem) {
        markers.remove(aItem);
    }

    @Override
    protected void drawSafe(final ISafeCanvas canvas,
                            final MapView mapView,
                            final boolean shadow) {

        if (!shadow) {

            Projection pj = mapView.getProjection();

            /* opt - we use an indexed for loop */
            final int numMarkers = markers.size() - 1;

            // get this once in order to save out the repeated, excessive calls
            final RectF viewPort = new RectF(0,
                    0,
                    mapView.getMeasuredWidth(),
                    mapView.getMeasuredHeight());
            // The viewport is rotated to match the map orientation before the intersection test
            // below.
            pj.rotateRect(viewPort);

            // Drawing is scaled by the inverse of the map scale, so markers and labels stay the
            // same size on screen while the map zooms.
            final float mScale = 1 / mapView.getScale();

            // Runs from last to first, so earlier markers are painted over later ones.
            for (int i = numMarkers; i >= 0; i--) {

                final Marker itemNow = markers.get(i);
                // The drawing position is refreshed before it is read on the next line and used in
                // the bounds test.
                itemNow.updateDrawingPosition();

                final PointF markerNowPosition = itemNow.getPositionOnMap();

                /**
                 * Only plot those {@link Marker}s which fit inside the viewbox
                 */
                if (RectF.intersects(
                        viewPort,
                        drawingBounds(itemNow, pj))) {

                    drawItemMarker(canvas, itemNow, pj, mapView.getMapOrientation(), markerNowPosition, mScale);
                    // The marker is always drawn; its label is added only at or above the
                    // threshold zoom.
                    if (mapView.getZoomLevel() >= zoomThreshold)
                        drawItemLabel(canvas, mapView.getResources(), itemNow, pj, mapView.getMapOrientation(), markerNowPosition, mScale);

                }
            }
        }
    }

    protected void drawItemMarker(ISafeCanvas canvas,
                                  final Marker itemNow,
                                  Projection pj,
                                  final float aMapOrientation,
                                  final PointF markerNowPosition,
                                  float mScale) {
        // Each save has a matching restore, so the scale applied for one item does not carry over
        // to the next.
        canvas.save();
        canvas.scale(mScale, mScale, markerNowPosition.x, markerNowPosition.y);

        final Drawable marker = itemNow.getMarker(0);
        if (marker != null) {
            final Point hotSpot = itemNow.getAnchor();

            final Point roundedPosition = new Point(
                    (int) markerNowPosition.x,
                    (int) markerNowPosition.y);

            if (isUsingSafeCanvas()) {
                Overlay.drawAt(canvas.getSafeCanvas(), marker, roundedPosition, hotSpot, false, aMapOrientation);
            } else {
                // With a non-safe canvas, drawing goes through the callback, which is handed a
                // plain Canvas.
                canvas.getUnsafeCanvas(new ISafeCanvas.UnsafeCanvasHandler() {
                    @Override
                    public void onUnsafeCanvas(Canvas canvas) {
                        Overlay.drawAt(canvas, marker, roundedPosition, hotSpot, false, aMapOrientation);
                    }
                });
            }
        }
        canvas.restore();
    }

    protected void drawItemLabel(ISafeCanvas canvas,
                                 Resources res,
                                 final Marker itemNow,
                                 Projection pj,
                                 final float aMapOrientation,
                                 final PointF markerNowPosition,
                                 float mScale) {
        canvas.save();
        canvas.scale(mScale, mScale, markerNowPosition.x, markerNowPosition.y);

        String title = itemNow.getTitle();
        if (title != null && !title.isEmpty()) {

            // Titles longer than 15 characters break onto two lines at the first space found from
            // index 8 on; if no such space exists, the title stays on one line.
            if (title.length() > 15) {
                int pos = title.indexOf(" ", 8);
                if (pos != -1)
                    title = title.substring(0, pos) + "\n" + title.substring(pos + 1);
            }

            final Drawable labelD = TextDrawable.getTextMarkerDrawable(res, title, pText);
            labelD.setBounds(0, 0, labelD.getIntrinsicWidth(), labelD.getIntrinsicHeight());
            // The hotspot centres the label horizontally and sets a vertical offset of one tenth
            // of its height.
            final Point hotSpot = new Point((int) (-0.5f * labelD.getIntrinsicWidth()),
                    (labelD.getIntrinsicHeight() / 10));

            final Point roundedPosition = new Point(
                    (int) markerNowPosition.x,
                    (int) markerNowPosition.y);

            if (isUsingSafeCanvas()) {
                Overlay.drawAt(canvas.getSafeCanvas(), labelD, roundedPosition, hotSpot, false, aMapOrientation);
            } else {
                canvas.getUnsafeCanvas(new ISafeCanvas.UnsafeCanvasHandler() {
                    @Override
                    public void onUnsafeCanvas(Canvas canvas) {
                        Overlay.drawAt(canvas, labelD, roundedPosition, hotSpot, false, aMapOrientation);
                    }
                });
            }
        }
        canvas.restore();
    }

    /**
     * The marker's bounds on screen, as Marker.getDrawingBounds (protected in the SDK) gives them.
     */
    private static RectF drawingBounds(Marker marker, Projection pj) {
        PointF pos = marker.getDrawingPositionOnScreen(pj, null);
        return new RectF(pos.x, pos.y, pos.x + marker.getWidth(), pos.y + marker.getRealHeight());
    }
}
