/*
 * Turns the sliding mini gallery into a full-screen image gallery: each slide is inflated from the
 * full-image item layout and the page indicators are switched off. The constructors only call the
 * base class.
 */
package it.drabevan.toskel.components.views;

import android.content.Context;
import android.util.AttributeSet;

import it.drabevan.libs.midahelpers.components.SlideMiniGallery;
import it.drabevan.toskel.R;

public class TutorialGallery extends SlideMiniGallery{

	public TutorialGallery(Context context) {
		super(context);
	}
	
	public TutorialGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	protected boolean showIndicators() {
		return false;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.gallery_fullimage_item;
	}
}
