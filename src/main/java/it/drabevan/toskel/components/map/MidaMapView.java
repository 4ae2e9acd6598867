/*
 * An abstract Mapbox map view that picks its tile layers from a Bundle, builds overlays for one of
 * three map contexts on a background thread, and then positions the camera. initView stores the
 * bundle and starts the build. populateMap creates the overlays and returns the points they cover.
 * The task turns those points into bbox, which resetMapArea and centerContent use to frame the
 * content. Marker bubbles and lazy loading report back through the MidaMapListener set with
 * setCallback, which should be set before initView. onPause and onResume switch GPS and compass,
 * and onPause also cancels a load still in progress.
 */
package it.drabevan.toskel.components.map;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.GpsLocationProvider;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.libs.midamapbox.BBoxHelper;
import it.drabevan.libs.midamapbox.GPXParser;
import it.drabevan.libs.midamapbox.LazyLoaderOverlay;
import it.drabevan.libs.midamapbox.cluster.GridMarkerClusterer;
import it.drabevan.libs.midamapbox.cluster.MidaMapGridCluster;
import it.drabevan.libs.midamapbox.drawables.IndexedMarker;
import it.drabevan.libs.midamapbox.drawables.PointDrawable;
import it.drabevan.libs.midamapbox.overlays.CompassOverlay;
import it.drabevan.libs.midamapbox.overlays.FolderOverlay;
import it.drabevan.libs.midamapbox.overlays.TextOverlay;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.DBHelper;
import it.drabevan.toskel.data.EventsHelper;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.PubbDBHelper;
import it.drabevan.toskel.data.model.Evento;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MidaMapView extends MapView {

    /**
     * Drawable resource ids passed to getDrawable and IndexedMarker inside populateMap, so they
     * must be assigned before initView or refreshMap runs.
     */
    public static int marker_poiR, marker_cluster, marker_itiR, marker_start_track;

    /**
     * Called by a bubble's click listener with the marker's related object, which generateBubble
     * has already checked is non-null.
     */
    public interface BubbleCallback {
        void onClick(View v, Object item);
    }

    /**
     * Shared by every bubble and label overlay: the title font is set on both the bubble title and
     * description, and the snippet font is used only for the waypoint labels.
     */
    public static Typeface bubble_font_title;
    public static Typeface bubble_font_snippet;

    /**
     * Created in the background task only when the bundle's fullMap flag is true, so every use
     * checks it for null.
     */
    private CompassOverlay myComp;
    private UserLocationOverlay myLoc;
    /**
     * Kept so that onPause can cancel the overlay build if it is still running.
     */
    private AsyncTask<Void, Void, Void> task;
    /**
     * Null until initView or refreshMap supplies it, and dispatchTouchEvent, populateMap and
     * resetMapArea all read it, so initView must come first.
     */
    protected Bundle bundle;
    protected MidaMapListener callback;
    /**
     * Set to true in the services context when no GPS fix is known yet, and cleared when a fix or
     * a manual center is available.
     */
    protected boolean moveToLoc = false;
    /**
     * Padded extent of the content drawn by the last initView, or null when populateMap returned
     * no points; refreshMap does not recompute it.
     */
    protected BoundingBox bbox;

    public MidaMapView(Context context) {
        super(context);
        init();
    }

    // Listener interface
    public interface MidaMapListener {
        void onItiTouch(ItinerarioLite iti);
        void onPOITouch(PuntoInteresseLite poi);
        void onEventoTouch(Evento ev);
        void onMiniMapTouch();
        void toggleProgress(final boolean showProgress);
    }

    /**
     * Stored in the bundle by ordinal under mapContext, so reordering these constants changes how
     * stored values are read.
     */
    public enum MapContext {
        SERVIZI,
        PUBBLICAZIONI,
        ITINERARIO
    }

    /**
     * Sets defaults only; initMBTiles and resetMapArea may later replace the zoom and center.
     */
    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setZoom(16.0f);
        setCenter(AppConfig.MAP_DEFAULT_CENTER);
    }

    public void setCallback(MidaMapListener listener) {
        this.callback = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean consumed = true;

        // fullMap defaults to true here, so a bundle without the key gives a normal interactive
        // map. With false, the map never pans, and only ACTION_UP reports a tap, so one gesture
        // gives one onMiniMapTouch.
        if (!bundle.getBoolean("fullMap", true)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && callback != null) {
                callback.onMiniMapTouch();
            }
        } else {
            consumed = super.dispatchTouchEvent(motionEvent);
        }

        // a mini map always consumes the event
        return consumed;
    }

    public void initView(Bundle bundle) {
        this.bundle = bundle;
        // Only the presence of the pubbID key is tested here; initMBTiles still falls back to
        // online tiles when the value is null or that map is not installed.
        setTileSource(bundle.containsKey("pubbID") ? initMBTiles() : new ITileLayer[]{initOnlineTiles()});
        task = new AsyncTask<Void, Void, Void>() {

            // onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a
            // worker thread.
            protected void onPreExecute() {
                if (callback != null) {
                    callback.toggleProgress(true);
                }
            }

            protected Void doInBackground(Void... params) {
                // position overlay
                myLoc = new UserLocationOverlay(new GpsLocationProvider(getContext()), MidaMapView.this);
                // compass overlay
                if (MidaMapView.this.bundle.getBoolean("fullMap", true)) { myComp = new CompassOverlay(getContext(), MidaMapView.this); }
                // populate overlays and retrieve area LatLng list
                ArrayList<LatLng> area = populateMap();
                // myLoc and myComp are created before populateMap because it adds myLoc first and
                // myComp last. The collected points become a bounding box, which is passed through
                // BBoxHelper.increaseByScale with a factor of 1.25. An empty list gives a null
                // bbox, and resetMapArea then waits for a GPS fix instead.
                if (area.size() > 0) bbox = BBoxHelper.increaseByScale(BoundingBox.fromLatLngs(area), 1.25f);
                else bbox = null;
                return null;
            }

            // Runs only if the task was not cancelled, so a view paused during loading never
            // enables location here.
            protected void onPostExecute(Void result) {
                // enabling position overlay
                myLoc.enableMyLocation();
                // enabling compass
                if (myComp != null) { myComp.enableCompass(); }
                // moving center/zoom
                resetMapArea();
                if (callback != null) { callback.toggleProgress(false); }
            }
        };
        // The thread pool lets this build run alongside other AsyncTasks rather than waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    protected ITileLayer initOnlineTiles() {
        // Turns on the disk cache for online tiles; initMBTiles turns it off again when an
        // installed package map is used.
        setDiskCacheEnabled(true);
        ITileLayer onlineTilesSource;
        // The aerial layer stops at zoom 11 and the street layer at zoom 18, so switching
        // aerialMap changes how far the user can zoom in.
        if (bundle.getBoolean("aerialMap", false)) {
            onlineTilesSource = new WebSourceTileLayer("MapquestSat", "http://otile1.mqcdn.com/tiles/1.0.0/sat/{z}/{x}/{y}.png")
                    .setName("MapQuest Open Sat")
                    .setAttribution("Tiles courtesy of MapQuest and OpenStreetMap contributors.")
                    .setMinimumZoomLevel(1)
                    .setMaximumZoomLevel(11);
        } else {
            onlineTilesSource = new WebSourceTileLayer("MapquestOSM", "http://otile1.mqcdn.com/tiles/1.0.0/osm/{z}/{x}/{y}.png")
                    .setName("MapQuest Open Aerial")
                    .setAttribution("Tiles courtesy of MapQuest and OpenStreetMap contributors.")
                    .setMinimumZoomLevel(1)
                    .setMaximumZoomLevel(18);
        }
        return  onlineTilesSource;
    }

    /**
     * When the package map is installed, zoom range, scroll limit, center and zoom all come from
     * the MBTiles file. The online layer is listed second, after the local one.
     */
    private ITileLayer[] initMBTiles() {
        ITileLayer[] mapSources;
        if (bundle.getString("pubbID") == null) { // use online tiles
            mapSources = new ITileLayer[]{initOnlineTiles()};
        } else {
            if (!LocalStorage.isMapInstalled(bundle.getString("pubbID"))) { // use online tiles
                mapSources = new ITileLayer[]{initOnlineTiles()};
            } else {
                setDiskCacheEnabled(false);
                // The file path is the external data path, then the local publications repository,
                // then the pubbID, then the map entry name.
                String mapPath = AppConfig.LOCAL_REPO_PUBBLICAZIONI+bundle.getString("pubbID")+AppConfig.PUBB_MAP_ENTRY;
                TileLayer ml = new MBTilesLayer(new File(InitHelpers.getEXTDATAPATH(getContext())+mapPath));
                setMinZoomLevel(ml.getMinimumZoomLevel());
                setMaxZoomLevel(ml.getMaximumZoomLevel());
                setScrollableAreaLimit(ml.getBoundingBox());
                setCenter(ml.getCenterCoordinate());
                setZoom(ml.getCenterZoom());
                mapSources = new ITileLayer[]{ml, initOnlineTiles()};
            }
        }
        return mapSources;
    }

    /**
     * Rebuilds the overlays with the current bundle; initView must have run first because
     * populateMap adds myLoc.
     */
    public void refreshMap() {
        refreshMap(bundle);
    }

    public void refreshMap(Bundle newBundle) {
        bundle = newBundle;
        // Clears every overlay, including location and compass, which populateMap adds back. This
        // runs on the caller's thread, and the returned area is dropped, so bbox and the framing
        // stay as initView left them.
        getOverlayManager().clear();
        populateMap();
        getController().animateTo(getCenter());
    }

    /**
     * Adds overlays in this order: the location overlay, then the content for the context, then
     * the compass, so the compass is drawn after the content. Returns every point the content
     * covers, for framing.
     */
    protected ArrayList<LatLng> populateMap() {
        getOverlayManager().add(myLoc); // adds 1st level
        ArrayList<LatLng> area = new ArrayList<LatLng>();
        InfoWindow bubble;

        // A missing mapContext key falls back to the PUBBLICAZIONI ordinal.
        switch (MapContext.values()[bundle.getInt("mapContext", MapContext.PUBBLICAZIONI.ordinal())]) {

            case ITINERARIO: {

                // draw grayed itedges
                if (bundle.getBoolean("fullMap", false) && bundle.get("extra_itis") != null) {
                    // Drawn before the active route so the grey tracks lie beneath it.
                    drawExtraItis((List<ItinerarioLite>) bundle.get("extra_itis"), (List<ItinerarioLite>) bundle.get("itis"));
                }
                // draw path
                ItinerarioLite iti = ((List<ItinerarioLite>)bundle.get("itis")).get(0);
                if (iti.hasGeoFile()) {
                    // Each GPX track segment gets its own PathOverlay, and all its points count
                    // toward the framing area.
                    for (List<LatLng> points : iti.getGPXTrackPoints()) {
                        PathOverlay pth = new PathOverlay();
                        pth.setPaint(MapPaints.pTrack);
                        pth.addPoints(points);
                        area.addAll(points);
                        getOverlayManager().add(pth);
                    }
                    // Waypoint labels appear only on the full map; each waypoint is anchored at
                    // its center and also adds to the framing area.
                    if (bundle.getBoolean("fullMap", false)) {
                        TextOverlay txtO = new TextOverlay(14, bubble_font_snippet,
                                getResources().getDimensionPixelSize(R.dimen.map_label_font_size),
                                getResources().getColor(R.color.black));
                        Drawable wptD = PointDrawable.getPointMarkerDrawable(getResources(), R.dimen.map_point_marker, R.color.black);
                        // draw GPX waypoints
                        for (GPXParser.Waypoint wpt : iti.getGPXWaypoints()) {
                            Marker m = new Marker(this, wpt.description, null, wpt.point);
                            m.setMarker(wptD);
                            m.setAnchor(new PointF(0.5f, 0.5f));
                            area.add(wpt.point);
                            txtO.addItem(m);
                        }
                        getOverlayManager().add(txtO);
                    }
                }
                // pois
                if (((List<PuntoInteresseLite>)bundle.get("pois")).size() > 0) {
                    bubble = generateBubble(new BubbleCallback() {
                        @Override
                        public void onClick(View v, Object item) {
                            callback.onPOITouch((PuntoInteresseLite) item);
                        }
                    });
                    ItemizedIconOverlay ovlC = new ItemizedIconOverlay(getContext(), new ArrayList<Marker>(), null);
                    List<PuntoInteresseLite> pois = (List<PuntoInteresseLite>) bundle.get("pois");
                    for (int i = 0; i < pois.size(); i++) {
                        PuntoInteresseLite poi = pois.get(i);
                        if (poi.hasGeo()) {
                            // marker
                            Drawable mrk;
                            if (poi.hasCustomMarker()) {
                                mrk = getResources().getDrawable(poi.getCustomMarker());
                            } else if (i == 0) {
                                mrk = getResources().getDrawable(marker_start_track);
                            } else {
                                mrk = IndexedMarker.getIndexedMarker(getResources(), marker_poiR,
                                        bundle.getBoolean("poi_detail", false) ? "" : ViewHelper.formatIndexAsLetter(i - 1),
                                        MapPaints.indexedAnchor, MapPaints.pIndexedMarker);
                            }
                            // placing
                            Marker m = new Marker(this, poi.getNome(), "", poi.getGeoPosition());
                            m.setMarker(mrk);
                            // The letter in the description is the number of markers already
                            // placed, so POIs without a position leave no gap. For example, if POI
                            // 0 has no position, POI 1 gets index 0. It appears only when
                            // poi_detail is true, which is the opposite of the icon label.
                            m.setDescription(String.format(getContext().getString(R.string.poi_map_snippet),
                                    !bundle.getBoolean("poi_detail", false) ? "" : ViewHelper.formatIndexAsLetter(ovlC.size())));
                            m.setRelatedObject(poi);
                            m.setToolTip(bubble);
                            area.add(poi.getGeoPosition());
                            ovlC.addItem(m);
                        }
                    }
                    getOverlayManager().add(ovlC);
                }

                // place services
                if (bundle.getBoolean("showServices", false)) {
                    bubble = generateBubble(new BubbleCallback() {
                        @Override
                        public void onClick(View v, Object item) {
                            if (item instanceof PuntoInteresseLite) {
                                callback.onPOITouch((PuntoInteresseLite) item);
                            } else if (item instanceof Evento) {
                                callback.onEventoTouch((Evento) item);
                            }
                        }
                    });
                    GridMarkerClusterer grd = new MidaMapGridCluster(getContext(), MapPaints.clusterTextAnchor,
                            MapPaints.clusterAnchor, marker_cluster, R.dimen.map_cluster_grid, MapPaints.pClusterMarker, null);

                    // Services are loaded inside the area of the route, waypoints and POIs,
                    // enlarged by a factor of 1.5, together with the ids that PubbDBHelper reports
                    // for this itinerary.
                    BoundingBox servBox = BBoxHelper.increaseByScale(BoundingBox.fromLatLngs(area), 1.5f);
                    List<String> currentPOIs = PubbDBHelper.getExternalPOIs(getContext(), iti);

                    // Only enabled service filters are queried, and each filter's icon and title
                    // go on its markers.
                    for (AppConfig.FiltroServizi f : AppConfig.FILTRO_SERVIZI) {
                        if (!f.enabled) { continue; }
                        for (PuntoInteresseLite poi : DBHelper.loadServiziArea(getContext(), f.id, servBox, currentPOIs)) {
                            Marker m = new Marker(this, poi.getNome(), f.title, poi.getGeoPosition());
                            m.setMarker(getResources().getDrawable(f.iconR));
                            m.setToolTip(bubble);
                            m.setRelatedObject(poi);
                            grd.addItem(m);
                        }
                    }

                    // Events come from the shared EventsHelper.contents list. Only those with a
                    // position are clustered, and they get no custom icon.
                    if (AppConfig.FILTRO_EVENTI && EventsHelper.contents != null) {
                        for (Evento ev : EventsHelper.contents) {
                            if (ev.hasGeo()) {
                                Marker m = new Marker(this, ev.getTitle(), ev.getCategoria(), ev.getGeo());
                                m.setToolTip(bubble);
                                m.setRelatedObject(ev);
                                grd.addItem(m);
                            }
                        }
                    }

                    getOverlayManager().add(grd);
                }
                break;
            }

            // Services are not loaded up front. The lazy loader queries the database for the
            // visible area and adds the results to this clusterer, which is registered first.
            case SERVIZI: {
                InfoWindow bubbleItem = generateBubble(new BubbleCallback() {
                    @Override
                    public void onClick(View v, Object item) {
                        callback.onPOITouch((PuntoInteresseLite) item);
                    }
                });

                GridMarkerClusterer grd = new MidaMapGridCluster(getContext(), MapPaints.clusterTextAnchor,
                        MapPaints.clusterAnchor, marker_cluster, R.dimen.map_cluster_grid, MapPaints.pClusterMarker, null);
                getOverlayManager().add(grd);

                LazyLoaderOverlay<GridMarkerClusterer> lazy = new LazyLoaderOverlay<GridMarkerClusterer>(MidaMapView.this, grd, new LazyLoaderOverlay.LazyLoaderListener<GridMarkerClusterer>() {
                    @Override
                    public List<Marker> runUpdate(MapView mapView, BoundingBox currentArea) {
                        List<Marker> res = new ArrayList<>();
                        for (AppConfig.FiltroServizi f : AppConfig.FILTRO_SERVIZI) {
                            if (!f.enabled) { continue; }
                            Drawable d = getResources().getDrawable(f.iconR);
                            for (PuntoInteresseLite poi : DBHelper.loadServiziArea(mapView.getContext(), f.id, mapView.getBoundingBox())) {
                                // Markers here are built without a map view; addMarkers attaches
                                // them later. The instance initializer sets mUid to the POI id.
                                Marker m = new Marker(poi.getNome(), f.title, poi.getGeoPosition()) {{ mUid = poi.getId(); }};
                                m.setMarker(d);
                                m.setToolTip(bubbleItem);
                                m.setRelatedObject(poi);
                                res.add(m);
                            }
                        }
                        return res;
                    }

                    @Override
                    public void updateStart() {
                        // Not null-checked, so a listener must be set before the first lazy
                        // update.
                        callback.toggleProgress(true);
                    }

                    @Override
                    public void updateStop() {
                        callback.toggleProgress(false);
                    }

                    @Override
                    public void addMarkers(GridMarkerClusterer ovl, List<Marker> newMarkers) {
                        for (Marker m : newMarkers) {
                            // Attaches each marker to this map, since runUpdate built them without
                            // one, and then invalidates so the new markers get drawn.
                            m.addTo(MidaMapView.this);
                            ovl.addItem(m);
                        }
                        ovl.invalidate();
                        MidaMapView.this.invalidate();
                    }
                });
                // forceRefresh loads the starting area at once, and registering as a map listener
                // keeps later pans and zooms loading.
                lazy.forceRefresh(this);
                addListener(lazy);
                // This runs on the background thread just after myLoc is created. If a fix is
                // already known it goes into the framing area; otherwise moveToLoc records that
                // the view should move to the user.
                if (myLoc.getMyLocation() != null) {
                    area.add(myLoc.getMyLocation());
                    moveToLoc = false;
                } else {
                    moveToLoc = true;
                }
                break;
            }

            // Also handles any ordinal that maps to PUBBLICAZIONI.
            case PUBBLICAZIONI:
            default: {
                //draw greyed out itedges
                if (bundle.getBoolean("fullMap", false) && bundle.get("extra_itis") != null) {
                    drawExtraItis((List<ItinerarioLite>) bundle.get("extra_itis"), (List<ItinerarioLite>) bundle.get("itis"));
                }
                // drawing itis
                if (bundle.containsKey("itis") && ((List<ItinerarioLite>)bundle.get("itis")).size() > 0) {
                    // Each block clears area before filling it. When both itis and pois are
                    // present, only the POIs frame the map.
                    area.clear();
                    bubble = generateBubble(new BubbleCallback() {
                        @Override
                        public void onClick(View v, Object item) {
                            if (item instanceof ItinerarioLite) {
                                callback.onItiTouch((ItinerarioLite) item);
                            }
                        }
                    });
                    ItemizedIconOverlay ovlM = new ItemizedIconOverlay(getContext(), new ArrayList<Marker>(), null);
                    List<ItinerarioLite> itis = (List<ItinerarioLite>) bundle.get("itis");
                    for (int i = 0; i < itis.size(); i++) {
                        ItinerarioLite iti = itis.get(i);
                        if (iti.hasGeoFile()) {
                            for (List<LatLng> points : iti.getGPXTrackPoints()) {
                                PathOverlay pth = new PathOverlay();
                                pth.setPaint(MapPaints.pTrack);
                                // The path gets its own copy of the point list.
                                pth.addPoints(new ArrayList<>(points));
                                getOverlayManager().add(pth);
                                area.addAll(points);
                            }
                            // The marker sits at the middle element of the merged tracks, counted
                            // by index, not by distance. For example, 101 points put it at index
                            // 50.
                            List<LatLng> completePath = GPXParser.mergeTracks(iti.getGPXTrackPoints());
                            LatLng gpC = completePath.get(completePath.size() / 2);
                            Marker m = new Marker(this, iti.getNome(), "", new LatLng(gpC.getLatitude(), gpC.getLongitude()));
                            m.setDescription(String.format(getContext().getString(R.string.route_map_snippet), ViewHelper.formatIndexAsNumber(i + 1)));
                            m.setMarker(IndexedMarker.getIndexedMarker(getResources(), marker_itiR, ViewHelper.formatIndexAsNumber(i + 1), MapPaints.indexedAnchor, MapPaints.pIndexedMarker));
                            m.setToolTip(bubble);
                            m.setRelatedObject(iti);
                            area.add(new LatLng(gpC.getLatitude(), gpC.getLongitude()));
                            ovlM.addItem(m);
                        } else if (iti.getFirstPoint() != null) {
                            Marker m = new Marker(this, iti.getNome(), "", iti.getFirstPoint());
                            m.setDescription(String.format(getContext().getString(R.string.route_map_snippet), ViewHelper.formatIndexAsNumber(i + 1)));
                            m.setMarker(IndexedMarker.getIndexedMarker(getResources(), marker_itiR, ViewHelper.formatIndexAsNumber(i + 1), MapPaints.indexedAnchor, MapPaints.pIndexedMarker));
                            m.setToolTip(bubble);
                            m.setRelatedObject(iti);
                            area.add(iti.getFirstPoint());
                            ovlM.addItem(m);
                        }
                    }
                    getOverlayManager().add(ovlM);
                }
                // drawing pois
                if (bundle.containsKey("pois") && ((List<PuntoInteresseLite>)bundle.get("pois")).size() > 0) {
                    area.clear();
                    bubble = generateBubble(new BubbleCallback() {
                        @Override
                        public void onClick(View v, Object item) {
                            callback.onPOITouch((PuntoInteresseLite) item);
                        }
                    });
                    ItemizedIconOverlay ovl = new ItemizedIconOverlay(getContext(), new ArrayList<Marker>(), null);
                    List<PuntoInteresseLite> pois = (List<PuntoInteresseLite>) bundle.get("pois");
                    for (int i = 0; i < pois.size(); i++) {
                        PuntoInteresseLite poi = pois.get(i);
                        if (poi.hasGeo()) {
                            //marker
                            Drawable mrk;
                            if (poi.hasCustomMarker()) {
                                mrk = getResources().getDrawable(poi.getCustomMarker());
                            } else if (i == pois.size()) {
                                mrk = getResources().getDrawable(marker_start_track);
                            } else {
                                // Unlike the itinerary context, letters here start from i, so the
                                // first POI gets formatIndexAsLetter(0).
                                mrk = IndexedMarker.getIndexedMarker(getResources(), marker_poiR,
                                        bundle.getBoolean("poi_detail", false) ? "" : ViewHelper.formatIndexAsLetter(i),
                                        MapPaints.indexedAnchor, MapPaints.pIndexedMarker);
                            }
                            // placing
                            Marker m = new Marker(this, poi.getNome(), "", poi.getGeoPosition());
                            m.setDescription(String.format(getContext().getString(R.string.poi_map_snippet), !bundle.getBoolean("poi_detail", false) ? "" : ViewHelper.formatIndexAsLetter(ovl.size())));
                            m.setMarker(mrk);
                            // In poi_detail mode the markers carry no related object and no
                            // bubble, so generateBubble's click wiring never applies to them.
                            if (!bundle.getBoolean("poi_detail", false)) {
                                m.setRelatedObject(poi);
                                m.setToolTip(bubble);
                            }
                            area.add(poi.getGeoPosition());
                            ovl.addItem(m);
                        }
                    }
                    getOverlayManager().add(ovl);
                }
                break;
            }
        }

        // adding compass as last overlay..
        if (myComp != null) { getOverlayManager().add(myComp); }
        return area;
    }

    /**
     * Draws, in a grey paint and grouped in one FolderOverlay, every extra itinerary that is not
     * already drawn in full.
     */
    protected void drawExtraItis(final List<ItinerarioLite> extras, final List<ItinerarioLite> itis) {
        FolderOverlay ovl = new FolderOverlay(getContext());
        // A copy is made so the caller's list is not changed. List.remove(Object) uses equals and
        // drops only the first match, so only active itineraries with a GPX file are taken out.
        List<ItinerarioLite> remaining = new ArrayList<>(extras);
        if (itis != null) {
            for (ItinerarioLite iti : itis) {
                if (iti.hasGeoFile()) {
                    remaining.remove(iti);
                }
            }
        }
        for (ItinerarioLite iti : remaining) {
            // Extras without track points are skipped.
            if (iti.getGPXTrackPoints() != null) {
                for (List<LatLng> points : iti.getGPXTrackPoints()) {
                    PathOverlay pth = new PathOverlay();
                    pth.setPaint(MapPaints.pTrackOff);
                    pth.addPoints(new ArrayList<>(points));
                    ovl.add(pth);
                }
            }
        }
        getOverlayManager().add(ovl);
    }

    protected InfoWindow generateBubble(final BubbleCallback cb) {
        // One InfoWindow is shared by all markers of an overlay. The initializer sets fonts once,
        // and onOpen rewires the click listeners each time a marker opens it.
        return new InfoWindow(R.layout.tooltip, this) {

            {
                ((TextView)mView.findViewById(R.id.tooltip_title)).setTypeface(bubble_font_title);
                ((TextView)mView.findViewById(R.id.tooltip_description)).setTypeface(bubble_font_title);
            }

            @Override
            public void onOpen(final Marker overlayItem) {
                super.onOpen(overlayItem);

                // The about button and title click are enabled only when there is a callback and
                // the marker has a related object. Otherwise they are reset, so a listener from a
                // previously opened marker does not remain.
                if(cb != null && overlayItem.getRelatedObject() != null) {

                    View.OnClickListener infoList = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cb.onClick(v, overlayItem.getRelatedObject());
                        }
                    };

                    mView.findViewById(R.id.tooltip_about).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.tooltip_about).setOnClickListener(infoList);
                    mView.findViewById(R.id.tooltip_title).setOnClickListener(infoList);
                } else {
                    mView.findViewById(R.id.tooltip_about).setVisibility(View.GONE);
                    mView.findViewById(R.id.tooltip_title).setOnClickListener(null);
                }
            }
        };
    }

    /**
     * Returns false when there is no bbox or it is invalid, so the caller can choose another way
     * to position the map. The last argument comes from fullMap, defaulting to false.
     */
    public boolean centerContent() {

        if(bbox != null && bbox.isValid()) {
            zoomToBoundingBox(bbox, true, bundle.getBoolean("fullMap", false));
            return true;
        }

        return false;
    }

    /**
     * Picks the camera in this order: a manual center from the bundle with an optional zoom, then
     * following the first GPS fix when there is no content, then fitting bbox. If fitting fails,
     * the map centers on bbox at zoom 17.
     */
    private void resetMapArea() {
        if (bundle.containsKey("manual_center_lat")
                && bundle.containsKey("manual_center_lon")) {
            moveToLoc = false;
            if (bundle.containsKey("manual_zoom")) {
                setZoom(bundle.getFloat("manual_zoom"));
            }
            if (bundle.containsKey("manual_center_lat") && bundle.containsKey("manual_center_lon")) {
                setCenter(new LatLng(bundle.getDouble("manual_center_lat"), bundle.getDouble("manual_center_lon")));
            }
        } else if (bbox == null) {
            // The first-fix callback posts to the view so that the camera change runs on the UI
            // thread.
            myLoc.runOnFirstFix(new Runnable() {
                public void run() {
                    MidaMapView.this.post(new Runnable() {
                        public void run() {
                            myLoc.goToMyPosition(true);
                        }
                    });
                }
            });
        } else if (!centerContent()) { //else center on points
            setZoom(17);
            setCenter(bbox.getCenter());
        }

    }

    /**
     * Boxed reads of the current zoom and center, in the same form that resetMapArea accepts
     * through the manual_zoom and manual_center keys.
     */
    public Float getActualZoom() {
        return getZoomLevel();
    }

    public Double getActualCenterLatitude() {
        return getCenter().getLatitude();
    }

    public Double getActualCenterLongitude() {
        return getCenter().getLongitude();
    }

    public void gotoLocation() {
        if (myLoc.getMyLocation() != null) {
            // A scroll limit is set only for an installed package map; with no limit, any location
            // is accepted.
            if(getScrollableAreaBoundingBox() == null || getScrollableAreaBoundingBox().contains(new LatLng(myLoc.getMyLocation()))) {
                getController().animateTo(new LatLng(myLoc.getMyLocation()));
            } else {
                Toast.makeText(getContext(), R.string.map_user_not_in_area, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.map_location_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports false before the background task has created myLoc.
     */
    public boolean isPaused() {
        return myLoc != null && !myLoc.isMyLocationEnabled();
    }

    public void onResume(){
        if (myComp != null) { myComp.enableCompass(); }
        if (myLoc != null) { myLoc.enableMyLocation(); }
    }

    public void onPause(){
        if (myComp != null) { myComp.disableCompass(); }
        if (myLoc != null) { myLoc.disableMyLocation(); }
        // cancel(true) interrupts the load if it is running, so onPostExecute will not enable
        // location or move the camera.
        if (task != null) { task.cancel(true); }
    }

    /**
     * Releases nothing beyond what onPause stops.
     */
    public void myDestroy() {
        onPause();
    }
}
