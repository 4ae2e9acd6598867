/*
 * Reads the content of a downloaded publication from its own SQLite file: pages, itineraries,
 * points of interest and offline map data. Each public method opens the database, fills model
 * objects through private row helpers that share the open handle, and closes it before returning.
 * Lists of linked objects are stored as JSON arrays of objectIds, which are resolved one query
 * each. Image names become file URIs under the publication's assets folder. The load methods throw
 * when the database is missing, while the list and lookup methods return an empty list or null
 * instead.
 */
package it.drabevan.toskel.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.libs.midahelpers.SQLiteDBHelper;
import it.drabevan.libs.midamapbox.GeoJSONParser;
import it.drabevan.toskel.data.model.Itinerario;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PaginaStatica;
import it.drabevan.toskel.data.model.PaginaStaticaLite;
import it.drabevan.toskel.data.model.Pubblicazione;
import it.drabevan.toskel.data.model.PuntoInteresse;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

/**
 * Accesso al database di una pubblicazione scaricata (pubs/&lt;id&gt;/IssueData.sqlite, schema in src/main/sql/IssueData.sql)
 */
public class PubbDBHelper {

	private static String dbEntry(String pubbId) {
		// The entry is relative: repository folder, then publication id, then database file name.
		// Only the existence check in openDB prefixes the external data path.
		return AppConfig.LOCAL_REPO_PUBBLICAZIONI + pubbId + AppConfig.PUBB_DB_ENTRY;
	}

	private static String assetsBase(Context ctx, String pubbId) {
		return InitHelpers.getEXTDATAPATH(ctx) + AppConfig.LOCAL_REPO_PUBBLICAZIONI + pubbId + AppConfig.PUBB_ASSETS_ENTRY;
	}

	/**
	 * @return il database della pubblicazione, null se non è installata
	 */
	private static SQLiteDatabase openDB(Context ctx, String pubbId) {
		// A null id and a missing file both end here. The existence check uses the full external
		// path, while the open call receives the relative entry.
		if (pubbId == null || !new File(InitHelpers.getEXTDATAPATH(ctx) + dbEntry(pubbId)).exists())
			return null;
		return SQLiteDBHelper.openDB(ctx, dbEntry(pubbId));
	}

	private static void closeDB(String pubbId) {
		// Closing is keyed by the same relative entry used to open, so each open must be paired
		// with a close for the same publication id.
		SQLiteDBHelper.closeDB(dbEntry(pubbId));
	}

	private static List<String> fromJSONArray(String json) {
		List<String> res = new ArrayList<>();
		// A null or malformed value is logged rather than thrown, and the list keeps only the
		// strings read before the failure.
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++)
				res.add(arr.getString(i));
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Immagini come URI file:// negli assets della pubblicazione
	 */
	private static String[] images(Context ctx, String pubbId, String json) {
		List<String> names = fromJSONArray(json);
		String[] res = new String[names.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = "file://" + assetsBase(ctx, pubbId) + names.get(i);
		return res;
	}

	private static PuntoInteresseLite poiLite(Context ctx, SQLiteDatabase db, String pubbId, String objectId) {
		PuntoInteresseLite res = null;
		Cursor c = db.rawQuery("SELECT localizableName, latitude, longitude, images FROM PuntoInteresse WHERE objectId = ?", new String[]{objectId});
		// An unknown objectId leaves the result null; poiLites skips such ids.
		if (c.moveToFirst())
			res = new PuntoInteresseLite(objectId, DBHelper.fromLocJSONToString(c.getString(0)), pubbId,
					new LatLng(c.getDouble(1), c.getDouble(2)), images(ctx, pubbId, c.getString(3)));
		c.close();
		return res;
	}

	private static ArrayList<PuntoInteresseLite> poiLites(Context ctx, SQLiteDatabase db, String pubbId, String json) {
		ArrayList<PuntoInteresseLite> res = new ArrayList<>();
		for (String id : fromJSONArray(json)) {
			PuntoInteresseLite poi = poiLite(ctx, db, pubbId, id);
			if (poi != null) res.add(poi);
		}
		return res;
	}

	private static ItinerarioLite itiLite(Context ctx, SQLiteDatabase db, String pubbId, String objectId) {
		ItinerarioLite res = null;
		Cursor c = db.rawQuery("SELECT localizableName, gpx, pois FROM Itinerario WHERE objectId = ?", new String[]{objectId});
		if (c.moveToFirst()) {
			// The gpx column holds a file name inside the assets folder. A null column or a file
			// missing on disk leaves the itinerary without a geo file.
			String gpx = c.isNull(1) ? null : assetsBase(ctx, pubbId) + c.getString(1);
			res = new ItinerarioLite(objectId, DBHelper.fromLocJSONToString(c.getString(0)), pubbId,
					gpx != null && new File(gpx).exists() ? gpx : null);
			if (!res.hasGeoFile()) {
				// Senza traccia l'itinerario parte dal primo punto con posizione
				for (PuntoInteresseLite poi : poiLites(ctx, db, pubbId, c.getString(2))) {
					// Points without a position are skipped; if none has one, no first point is
					// set.
					if (poi.getGeoPosition() != null) {
						res.setFirstPoint(poi.getGeoPosition());
						break;
					}
				}
			}
		}
		// This cursor stays open while poiLites runs its own queries on the same handle, and is
		// closed only afterwards.
		c.close();
		return res;
	}

	private static ArrayList<ItinerarioLite> itiLites(Context ctx, SQLiteDatabase db, String pubbId, String json) {
		ArrayList<ItinerarioLite> res = new ArrayList<>();
		for (String id : fromJSONArray(json)) {
			ItinerarioLite iti = itiLite(ctx, db, pubbId, id);
			if (iti != null) res.add(iti);
		}
		return res;
	}

	private static PaginaStaticaLite paginaLite(SQLiteDatabase db, String pubbId, String objectId) {
		PaginaStaticaLite res = null;
		Cursor c = db.rawQuery("SELECT localizableName FROM PaginaStatica WHERE objectId = ?", new String[]{objectId});
		if (c.moveToFirst())
			res = new PaginaStaticaLite(objectId, DBHelper.fromLocJSONToString(c.getString(0)), pubbId);
		c.close();
		return res;
	}

	/**
	 * @return tutti gli itinerari della pubblicazione
	 */
	public static List<ItinerarioLite> getAllPaths(Context ctx, String pubbId) {
		ArrayList<ItinerarioLite> res = new ArrayList<>();
		SQLiteDatabase db = openDB(ctx, pubbId);
		if (db == null) return res;
		// The id comes from the same table, so itiLite finds the row; the order follows the id
		// column.
		Cursor c = db.rawQuery("SELECT objectId FROM Itinerario ORDER BY id", null);
		while (c.moveToNext())
			res.add(itiLite(ctx, db, pubbId, c.getString(0)));
		c.close();
		closeDB(pubbId);
		return res;
	}

	/**
	 * @return i dati della mappa offline della pubblicazione
	 */
	public static Pubblicazione.MetaMappa getMetaMappa(Context ctx, String pubbId) {
		Pubblicazione.MetaMappa res = null;
		SQLiteDatabase db = openDB(ctx, pubbId);
		// Null is returned both for a missing database and for an empty Pubblicazione table.
		if (db == null) return null;
		// Only the first row of the table is read.
		Cursor c = db.rawQuery("SELECT mapId, mapAccessToken, mapMinZoom, mapMaxZoom FROM Pubblicazione", null);
		if (c.moveToFirst())
			res = new Pubblicazione.MetaMappa(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3));
		c.close();
		closeDB(pubbId);
		return res;
	}

	/**
	 * @return i riquadri delle tracce degli itinerari che ne hanno una
	 */
	public static List<BoundingBox> bboxesFromItinerari(List<ItinerarioLite> itis) {
		List<String> gpxs = new ArrayList<>();
		if (itis != null)
			for (ItinerarioLite iti : itis)
				if (iti.hasGeoFile()) gpxs.add(iti.getGeoFile());
		return GeoJSONParser.bboxesFromGPXs(gpxs.toArray(new String[gpxs.size()]));
	}

	/**
	 * Risolve un link interno nella pagina, nell'itinerario o nel punto di interesse a cui punta
	 * @return l'oggetto, null se il link non è della pubblicazione
	 */
	public static Object getObjectLite(Context ctx, String pubbPK, String link) {
		SQLiteDatabase db = openDB(ctx, pubbPK);
		if (db == null) return null;
		// The id is the text after the first "://"; a link without it is used whole as the id.
		String id = link.contains("://") ? link.substring(link.indexOf("://") + 3) : link;
		// Tables are tried in the order page, itinerary, point of interest. The first match wins,
		// so an id present in two tables resolves to the earlier one.
		Object res = paginaLite(db, pubbPK, id);
		if (res == null) res = itiLite(ctx, db, pubbPK, id);
		if (res == null) res = poiLite(ctx, db, pubbPK, id);
		closeDB(pubbPK);
		return res;
	}

	/**
	 * @return gli objectId dei servizi che corrispondono ai punti dell'itinerario
	 */
	public static List<String> getExternalPOIs(Context ctx, ItinerarioLite iti) {
		List<String> res = new ArrayList<>();
		SQLiteDatabase db = openDB(ctx, iti.getPubbPK());
		if (db == null) return res;
		Cursor c = db.rawQuery("SELECT pois FROM Itinerario WHERE objectId = ?", new String[]{iti.getId()});
		if (c.moveToFirst()) {
			for (String poiId : fromJSONArray(c.getString(0))) {
				// Each point costs one query. Points without an external id, or ids with no row,
				// add nothing, so the result can be shorter than the itinerary's list of points.
				Cursor e = db.rawQuery("SELECT externalObjectId FROM PuntoInteresse WHERE objectId = ? AND externalObjectId IS NOT NULL", new String[]{poiId});
				if (e.moveToFirst()) res.add(e.getString(0));
				e.close();
			}
		}
		c.close();
		closeDB(iti.getPubbPK());
		return res;
	}

	public static Itinerario loadIti(Context ctx, ItinerarioLite iti) throws Exception {
		String pubbId = iti.getPubbPK();
		SQLiteDatabase db = openDB(ctx, pubbId);
		// Unlike the lookup methods, a missing database is an error here, reported with the
		// relative entry path.
		if (db == null) throw new FileNotFoundException(dbEntry(pubbId));
		try {
			Cursor c = db.rawQuery("SELECT localizableText, images, pois FROM Itinerario WHERE objectId = ?", new String[]{iti.getId()});
			// An id with no row throws IllegalArgumentException carrying the id; the finally block
			// still closes the database.
			if (!c.moveToFirst()) throw new IllegalArgumentException(iti.getId());
			// itiLite runs its own query for name, track and first point, while this cursor
			// supplies the text, images and list of points.
			Itinerario res = new Itinerario(itiLite(ctx, db, pubbId, iti.getId()),
					DBHelper.fromLocJSONToString(c.getString(0)), images(ctx, pubbId, c.getString(1)));
			res.setPOIs(poiLites(ctx, db, pubbId, c.getString(2)));
			c.close();
			return res;
		} finally {
			closeDB(pubbId);
		}
	}

	public static PuntoInteresse loadPOI(Context ctx, PuntoInteresseLite poi) throws Exception {
		// Un punto senza pubblicazione è un servizio
		if (poi.getPubbPK() == null)
			return DBHelper.loadPOIExt(ctx, poi);
		// From here on the point belongs to a publication, whose database must be installed.
		String pubbId = poi.getPubbPK();
		SQLiteDatabase db = openDB(ctx, pubbId);
		if (db == null) throw new FileNotFoundException(dbEntry(pubbId));
		try {
			Cursor c = db.rawQuery("SELECT localizableText, address, tel, email, www, images FROM PuntoInteresse WHERE objectId = ?", new String[]{poi.getId()});
			if (!c.moveToFirst()) throw new IllegalArgumentException(poi.getId());
			PuntoInteresse res = new PuntoInteresse(poi, DBHelper.fromLocJSONToString(c.getString(0)));
			res.setAddress(c.getString(1));
			// Phone, email and web columns are passed in that order.
			res.setMainContacts(c.getString(2), c.getString(3), c.getString(4));
			res.resetImmagini(images(ctx, pubbId, c.getString(5)));
			c.close();
			return res;
		} finally {
			closeDB(pubbId);
		}
	}

	public static Pubblicazione loadOfflinePubb(Context ctx, String pubbId) throws Exception {
		SQLiteDatabase db = openDB(ctx, pubbId);
		if (db == null) throw new FileNotFoundException(dbEntry(pubbId));
		try {
			Cursor c = db.rawQuery("SELECT localizableName, localizableText, images, geoJSON, itinerari, pois FROM Pubblicazione", null);
			// A database with no Pubblicazione row throws IllegalStateException.
			if (!c.moveToFirst()) throw new IllegalStateException(pubbId);
			Pubblicazione res = new Pubblicazione(pubbId, DBHelper.fromLocJSONToString(c.getString(0)),
					DBHelper.fromLocJSONToString(c.getString(1)), images(ctx, pubbId, c.getString(2)), c.getString(3));
			// Author, update date, size, cover and logo come from the install record kept by
			// LocalStorage, not from the database. A missing key becomes an empty string, and an
			// empty logo becomes null.
			Map<String, Object> meta = LocalStorage.getInstalledDetail(pubbId);
			String logo = meta.containsKey("authorLogo") ? meta.get("authorLogo").toString() : "";
			res.setMetadata(meta.containsKey("author") ? meta.get("author").toString() : "",
					meta.containsKey("dwUpdate") ? meta.get("dwUpdate").toString() : "",
					meta.containsKey("size") ? meta.get("size").toString() : "",
					meta.containsKey("cover") ? meta.get("cover").toString() : "",
					logo.isEmpty() ? null : logo);
			// Itinerary and point lists are resolved while the database is still open; the finally
			// block closes it only after they are built.
			res.setItinerari(itiLites(ctx, db, pubbId, c.getString(4)));
			res.setPOIs(poiLites(ctx, db, pubbId, c.getString(5)));
			c.close();
			return res;
		} finally {
			closeDB(pubbId);
		}
	}

	public static PaginaStatica loadPagina(Context ctx, PaginaStaticaLite page) throws Exception {
		String pubbId = page.getPubbPK();
		SQLiteDatabase db = openDB(ctx, pubbId);
		if (db == null) throw new FileNotFoundException(dbEntry(pubbId));
		try {
			Cursor c = db.rawQuery("SELECT localizableText, images, itinerari, pois FROM PaginaStatica WHERE objectId = ?", new String[]{page.getId()});
			if (!c.moveToFirst()) throw new IllegalArgumentException(page.getId());
			PaginaStatica res = new PaginaStatica(page, DBHelper.fromLocJSONToString(c.getString(0)), images(ctx, pubbId, c.getString(1)));
			// The resolved lists are appended to those the page object already holds, rather than
			// replacing them.
			res.getItinerari().addAll(itiLites(ctx, db, pubbId, c.getString(2)));
			res.getPOIs().addAll(poiLites(ctx, db, pubbId, c.getString(3)));
			c.close();
			return res;
		} finally {
			closeDB(pubbId);
		}
	}
}
