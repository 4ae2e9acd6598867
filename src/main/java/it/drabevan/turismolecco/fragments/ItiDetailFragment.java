/*
 * Itinerary detail screen on ItiDetailFragmentSkel. onCreateView inflates iti_detail and sets
 * fonts. setupView then calls the parent's helpers for the tab, the POI list and the profile
 * views. It also builds a gallery linked to the map from the itinerary's images plus the first
 * image of each POI that has one.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.libs.midahelpers.MarkdownHelpers;
import it.drabevan.libs.midamapbox.drawables.PointDrawable;
import it.drabevan.toskel.components.views.OrobieSlideMiniGallery;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.model.PuntoInteresseLite;
import it.drabevan.toskel.fragments.ItiDetailFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.components.InstanceProfileView;
import it.drabevan.turismolecco.components.InstanceProfileViewMini;
import it.drabevan.turismolecco.data.App;

import org.apache.commons.lang3.ArrayUtils;

public class ItiDetailFragment extends ItiDetailFragmentSkel {

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Main layout
		View root = inflater.inflate(R.layout.iti_detail, container, false);

		// fonts
		( (TextView) root.findViewById(R.id.txtTitle) ).setTypeface(App.robotoMedium);
		( (TextView) root.findViewById(R.id.txtText) ).setTypeface(App.ralewayRegular);
	
		return root;
	}
	
	@Override
	protected void setupView() {
		
		initFakeTab();
		
		// POIs
		initPOIs(R.layout.iti_detail_poi_item, App.robotoMedium, App.ralewayRegular);
		
		// Profile
		initProfile(
			new InstanceProfileView(getActivity()), new InstanceProfileViewMini(getActivity()), 
			getResources().getDrawable(R.drawable.marker_poi), 
			PointDrawable.getPointMarkerDrawable(getResources(), R.dimen.map_point_marker, R.color.blumedio), 
			profileHitListener);
			
		// Gallery: Images & corners
		String imgs[] = content.getImmagini();
		// imgs comes from getImmagini and must be non-null. corners and tags start with one null
		// slot per itinerary image, so those images get no corner badge or tag. Both arrays then
		// grow together with imgs, keeping all three aligned by index.
		Object corners[] = new Object[imgs.length];
		Object tags[] = new Object[imgs.length];
		// ArrayUtils.add returns a new, longer array each time. For POIs at i=0,1,2 that all have
		// images, the corners are the flag drawable, then formatIndexAsLetter(0) and
		// formatIndexAsLetter(1). A POI without images adds nothing but still uses up its index,
		// so each letter stays tied to its POI position.
		for (int i=0; i<content.getPOIs().size(); i++) {
			PuntoInteresseLite poiT = content.getPOIs().get(i);
			if (poiT.hasImmagini()) {
				imgs= ArrayUtils.add(imgs, poiT.getImmagini()[0]);
				corners= ArrayUtils.add(corners, (i==0)? getResources().getDrawable(R.drawable.ic_bandierina) : ViewHelper.formatIndexAsLetter(i-1));
				tags= ArrayUtils.add(tags, poiT);
			}
		}
		
		// Gallery: Aspect ratio (fixed)
		ViewHelper.setViewHeight(getView().findViewById(R.id.imgGlr), HardwareHelper.getDisplayWidth(getActivity())/2 );
		
		// Gallery: Map
		initMap();
		
		// Gallery & Markers
		((OrobieSlideMiniGallery) getView().findViewById(R.id.imgGlr)).setGalleryListener(gallListener);
		((OrobieSlideMiniGallery) getView().findViewById(R.id.imgGlr)).initGallery(mapV, imgs, corners, tags, R.drawable.glr_indicator_on, R.drawable.glr_indicator_off);
		
		// Text (markdown formatted)
		((TextView) getView().findViewById(R.id.txtTitle)).setText(content.getNome());
		MarkdownHelpers.initMarkdownTextView( 
			(TextView) getView().findViewById(R.id.txtText),
			content.getTesto(),
			HTMLTextViewHelpers.defaultListener(getActivity(), textviewListener));
	}
}
