/*
 * Lists the current offers and opens one in OfferteDetailFragment when its row is tapped.
 * onActivityCreated builds an adapter that styles each row, then runs a load task that fetches
 * offers unless the list held in this instance is less than 15 minutes old. The task then shows
 * the list, an empty message or an error toast. contents and contentsTS form that cache and are
 * reset only in onCreate, so they last as long as the fragment instance. loadTask is kept so
 * onDestroyView can cancel a load that is still running.
 */
package it.drabevan.turismolecco.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.toskel.components.EventiListCornerDrawable;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.components.OfferteAdapter;
import it.drabevan.turismolecco.data.App;
import it.drabevan.turismolecco.data.ParseCouponHelper;
import it.drabevan.turismolecco.data.model.Offerta;

import java.util.List;

public class OfferteListFragment extends Fragment {

	protected List<Offerta> contents;
	/**
	 * This holds the time in milliseconds of the last successful fetch; 0 means there is none.
	 */
	protected long contentsTS;

	protected OfferteAdapter sdp;
	/**
	 * This is null once the load has finished.
	 */
	private AsyncTask<Void, Void, Boolean> loadTask;
	
	/**
	 * The white colour is read once here and used for every row's corner drawable.
	 */
	private int clrArrow;

	/* *****************
	 * Lifecycle
	 * ***************** */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clrArrow = getResources().getColor(R.color.bianco);
		contents = null;
		// A zero timestamp is always below now minus 900000 ms, so the first load after onCreate
		// always fetches.
		contentsTS = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.paralllist_frag, container, false);
		((ListView) root.findViewById(R.id.lvList)).setOnItemClickListener(rowListener);
		return root;
	}
	
	/**
	 * This only applies the font; the empty text is set by the caller beforehand.
	 */
	protected void setupEmpty() {
		((TextView) getView().findViewById(R.id.lblEmpty)).setTypeface(App.ralewayMedium);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.offerte_label));
		// The anonymous subclass applies the fonts and the corner arrow drawable to each row view.
		sdp = new OfferteAdapter(getActivity(), R.layout.offertelist_item) {
			@Override
			protected void setView(View root) {
				((TextView) root.findViewById(R.id.txtTitolo)).setTypeface(App.ralewayMedium);
				((TextView) root.findViewById(R.id.txtData)).setTypeface(App.robotoMedium);
				((TextView) root.findViewById(R.id.txtLuogo)).setTypeface(App.ralewayRegular);
				root.findViewById(R.id.arrowOverlay).setBackgroundDrawable(new EventiListCornerDrawable(clrArrow));
			}
		};
		loadTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
				// The list is made INVISIBLE rather than GONE, so it keeps its space while the
				// spinner shows.
				getView().findViewById(R.id.lvList).setVisibility(View.INVISIBLE);
			}
	
			// 15 minutes is 1000*60*15 = 900000 ms. For a fetch at time T, a load at T+600000
			// tests T < T-300000, which is false, so the cached list is returned without a network
			// call.
			@Override
			protected Boolean doInBackground(Void... params) {
				// reload offers only if the cached ones are older than 15 minutes
				if(contentsTS < System.currentTimeMillis()-1000*60*15) {
					// If the fetch fails, contents becomes null and contentsTS 0, so the next load
					// tries again.
					contents = ParseCouponHelper.getOfferteCorrenti(getActivity());
					contentsTS = contents != null ? System.currentTimeMillis() : 0;
				}
				return contents!=null;
			}
	
			@Override
			protected void onPostExecute(Boolean result) {
				// On failure only the spinner is hidden; the list stays invisible and the empty
				// box is left as it was.
				if(!result) {
					getView().findViewById(R.id.prgBar).setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), R.string.event_load_error, Toast.LENGTH_LONG).show();
				} else {
					// Clearing first keeps a reload from adding duplicate rows.
					sdp.clear();
					sdp.addAll(contents);
					// The adapter is attached only when there is at least one offer; otherwise the
					// empty box is shown with a fixed message.
					if(!sdp.isEmpty()) {
						((ListView) getView().findViewById(R.id.lvList)).setAdapter(sdp);
						getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
						getView().findViewById(R.id.flEmpty).setVisibility(View.GONE);
						getView().findViewById(R.id.lvList).setVisibility(View.VISIBLE);
					} else {
						getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
						getView().findViewById(R.id.flEmpty).setVisibility(View.VISIBLE);
						((TextView) getView().findViewById(R.id.lblEmpty)).setText("Nessuna offerta disponibile");
						getView().findViewById(R.id.lvList).setVisibility(View.INVISIBLE);
						// This runs after the text is set, to style the empty label.
						setupEmpty();
					}
				}
				// Clearing the reference stops onDestroyView from cancelling a task that has already
				// finished.
				loadTask = null;
			}
		};
		loadTask.execute();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling keeps onPostExecute from touching getView() after the view is gone.
		if(loadTask != null) loadTask.cancel(true);
	}

	/* *****************
	 * UI actions
	 * ***************** */

	private OnItemClickListener rowListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's adapter item is the Offerta that is passed to the detail screen.
			openDetail((Offerta) parent.getItemAtPosition(position));
		}
	};

	/* *****************
	 * Helpers
	 * ***************** */
	
	protected void openDetail(Offerta offerta) {
		final Fragment fragment = new OfferteDetailFragment();
		Bundle args = new Bundle();
		// The offer travels as a Serializable under "offerta", the key
		// OfferteDetailFragment.onCreate reads.
		args.putSerializable("offerta", offerta);
		fragment.setArguments(args);
		// Back navigation returns to this list, and the cache avoids a refetch within 15 minutes.
		FragmentHelpers.changeFragmentWithBack(getFragmentManager(), fragment);
	}
}
