package it.drabevan.libs.midahelpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageZoomTogglerHelper {
	/**
	 * Each returned listener keeps its own state, so one instance must not be shared between
	 * images.
	 */
	public static View.OnClickListener imageZoomTogglerClickListener() {
		return new View.OnClickListener() {

			// The first click expands the image; the click after that restores it.
			private boolean toggle = true;
			private int preHeight;

			@Override
			public void onClick(View v) {
				ImageView v2 = (ImageView) v;
				if (toggle) {
					// The original height is saved so the next click can put it back.
					preHeight = v2.getLayoutParams().height;
					v2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					v2.setAdjustViewBounds(true);
				} else {
					v2.setAdjustViewBounds(false);
					v2.getLayoutParams().height = preHeight;
					// The collapsed state always uses CENTER_CROP, whatever scale type the view
					// had before.
					v2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				toggle = !toggle;
			}
		};
	}
}
