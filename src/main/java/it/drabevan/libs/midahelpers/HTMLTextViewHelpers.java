package it.drabevan.libs.midahelpers;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class HTMLTextViewHelpers {

	public interface TextViewLinkClickListener {
		void onClick(String link);
	}

	/**
	 * Opens web, mail and phone links; every other link goes to the delegate, when there is one.
	 */
	public static TextViewLinkClickListener defaultListener(final Activity act, final TextViewLinkClickListener delegate) {
		return new TextViewLinkClickListener() {
			@Override
			public void onClick(String link) {
				// The prefixes are tried in this order. A link that matches none of them is
				// dropped when there is no delegate.
				if (link.startsWith("http") || link.startsWith("www.")) {
					IntentHelper.openWeb(act, link);
				} else if (link.startsWith("mailto:")) {
					// Only the address after the prefix is passed on to the mail intent.
					IntentHelper.openEmail(act, link.substring("mailto:".length()));
				} else if (link.startsWith("tel:")) {
					IntentHelper.askAndCallNumber(act, link.substring("tel:".length()));
				} else if (delegate != null) {
					delegate.onClick(link);
				}
			}
		};
	}

	/**
	 * With a listener, each link of the text is handed to it instead of being opened.
	 */
	public static void setTextViewSpanned(TextView tv, CharSequence text, final TextViewLinkClickListener listener) {
		SpannableStringBuilder spanned = new SpannableStringBuilder(text);
		if (listener != null) {
			// Each URLSpan is replaced by a ClickableSpan over the same range with the same flags.
			// The text keeps its link styling, but clicks go to the listener.
			for (final URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
				ClickableSpan click = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						listener.onClick(span.getURL());
					}
				};
				spanned.setSpan(click, spanned.getSpanStart(span), spanned.getSpanEnd(span), spanned.getSpanFlags(span));
				// With the original span removed, the listener is the only handler of the click.
				spanned.removeSpan(span);
			}
		}
		tv.setText(spanned);
	}
}
