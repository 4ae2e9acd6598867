package it.drabevan.libs.midamapbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import it.drabevan.libs.midahelpers.NetworkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapBoxHelper {
    private static final float BBOX_INCREASE = 1.25f;
    private static final String TILE_DB_FORMAT = "jpg";
    private static final String TILE_FORMAT = TILE_DB_FORMAT + "80";
    /**
     * Tile host of the offline map downloads and of the map views' tile sources
     */
    public static String TILES_URL = "https://api.tiles.mapbox.com";

    public static Set<XYZ> generateTileset(List<BoundingBox> bboxes, int minZoom, int maxZoom) {
        // A set, so tiles shared by overlapping boxes or repeated boxes are downloaded once.
        Set<XYZ> tileSet = new HashSet<>();

        // Each extra zoom level roughly quadruples the number of tiles in an area.
        for(int zIdx = minZoom; zIdx <= maxZoom ; zIdx++) {
            for(BoundingBox box : bboxes) {
                // Each area is enlarged by 1.25 before tiling, so the edges around it are stored
                // as well.
                box = BBoxHelper.increaseByScale(box, BBOX_INCREASE);
                XYZ leftTop = toXYZ(box.getLatNorth(), box.getLonWest(), zIdx);
                XYZ rightBottom = toXYZ(box.getLatSouth(), box.getLonEast(), zIdx);

                tileSet.addAll(areaToTileSet(leftTop, rightBottom));
            }
        }

        return tileSet;
    }

    /**
     * Automatically download mapbox tiles and create a mbtiles db with the downloaded tiles.
     * IF  workCancelled == true the function will stop and return null, otherwise it will stop and return false
     *
     * @return true on success
     */
    public static Boolean mapBoxToMBTiles(Context ctx, final String dbPath, final String mapid, final String access_token, final int minZoom, int maxZoom, List<BoundingBox> bboxes, CustomDownloadCallback cb) {
        // Uses API version 3.
        return mapBoxToMBTiles(ctx, dbPath, mapid, access_token, 3, minZoom, maxZoom, bboxes, cb);
    }


    /**
     * This function is intended for data persistence, if the download fails or is interrupted while downloading the
     * db file is not purged and can be used again in future simple calling again the function with the same filepath.
     * The tile hash is not checked at all.
     *
     * @param ctx context used to open the database
     * @param dbPath the absolute path to the sqlite db to create
     * @param mapid the MapBox map id
     * @param access_token MapBox public access token
     * @param apiVersion MapBox API version
     * @param minZoom minimum zoom level
     * @param maxZoom maximum zoom level
     * @param bboxes all areas to download
     * @param cb progress status callbacks
     * @return true on success
     */
    public static Boolean mapBoxToMBTiles(Context ctx, final String dbPath, final String mapid, final String access_token, int apiVersion, int minZoom, int maxZoom, List<BoundingBox> bboxes, CustomDownloadCallback cb) {
        // onCreate runs only when the file is new, so the metadata reflects the areas from the
        // first call. Calling again on an existing file resumes into it.
        final SQLiteDatabase db = new SQLiteOpenHelper(ctx, dbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createSchema(db);
                // mergeBBoxes returns null for an empty list, so at least one area is needed here.
                initMetadata(db, mapid, minZoom, maxZoom, BBoxHelper.increaseByScale(GeoJSONParser.mergeBBoxes(bboxes), BBOX_INCREASE));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        }.getWritableDatabase();

        Set<XYZ> tileSet = generateTileset(bboxes, minZoom, maxZoom);

        if(!cb.isWorkCancelled()) {
            // Tiles already stored are removed from the work list. This is what lets an
            // interrupted download resume.
            tileSet.removeAll(loadCurrentTiles(db));
        } else {
            // Only a cancel before any tile is stored deletes the file. A later cancel, or one that
            // resumes into a file with tiles, keeps the tiles saved so far.
            boolean noTiles = loadCurrentTiles(db).isEmpty();
            db.close();
            if (noTiles)
                new File(dbPath).delete();
            return null;
        }

        long progIdx = 1;
        for(XYZ tile : tileSet) {
            if(!cb.isWorkCancelled()) {
                byte[] buff = downloadTile(mapid, apiVersion, access_token, tile);

                // The first failed tile ends the whole run with false. Tiles already inserted stay
                // in the database.
                if(buff == null) {
                    db.close();
                    return false;
                } else {
                    addTile(db, buff, tile);
                    // Percentage of the tiles still needed. For example, the 50th of 200 reports
                    // 25.
                    cb.workUpdate((int)(progIdx / (float)tileSet.size() * 100));
                    progIdx ++;
                }
            } else {
                db.close();
                return null;
            }
        }

        db.close();
        return true;
    }

    private  static List<XYZ> areaToTileSet(XYZ leftTop, XYZ rightBottom) {
        List<XYZ> tileSet = new ArrayList<>();

        for(long xIdx = leftTop.x ; xIdx <= rightBottom.x ; xIdx++) {
            for(long yIdx = leftTop.y ; yIdx <= rightBottom.y ; yIdx++) {
                tileSet.add(new XYZ(xIdx, yIdx, leftTop.zoom));
            }
        }

        return tileSet;
    }

    private static XYZ toXYZ(double lat, double lon, int zoomLevel)
    {
        long tile_x = (int)Math.floor((lon + 180.0) / 360.0 * Math.pow(2.0, zoomLevel));
        // Standard Web Mercator tile formula. At zoom 1, latitude 0 and longitude 0 give x = 1 and
        // y = 1.
        long tile_y = (int)Math.floor((1.0 - Math.log(Math.tan(lat * Math.PI / 180.0) + 1.0 / Math.cos(lat * Math.PI / 180.0)) / Math.PI) / 2.0 * Math.pow(2.0, zoomLevel));

        return new XYZ(tile_x, tile_y, zoomLevel);
    }

    // Flips the Y coordinate between XYZ and TMS (mbtiles) schemes
    private static XYZ XYZTileCorrection(XYZ tile)
    {
        // Flips between top-origin and bottom-origin tile numbering. At zoom 2 there are 4 tiles
        // per axis, so 0 becomes 3. Applying it twice gives back the start, which is why both
        // reading and writing pass through it.
        return new XYZ(tile.x, (int)(Math.pow(2.0, tile.zoom) - tile.y - 1.0), tile.zoom);
    }

    private static void createSchema(SQLiteDatabase dbDest) {
        dbDest.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        dbDest.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
    }

    private static void initMetadata(SQLiteDatabase dbDest, String name, int minZoom, int maxZoom, BoundingBox bbox) {
        Map<String, String> values = new HashMap<>();
        values.put("name", name);
        values.put("type", "baselayer");
        values.put("version", String.valueOf(1));
        values.put("description", name);
        values.put("format", TILE_DB_FORMAT);
        values.put("minzoom", String.valueOf(minZoom));
        values.put("maxzoom", String.valueOf(maxZoom));
        // The center zoom is the integer midpoint, for example 9 for zoom levels 3 to 16.
        values.put("center", bbox.getCenter().getLatitude() + "," + bbox.getCenter().getLongitude() + "," + ((maxZoom - minZoom) / 2 + minZoom));
        // Bounds are written in the order west, south, east, north.
        values.put("bounds", bbox.getLonWest() + "," + bbox.getLatSouth() + "," + bbox.getLonEast() + "," + bbox.getLatNorth());

        for(Map.Entry<String, String> value : values.entrySet()) {
            ContentValues vl = new ContentValues();
            vl.put("name", value.getKey());
            vl.put("value", value.getValue());
            dbDest.insert("metadata", null, vl);
        }
    }

    private static List<XYZ> loadCurrentTiles(SQLiteDatabase db) {
        // Tiles are read back through the same correction used in addTile, so they compare equal
        // to the tiles generated for download.
        Cursor c = db.rawQuery("SELECT tile_row, tile_column, zoom_level FROM tiles",null);

        List<XYZ> res = new ArrayList<>();

        while(c.moveToNext()) {
            res.add(XYZTileCorrection(new XYZ(c.getLong(1), c.getLong(0), c.getInt(2))));
        }
        c.close();

        return res;
    }

    private static void addTile(SQLiteDatabase dbDest, byte[] img, XYZ tileCoord) {
        XYZ xyz = XYZTileCorrection(tileCoord);
        // The statement is compiled on every insert and closed after it.
        SQLiteStatement stmt = dbDest.compileStatement("INSERT INTO tiles (zoom_level, tile_column, tile_row, tile_data) VALUES (?,?,?,?)");
        stmt.clearBindings();
        stmt.bindLong(1, xyz.zoom);
        stmt.bindLong(2, xyz.x);
        stmt.bindLong(3, xyz.y);
        stmt.bindBlob(4, img);
        stmt.executeInsert();
        stmt.close();
    }

    private static byte[] downloadTile(String mapid, int version, String access_token, XYZ tileCoord) {
        String url = TILES_URL + "/v" + version + "/" + mapid + "/" + String.valueOf(tileCoord.zoom) + "/" + String.valueOf(tileCoord.x) + "/" + String.valueOf(tileCoord.y) + "." + TILE_FORMAT;
        // With a null token, no access_token parameter is sent.
        String post = access_token != null ? "access_token=" +  access_token : "";

        return NetworkHelper.doBinaryNetworkRequest(url, NetworkHelper.Method.GET, post);
    }

    private static class XYZ {
        long x;
        long y;
        int zoom;

        public XYZ(long x, long y, int zoom) {
            this.x = x;
            this.y = y;
            this.zoom = zoom;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof XYZ) {
                XYZ other = (XYZ) o;
                return other.x == this.x && other.y == this.y && other.zoom == this.zoom;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines all three fields, matching equals, as HashSet lookups and removeAll
            // require.
            int result = (int) (x ^ (x >>> 32));
            result = 31 * result + (int) (y ^ (y >>> 32));
            result = 31 * result + zoom;
            return result;
        }
    }

    public interface CustomDownloadCallback {
        void workUpdate(int progress);
        boolean isWorkCancelled();
    }
}
