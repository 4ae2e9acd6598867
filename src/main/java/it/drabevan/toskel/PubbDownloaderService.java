/*
 * Started service that downloads one publication package through LocalStorage.downloadPackage on a
 * background AsyncTask, with progress shown in a notification. It accepts the first start only,
 * and refuses it if the publication is already downloading, installed, or the device is offline.
 * Connectivity loss or onDestroy cancels the task. On success the publication is marked installed.
 * If the "map" argument is true and a map download starts, this notification is removed and
 * MapDownloaderService reports from then on; otherwise a done notification is shown. Failure or
 * cancellation clears the downloading flag and shows a stopped notification.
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

import it.drabevan.libs.midahelpers.ConnectivityHelper;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.PubbDBHelper;
import it.drabevan.toskel.data.model.PubblicazioneLite;

public class PubbDownloaderService extends Service {

	public static final String BUNDLE_ARGS = "it.drabevan.toskel.PubbDownloaderService.args";
	public static Intent currentIntent = null;
	private Bundle args;
	private AsyncTask<Void, Integer, Boolean> asT;
	private NotificationCompat.Builder notB;
	private NotificationManager notMG;
	private int notiID;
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
	
	/**
	 * The "map" flag asks for the publication's map to be fetched once the package is installed.
	 */
	public static Bundle forgeArguments(PubblicazioneLite pubb, boolean downloadMap) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("pubb", pubb);
		bundle.putBoolean("map", downloadMap);
		return bundle;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first request on this instance is handled; later starts fall through to the
		// return.
		if (args == null) {
			args = intent.getBundleExtra(BUNDLE_ARGS);
			PubblicazioneLite pubb = (PubblicazioneLite) args.get("pubb");
			if (LocalStorage.isPubbDownloading(pubb.getId()) || LocalStorage.isInstalled(pubb.getId()) || !ConnectivityHelper.isDeviceOnline(this)) {
				stopSelf();
			} else {
				// The flag is set before work starts, so a repeated request for this publication
				// is refused.
				LocalStorage.setPubbDownloading(pubb.getId());
				if (asT == null) {
					currentIntent = intent;
					startWork();
				}
			}
		}
		return Service.START_NOT_STICKY;
	}
	
    private void startWork() {
    	final PubblicazioneLite pubb = (PubblicazioneLite) args.get("pubb");
		registerReceiver(connectivityUpdateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		receiverRegistered = true;
		// FLAG_CANCEL_CURRENT replaces earlier pending intents, so tapping the notification opens
		// the abort screen with the current cancel intent.
		PendingIntent pI = PendingIntent.getActivity(this, 0, DownloaderAbortActivity.getPubbCancelIntent(this), PendingIntent.FLAG_CANCEL_CURRENT);
        notiID = pubb.getId().hashCode();
        notB = new NotificationCompat.Builder(this)
        	.setContentTitle(App.APP_NAME)
        	.setSmallIcon(android.R.drawable.stat_sys_download)
        	.setContentText(String.format(getString(R.string.pubb_dw_svc_title), pubb.getNome()))
        	.setContentIntent(pI)
        	.setOngoing(true)
        	.setProgress(100, 0, true);
		notMG.notify(notiID, notB.build());
		asT = new AsyncTask<Void, Integer, Boolean>() {

			// Starts at -1 so a first report of 0 is published.
			int lastProgress = -1;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result = null;
				try {
					result = LocalStorage.downloadPackage(PubbDownloaderService.this, pubb, new LocalStorage.CustomDownloadCallback() {
						@Override
						public void workUpdate(int progress) {
							// Publish only when progress has moved by more than one step
							if (progress > lastProgress+1) {
								// Only jumps of two or more are sent. Reports 0, 1, 2, 3, 4
								// publish 0, 2 and 4, which halves notification rebuilds.
								publishProgress(progress);
								lastProgress = progress;
							}
						}
						
						@Override
						public boolean isWorkCancelled() {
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
				// Called instead of onPostExecute after cancel(), so a cancelled download ends as
				// stopped.
				onPostExecute(false);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Null means no result; the notification is removed without a failure message. An
				// exception in the download is a failure.
				if (result == null) {
					notMG.cancel(notiID);
				} else {
					if (result) {
						LocalStorage.setInstalled(PubbDownloaderService.this, pubb);
						notB.setContentText(String.format(getString(R.string.pubb_dw_svc_title_done), pubb.getNome()))
							.setSmallIcon(R.drawable.ic_downloaded)
							.setProgress(0, 0, false)
							.setContentIntent(null)
							.setOngoing(false);
						// The map download is requested over every path of the publication. When
						// it starts, this notification is dropped and the method returns early;
						// when it does not, the done notification below is shown.
						if (args.getBoolean("map", false) && LocalStorage.startMapDownload(PubbDownloaderService.this, pubb, PubbDBHelper.getAllPaths(PubbDownloaderService.this, pubb.getId()))) {
							notMG.cancel(notiID);
							asT = null;
							stopSelf();
							return;
						}
					} else {
						LocalStorage.resetPubbDownloading();
						notB.setContentText(String.format(getString(R.string.pubb_dw_svc_title_stopped), pubb.getNome()))
							.setSmallIcon(R.drawable.not_failed)
							.setProgress(0, 0, false)
					        .setContentIntent(null)
							.setOngoing(false);
					}
					notMG.notify(notiID, notB.build());
				}
				asT = null;
				stopSelf();
			}
		};
		// The thread-pool executor avoids queuing behind other AsyncTasks such as a map download.
		asT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }
    
	@Override
	public void onDestroy() {
		if (asT != null)
			asT.cancel(true);
		LocalStorage.resetPubbDownloading();
		if (receiverRegistered)
			unregisterReceiver(connectivityUpdateReceiver);
		super.onDestroy();
	}
    
	// Stops the download when the connection is lost
	private BroadcastReceiver connectivityUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky replay delivered on registration is skipped, so only a real loss of
			// connectivity cancels the task.
			if (!isInitialStickyBroadcast() && !ConnectivityHelper.isDeviceOnline(context)) {
				if (asT != null)
					asT.cancel(true);
			}
		}
	};

}
