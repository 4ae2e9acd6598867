/*
 * Static helpers that style a support ActionBar. The title is wrapped in a SpannableString whose
 * TypefaceSpan covers the whole text, using either the shared abFont or a given font. The bar's
 * background and title text colour can also be set.
 */
package it.drabevan.libs.midahelpers;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import it.drabevan.libs.midahelpers.components.TypefaceSpan;

public class ABSHelper {

	/**
	 * Shared font read by the two-argument setTitleWithFont on each call, so it should be assigned
	 * before titles are styled.
	 */
	public static Typeface abFont;
	
	public static void setTitleWithFont(ActionBar ab, String title) {
		SpannableString s = new SpannableString(title);
		s.setSpan(new TypefaceSpan(abFont), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ab.setTitle(s);
	}

	public static void setTitleWithFont(ActionBar ab, Typeface font,
			String title) {
		SpannableString s = new SpannableString(title);
		s.setSpan(new TypefaceSpan(font), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ab.setTitle(s);
	}

	public static void setTitleColor(Activity act, int color) {
		// Looks up the platform's own action_bar_title id by name; the found view is cast and used
		// without a null check, so that view must exist in the activity.
		int titleId = act.getResources().getIdentifier("action_bar_title",
				"id", "android");
		TextView abTitle = (TextView) act.findViewById(titleId);
		abTitle.setTextColor(color);
	}

	public static void setBackgroundColor(ActionBar ab, int color) {
		ab.setBackgroundDrawable(new ColorDrawable(color));
	}

}
