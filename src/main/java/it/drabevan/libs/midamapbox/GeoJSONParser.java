package it.drabevan.libs.midamapbox;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Polygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GeoJSONParser {

    /**
     * parse and find all polygon bbox in the geoJSON bbox list.
     * @param geoJson geojson source
     * @return BBox list
     */
    public static List<BoundingBox> getBBoxes(String geoJson)  {
        List<BoundingBox> res = new ArrayList<>();

        try {
            GeoJSONObject obj = GeoJSON.parse(geoJson);

            // The input must be a FeatureCollection at the top level. Only JSONException is caught
            // below.
            for(Feature feat : ((FeatureCollection)obj).getFeatures()) {
                Geometry geom = feat.getGeometry();

                if(geom instanceof Polygon) {
                    List<LatLng> points = new ArrayList<>();

                    // Every ring of the polygon adds its points to the box, not just the first
                    // ring.
                    for(Ring ring : ((Polygon)geom).getRings()) {
                        for(Position pos : ring.getPositions()) {
                            points.add(new LatLng(pos.getLatitude(), pos.getLongitude()));
                        }
                    }

                    // One box per polygon feature, in feature order. Features of other geometry
                    // types are skipped.
                    res.add(BoundingBox.fromLatLngs(points));
                }
            }
        } catch (JSONException e) {
            // A parse error discards any boxes already collected, so the caller gets an empty list
            // rather than a partial one.
            res = new ArrayList<>();
        }

        return res;
    }

    /**
     * Parse geojson source and find all line inside it.
     * @param geoJson geojson source
     * @return a list of polyline
     */
    public static List<List<LatLng>> getLines(String geoJson) {
        List<List<LatLng>> res = new ArrayList<>();

        try {
            GeoJSONObject obj = GeoJSON.parse(geoJson);

            for(Feature feat : ((FeatureCollection)obj).getFeatures()) {
                Geometry geom = feat.getGeometry();

                // Only LineString features are kept. Each becomes one list of points in file
                // order.
                if(geom instanceof LineString) {
                    List<LatLng> points = new ArrayList<>();

                    for(Position pos : ((LineString)geom).getPositions()) {
                        points.add(new LatLng(pos.getLatitude(), pos.getLongitude()));
                    }

                    res.add(points);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            res = new ArrayList<>();
        }

        return res;
    }

    /**
     * Convert a bbox to poligon point string (useful to display bbox to a map).
     * @param bbox input bbox
     * @return poligon point list
     */
    public static ArrayList<LatLng> BBoxToPoligonPoints(BoundingBox bbox) {
        ArrayList<LatLng> res = new ArrayList<>();

        // Five points going north-west, north-east, south-east, south-west. The first point is
        // repeated at the end to close the ring.
        res.add(new LatLng(bbox.getLatNorth(), bbox.getLonWest()));
        res.add(new LatLng(bbox.getLatNorth(), bbox.getLonEast()));
        res.add(new LatLng(bbox.getLatSouth(), bbox.getLonEast()));
        res.add(new LatLng(bbox.getLatSouth(), bbox.getLonWest()));
        res.add(new LatLng(bbox.getLatNorth(), bbox.getLonWest()));
        return res;
    }

    /**
     * Create a bbox that contains all other bbox inside it.
     * @param bboxes input bboxes
     * @return merged bbox
     */
    public static BoundingBox mergeBBoxes(List<BoundingBox> bboxes) {
        BoundingBox res = null;

        // Empty input returns null. A single box is returned as it is, with no union step.
        if(bboxes.size() == 0) {
            return null;
        } else if(bboxes.size() == 1) {
            return bboxes.get(0);
        } else {
            for(BoundingBox bbox : bboxes) {
                if(res != null) {
                    res = res.union(bbox);
                } else {
                    res = bbox;
                }
            }

            return res;
        }
    }

    /**
     * Create bbox list from gpx path list
     * @param gpxs gpx path list
     * @return list of bboxes
     */
    public static List<BoundingBox> bboxesFromGPXs(String[] gpxs) {
        List<BoundingBox> res = new ArrayList<>();

        // A file that fails to open or parse is skipped, so the result can be shorter than the
        // input and its positions need not match the input paths.
        for(String s : gpxs) {
            try {
                GPXParser p = new GPXParser();
                p.parse(new FileInputStream(s));
                res.add(BoundingBox.fromLatLngs(new ArrayList<>(GPXParser.mergeTracks(p.trackPoints))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Check if a bbox list collide with the target.
     * @param pubb_bb bbox list to check
     * @param target bbox to compare
     * @return collide check result
     */
    public static boolean collideCheck(List<BoundingBox> pubb_bb, List<BoundingBox> target) {
        for(BoundingBox bbox : pubb_bb) {
            for(BoundingBox bboxT : target) {
                // Returns on the first overlapping pair. If either list is empty the result is
                // false.
                if(bbox.intersect(bboxT).isValid()) {
                    return true;
                }
            }
        }

        return false;
    }
}
