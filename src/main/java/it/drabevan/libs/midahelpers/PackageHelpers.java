/*
 * Wraps package manager calls. It checks whether a package is installed, starts another app
 * through its launch intent, or opens the package's store page.
 */
package it.drabevan.libs.midahelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageHelpers {

	public static boolean isAppInstalled(Context ctx, String pkg) {
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void startOtherApp(Context ctx, String pkg) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
		// A package with no launchable activity gives a null intent, and then nothing is started.
		if (intent != null) {
			ctx.startActivity(intent);
		}
	}

	public static void startPlayStore(Context ctx, String pkg) {
		// The cast requires an Activity; any other context throws ClassCastException.
		IntentHelper.openMarket((Activity) ctx, pkg);
	}
}
