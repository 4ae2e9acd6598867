/*
 * Tracks, in the app's shared preferences, which publications are installed for offline use and
 * which publication or map download is pending. It also downloads and deletes their files. The
 * installed record is one JSON object stored under PUBB_DB and keyed by publication ID. Every
 * method parses it afresh and every write commits it whole, so no cached copy has to be kept in
 * sync. downloadPackage fills the publication's directory, setInstalled records it, and
 * removePackage deletes both. The UI methods check these flags before starting the downloader
 * services.
 */
package it.drabevan.toskel.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.libs.midahelpers.ZipHelper;
import it.drabevan.toskel.MainActivity;
import it.drabevan.toskel.MapDownloaderService;
import it.drabevan.toskel.PubbDownloaderService;
import it.drabevan.toskel.R;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.Pubblicazione;
import it.drabevan.toskel.data.model.PubblicazioneLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorage {
	
	private final static String PUBB_DB = "instPubs"; // PubblicazioneID -> JSON object with the installed publication details
	
	/**
	 * Progress comes as a percentage, or -1 when unpacking starts, and isWorkCancelled is polled
	 * once per block read.
	 */
	public interface CustomDownloadCallback {
		public void workUpdate( int progress );
		public boolean isWorkCancelled();
	}
	
	// START <OFFLINE_PUBB>
	
		public static List<DataSetObserver> offlineObservers = new ArrayList<DataSetObserver>();
		
		/**
		 * A download counts as pending while the key holds a publication ID.
		 * setPubbDownloading(null) clears it, because a null string in a shared-preferences edit
		 * removes the key, so only one publication download is tracked at a time.
		 */
		public static boolean isPubbDownloading() {
			return App.shPrefs.getString("pubbDownloading", null) != null;
		}
		
		/**
		 * pubbID must not be null, since equals is called on it, and a cleared flag never matches.
		 */
		public static boolean isPubbDownloading( String pubbID ) {
			return pubbID.equals( App.shPrefs.getString("pubbDownloading", null) );
		}
		
		public static void resetPubbDownloading() {
			setPubbDownloading( null );
		}
		
		public static void setPubbDownloading( String pubbID ) {
			App.shPrefs.edit().putString("pubbDownloading", pubbID).commit();
		}
	
		public static boolean isMapDownloading() {
			return App.shPrefs.getString("mapDownloading", null) != null;
		}
		
		public static boolean isMapDownloading( String pubbID ) {
			return pubbID.equals( App.shPrefs.getString("mapDownloading", null) );
		}
		
		public static void resetMapDownloading() {
			setMapDownloading( null );
		}
		
		public static void setMapDownloading( String pubbID ) {
			App.shPrefs.edit().putString("mapDownloading", pubbID).commit();
		}
	
		/**
		 * Cover and logo paths are recorded only if those files already exist in the publication's
		 * directory, so this must run after downloadPackage has written them. A null value makes
		 * JSONObject.put drop the key. An existing entry for the same ID is replaced, with dwMap
		 * reset to false.
		 */
		public static void setInstalled(Context ctx, PubblicazioneLite pubb) {
			File dwn_base = LocalStorage.getDwnBase(ctx, pubb.getId());
			try {
				JSONObject inst = new JSONObject( App.shPrefs.getString(LocalStorage.PUBB_DB, "{}") );
				JSONObject pubb_d = new JSONObject();
				pubb_d.put("cover", new File(dwn_base.getAbsolutePath()+"/pubb_cover.png").exists() ? dwn_base.getAbsolutePath()+"/pubb_cover.png" : null);
				pubb_d.put("title", pubb.getNome());
				pubb_d.put("author", pubb.getAutore());
				pubb_d.put("authorLogo", new File(dwn_base.getAbsolutePath()+"/author_logo.png").exists() ? dwn_base.getAbsolutePath()+"/author_logo.png" : null);
				pubb_d.put("size", pubb.getPeso());
				pubb_d.put("dwMap", false);
				pubb_d.put("dwUpdate", pubb.getAggiornatoIl());
				inst.put(pubb.getId(), pubb_d);
				App.shPrefs.edit().putString(LocalStorage.PUBB_DB, inst.toString()).commit();
				// Observers run after the commit, so anything they rebuild from getInstalleds sees
				// the new entry.
				LocalStorage.notifyObservers();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * For an ID with no entry, getJSONObject throws and the exception is caught, so nothing is
		 * written. Observers are not notified here.
		 */
		public static void setMapInstalled(String id) {
			try {
				JSONObject inst = new JSONObject( App.shPrefs.getString(LocalStorage.PUBB_DB, "{}") );
				JSONObject pubb_d = inst.getJSONObject( id );
				pubb_d.put("dwMap", true);
				pubb_d.remove("dwMap_doing");
				App.shPrefs.edit().putString(LocalStorage.PUBB_DB, inst.toString()).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * An unknown ID leaves the record as it was, but observers are still notified.
		 */
		private static void setUninstalled(String id) {
			try {
				JSONObject inst = new JSONObject( App.shPrefs.getString(LocalStorage.PUBB_DB, "{}") );
				inst.remove( id );
				App.shPrefs.edit().putString(LocalStorage.PUBB_DB, inst.toString()).commit();
				LocalStorage.notifyObservers();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		private static void notifyObservers() {
			for( DataSetObserver obs : LocalStorage.offlineObservers )
				obs.onChanged(); // trigger event
		}
		
		public static boolean isInstalled(String id) {
			boolean installed = false;
			try {
				JSONObject inst = new JSONObject( App.shPrefs.getString(LocalStorage.PUBB_DB, "{}") );
				installed = inst.has( id );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return installed;
		}
		
		/**
		 * Returns false both for an unknown ID and for an entry whose map setMapInstalled hasn't
		 * marked.
		 */
		public static boolean isMapInstalled(String id) {
			boolean mapInstalled = false;
			try {
				JSONObject inst = new JSONObject( App.shPrefs.getString(LocalStorage.PUBB_DB, "{}") );
				if( inst.has(id) )
					mapInstalled = inst.getJSONObject( id ).getBoolean("dwMap");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mapInstalled;
		}
	
		/**
		 * Returns (ID, title) pairs sorted by title with String.compareTo, which is
		 * case-sensitive: "alpi" and "Zona" sort as "Zona", "alpi". An entry without a title ends
		 * the loop, and the pairs gathered so far are returned unsorted.
		 */
		public static List<Pair<String, String>> getInstalleds() {
			List<Pair<String, String>> res = new ArrayList<Pair<String, String>>();
			try {
				JSONObject inst = new JSONObject( App.shPrefs.getString(LocalStorage.PUBB_DB, "{}") );
				Iterator<String> keyI = inst.keys();
				while( keyI.hasNext() ) {
					String keyT = keyI.next();
					res.add( new Pair<String, String>(keyT, inst.getJSONObject(keyT).getString("title")) );
				}
				Collections.sort(res, new Comparator<Pair<String, String>>() {
					@Override
					public int compare(Pair<String, String> lhs,
							Pair<String, String> rhs) {
						return lhs.second.compareTo(rhs.second); // compare alphabetical
					}
				});
				return res;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}
		
		/**
		 * An unknown ID yields an empty map, and a missing required field stops filling partway.
		 * Optional fields come back as "" when absent, which is the case for "categ" on every
		 * entry setInstalled writes.
		 */
		public static Map<String, Object> getInstalledDetail(String id) {
			Map<String, Object> res = new HashMap<String, Object>();
			try {
				JSONObject inst = new JSONObject( App.shPrefs.getString(LocalStorage.PUBB_DB, "{}") );
				JSONObject pubb_d = inst.getJSONObject( id );
				res.put("cover", pubb_d.optString("cover"));
				res.put("title", pubb_d.getString("title"));
				res.put("author", pubb_d.getString("author"));
				res.put("authorLogo", pubb_d.optString("authorLogo"));
				res.put("categ", pubb_d.optString("categ"));
				res.put("size", pubb_d.getString("size"));
				res.put("dwUpdate", pubb_d.getString("dwUpdate"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}
		
		/**
		 * Children are deleted before the directory holding them, because File.delete fails on a
		 * non-empty directory. A plain file path is simply deleted.
		 */
		private static void removeDirectory(String path) {
			File f = new File(path);
			if( f.isDirectory() ) {
				for( File fi : f.listFiles() ) {
					if( fi.isDirectory() )
						LocalStorage.removeDirectory(fi.getAbsolutePath());
					else
						fi.delete();
				}
			}
			f.delete();
		}
	
	// END <OFFLINE_PUBB>
		
	// START <RESOURCES_MANAGER>
	
		public static boolean removePackage(Context ctx, String id) {
			// Always returns true, since failures of the individual deletes aren't reported.
			LocalStorage.removeDirectory( InitHelpers.getEXTDATAPATH(ctx)+AppConfig.LOCAL_REPO_PUBBLICAZIONI+id );
			LocalStorage.setUninstalled( id );
			return true;
		}
		
		/**
		 * ctx must be a MainActivity, because the confirm handler casts it to switch to the
		 * offline page before deleting.
		 */
		public static void startDeletePackageUI(final Context ctx, final Pubblicazione content) {
			AlertDialog dia = new AlertDialog.Builder(ctx)
				.setCancelable(false)
				.setTitle(content.getNome())
				.setMessage(ctx.getString(R.string.ofd_confirm_message))
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity)ctx).getSupportFragmentManager().popBackStackImmediate();
						((MainActivity)ctx).openOfflinePage();
						LocalStorage.removePackage(ctx, content.getId());
						Toast.makeText(ctx, R.string.ofd_done, Toast.LENGTH_SHORT).show();
					}})
				.create();
			dia.show();
		}
	
		/**
		 * Copies the body in 4 KB blocks and returns true only when all of it was written. A
		 * non-200 status, a cancel seen between blocks, or any exception returns false and may
		 * leave a partial file behind. total is a long, so 2048 of 8192 bytes gives 2048*100/8192
		 * = 25. An unknown length (-1) reports no progress.
		 */
		private static boolean downloadFile(String urlPath, String localPath, CustomDownloadCallback cb) {
			InputStream input = null;
		    OutputStream output = null;
		    HttpURLConnection connection = null;
			try {
				URL url = new URL(urlPath);
				connection = (HttpURLConnection) url.openConnection();
		        connection.connect();
		        if( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
		        	return false;
		        int fileLength = connection.getContentLength();
		        input = connection.getInputStream();
		        output = new FileOutputStream(localPath);
		        byte data[] = new byte[ 4096 ];
		        long total = 0;
		        int count;
				while( (count = input.read(data)) != -1 ) {
					if( cb.isWorkCancelled() ) {
						input.close();
						return false;
					}
		            total += count;
		            if( fileLength > 0 ) // Only if total known
		            	cb.workUpdate( (int)(total * 100 / fileLength) );
		            output.write(data, 0, count);
		        }
			} catch( Exception e ) {
				return false;
			} finally {
		        try {
		        	if (output != null)
		                output.close();
		            if (input != null)
		                input.close();
		        } catch (IOException ignored) {}
		        if (connection != null)
		            connection.disconnect();
			}
			return true;
		}
		
		/**
		 * removePackage builds this same path, so download and removal act on one directory.
		 */
		private static File getDwnBase(Context ctx, String id) {
			return new File( InitHelpers.getEXTDATAPATH(ctx)+AppConfig.LOCAL_REPO_PUBBLICAZIONI+id );
		}
		
		/**
		 * The steps run in order: download the zip, signal -1, unpack in place, delete the zip,
		 * then save the logo at half the display width and the cover at full width. A failed or
		 * cancelled download, or a failed unpack, removes the whole directory and returns false.
		 * Image failures are ignored, and setInstalled then simply finds no file.
		 */
		public static boolean downloadPackage(Context ctx, PubblicazioneLite content, CustomDownloadCallback cb) {
			
			File dwn_base = LocalStorage.getDwnBase( ctx, content.getId() );
			dwn_base.mkdirs();
			
			if( !LocalStorage.downloadFile(content.getPackageUrl(), dwn_base.getAbsolutePath()+"/"+content.getId()+".zip", cb ) ) {
				// cancel, remove directory
				LocalStorage.removeDirectory( dwn_base.getAbsolutePath() );
				return false;
			}
			cb.workUpdate( -1 ); // unpacking phase
			
			if( !ZipHelper.unpackZip(dwn_base.getAbsolutePath()+"/", content.getId()+".zip") ) {
				// unpack fail, remove directory
				LocalStorage.removeDirectory( dwn_base.getAbsolutePath() );
				return false;
			}
			
			(new File(dwn_base.getAbsolutePath()+"/"+content.getId()+".zip")).delete(); // remove the zip
			if( (content.getAutoreLogo() != null) )
				LocalStorage.copyImage(ctx, content.getAutoreLogo(), dwn_base.getAbsolutePath()+"/author_logo.png", HardwareHelper.getDisplayWidth(ctx)/2);
			if( (content.getCopertina() != null) )
				LocalStorage.copyImage(ctx, content.getCopertina(), dwn_base.getAbsolutePath()+"/pubb_cover.png", HardwareHelper.getDisplayWidth(ctx));
			return true;
		}
		
		/**
		 * Loads source scaled toward a dSize square and writes it to dest as PNG, returning dest
		 * on success. Because PNG is lossless, Bitmap.compress ignores the quality value 70.
		 */
		private static String copyImage(Context ctx, String source, String dest, int dSize) {
			try {
				// An image that can't be loaded gives null, as one that can't be written does.
				Bitmap b = ImageLoader.getInstance().loadImageSync( source, new ImageSize(dSize,dSize) );
				if (b == null)
					return null;
				try (FileOutputStream out = new FileOutputStream(dest)) {
					b.compress(Bitmap.CompressFormat.PNG, 70, out);
				}
			} catch (IOException e) {
				e.printStackTrace();
				dest = null;
			}
			return dest;
		}
		
		/**
		 * Combines the publication's bounding boxes with those of all its tracks, then starts
		 * MapDownloaderService with the zoom range, map ID and token from the map metadata. With
		 * no boxes it starts nothing and returns false.
		 */
		public static boolean startMapDownload(Context ctx, PubblicazioneLite content, List<ItinerarioLite> allTracks) {
			Pubblicazione.MetaMappa meta = PubbDBHelper.getMetaMappa(ctx, content.getId());
			List<BoundingBox> bboxes = content.getBBoxes();
			bboxes.addAll( PubbDBHelper.bboxesFromItinerari(allTracks) );
			
			if( bboxes.size() > 0 ) {
				Intent i = new Intent(ctx, MapDownloaderService.class);
				i.putExtra(MapDownloaderService.BUNDLE_ARGS, MapDownloaderService.forgeArguments(meta.minZoom, meta.maxZoom, meta.idMappa, meta.access_token, content, bboxes) );
				ctx.startService(i);
				return true;
			}
			return false;
		}
		
		public static void startPubbDownload(Context ctx, PubblicazioneLite content, boolean map) {
			Intent i = new Intent(ctx, PubbDownloaderService.class);
			i.putExtra(PubbDownloaderService.BUNDLE_ARGS, PubbDownloaderService.forgeArguments(content, map) );
			ctx.startService(i);
		}
		
		/**
		 * Does nothing for an installed publication, and shows a busy toast while a publication
		 * download is pending. After OK, a map dialog follows: OK downloads with the map, Cancel
		 * downloads without it. If a map download is already running, that dialog is skipped and
		 * the download starts without the map.
		 */
		public static void startDownloadPackageUI(final Context ctx, final PubblicazioneLite content, final Runnable onStart) {
			if( !LocalStorage.isInstalled(content.getId()) ) {
				if( !LocalStorage.isPubbDownloading() ) {
					AlertDialog dia = new AlertDialog.Builder(ctx)
						.setTitle(R.string.pubb_offline_download)
						.setMessage(R.string.pubb_dw_alert_message)
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only BUTTON_POSITIVE asks for the map, so the direct call below
								// with BUTTON_NEGATIVE and a null dialog means publication only.
								DialogInterface.OnClickListener dia2Listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LocalStorage.startPubbDownload(ctx, content, which == DialogInterface.BUTTON_POSITIVE);
										if( onStart != null )
											onStart.run();
										Toast.makeText(ctx, R.string.dw_start_toast, Toast.LENGTH_LONG).show();
									}};
								if( !LocalStorage.isMapDownloading() )
									new AlertDialog.Builder(ctx)
										.setTitle(R.string.map_offline_download)
										.setMessage(R.string.map_dw_alert_message)
										.setNegativeButton(android.R.string.cancel, dia2Listener)
										.setPositiveButton(android.R.string.ok, dia2Listener)
										.create().show();
								else // dialog mapbox busy
									dia2Listener.onClick(null, DialogInterface.BUTTON_NEGATIVE); // Start download skel without map
							}})
						.create();
					dia.show();
				}
				else // dialog pubb busy
					Toast.makeText(ctx, R.string.dw_busy_alert, Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * The tracks are loaded first because their bounding boxes are part of the map area.
		 */
		public static void startDownloadMapUI(final Context ctx, final PubblicazioneLite content, final Runnable onStart) {
			if( LocalStorage.isInstalled(content.getId()) ) {
				List<ItinerarioLite> tracks = PubbDBHelper.getAllPaths(ctx, content.getId());
				LocalStorage.startDownloadMapUI(ctx, content, tracks, onStart);
			}
			else // dialog prerequisito
				Toast.makeText(ctx, R.string.map_dw_prereq_alert_message, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Does nothing when the map is already installed, and shows a busy toast while any map
		 * download is pending. onStart and the start toast follow only if startMapDownload found
		 * areas to download.
		 */
		public static void startDownloadMapUI(final Context ctx, final PubblicazioneLite content, final List<ItinerarioLite> tracks, final Runnable onStart) {
			if( LocalStorage.isInstalled(content.getId()) ) {
				if( !LocalStorage.isMapInstalled(content.getId()) ) {
					if( !LocalStorage.isMapDownloading() ) {
						AlertDialog dia = new AlertDialog.Builder(ctx)
							.setTitle(R.string.map_offline_download)
							.setMessage(R.string.map_dw_alert_message)
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if( LocalStorage.startMapDownload(ctx, content, tracks) ) {
										if( onStart != null )
											onStart.run();
										Toast.makeText(ctx, R.string.dw_start_toast, Toast.LENGTH_LONG).show();
									}
								}})
							.create();
						dia.show();
					}
					else // dialog busy
						Toast.makeText(ctx, R.string.dw_busy_alert, Toast.LENGTH_SHORT).show();
				}
			}
			else // dialog prerequisito
				Toast.makeText(ctx, R.string.map_dw_prereq_alert_message, Toast.LENGTH_SHORT).show();
		}
		
	// END <RESOURCES_MANAGER>

}
