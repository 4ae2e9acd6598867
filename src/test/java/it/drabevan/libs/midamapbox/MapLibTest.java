/*
 * Tests for the map library: GPX parsing into tracks and waypoints, grid clustering of markers at
 * two zoom levels, and resuming a cancelled tile download into an MBTiles database. The download
 * test drives cancellation through a callback that counts its own checks.
 */
package it.drabevan.libs.midamapbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import it.drabevan.libs.midamapbox.cluster.MidaMapGridCluster;
import it.drabevan.libs.midamapbox.cluster.StaticCluster;
import it.drabevan.turismolecco.AppTestCase;
import it.drabevan.turismolecco.R;

public class MapLibTest extends AppTestCase {

    /**
     * Two waypoints, one with a description and one with an elevation, and a track of two segments
     * holding two points and one point; the last point has no elevation.
     */
    private static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"45.85\" lon=\"9.39\"><desc>Belvedere</desc></wpt><wpt lat=\"45.86\" lon=\"9.40\"><ele>300</ele></wpt>"
            + "<trk><trkseg><trkpt lat=\"45.80\" lon=\"9.30\"><ele>200</ele></trkpt><trkpt lat=\"45.81\" lon=\"9.31\"><ele>210.5</ele></trkpt></trkseg>"
            + "<trkseg><trkpt lat=\"45.82\" lon=\"9.32\"></trkpt></trkseg></trk></gpx>";

    @Test
    public void gpxGivesOneTrackPerSegmentWithElevationsAndWaypoints() throws Exception {
        GPXParser p = new GPXParser();
        p.parse(new ByteArrayInputStream(GPX.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, p.trackPoints.size());
        assertEquals(2, p.trackPoints.get(0).size());
        assertEquals(210.5, p.trackPoints.get(0).get(1).getAltitude(), 0);
        assertEquals(45.82, p.trackPoints.get(1).get(0).getLatitude(), 0);
        // A point without an ele element gets -1 as its altitude.
        assertEquals(-1, p.trackPoints.get(1).get(0).getAltitude(), 0);
        // mergeTracks joins the segments: 2 + 1 gives 3 points.
        assertEquals(3, GPXParser.mergeTracks(p.trackPoints).size());

        assertEquals(2, p.wayPoints.size());
        assertEquals("Belvedere", p.wayPoints.get(0).description);
        assertEquals(-1, p.wayPoints.get(0).point.getAltitude(), 0);
        // A waypoint without desc has an empty description, not null.
        assertEquals("", p.wayPoints.get(1).description);
        assertEquals(300, p.wayPoints.get(1).point.getAltitude(), 0);
    }

    @Test
    public void markersSharingAGridCellClusterAndSplitWhenZoomingIn() {
        MapView map = new MapView(RuntimeEnvironment.getApplication());
        MidaMapGridCluster clusterer = new MidaMapGridCluster(map.getContext(), R.drawable.marker_cluster_p, R.dimen.map_cluster_grid);
        // two markers about 100 m apart, one 10 km away
        for (LatLng p : new LatLng[]{new LatLng(45.8550, 9.3900), new LatLng(45.8559, 9.3900), new LatLng(45.9450, 9.3900)})
            clusterer.addItem(new Marker(map, "", "", p));

        map.setZoom(10);
        List<StaticCluster> clusters = clusterer.clusterer(map);
        // At zoom 10 the first two markers, 0.0009 degrees of latitude or about 100 m apart, share
        // a cell, while the third, 0.09 degrees away, stands alone.
        assertEquals(2, clusters.size());
        assertEquals(2, clusters.get(0).getSize());
        assertEquals(1, clusters.get(1).getSize());
        clusterer.renderer(new java.util.ArrayList<>(clusters), null, map);
        // After rendering, a cluster of a single item shows that item's own marker.
        assertEquals(clusters.get(1).getItem(0), clusters.get(1).getMarker());

        map.setZoom(18);
        // At zoom 18 the same distances span more pixels and all three markers stand apart.
        assertEquals(3, clusterer.clusterer(map).size());
    }

    /**
     * Builds a download callback that ignores progress and reports cancellation once it has been
     * asked more than checks times.
     */
    static MapBoxHelper.CustomDownloadCallback cancelledAfter(final int checks) {
        return new MapBoxHelper.CustomDownloadCallback() {
            int n = 0;

            @Override
            public void workUpdate(int progress) {
            }

            @Override
            public boolean isWorkCancelled() {
                // With checks 2 the first two calls answer false and the third true; with checks 0
                // the very first call answers true.
                return ++n > checks;
            }
        };
    }

    @Test
    public void aTileDownloadResumedAndCancelledAtOnceKeepsTheTilesSaved() {
        Context ctx = RuntimeEnvironment.getApplication();
        String path = new File(ctx.getCacheDir(), "map.mbtiles").getPath();
        List<BoundingBox> area = List.of(new BoundingBox(45.86, 9.40, 45.85, 9.39));
        // cancelled after its first tile, then resumed and cancelled before any
        assertNull(MapBoxHelper.mapBoxToMBTiles(ctx, path, "lecco", null, 13, 13, area, cancelledAfter(2)));
        assertNull(MapBoxHelper.mapBoxToMBTiles(ctx, path, "lecco", null, 13, 13, area, cancelledAfter(0)));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // Exactly one row in tiles: the second run must neither drop nor duplicate the tile
        // already in the file.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tiles"));
        db.close();
    }
}
