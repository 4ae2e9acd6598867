/*
 * Shows one offer, read from the fragment arguments in onCreate, as an image, a title, Markdown
 * text, start and end dates and a list of contact rows. It reuses the event detail layout. The
 * rows are built from the offer's merchant, and a coupon row is always added last. Every row
 * carries a string tag and shares contactListener, which dispatches on that tag to an intent or to
 * a background task that generates a coupon and pushes a CouponViewer onto the back stack.
 */
package it.drabevan.turismolecco.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.CalendarHelpers;
import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.IntentHelper;
import it.drabevan.libs.midahelpers.MarkdownHelpers;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;
import it.drabevan.turismolecco.data.ParseCouponHelper;
import it.drabevan.turismolecco.data.model.Offerta;

public class OfferteDetailFragment extends Fragment {

	protected Offerta content;

	/* *****************
	 * Lifecycle
	 * ***************** */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The arguments must hold an Offerta under "offerta", which is the key
		// OfferteListFragment.openDetail writes. onActivityCreated and the click listener read
		// this field without a null check.
		content = (Offerta) getArguments().get("offerta");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The end-date label and value are forced visible, because onActivityCreated always fills
		// the end date for an offer.
		final View root = inflater.inflate(R.layout.eventi_detail, container, false);
		root.findViewById(R.id.lblDataFine).setVisibility(View.VISIBLE);
		root.findViewById(R.id.txtDataFine).setVisibility(View.VISIBLE);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host activity to be an ActionBarActivity.
		ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.offerta_label));
		// Only a null image hides the image view; any other value, including an empty string, is
		// handed to the image loader.
		if(content.getImmagine()!=null) ImageLoader.getInstance().displayImage(content.getImmagine(), (ImageView) getView().findViewById(R.id.imgMain));
		else getView().findViewById(R.id.imgMain).setVisibility(View.GONE);
		((TextView) getView().findViewById(R.id.txtTitle)).setText(content.getTitolo());
		((TextView) getView().findViewById(R.id.txtTitle)).setTypeface(App.ralewayMedium);
		// Links in the Markdown text use the default handler with no extra listener.
		MarkdownHelpers.initMarkdownTextView((TextView) getView().findViewById(R.id.txtText), content.getTesto(), HTMLTextViewHelpers.defaultListener(getActivity(), null));
		((TextView) getView().findViewById(R.id.txtText)).setTypeface(App.ralewayRegular);
		((TextView) getView().findViewById(R.id.lblDataInizio)).setTypeface(App.ralewayLight);
		((TextView) getView().findViewById(R.id.txtDataInizio)).setText(CalendarHelpers.formatDate(content.getDateStartCal()));
		((TextView) getView().findViewById(R.id.txtDataInizio)).setTypeface(App.ralewayRegular);
		((TextView) getView().findViewById(R.id.lblDataFine)).setTypeface(App.ralewayLight);
		((TextView) getView().findViewById(R.id.txtDataFine)).setText(CalendarHelpers.formatDate(content.getDateEndCal()));
		((TextView) getView().findViewById(R.id.txtDataFine)).setTypeface(App.ralewayRegular);
		final LinearLayout llContacts = (LinearLayout) getView().findViewById(R.id.llContattiList);
		// The address row is added unconditionally with a car icon. Its "address" tag makes a tap
		// start navigation to the merchant's geo position.
		llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, getString(R.string.contacts_address), App.robotoMedium, content.getEsercente().getIndirizzo(), App.ralewayLight, getResources().getDrawable(R.drawable.ic_car), "address", contactListener));
		// The phone, email and merchant web rows appear only for non-empty values. Their tags
		// "tel", "mail" and "webe" must match the branches in contactListener.
		if(content.getEsercente().getTelefono()!=null && !content.getEsercente().getTelefono().isEmpty()) llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, getString(R.string.contacts_tel), App.robotoMedium, content.getEsercente().getTelefono(), App.ralewayLight, "tel", contactListener));
		if(content.getEsercente().getEmail()!=null && !content.getEsercente().getEmail().isEmpty()) llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, getString(R.string.contacts_email), App.robotoMedium, content.getEsercente().getEmail(), App.ralewayLight, "mail", contactListener));
		if(content.getEsercente().getWeb()!=null && !content.getEsercente().getWeb().isEmpty()) llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, getString(R.string.contacts_web), App.robotoMedium, content.getEsercente().getWeb(), App.ralewayLight, "webe", contactListener));
		// A null or empty offer link hides the row.
		if(content.getLink()!=null && !content.getLink().isEmpty()) llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, getString(R.string.contacts_web), App.robotoMedium, content.getLink(), App.ralewayLight, "web", contactListener));
		// The coupon row is always added, after every contact row.
		llContacts.addView(ViewHelper.addItem(getActivity(), R.layout.eventi_detail_contact_item, getString(R.string.coupon_label), App.robotoMedium, getString(R.string.coupon_do_it), App.ralewayLight, "coupon", contactListener));
	}
	
	/**
	 * The tag set by ViewHelper.addItem picks the branch. A tag that matches no branch makes the
	 * tap do nothing.
	 */
	protected OnClickListener contactListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getTag().equals("address")) getActivity().startActivity(IntentHelper.navigateTo(content.getEsercente().getGeoPosition().getLatitude(), content.getEsercente().getGeoPosition().getLongitude()));
			else if(v.getTag().equals("tel")) getActivity().startActivity(IntentHelper.callNumber(content.getEsercente().getTelefono()));
			else if(v.getTag().equals("mail")) getActivity().startActivity(IntentHelper.openEmail(content.getEsercente().getEmail()));
			else if(v.getTag().equals("webe")) getActivity().startActivity(IntentHelper.openWeb(content.getEsercente().getWeb()));
			else if(v.getTag().equals("web")) getActivity().startActivity(IntentHelper.openWeb(content.getLink()));
			else if(v.getTag().equals("coupon")) {
				// On each coupon tap this task shows a blocking dialog, asks for a coupon for this
				// offer's id off the main thread, then shows the coupon or an error toast.
				final AsyncTask<Void, Void, String> asCoupon = new AsyncTask<Void, Void, String>() {
					
					private ProgressDialog prgD;

					@Override
					protected void onPreExecute() {
						// The indeterminate dialog is not cancelable, so it covers the screen
						// until onPostExecute dismisses it.
						prgD = ProgressDialog.show(getActivity(), "", getString(R.string.coupon_generating_label), true, false);
					}
					
					@Override
					protected String doInBackground(Void... params) {
						// A null result means generation failed, and onPostExecute turns it into
						// an error toast.
						return ParseCouponHelper.generaCoupon(content.getId());
					}
					
					@Override
					protected void onPostExecute(String result) {
						// A fragment left meanwhile has no screen to show the coupon on; one whose
						// app is away only closes its dialog, and a new tap gets the same coupon.
						if(!isAdded()) return;
						prgD.dismiss();
						if(!isResumed()) return;
						if(result!=null) {
							final Fragment fragment = new CouponViewer();
							Bundle args = new Bundle();
							// For a result code ABC123 the label reads the merchant name, a line
							// break, then the coupon label followed by ": ABC123".
							args.putString("label", content.getEsercente().getNome()+"\n"+getString(R.string.coupon_label)+": "+result);
							// CouponViewer receives the URL built from the code, not the raw code.
							args.putString("code", ParseCouponHelper.getCouponURL(result));
							fragment.setArguments(args);
							// The viewer is pushed with back navigation, so Back returns to this
							// offer.
							FragmentHelpers.changeFragmentWithBack(getFragmentManager(), fragment);
						} else Toast.makeText(getActivity(), R.string.coupon_generating_error, Toast.LENGTH_LONG).show();
					}
				};
				// A new task, and so a new coupon request, starts on every tap of the coupon row.
				asCoupon.execute();
			}
		}
	};
}
