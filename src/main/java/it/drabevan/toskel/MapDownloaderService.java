/*
 * Started service that downloads one publication's map tiles into an MBTiles file through
 * MapBoxHelper on a background AsyncTask, with progress shown in a notification. Callers pack the
 * inputs with forgeArguments and pass them under BUNDLE_ARGS. Only the first start is handled, and
 * it is refused if that map is already downloading, already installed, or the device is offline.
 * Losing connectivity cancels the task. onDestroy cancels any task still running, clears the
 * downloading flag and unregisters the receiver. Success marks the map installed; failure or
 * cancellation shows a stopped notification.
 */
package it.drabevan.toskel;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import it.drabevan.libs.midahelpers.ConnectivityHelper;
import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.libs.midamapbox.MapBoxHelper;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.model.Pubblicazione;
import it.drabevan.toskel.data.model.PubblicazioneLite;

import java.io.Serializable;
import java.util.List;

public class MapDownloaderService extends Service {

	public static final String BUNDLE_ARGS = "it.drabevan.toskel.MapDownloaderService.args";
	/**
	 * Static, so other code can read it without a service reference; assigned only when a download
	 * actually begins.
	 */
	public static Intent currentIntent;
	/**
	 * Stays null until the first onStartCommand, then guards against handling later start requests
	 * on the same instance.
	 */
	private Bundle args = null;
	private NotificationCompat.Builder notB;
	private NotificationManager notMG;
	/**
	 * Derived from the publication id's hashCode, giving one notification slot per publication.
	 */
	private int notiID;
	private AsyncTask<Void, Integer, Boolean> asT;
	/**
	 * Lets onDestroy unregister only when startWork ran, since a refused start stops without
	 * registering.
	 */
	private boolean receiverRegistered = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		notMG = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static Bundle forgeArguments(int minZoom, int maxZoom, String mapId, String access_token, Pubblicazione pubb, List<BoundingBox> bboxes) {
		return forgeArguments(minZoom, maxZoom, mapId, access_token, pubb.getId(), pubb.getNome(), bboxes);
	}
	
	public static Bundle forgeArguments(int minZoom, int maxZoom, String mapId, String access_token, PubblicazioneLite pubb, List<BoundingBox> bboxes) {
		return forgeArguments(minZoom, maxZoom, mapId, access_token, pubb.getId(), pubb.getNome(), bboxes);
	}
	
	/**
	 * The bounding-box list is cast to Serializable, so it must be a serializable List
	 * implementation, or a ClassCastException is thrown.
	 */
	public static Bundle forgeArguments(int minZoom, int maxZoom, String mapId, String access_token, String pubbID, String pubbTitle, List<BoundingBox> bboxes) {
		Bundle bundle = new Bundle();
		bundle.putInt("minZoom", minZoom);
		bundle.putInt("maxZoom", maxZoom);
		bundle.putString("mapId", mapId);
		bundle.putString("mapAccessToken", access_token);
		bundle.putString("pubbPK", pubbID);
		bundle.putString("pubbTitle", pubbTitle);
		bundle.putSerializable("bboxes", (Serializable) bboxes);
		return bundle;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (args == null) {
			args = intent.getBundleExtra(BUNDLE_ARGS);
			// Any of these conditions stops the service at once without touching the notification.
			if (LocalStorage.isMapDownloading(args.getString("pubbPK")) || LocalStorage.isMapInstalled(args.getString("pubbPK")) || !ConnectivityHelper.isDeviceOnline(this)) {
				stopSelf();
			} else {
				// The flag is set before work starts, so later start requests for this publication
				// see it and are refused.
				LocalStorage.setMapDownloading(args.getString("pubbPK"));
				currentIntent = intent;
				startWork();
			}
		}
		// NOT_STICKY: after a kill the service is not recreated; MainActivity.checkServices clears
		// the flag left behind.
		return Service.START_NOT_STICKY;
	}
	
    private void startWork() {
		registerReceiver(connectivityUpdateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		receiverRegistered = true;
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the notification opens the
		// abort screen with the current cancel intent.
		PendingIntent pI = PendingIntent.getActivity(this, 0, DownloaderAbortActivity.getMapCancelIntent(this), PendingIntent.FLAG_CANCEL_CURRENT);
        notiID = args.getString("pubbPK").hashCode();
        notB = new NotificationCompat.Builder(this)
        	.setContentTitle(App.APP_NAME)
        	.setSmallIcon(android.R.drawable.stat_sys_download)
        	.setContentText(String.format(getString(R.string.map_dw_svc_title), args.getString("pubbTitle")))
        	.setContentIntent(pI)
        	.setOngoing(true)
        	.setProgress(100, 0, true);
		notMG.notify(notiID, notB.build());
		
		asT = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Stays null when the helper stops on a cancel, which onPostExecute treats by only
				// removing the notification; an exception is a failure.
				Boolean result = null;
				try {
					// Target file: external data directory + publications repository + publication
					// id + map entry name.
					result = MapBoxHelper.mapBoxToMBTiles(MapDownloaderService.this,
							InitHelpers.getEXTDATAPATH(MapDownloaderService.this) + AppConfig.LOCAL_REPO_PUBBLICAZIONI + args.getString("pubbPK") + AppConfig.PUBB_MAP_ENTRY,
							args.getString("mapId"),
							args.getString("mapAccessToken"),
							args.getInt("minZoom"),
							args.getInt("maxZoom"),
							(List<BoundingBox>) args.getSerializable("bboxes"),
							new MapBoxHelper.CustomDownloadCallback() {
						
						@Override
						public void workUpdate(int progress) {
							// Moves progress to the UI thread; values are on the 0–100 scale used
							// by setProgress(100, …).
							publishProgress(progress);
						}

						@Override
						public boolean isWorkCancelled() {
							// The helper polls this, so cancel(true) from the receiver or
							// onDestroy can stop it mid-download.
							return isCancelled();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
				return result;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				notB.setProgress(100, values[0], false);
				notMG.notify(notiID, notB.build());
			}
			
			@Override
			protected void onCancelled(Boolean result) {
				// AsyncTask calls this instead of onPostExecute after cancel(), so a cancelled
				// download always takes the stopped branch.
				onPostExecute(false);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result == null) {
					notMG.cancel(notiID);
				} else {
					if (result) {
						LocalStorage.setMapInstalled(args.getString("pubbPK"));
						notB.setContentText(String.format(getString(R.string.map_dw_svc_title_done), args.getString("pubbTitle")))
							.setSmallIcon(R.drawable.not_map)
							.setProgress(0, 0, false)
							.setContentIntent(null)
							.setOngoing(false);
					} else {
						LocalStorage.resetMapDownloading();
						notB.setContentText(String.format(getString(R.string.map_dw_svc_title_stopped), args.getString("pubbTitle")))
							.setSmallIcon(R.drawable.not_failed)
							.setProgress(0, 0, false)
					        .setContentIntent(null)
							.setOngoing(false);
					}
					notMG.notify(notiID, notB.build());
				}
				// Cleared so onDestroy does not cancel an already finished task.
				asT = null;
				stopSelf();
			}
		};
		// The thread-pool executor lets this run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		asT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }
    
	@Override
	public void onDestroy() {
		if (asT != null)
			asT.cancel(true);
		LocalStorage.resetMapDownloading();
		if (receiverRegistered)
			unregisterReceiver(connectivityUpdateReceiver);
		super.onDestroy();
	}
    
	// Stops the download when the connection is lost
	private BroadcastReceiver connectivityUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// CONNECTIVITY_ACTION is sticky, so registering replays the last broadcast at once;
			// that replay is ignored so registration alone cannot cancel the download.
			if (!isInitialStickyBroadcast() && !ConnectivityHelper.isDeviceOnline(context)) {
				if (asT != null)
					asT.cancel(true);
			}
		}
	};

}
