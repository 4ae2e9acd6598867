/*
 * Stand-in for the Bypass Markdown library (in.uncod.android.bypass), which no registry serves:
 * the two members MarkdownHelpers calls, rendering with org.commonmark and android.text.Html.
 */
package in.uncod.android.bypass;

import android.text.Html;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class Bypass {

	private final Parser parser = Parser.builder().build();
	private final HtmlRenderer renderer = HtmlRenderer.builder().build();

	public CharSequence markdownToSpannable(String markdown) {
		CharSequence text = Html.fromHtml(renderer.render(parser.parse(markdown == null ? "" : markdown)));
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
		return text.subSequence(0, end);
	}
}
