/*
 * Reloads markers after the map is zoomed, scrolled or rotated. Each event reposts a runnable with
 * a delay, so a burst of events leads to a single load once the events stop. The runnable starts
 * an AsyncTask that calls callback.runUpdate on a background thread with the map's current
 * bounding box, then hands the result to callback.addMarkers on the UI thread. The field as holds
 * the task in flight and blocks any new load until the task finishes and clears it.
 */
package it.drabevan.libs.midamapbox;

import android.os.AsyncTask;

import com.mapbox.mapboxsdk.events.MapListener;
import com.mapbox.mapboxsdk.events.RotateEvent;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.List;

public class LazyLoaderOverlay<T> implements MapListener {
    /**
     * Delay in milliseconds, as postDelayed takes it.
     */
    public final static int START_DELAY = 350;

    private MapView mapView;
    private LazyLoaderListener<T> callback;
    private T ovl;

    /**
     * Set while a load runs, and reset to null in onPostExecute or onCancelled.
     */
    private AsyncTask<Void, Void, List<Marker>> as = null;
    private Runnable lazyLoad = new Runnable() {
        @Override
        public synchronized void run() {
            // A run that comes while a task is still live does nothing.
            if(as == null) {
                as = new AsyncTask<Void, Void, List<Marker>>() {
                    @Override
                    protected void onPreExecute() {
                        callback.updateStart();
                    }

                    @Override
                    protected List<Marker> doInBackground(Void... params) {
                        // After cancel(true), onCancelled runs instead of onPostExecute, so
                        // updateStop is still called and as is cleared.
                        if (mapView == null) {
                            cancel(true);
                            return null;
                        }
                        // This runs off the UI thread.
                        return callback.runUpdate(mapView, mapView.getBoundingBox());
                    }

                    @Override
                    protected void onCancelled() {
                        callback.updateStop();
                        as = null;
                    }

                    @Override
                    protected void onPostExecute(List<Marker> markers) {
                        // Markers are added only when they came back and an overlay exists.
                        if (markers != null && ovl != null) {
                            callback.addMarkers(ovl, markers);
                        }
                        callback.updateStop();

                        as = null;
                    }
                };

                as.execute();
            }
        }
    };

    public LazyLoaderOverlay(MapView mapView, T ovl, LazyLoaderListener<T> callback) {
        this.mapView = mapView;
        this.ovl = ovl;
        this.callback = callback;
    }

    @Override
    public void onZoom(ZoomEvent event) {
        // Events that arrive during a load are ignored, so the final view is not loaded until
        // another event or a forceRefresh call.
        if (as == null) {
            forceRefresh(event.getSource());
        }
    }

    @Override
    public void onScroll(ScrollEvent event) {
        if (as == null) {
            forceRefresh(event.getSource());
        }
    }

    @Override
    public void onRotate(RotateEvent event) {
        if (as == null) {
            forceRefresh(event.getSource());
        }
    }

    public void forceRefresh(MapView mapView) {
        // Removing the pending runnable restarts the wait. For example, scroll events at 0, 200
        // and 400 ms give one load at 750 ms.
        mapView.removeCallbacks(lazyLoad);
        mapView.postDelayed(lazyLoad, START_DELAY);
    }

    public interface LazyLoaderListener<T> {
        void addMarkers(T ovl, List<Marker> mrk);

        List<Marker> runUpdate(MapView mapView, BoundingBox bbox);

        void updateStart();

        void updateStop();
    }
}
