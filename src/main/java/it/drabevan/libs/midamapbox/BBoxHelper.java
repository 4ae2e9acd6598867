package it.drabevan.libs.midamapbox;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BBoxHelper {
    /**
     * Offset in degrees on each side of the point. At latitude 45 it gives a box from 44.9999999
     * to 45.0000001.
     */
    private final static double BBOX_SINGLE_POINT_DIFF = 0.0000001;

    /**
     * Create a bbox list for a single LatLng point to correctly create the BBOX using BoundingBox.fromLatLngs().
     * @param source original LatLng
     * @return a list of latlng
     */
    public static List<LatLng> fakeSinglePointBBoxSource(LatLng source) {
        List<LatLng> res = new ArrayList<>();
        res.add(source);
        // A lone point would give a box with zero width and height. Adding two corners around it
        // gives a small box of positive size.
        res.add(new LatLng(source.getLatitude() - BBOX_SINGLE_POINT_DIFF, source.getLongitude() - BBOX_SINGLE_POINT_DIFF));
        res.add(new LatLng(source.getLatitude() + BBOX_SINGLE_POINT_DIFF, source.getLongitude() + BBOX_SINGLE_POINT_DIFF));
        return res;
    }

    /**
     * Create a bbox for a single LatLng point to correctly create the BBOX using BoundingBox.fromLatLngs().
     * @param source original LatLng
     * @return a BBOX
     */
    public static BoundingBox fakeSinglePointBBox(LatLng source) {
        return BoundingBox.fromLatLngs(fakeSinglePointBBoxSource(source));
    }

    /**
     * A box with the same centre and both spans multiplied by scale; an invalid box stays as it is.
     */
    public static BoundingBox increaseByScale(BoundingBox box, float scale) {
        if (!box.isValid()) return box;
        LatLng c = box.getCenter();
        double halfLat = box.getLatitudeSpan() * scale / 2, halfLon = box.getLongitudeSpan() * scale / 2;
        return new BoundingBox(c.getLatitude() + halfLat, c.getLongitude() + halfLon, c.getLatitude() - halfLat, c.getLongitude() - halfLon);
    }
}
