/*
 * Mirrors the server's BaseObject records into the local SQLite database and keeps their category
 * links current. refreshDBObjects opens the data database, passes it to refreshBaseObjects with
 * the last stored sync time, and closes it after the whole run; refreshInBackground does the same
 * on a worker thread. Each page of changed objects is inserted or updated, its mmObjectCategory
 * rows are rebuilt from the server relation, and the stored sync time moves forward as items are
 * saved. After that, purgeObjects removes local objects the server no longer returns, and the sync
 * time is set to the current clock.
 */
package it.drabevan.toskel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import it.drabevan.libs.midahelpers.SQLiteDBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseDBHelper {

/////////////// SYNCHRO

    public static void refreshDBObjects(final Context ctx) {
        // The database stays open across every page and the purge, and is closed only after
        // refreshBaseObjects returns, including when it stopped on an exception it caught itself.
        refreshBaseObjects(SQLiteDBHelper.openDB(ctx, AppConfig.DATA_DB), 0, new Date(getCache()));
        SQLiteDBHelper.closeDB(AppConfig.DATA_DB);
    }

    /**
     * Recurses page by page: page n skips n*250 rows, so a run with 600 changed objects reads page
     * 0 (250 rows), page 1 (250) and page 2 (100), and stops at the short page.
     */
    private static void refreshBaseObjects(SQLiteDatabase db, int page, Date since) {
        try {
            ParseQuery<ParseObject> query = new ParseQuery<>("BaseObject");
            query.setLimit(250);
            query.setSkip(page * 250);
            // Only objects changed after the cache time stored when the sync began are fetched, the
            // same for every page; with a cache of 0 everything newer than the epoch is read.
            query.whereGreaterThan("updatedAt", since);
            List<ParseObject> results = query.find();
            saveObjects(db, results);
            // a full page means more objects may follow
            if (results.size() == 250) {
                refreshBaseObjects(db, page+1, since);
            }
            // These two steps run at every recursion level after the deeper pages return, so with
            // three pages and no failure the purge and the time stamp each happen three times,
            // innermost page first.
            purgeObjects(db);
            // Replaces the per-item times written by saveObjects with the wall-clock time, which
            // becomes the lower bound of the next run.
            setCache(System.currentTimeMillis());
            Log.d("LeccoApp", "BaseObjects refreshed!");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call starts a separate task on the shared thread pool, so calls are not serialized
     * against one another, and nothing is reported back to the caller.
     */
    public static void refreshInBackground(final Context ctx) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                refreshDBObjects(ctx);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Category sync time, kept under its own key apart from the object sync time below; both are
     * epoch milliseconds and read as 0 when never written.
     */
    public static long getCatCache() {
        return App.shPrefs.getLong("cacheCatServices", 0);
    }

    public static void setCatCache(long value) {
        // commit writes synchronously, so the value is stored before the call returns.
        App.shPrefs.edit().putLong("cacheCatServices", value).commit();
    }

    /**
     * Object sync time read by refreshDBObjects; 0 means no sync has stored a time yet, so the
     * next run reads everything.
     */
    public static long getCache() {
        return App.shPrefs.getLong("cacheServices", 0);
    }

    public static void setCache(long value) {
        App.shPrefs.edit().putLong("cacheServices", value).commit();
    }

    /**
     * Returns the local integer id for a server objectId, or null when no row matches; the table
     * name is concatenated into the SQL, and the callers here pass only literal table names.
     */
    private static Integer getPK(SQLiteDatabase db, String table, String objectId) {
        Integer res = null;
        Cursor cursor = db.rawQuery("SELECT id FROM " + table + " WHERE objectId = ?", new String[] {objectId});
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
        }
        cursor.close();
        return res;
    }

    /**
     * Feeds the idCategoryRoot column: only one step of the parent chain is read, so the value is
     * the direct parent, or the category itself when it has no parent or its row is absent.
     */
    private static int getPKParentCat(SQLiteDatabase db, int pkChild) {
        Cursor cursor = db.rawQuery("SELECT parent FROM BaseCategory WHERE id = ?", new String[] {String.valueOf(pkChild)});
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
            // a root category is its own root
            return pkChild;
        } finally {
            cursor.close();
        }
    }

    private static void saveCategories(SQLiteDatabase db, List<ParseObject> items) {
        while (items.size() > 0) {
            ParseObject item = items.remove(0);

            String parentPK = null;
            if (item.getParseObject("parent") != null) {
                Integer pk = getPK(db, "BaseCategory", item.getParseObject("parent").getObjectId());
                if (pk != null)
                    parentPK = pk.toString();
                else
                    parentPK = "null";
            }
            if (parentPK == null) {
                items.add(item);
                continue;
            }

            Integer pk = getPK(db, "BaseCategory", item.getObjectId());
            if (pk == null) {
                ContentValues cnt = new ContentValues();
                cnt.put("localizableName", item.getJSONObject("localizableName").toString());
                cnt.put("parent", parentPK);
                cnt.put("objectId", item.getObjectId());
                db.insert("BaseCategory", null, cnt);
            }
            else {
                ContentValues cnt = new ContentValues();
                cnt.put("localizableName", item.getJSONObject("localizableName").toString());
                cnt.put("parent", parentPK);
                db.update("BaseCategory", cnt, "objectId = ?", new String[] {item.getObjectId()});
            }
        }
    }

    private static void saveObjects(SQLiteDatabase db, List<ParseObject> items) {
        for (ParseObject item: items) {
            // The returned Integer is unboxed here; a null, when the insert left no row, throws
            // and ends the page through the catch in refreshBaseObjects.
            int pk = saveObject(db, item);
            saveMM(db, item, pk);
            // The stored time ends up as the updatedAt of the last item processed, so if a later
            // item throws, the saved ones are still reflected in it.
            setCache(item.getUpdatedAt().getTime());
        }
    }

    private static void saveMM(SQLiteDatabase db, ParseObject item, int pk) {
        try {
            // Old links are removed first and the full set is rebuilt from the relation; if the
            // relation query throws after this, the object keeps no links until a later sync
            // writes them again.
            db.delete("mmObjectCategory", "idObject = ?", new String[] {String.valueOf(pk)});
            // One extra server query for every saved object.
            List<ParseObject> cats = item.getRelation("categories").getQuery().find();
            for (ParseObject object : cats) {
                // A category missing locally gives a null catPK and no link; the others are kept.
                Integer catPK = getPK(db, "BaseCategory", object.getObjectId());
                if (catPK == null)
                    continue;
                ContentValues cnt = new ContentValues();
                cnt.put("idObject", pk);
                cnt.put("idCategory", catPK);
                cnt.put("idCategoryRoot", getPKParentCat(db, catPK));
                db.insert("mmObjectCategory", null, cnt);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static Integer saveObject(SQLiteDatabase db, ParseObject item) {
        // Inserts when the objectId is new, otherwise updates the same fields by objectId;
        // localizableExtra is set to an empty JSON array only on insert, so an update keeps what
        // is stored there, while attributes is reset to an empty array on both paths.
        Integer pk = getPK(db, "BaseObject", item.getObjectId());
        if (pk == null) {
            ContentValues cnt = new ContentValues();
            cnt.put("localizableName", item.getJSONObject("localizableName").toString());
            cnt.put("localizableText", item.getJSONObject("localizableText").toString());
            cnt.put("localizableExtra", "[]");
            cnt.put("latitude", item.getDouble("latitude"));
            cnt.put("longitude", item.getDouble("longitude"));
            cnt.put("address", item.getString("address"));
            cnt.put("tel", item.getString("tel"));
            cnt.put("email", item.getString("email"));
            cnt.put("www", item.getString("www"));
            cnt.put("attributes", "[]");
            cnt.put("image", ParseHelper.parseFileUrlOrNull(item.getParseFile("image")));
            cnt.put("objectId", item.getObjectId());
            Log.d("LeccoApp", "New " + item.getObjectId());
            db.insert("BaseObject", null, cnt);
            // The new id is read back by objectId rather than taken from insert; if the insert
            // failed, this lookup gives null.
            pk = getPK(db, "BaseObject", item.getObjectId());
        }
        else {
            ContentValues cnt = new ContentValues();
            cnt.put("localizableName", item.getJSONObject("localizableName").toString());
            cnt.put("localizableText", item.getJSONObject("localizableText").toString());
            cnt.put("latitude", item.getDouble("latitude"));
            cnt.put("longitude", item.getDouble("longitude"));
            cnt.put("address", item.getString("address"));
            cnt.put("tel", item.getString("tel"));
            cnt.put("email", item.getString("email"));
            cnt.put("www", item.getString("www"));
            cnt.put("attributes", "[]");
            cnt.put("image", ParseHelper.parseFileUrlOrNull(item.getParseFile("image")));
            Log.d("LeccoApp", "Update " + item.getObjectId());
            db.update("BaseObject", cnt, "objectId = ?", new String[] {item.getObjectId()});
        }
        // On the update path this is the id found before the update, which the update does not
        // change.
        return pk;
    }

    private static void purgeObjects(SQLiteDatabase db) {
        // Every local object is checked against the server in batches of 100, the last one
        // included; those the server no longer has are deleted with their category links.
        Cursor cursor = db.rawQuery("SELECT objectId, id FROM BaseObject", null);
        // Maps objectId to local id, both as strings: the objectId is what the server is asked
        // about, the id is what the link rows are deleted by.
        Map<String, String> batch = new HashMap<>();
        while (cursor.moveToNext()) {
            batch.put(cursor.getString(0), cursor.getString(1));
            // For example, 250 local rows lead to server checks of 100, 100 and 50 objects.
            if (batch.size() == 100 || cursor.isLast()) {
                try {
                    ParseQuery<ParseObject> query = new ParseQuery<>("BaseObject");
                    query.whereContainedIn("objectId", batch.keySet());
                    // The limit equals the batch size so that a batch of 100 can get all 100
                    // matches back from one query.
                    query.setLimit(batch.size());
                    for (ParseObject found : query.find())
                        batch.remove(found.getObjectId());
                    for (Map.Entry<String, String> missing : batch.entrySet()) {
                        Log.d("LeccoApp", "Delete " + missing.getKey());
                        db.delete("mmObjectCategory", "idObject = ?", new String[] {missing.getValue()});
                        // Link rows are keyed by the local id and the object row by objectId,
                        // which is why the map keeps both.
                        db.delete("BaseObject", "objectId = ?", new String[] {missing.getKey()});
                    }
                }
                catch (Exception ex) {
                    // A failed batch deletes nothing.
                    ex.printStackTrace();
                }
                // Cleared after a failed batch too, so the next batch starts empty.
                batch.clear();
            }
        }
        cursor.close();
    }
}
