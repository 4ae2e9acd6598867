/*
 * Shows blocking alert dialogs saying location is required, both with the same title and message.
 * The caller's one listener receives every button press and must tell buttons apart by the which
 * argument.
 */
package it.drabevan.toskel.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import it.drabevan.toskel.R;

public class GPSHelperDialogs {

    /**
     * setCancelable(false) ignores back presses and outside taps, so the user can leave only
     * through the positive or negative button, and both are routed to diaList.
     */
    public static void displayGPSDialog(Context ctx, DialogInterface.OnClickListener diaList) {
		 AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		 bld.setCancelable(false)
			 .setTitle(R.string.ar_gps_required_title)
			 .setMessage(R.string.ar_gps_required_message)
			 .setPositiveButton(R.string.ar_gps_settings, diaList)
			 .setNegativeButton(R.string.ar_gps_not_now, diaList);
		 bld.create().show();
    }

    public static void displayGPSUnavailable(Context ctx, DialogInterface.OnClickListener diaList) {
		AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		bld.setCancelable(false)
			.setTitle(R.string.ar_gps_required_title)
			.setMessage(R.string.ar_gps_required_message)
			.setNeutralButton(android.R.string.ok, diaList);
		bld.create().show();
    }

}
