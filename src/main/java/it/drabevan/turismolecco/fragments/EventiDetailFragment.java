/*
 * Detail screen for one event, built on EventiDetailFragmentSkel. onCreateView only inflates
 * eventi_detail. setupView then fills it from the inherited content object: image, title, text,
 * start date and an optional end date, then one contact row for each non-empty address, phone,
 * email or web value. All contact rows share the inherited contactListener and are told apart by
 * their tag strings "address", "tel", "mail" and "web". onCreateOptionsMenu lets the parent build
 * the menu first and then replaces the icons of its calendar and share items.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.CalendarHelpers;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.fragments.EventiDetailFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class EventiDetailFragment extends EventiDetailFragmentSkel {
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Main layout
		View root = inflater.inflate(R.layout.eventi_detail, container, false);
		
		return root;
	}
	
	@Override
	protected void setupView() {

		// Image
		if (content.getBigImageUrl() != null) {
			// With a URL, Universal Image Loader loads the picture into imgMain asynchronously.
			// Without one, the view is set to GONE so it takes no space in the layout.
			ImageLoader.getInstance().displayImage(content.getBigImageUrl(), (ImageView) getView().findViewById(R.id.imgMain));
		}
		else {
			getView().findViewById(R.id.imgMain).setVisibility(View.GONE);
		}
		
		// Title
		((TextView) getView().findViewById(R.id.txtTitle)).setText(content.getTitle());
		((TextView) getView().findViewById(R.id.txtTitle)).setTypeface(App.ralewayMedium);
		
		// Text
		((TextView) getView().findViewById(R.id.txtText)).setText(content.getDetail());
		((TextView) getView().findViewById(R.id.txtText)).setTypeface(App.ralewayRegular);
		
		// Labels font
		((TextView) getView().findViewById(R.id.lblDataInizio)).setTypeface(App.ralewayLight);
		
		// Data inizio
		((TextView) getView().findViewById(R.id.txtDataInizio)).setText(String.format(getString(R.string.event_datetime_label),
				CalendarHelpers.formatDate(content.getDateStartCal()), CalendarHelpers.formatTime(content.getDateStartCal())));
		((TextView) getView().findViewById(R.id.txtDataInizio)).setTypeface(App.ralewayRegular);
		
		// Data fine 
		if (content.isMoreThanOneDay()) {
			((TextView) getView().findViewById(R.id.lblDataFine)).setTypeface(App.ralewayLight);
			((TextView) getView().findViewById(R.id.txtDataFine)).setText(String.format(getString(R.string.event_datetime_label),
				CalendarHelpers.formatDate(content.getDateEndCal()), CalendarHelpers.formatTime(content.getDateEndCal())));
			((TextView) getView().findViewById(R.id.txtDataFine)).setTypeface(App.ralewayRegular);
			
			// The end-date label and value are made visible only on this branch. Single-day events
			// keep whatever visibility the layout file gives them.
			getView().findViewById(R.id.lblDataFine).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.txtDataFine).setVisibility(View.VISIBLE);
		}
		
		// Contact list
		LinearLayout llContacts = (LinearLayout) getView().findViewById(R.id.llContattiList);
		
		// isEmpty is called directly on each contact getter, so they must not return null. An
		// empty string simply skips that row.
		if (!content.getIndirizzo().isEmpty()) {
			llContacts.addView(
				ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, 
				getString(R.string.contacts_address), App.robotoMedium,
				content.getIndirizzo(), App.ralewayLight, 
				getResources().getDrawable(R.drawable.ic_car), "address",
				contactListener));
		}
		// Unlike the address row, the phone, email and web rows pass no icon drawable to addItem.
		if (!content.getPhone().isEmpty()) {
			llContacts.addView(
				ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, 
				getString(R.string.contacts_tel), App.robotoMedium,
				content.getPhone(), App.ralewayLight, 
				"tel", contactListener));
		}
		if (!content.getEmail().isEmpty()) {
			llContacts.addView(
				ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, 
				getString(R.string.contacts_email), App.robotoMedium,
				content.getEmail(), App.ralewayLight, 
				"mail", contactListener));
		}
		if (!content.getWeb().isEmpty()) {
			llContacts.addView(
				ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, 
				getString(R.string.contacts_web), App.robotoMedium,
				content.getWeb().replace("http://", ""), App.ralewayLight, 
				"web", contactListener));
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Both ids must exist in the menu the superclass inflated. Otherwise findItem returns null
		// and setIcon throws.
		menu.findItem(R.id.mnAddCalendar).setIcon(R.drawable.ic_calendar);
		menu.findItem(R.id.mnShare).setIcon(R.drawable.ic_share);
	}
}
