/*
 * Static helpers that format Calendar values with the default locale and compare them: a day plus
 * long month name, a slash-separated compact date, a zero-padded 24-hour time, their date-time
 * join, and a same-day test.
 */
package it.drabevan.libs.midahelpers;

import android.annotation.SuppressLint;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarHelpers {

	/**
	 * The day is not padded and the month is the locale's long name, e.g. 5 March in an English
	 * locale.
	 */
	public static String formatDate(Calendar cal) {
		return cal.get(Calendar.DAY_OF_MONTH) + " "
				+ cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
						Locale.getDefault());
	}

	public static String formatCompactDate(Date dt) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(dt);
		return formatCompactDate(cal);
	}

	@SuppressLint("DefaultLocale")
	public static String formatCompactDate(Calendar cal) {
		// Every %1$ conversion reads the same Calendar, giving two-digit day, month and year
		// separated by slashes.
		return String.format("%1$td/%1$tm/%1$ty", cal, Locale.getDefault());
	}

	public static String formatTime(Calendar cal) {
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		// Pads each part to two digits by hand, e.g. h=9 and min=5 give 09:05.
		return (h < 10 ? "0" : "") + h + ":" + (min < 10 ? "0" : "") + min;
	}

	public static String getFormattedDate(Calendar dt) {
		return formatDate(dt);
	}

	public static String getFormattedDateTime(Calendar dt) {
		return formatDate(dt) + " " + formatTime(dt);
	}

	public static boolean areSameDay(Calendar d1, Calendar d2) {
		// Compares only year, month and day, each in its calendar's own time zone, so the time of
		// day is ignored.
		return d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR)
				&& d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH)
				&& d1.get(Calendar.DAY_OF_MONTH) == d2
						.get(Calendar.DAY_OF_MONTH);
	}
}
