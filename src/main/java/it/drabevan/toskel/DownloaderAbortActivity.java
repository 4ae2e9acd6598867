/*
 * Confirmation screen opened from a download notification. The intent's action chooses between the
 * map download and the publication download. A positive answer stops the matching service, but
 * only while LocalStorage reports that download as running. Dismissing the dialog finishes the
 * activity, whichever button was pressed.
 */
package it.drabevan.toskel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import it.drabevan.toskel.data.LocalStorage;

/**
 * Aperta dalla notifica di un download: chiede conferma e lo interrompe
 */
public class DownloaderAbortActivity extends Activity {

	private static final String ACTION_ABORT_PUBB = "it.drabevan.toskel.ABORT_PUBB";
	private static final String ACTION_ABORT_MAP = "it.drabevan.toskel.ABORT_MAP";

	public static Intent getPubbCancelIntent(Context ctx) {
		// The new-task flag lets this intent start an activity from a context that is not an
		// activity.
		return new Intent(ctx, DownloaderAbortActivity.class).setAction(ACTION_ABORT_PUBB).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static Intent getMapCancelIntent(Context ctx) {
		return new Intent(ctx, DownloaderAbortActivity.class).setAction(ACTION_ABORT_MAP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any action other than the map one, including a missing action, is handled as a
		// publication abort.
		final boolean map = ACTION_ABORT_MAP.equals(getIntent().getAction());
		new AlertDialog.Builder(this)
				.setMessage(map ? R.string.dw_abort_map_message : R.string.dw_abort_pubb_message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If the matching download is no longer running, confirming does nothing
						// and the dialog just closes.
						if (map && LocalStorage.isMapDownloading())
							stopService(new Intent(DownloaderAbortActivity.this, MapDownloaderService.class));
						else if (!map && LocalStorage.isPubbDownloading())
							stopService(new Intent(DownloaderAbortActivity.this, PubbDownloaderService.class));
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}
}
