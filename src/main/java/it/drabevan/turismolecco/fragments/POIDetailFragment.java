/*
 * Adapts POIDetailFragmentSkel to this app by giving it the POI layout, extra image loading and
 * the filling of the header, text and contacts. content, otherContents, initMap, getCorner and the
 * listeners are inherited, since none is declared here. syncLoad and setupView both branch on
 * whether getPubbPK is null. Without it, images come from DBHelper.loadPOIImagesExt and the header
 * is hidden when the device is offline. The header shows a gallery, else a mini map, else nothing,
 * and is sized square to the display width when shown.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.drabevan.libs.midahelpers.ConnectivityHelper;
import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.libs.midahelpers.MarkdownHelpers;
import it.drabevan.toskel.components.views.OrobieSlideMiniGallery;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.DBHelper;
import it.drabevan.toskel.data.model.PuntoInteresse;
import it.drabevan.toskel.fragments.POIDetailFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class POIDetailFragment extends POIDetailFragmentSkel {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.poi_detail, container, false);
		((TextView) root.findViewById(R.id.txtText)).setTypeface(App.ralewayRegular);
		return root;
	}
	
	@Override
	protected PuntoInteresse syncLoad() throws Exception {
		// The base load runs first; any exception from either load passes to the caller.
		PuntoInteresse poi = super.syncLoad();
		// A POI without PubbPK gets its images from an extra DBHelper load, which replaces the
		// returned object.
		if(poi.getPubbPK() == null) poi = DBHelper.loadPOIImagesExt(getActivity(), poi);
		return poi;
	}
	
	@Override
	protected void setupView() {
		// This branch matches the syncLoad condition, so these POIs use the extra-loaded images.
		if(content.getPubbPK() == null) {
			// When the device is offline, the header is hidden before images or position are
			// checked.
			if(!ConnectivityHelper.isDeviceOnline(getActivity())) getView().findViewById(R.id.flTop).setVisibility(View.GONE);
			else if(content.getImmagini().length > 0) {
				((OrobieSlideMiniGallery) getView().findViewById(R.id.imgGlr)).initGallery(content.getImmagini(), R.drawable.glr_indicator_on, R.drawable.glr_indicator_off);
				// The header height is set to the display width, making the header square.
				ViewHelper.setViewHeight(getView().findViewById(R.id.flTop), HardwareHelper.getDisplayWidth(getActivity()));
			} else if(content.getGeoPosition()!=null) {
				// The map is initialised before it is made visible in place of the gallery.
				initMap();
				getView().findViewById(R.id.imgGlr).setVisibility(View.GONE);
				getView().findViewById(R.id.miniMap).setVisibility(View.VISIBLE);
				ViewHelper.setViewHeight(getView().findViewById(R.id.flTop), HardwareHelper.getDisplayWidth(getActivity()));
			} else getView().findViewById(R.id.flTop).setVisibility(View.GONE);
		} else {
			if(content.getImmagini().length > 0) {
				// getCorner selects the gallery overlay: "!" adds the flag drawable, an empty
				// string adds none, and any other string is passed to the gallery as is.
				String idx = getCorner();
				if(idx.equals("!")) ((OrobieSlideMiniGallery) getView().findViewById(R.id.imgGlr)).initGallery(content.getImmagini(), getResources().getDrawable(R.drawable.ic_bandierina), R.drawable.glr_indicator_on, R.drawable.glr_indicator_off);
				else if(idx.equals("")) ((OrobieSlideMiniGallery) getView().findViewById(R.id.imgGlr)).initGallery(content.getImmagini(), R.drawable.glr_indicator_on, R.drawable.glr_indicator_off);
				else ((OrobieSlideMiniGallery) getView().findViewById(R.id.imgGlr)).initGallery(content.getImmagini(), idx, R.drawable.glr_indicator_on, R.drawable.glr_indicator_off);
				ViewHelper.setViewHeight(getView().findViewById(R.id.flTop), HardwareHelper.getDisplayWidth(getActivity()));
			} else if(content.getGeoPosition()!=null) {
				initMap();
				getView().findViewById(R.id.imgGlr).setVisibility(View.GONE);
				getView().findViewById(R.id.miniMap).setVisibility(View.VISIBLE);
				ViewHelper.setViewHeight(getView().findViewById(R.id.flTop), HardwareHelper.getDisplayWidth(getActivity()));
			} else getView().findViewById(R.id.flTop).setVisibility(View.GONE);
		}
		((TextView) getView().findViewById(R.id.txtTitle)).setText(content.getNome());
		// Unlike the offer screen, links in the text also reach textviewListener.
		MarkdownHelpers.initMarkdownTextView((TextView) getView().findViewById(R.id.txtText), content.getTesto(), HTMLTextViewHelpers.defaultListener(getActivity(), textviewListener));
		final LinearLayout llContacts = (LinearLayout) getView().findViewById(R.id.llContattiList);
		// Each row needs only a non-null value, so an empty string still makes a row. The tags are
		// handled by the inherited contactListener.
		if(content.getIndirizzo()!=null) llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.poi_detail_contact_item, getString(R.string.contacts_address), App.robotoMedium, content.getIndirizzo(), App.ralewayRegular, getResources().getDrawable(R.drawable.ic_car), "address", contactListener));
		if(content.getTelefono()!=null) llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.poi_detail_contact_item, getString(R.string.contacts_tel), App.robotoMedium, content.getTelefono(), App.ralewayRegular, "tel", contactListener));
		if(content.getEmail()!=null) llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.poi_detail_contact_item, getString(R.string.contacts_email), App.robotoMedium, content.getEmail(), App.ralewayRegular, "mail", contactListener));
		if(content.getWeb()!=null) llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.poi_detail_contact_item, getString(R.string.contacts_web), App.robotoMedium, content.getWeb(), App.ralewayRegular, "web", contactListener));
		// The contacts box is hidden when no row was added.
		if(llContacts.getChildCount() == 0) getView().findViewById(R.id.boxContatti).setVisibility(View.GONE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// This assumes the base call has put mnPrev and mnNext into the menu. The icons turn blue
		// only when otherContents has entries.
		super.onCreateOptionsMenu(menu, inflater);
		if(otherContents!=null && otherContents.size()>0) {
			menu.findItem(R.id.mnPrev).setIcon(R.drawable.ic_nav_prev_blue);
			menu.findItem(R.id.mnNext).setIcon(R.drawable.ic_nav_next_blue);
		}
	}
}
