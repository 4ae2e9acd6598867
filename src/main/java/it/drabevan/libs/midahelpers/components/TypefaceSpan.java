/*
 * Text span that applies one typeface both when text is measured and when it is drawn, so layout
 * widths match the drawn glyphs.
 */
package it.drabevan.libs.midahelpers.components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;

	public TypefaceSpan(Typeface tf) {
		typeface = tf;
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(typeface);
	}
}
