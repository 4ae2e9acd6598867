/*
 * Renders Markdown text into a TextView with one lazily created Bypass converter shared by all
 * calls, and hands the spanned result to HTMLTextViewHelpers with an optional link click listener.
 */
package it.drabevan.libs.midahelpers;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import in.uncod.android.bypass.Bypass;

public class MarkdownHelpers {
	private static Bypass bypassInstance = null;
	private static Bypass getInstance()
	{
		if (bypassInstance == null)
		{
			bypassInstance = new Bypass();
		}
		
		return bypassInstance;
	}
	
	public static void initMarkdownTextView(TextView txtView, String content)
	{
		HTMLTextViewHelpers.setTextViewSpanned(txtView, getInstance().markdownToSpannable(content), null);
	}
	
	public static void initMarkdownTextView(TextView txtView, String content, HTMLTextViewHelpers.TextViewLinkClickListener listener)
	{
		HTMLTextViewHelpers.setTextViewSpanned(txtView, getInstance().markdownToSpannable(content), listener);
		// LinkMovementMethod makes the link spans in the text respond to taps.
		txtView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
