/*
 * Shows a text page using the shared pagstat_detail layout. onCreateView hides the map, main
 * image, itinerary and POI boxes, which this page does not fill, and sets the fonts. setupView
 * then puts the inherited title into txtTitle and renders the inherited content as Markdown into
 * txtText. Taps in the text go through HTMLTextViewHelpers.defaultListener, which wraps the
 * inherited textviewListener.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.MarkdownHelpers;
import it.drabevan.toskel.fragments.ExtPageFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class ExtPageFragment extends ExtPageFragmentSkel {
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		
		// Main layout
		View root = inflater.inflate(R.layout.pagstat_detail, container, false);
		
		// hide unused views
		root.findViewById(R.id.mapFrame).setVisibility(View.GONE);
		// GONE rather than INVISIBLE, so the hidden boxes leave no empty space above the text.
		root.findViewById(R.id.flImgMain).setVisibility(View.GONE);
		root.findViewById(R.id.boxIti).setVisibility(View.GONE);
		root.findViewById(R.id.boxPOIs).setVisibility(View.GONE);
		
		// set custom fonts
		( (TextView) root.findViewById(R.id.txtText)).setTypeface(App.ralewayRegular);
		( (TextView) root.findViewById(R.id.txtTitle)).setTypeface(App.ralewayMedium);
				
		return root;
	}
	
	@Override
	protected void setupView() {
		
		// titolo
		((TextView) getView().findViewById(R.id.txtTitle)).setText(title);
		
		// testo
		MarkdownHelpers.initMarkdownTextView( 
				(TextView) getView().findViewById(R.id.txtText),
				content,
				HTMLTextViewHelpers.defaultListener(getActivity(), textviewListener));
	}
}
