/*
 * Horizontal scroll view that passes each scroll change, with new and old offsets, to one optional
 * listener, so other code can follow its scrolling. A new setter call replaces the previous
 * listener.
 */
package it.drabevan.libs.midahelpers.components;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener = null;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The superclass handles the change first; the listener is called only when one has been
		// set.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
