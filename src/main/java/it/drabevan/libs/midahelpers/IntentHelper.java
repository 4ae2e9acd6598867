/*
 * Builds Intents for common outside actions: web pages, email, phone calls, SMS, navigation,
 * sharing, calendar inserts and the store page. Each Activity method starts an Intent built by the
 * matching static factory, so intent contents are set in one place. It also reports whether a
 * given Service class is among the running services.
 */
package it.drabevan.libs.midahelpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import java.util.Calendar;

public class IntentHelper {

	public static void openWeb(Activity act, String url) {
		act.startActivity(openWeb(url));
	}

	public static Intent openWeb(String url) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse(url.startsWith("http") ? url : "http://"
				+ url));
		return myIntent;
	}

	public static void openEmail(Activity act, String address) {
		act.startActivity(openEmail(address, null));
	}

	public static void openEmail(Activity act, String address, String subject) {
		act.startActivity(openEmail(address, subject));
	}

	public static Intent openEmail(String address) {
		return openEmail(address, null);
	}

	public static Intent openEmail(String address, String subject) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		// The address goes into a mailto URI; a null subject adds no subject extra.
		myIntent.setData(Uri.parse("mailto:" + address));

		if (subject != null) {
			myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		return myIntent;
	}

	public static void askAndCallNumber(final Activity act, final String number) {
		// Confirms first with the call_ask string, its format argument filled with the number;
		// only the positive button starts the call, and the negative one just dismisses.
		new AlertDialog.Builder(act)
				.setMessage(String.format(act.getString(R.string.call_ask), number))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								act.startActivity(callNumber(number));
							}
						}).setNegativeButton(android.R.string.no, null).create()
				.show();
	}

	public static Intent callNumber(String number) {
		// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent myIntent = new Intent(Intent.ACTION_CALL);
		myIntent.setData(Uri.parse("tel:" + number));
		return myIntent;
	}

	public static Intent sendSMS(String number, String text) {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		// Targets the messaging app by this MIME type; address and sms_body carry the recipient
		// and the message text.
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", number);
		smsIntent.putExtra("sms_body", text);
		return smsIntent;

	}

	public static void sendSMS(Activity act, String number, String text) {
		act.startActivity(sendSMS(number, text));
	}

	public static Intent navigateTo(Location location) {
		return navigateTo(location.getLatitude(), location.getLongitude());
	}

	public static Intent navigateTo(String lat, String lon) {
		// Parsed with Double.parseDouble, so a non-numeric string throws NumberFormatException.
		return navigateTo(Double.parseDouble(lat), Double.parseDouble(lon));
	}

	public static Intent navigateTo(double lat, double lon) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("google.navigation:q=" + lat + "," + lon));
		return myIntent;
	}

	public static Intent launchShare(Context ctx, String title, String text,
			Uri image) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// With an image, the stream extra is added and the type is set to image/jpeg whatever the
		// image's actual format; otherwise the type is plain text.
		if (image != null) {
			sharingIntent.putExtra(Intent.EXTRA_STREAM, image);
			sharingIntent.setType("image/jpeg");
		} else {
			sharingIntent.setType("text/plain");
		}
		// Wrapped in a chooser titled with the share string, so the user picks the target app each
		// time.
		return Intent.createChooser(sharingIntent,
				ctx.getString(R.string.share));
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Intent addCalendar(String title, String description,
			String location, Calendar startTime, Calendar endTime) {
		return addCalendar(title, description, location, startTime, endTime,
				false);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Intent addCalendar(String title, String description,
			String location, Calendar startTime, Calendar endTime, boolean allDay) {
		// Start and end are passed as epoch milliseconds taken from the Calendars, and the event
		// is marked busy.
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
						startTime.getTimeInMillis())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
						endTime.getTimeInMillis())
				.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay)
				.putExtra(Events.TITLE, title)
				.putExtra(Events.DESCRIPTION, description)
				.putExtra(Events.EVENT_LOCATION, location)
				.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
		return intent;
	}

	public static void openMarket(Activity act) {
		act.startActivity(openMarket(act.getPackageName()));
	}

	public static void openMarket(Activity act, String packageName) {
		act.startActivity(openMarket(packageName));
	}

	public static Intent openMarket(String packageName) {
		// The market scheme opens the store listing for the given package id.
		Uri marketUri = Uri.parse("market://details?id=" + packageName);
		return new Intent(Intent.ACTION_VIEW, marketUri);
	}
	
	public static Intent openMarket(Context ctx){
		return openMarket (ctx.getPackageName());
	}

	public static boolean isMyServiceRunning(Context ctx, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match is on the fully
		// qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
