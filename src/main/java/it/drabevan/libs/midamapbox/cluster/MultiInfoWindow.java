/*
 * Info window that shows one inflated row per marker. On open, a single Marker related object
 * yields one row, a List yields one row per element, and anything else leaves the rows empty. The
 * rows container id is found by name in the app package once and then cached in a static field
 * shared by all instances.
 */
package it.drabevan.libs.midamapbox.cluster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.R;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.Collection;
import java.util.List;

public class MultiInfoWindow extends InfoWindow {

	/**
	 * A value of 0 means not yet resolved; if the name is missing, getIdentifier returns 0 and the
	 * lookup repeats at each construction.
	 */
	static int mRowsId = 0;
	protected LinearLayout mRows;
    private LayoutInflater inflater;
    private int itemLayoutResId;

	public MultiInfoWindow(final int layoutResId, int itemLayoutResId, MapView mapView) {
        super(layoutResId, mapView);
        inflater = LayoutInflater.from(mapView.getContext());
        this.itemLayoutResId = itemLayoutResId;

        // The rows container id is looked up once and shared by all instances.
        if (mRowsId == 0) {
            setResIds(mapView.getContext());
        }
        mRows = (LinearLayout)mView.findViewById(mRowsId);
	}

    @Override
	public void onOpen(final Marker overlayItem) {
		// The window is reused across markers, so old rows are cleared and the scroll is reset to
		// the top.
		mRows.removeAllViews();
		mRows.scrollTo(0, 0);

        if (overlayItem.getRelatedObject() instanceof Marker){
            mRows.addView(getItemRow((Marker)overlayItem.getRelatedObject()));

        } else if (overlayItem.getRelatedObject() instanceof List){
            // Unchecked cast: a List element that is not a Marker throws ClassCastException here.
            for (Marker m : ((Collection<Marker>)overlayItem.getRelatedObject())){
                mRows.addView(getItemRow(m));
            }
        }
	}

    protected View getItemRow(Marker item) {

        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; onOpen adds it.
        View tmp = inflater.inflate(itemLayoutResId, mRows, false);

        String title = item.getTitle();
        // Only an empty title hides the view; a null title is not equal to "" and stays visible.
        tmp.findViewById(R.id.tooltip_title).setVisibility(( "".equals(title) ? View.GONE : View.VISIBLE) ) ;
        if (!"".equals(title)) ((TextView) tmp.findViewById(R.id.tooltip_title)).setText(title);

        String snippet = item.getDescription();
		((TextView)tmp.findViewById(R.id.tooltip_description)).setText(snippet);

        return tmp ;
    }

	private static void setResIds(Context context) {
		String packageName = context.getPackageName();
		mRowsId = context.getResources().getIdentifier("id/tooltip_rows", null,
				packageName);
	}
}
