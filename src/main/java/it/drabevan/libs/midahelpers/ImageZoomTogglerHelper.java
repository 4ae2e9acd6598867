/*
 * Builds a click listener that toggles an ImageView between its laid-out height and a wrap-content
 * height with adjusted bounds; each returned listener keeps its own toggle state and saved height.
 */
package it.drabevan.libs.midahelpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageZoomTogglerHelper {
	public static View.OnClickListener imageZoomTogglerClickListener() {
		return new View.OnClickListener() {

			private boolean toggle = true;
			private int preHeight;

			@Override
			public void onClick(View v) {
				ImageView image = (ImageView) v;
				if (toggle) {
					preHeight = image.getLayoutParams().height;
					image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					image.setAdjustViewBounds(true);
				} else {
					image.setAdjustViewBounds(false);
					image.getLayoutParams().height = preHeight;
					// Restoring also forces CENTER_CROP, whatever scale type the image had before.
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				toggle = !toggle;
			}
		};
	}
}
