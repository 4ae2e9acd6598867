/*
 * Shares one SQLiteDatabase per relative path among callers and counts its users, so the
 * connection is closed only when the last user releases it. openDB opens the file under the
 * external data folder on first use, or again when the cached handle has been closed, and every
 * openDB must be matched by one closeDB. All access to the session map is synchronized on the map
 * itself.
 */
package it.drabevan.libs.midahelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Multiuser helper ... keeps one shared connection per database path and counts its users
 */
public class SQLiteDBHelper
{
	private static Map<String, DbSession> sessions = null;
	/**
	 * Must run before openDB or closeDB, because both lock on the map and would throw while it is
	 * null; calling it again forgets all tracked sessions.
	 */
	public static void init() { // always start from here!
		sessions = new HashMap<String, DbSession>();
	}
	
	private static SQLiteDatabase doOpen(Context ctx, String dbRelPath)
	{
		return new SQLiteOpenHelper(ctx, InitHelpers.getEXTDATAPATH(ctx) + dbRelPath, null, 1) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
			
			@Override
			public void onCreate(SQLiteDatabase db) {}
		}.getReadableDatabase();
	}
	
	public static SQLiteDatabase openDB(Context ctx, String dbRelPath) {
		synchronized (sessions)
		{
			if (!sessions.containsKey(dbRelPath))
				sessions.put(dbRelPath, new DbSession());

			DbSession session = sessions.get(dbRelPath);
			if (session.db == null)
			{
				session.db = doOpen(ctx, dbRelPath);
				session.conns = 1;
			} else {
				if (!session.db.isOpen())
					session.db = doOpen(ctx, dbRelPath);
				
				session.conns++;
			}
			
			return session.db;
		}
	}
	
	public static void closeDB(String dbRelPath) {
		synchronized (sessions)
		{
			if (sessions.containsKey(dbRelPath))
			{
				DbSession session = sessions.get(dbRelPath);
				if (session.conns > 1)
					session.conns--;
				else {
					try {
						session.db.close();
					} catch (Exception e) {}
					
					session.db = null;
					session.conns = 0;
				}
			}
		}
	}
	
	public static class DbSession
	{
		public short conns;
		public SQLiteDatabase db;
	}
}
