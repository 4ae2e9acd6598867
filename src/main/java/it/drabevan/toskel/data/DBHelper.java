/*
 * Reads points of interest, categories and attributes from the local SQLite data database and
 * turns them into model objects and map or AR points. Each Context overload opens the database
 * with SQLiteDBHelper.openDB, delegates to the matching SQLiteDatabase overload and closes it; the
 * SQLiteDatabase overloads leave opening and closing to the caller. Localizable columns hold a
 * JSON object keyed by upper-case locale code, which fromLocJSONToString reduces to one string. A
 * full POI is built in two steps, the lite record (name, position) first and the extended record
 * (text, contacts, extras, category marker, attributes) on top of it, with the image loaded by a
 * separate call. Category filters use the string objectId, which getCategoryId translates into the
 * internal id used by the mmObjectCategory join table.
 */
package it.drabevan.toskel.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Pair;

import com.renralin.android.location.LocationFactory;
import com.renralin.android.point.Point;
import com.renralin.android.point.impl.SimplePoint;
import com.renralin.android.point.renderer.PointRenderer;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import it.drabevan.libs.midahelpers.SQLiteDBHelper;
import it.drabevan.toskel.R;
import it.drabevan.toskel.data.model.ARPoint;
import it.drabevan.toskel.data.model.PuntoInteresse;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper {
	
	@SuppressLint("DefaultLocale") 
	public static String fromLocJSONToString(String content) 
	{
		// Uses the app-wide current locale stored in App.actualLocale.
		return DBHelper.fromLocJSONToString(content, App.actualLocale);
	}
	
	@SuppressLint({ "DefaultLocale", "InlinedApi" }) 
	public static String fromLocJSONToString(String content, String localePref) 
	{
		// Stays "" on malformed JSON or when the locale key is missing, because getString throws
		// and the exception is only printed. For example, {"IT":"Ciao","EN":"Hi"} with "en" is
		// upper-cased to "EN" and gives "Hi".
		String res = "";
		try {
			JSONObject dizionario = new JSONObject(content);
			res = dizionario.getString(localePref.toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Turns a flat JSON object into (key, value) pairs in the order the keys iterate; returns null
	 * if the content is not a JSON object, including the "" that fromLocJSONToString yields on
	 * failure.
	 */
	private static List<Pair<String, String>> fromJSONToExtras(String content) 
	{
		List<Pair<String, String>> extras = null;
		try {
			JSONObject dizionario = new JSONObject(content);
			extras = new ArrayList<Pair<String, String>>();
			Iterator<String> chiavi = dizionario.keys();
			while (chiavi.hasNext()) {
				String chL = chiavi.next();
				extras.add(new Pair<String, String>(chL, dizionario.getString(chL)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			extras = null;
		}
		return extras;
	}
	
	/**
	 * Reads a JSON array of attribute objectIds and resolves each to a (localized name, icon)
	 * pair. An id with no row adds a null entry; any parse failure makes the whole result null.
	 */
	private static List<Pair<String, String>> fromJSONToAttributes(SQLiteDatabase dbExt, String content) 
	{
		List<Pair<String, String>> extras = null;
		try {
			JSONArray array = new JSONArray(content);
			extras = new ArrayList<Pair<String,String>>();
			for (int i = 0; i < array.length(); ++i) {
				extras.add(DBHelper.getAttribute(dbExt, array.getString(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			extras = null;
		}
		return extras;
	}
	
	@SuppressLint({ "NewApi", "NamingConvention" })
	private static Pair<String, String> getAttribute(SQLiteDatabase dbExt, String idAttribute)
	{
		Pair<String, String> res = null;
		// Returns null when no BaseAttribute row has this objectId.
		Cursor queryCursor = dbExt.rawQuery("SELECT localizableName, icon FROM BaseAttribute WHERE objectId = ?", new String[]{idAttribute});
		if (queryCursor.moveToFirst()){
			res = new Pair<String, String>(DBHelper.fromLocJSONToString(queryCursor.getString(0)), queryCursor.getString(1));
		}
		queryCursor.close();
		return res;
	}
	
	@SuppressLint( { "NewApi", "NamingConvention" } ) 
	public static PuntoInteresse loadPOIExt(Context ctx, String idPOI)
	{
		SQLiteDatabase dbExt = SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB);
		// The lite record is loaded first; if the id is missing it is null and the next call fails
		// on dati.getId(), after which the database is still closed.
		try {
			return DBHelper.loadPOIExt(dbExt, DBHelper.loadLitePOIExt(dbExt, idPOI));
		} finally {
			SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
		}
	}

	/**
	 * Caller owns the database here: it must be open already and is left open.
	 */
	@SuppressLint( { "NewApi", "NamingConvention" } ) 
	public static PuntoInteresse loadPOIExt(SQLiteDatabase db, String idPOI)
	{
		return DBHelper.loadPOIExt(db, DBHelper.loadLitePOIExt(db, idPOI));
	}
	
	@SuppressLint( { "NewApi", "NamingConvention" } ) 
	public static PuntoInteresse loadPOIExt(Context ctx, PuntoInteresseLite dati)
	{
		// The whole load runs on one connection, which is closed before returning the result.
		SQLiteDatabase dbExt = SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB);
		PuntoInteresse tmp = DBHelper.loadPOIExt(dbExt, dati);
		SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
		return tmp;
	}
	
	@SuppressLint( { "NewApi", "NamingConvention", "DefaultLocale" } ) 
	public static PuntoInteresse loadPOIExt(SQLiteDatabase dbExt, PuntoInteresseLite dati)
	{
		PuntoInteresse res = null;
		// Column 7 is the internal numeric id, needed because mmObjectCategory links objects by
		// that id rather than by objectId. Returns null when no row matches.
		Cursor queryCursor = dbExt.rawQuery("SELECT localizableText, localizableExtra, address, tel, email, www, attributes, id FROM BaseObject WHERE objectId = ?", new String[]{dati.getId()});		
		if (queryCursor.moveToFirst()){
			res= new PuntoInteresse(dati, DBHelper.fromLocJSONToString(queryCursor.getString(0)));
			res.setAddress(queryCursor.getString(2));
			res.setMainContacts(queryCursor.getString(3), queryCursor.getString(4), queryCursor.getString(5));
			// localizableExtra holds, per locale, a JSON-encoded object, so it is decoded twice:
			// first to the locale's string, then into key/value pairs.
			res.setExtras(DBHelper.fromJSONToExtras(DBHelper.fromLocJSONToString(queryCursor.getString(1))));
			// LIMIT 1 keeps only one root category for the object, so at most one marker and label
			// are applied.
			Cursor queryCategories = dbExt.rawQuery("SELECT objectId FROM BaseCategory WHERE id IN (SELECT idCategoryRoot FROM mmObjectCategory WHERE idObject = ? LIMIT 1)", new String[]{queryCursor.getString(7)});
			// Marker and category label come only from a root category listed among the service filters
			if (queryCategories.moveToFirst()){
				for (AppConfig.FiltroServizi serv : AppConfig.FILTRO_SERVIZI) {
					if (serv.id.equals(queryCategories.getString(0))) {
						res.setCustomMarker(serv.iconR);
						res.setCategoria(DBHelper.getCategoryLabel(dbExt, queryCategories.getString(0)));
						break;
					}
				}
			}
			queryCategories.close();
			// Attributes come last and are resolved on the same open database.
			res.setAttributes(DBHelper.fromJSONToAttributes(dbExt, queryCursor.getString(6)));
		}
		queryCursor.close();
		return res;
	}
	
	@SuppressLint({ "NewApi", "NamingConvention" })
	public static PuntoInteresseLite loadLitePOIExt(Context ctx, String objectId)
	{
		SQLiteDatabase dbExt = SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB);
		PuntoInteresseLite res = DBHelper.loadLitePOIExt(dbExt, objectId);
		SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
		return res;
	}
	
	@SuppressLint({ "NewApi", "NamingConvention" })
	public static PuntoInteresseLite loadLitePOIExt(SQLiteDatabase dbExt, String objectId)
	{
		PuntoInteresseLite res = null;
		// The lite record has only name and coordinates; null and an empty array are passed for
		// the fields not read here. Returns null if objectId is unknown.
		Cursor queryCursor = dbExt.rawQuery("SELECT localizableName, latitude, longitude FROM BaseObject WHERE objectId = ?", new String[]{objectId});		
		if (queryCursor.moveToFirst()){
			res = new PuntoInteresseLite(
							objectId, 
							DBHelper.fromLocJSONToString(queryCursor.getString(0)), 
							null, 
							new LatLng(queryCursor.getDouble(1), queryCursor.getDouble(2)),
							new String[] {});
		}
		queryCursor.close();
		return res;
	}

	@SuppressLint( { "NewApi", "NamingConvention" } )
	public static PuntoInteresse loadPOIImagesExt(Context ctx, PuntoInteresse dati)
	{
		SQLiteDatabase dbExt = SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB);
		PuntoInteresse tmp = DBHelper.loadPOIImagesExt(dbExt, dati);
		SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
		return tmp;
	}

	@SuppressLint({ "NewApi", "NamingConvention" })
	public static PuntoInteresse loadPOIImagesExt(SQLiteDatabase dbExt, PuntoInteresse base)
	{		
		// Modifies base in place and returns the same object; the image list is replaced only when
		// the image column is non-null, otherwise whatever base already held is kept.
		Cursor queryCursor = dbExt.rawQuery("SELECT image FROM BaseObject WHERE objectId = ?", new String[] {base.getId()});
		if (queryCursor.moveToFirst() && (!queryCursor.isNull(0))) {
			base.resetImmagini(new String[] {queryCursor.getString(0)});
		}
		queryCursor.close();
		return base;
	}
	
	public static List<PuntoInteresseLite> loadServiziArea(Context ctx, String category, BoundingBox areaAttuale)
	{
		// A null exceptions list means no object is excluded.
		return DBHelper.loadServiziArea(ctx, category, areaAttuale, null);
	}
	
	@SuppressLint({ "NewApi", "NamingConvention", "DefaultLocale" })
	public static List<PuntoInteresseLite> loadServiziArea(Context ctx, String category, BoundingBox areaAttuale, List<String> exceptions) {
		SQLiteDatabase dbExt = SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB);
		List<PuntoInteresseLite> servizi = new ArrayList<PuntoInteresseLite>();
		// The five placeholders take south, north, west and east from bboxToFlat, then the
		// category's internal id appended by ArrayUtils.addAll; the bounds are inclusive. A null
		// bbox yields all "0", so only objects exactly at latitude 0 and longitude 0 match.
		Cursor queryPOI = dbExt.rawQuery("SELECT objectId FROM BaseObject WHERE latitude >= ? AND latitude <= ? AND longitude >= ? AND longitude <= ? AND id IN (SELECT idObject FROM mmObjectCategory WHERE idCategoryRoot = ?)", 
				ArrayUtils.addAll(DBHelper.bboxToFlat(areaAttuale), new String[]{DBHelper.getCategoryId(dbExt, category)}));
		
		while (queryPOI.moveToNext()) {
			// Exclusion compares objectIds, so excluded objects are never loaded.
			if (exceptions == null || !exceptions.contains(queryPOI.getString(0))) {
				servizi.add(DBHelper.loadLitePOIExt(dbExt, queryPOI.getString(0)));
			}
		}
		queryPOI.close();
		SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
		return servizi;
	}

	@SuppressLint({ "NewApi", "NamingConvention", "DefaultLocale" })
	public static List<Point> getARItems(Context ctx, PointRenderer renderer)
	{
		List<Point> res = new ArrayList<Point>();
		SQLiteDatabase dbExt = SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB);
		// Marker size is read once, in pixels, from the ar_marker_size dimension and shared by
		// every point.
		final int mrkSize = ctx.getResources().getDimensionPixelSize(R.dimen.ar_marker_size);
		// Runs one query per service filter; an object listed under several filter categories
		// produces one point for each.
		for (AppConfig.FiltroServizi cate : AppConfig.FILTRO_SERVIZI) {
			Cursor queryPOI = dbExt.rawQuery(
					"SELECT objectId FROM BaseObject WHERE id IN (SELECT idObject FROM mmObjectCategory WHERE idCategoryRoot = ?)", 
					new String[]{DBHelper.getCategoryId(dbExt, cate.id)});
			while (queryPOI.moveToNext()) {
				PuntoInteresseLite pLite = DBHelper.loadLitePOIExt(dbExt, queryPOI.getString(0));
				ARPoint p = new ARPoint(pLite.getNome(), ctx.getResources().getDrawable(cate.arR), mrkSize, Color.BLACK,
						LocationFactory.createLocation(pLite.getGeoPosition().getLatitude(), pLite.getGeoPosition().getLongitude()),
						renderer);
				// Attaching the lite record lets code holding an AR point get back to the POI
				// data.
				p.setRelatedObject(pLite);
				res.add(p);
			}
			queryPOI.close();
		}
		SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
		return res;
	}
	
	@SuppressLint({ "NewApi", "NamingConvention", "DefaultLocale" })
	public static List<Point> getARRadarItems(Context ctx, PointRenderer renderer)
	{
		List<Point> res = new ArrayList<Point>();
		SQLiteDatabase dbExt = SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB);
		
		for (AppConfig.FiltroServizi cate : AppConfig.FILTRO_SERVIZI) {
			Cursor queryPOI = dbExt.rawQuery(
					"SELECT objectId FROM BaseObject WHERE id IN (SELECT idObject FROM mmObjectCategory WHERE idCategoryRoot = ?)", 
					new String[]{DBHelper.getCategoryId(dbExt, cate.id)});
			while (queryPOI.moveToNext()) {
				PuntoInteresseLite pLite = DBHelper.loadLitePOIExt(dbExt, queryPOI.getString(0));
				// Radar points carry no icon; the hash of the objectId serves as their numeric
				// identifier.
				SimplePoint p = new SimplePoint(pLite.getId().hashCode(),
						LocationFactory.createLocation(pLite.getGeoPosition().getLatitude(), pLite.getGeoPosition().getLongitude()),
						renderer);
				res.add(p);
			}
			queryPOI.close();
		}
		SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
		return res;
	}
	
	@SuppressLint( { "NewApi", "NamingConvention", "DefaultLocale" } ) 
	public static String getCategoryLabel(Context ctx, String idCategory)
	{
			SQLiteDatabase dbExt = SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB);
			String res = DBHelper.getCategoryLabel(dbExt, idCategory);
			SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
			return res;
	}
	
	@SuppressLint( { "NewApi", "NamingConvention", "DefaultLocale" } ) 
	public static String getCategoryLabel(SQLiteDatabase db, String idCategory)
	{
			// Returns "" when the category objectId is not found.
			String res = "";
			Cursor queryCate = db.rawQuery("SELECT localizableName FROM BaseCategory WHERE objectId = ?", new String[]{idCategory});
			if (queryCate.moveToFirst()) {
				res = DBHelper.fromLocJSONToString(queryCate.getString(0));
			}
			queryCate.close();
			return res;
	}
	
	@SuppressLint({ "NewApi", "NamingConvention" })
	public static String getCategoryId(SQLiteDatabase dbExt, String idCategory)
	{
		String res = "";
		Cursor queryCate = dbExt.rawQuery("SELECT id FROM BaseCategory WHERE objectId = ?", new String[]{idCategory});
		if (queryCate.moveToFirst()) {
			res = queryCate.getString(0);
		}
		queryCate.close();
		return res;
	}
	
	/**
	 * Order must match the latitude/longitude placeholders in loadServiziArea: south, north, west,
	 * east.
	 */
	private static String[] bboxToFlat(BoundingBox bbox) {
		return (bbox == null) ? new String[] {"0", "0", "0", "0"} :
				new String[] {String.valueOf(bbox.getLatSouth()), String.valueOf(bbox.getLatNorth()),
				String.valueOf(bbox.getLonWest()), String.valueOf(bbox.getLonEast())};
	}
	
}
