/*
 * Shows a list of publications picked by the mode string "md" in the arguments, loading it off the
 * UI thread and, for some modes, loading more pages as the user scrolls. Subclasses supply the
 * adapter, the header and the empty-state setup. onActivityCreated reuses contents if it is
 * already filled; otherwise loadData runs, its result lands in contents, and setupList then builds
 * the list. The endless flag, set during the first load, decides whether setupList attaches a
 * scroll listener whose page loads append to adp. In "offline" mode an observer registered with
 * LocalStorage between onResume and onPause reloads the list on each change.
 */
package it.drabevan.toskel.fragments;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.libs.midahelpers.LocationHelper;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.views.EndlessScrollListener;
import it.drabevan.toskel.components.views.PubbListAdapter;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.ParseHelper;
import it.drabevan.toskel.data.model.PubblicazioneLite;

import java.util.List;

@SuppressLint("DefaultLocale")
public abstract class PubbListFragmentSkel extends Fragment {

	/**
	 * Null until a load succeeds. It stays set when the view is rebuilt on the same fragment
	 * instance, so onActivityCreated can rebuild the list without fetching again.
	 */
	protected List<PubblicazioneLite> contents = null;
	protected PubbListAdapter adp;
	/**
	 * Written on the background thread by the paged modes ("lasts", "filter_id", "author") and
	 * read later in setupList.
	 */
	protected boolean endless = false;

	protected Drawable drwIconBt;
	protected int clrIconBt;

	protected abstract PubbListAdapter setupListAdapter();

	protected abstract void setupHeader();

	protected abstract void setupEmpty();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.paralllist_frag, container, false);
		// The header text layout is inflated directly into the listHeader container, which starts
		// hidden in the outer layout's use here and is shown on the next line.
		inflater.inflate(R.layout.gen_list_header_text, (ViewGroup) root.findViewById(R.id.listHeader));
		root.findViewById(R.id.listHeader).setVisibility(View.VISIBLE);
		return root;
	}

	protected String getMode() {
		return getArguments().getString("md");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView txt = (TextView) getView().findViewById(R.id.txtTitle);
		// A missing title falls back to an empty string; toUpperCase uses the default locale,
		// which is why the class suppresses the DefaultLocale lint check.
		txt.setText(getArguments().getString("listTitle", "").toUpperCase());

		setupHeader();

		if (contents == null) loadData();
		else {
			loadTask = null;
			setupList();
		}
	}

	/**
	 * Holds the running load task so onDestroyView can cancel it; each task nulls it when it
	 * finishes.
	 */
	private AsyncTask<Void, Void, List<PubblicazioneLite>> loadTask;

	protected void loadData() {

		// onPreExecute swaps the list for the progress bar, doInBackground picks the query by
		// mode, and onPostExecute applies the result on the UI thread.
		loadTask = new AsyncTask<Void, Void, List<PubblicazioneLite>>() {

			@Override
			protected void onPreExecute() {
				getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.lvList).setVisibility(View.INVISIBLE);
			}

            @Override
			protected List<PubblicazioneLite> doInBackground(Void... params) {
				String md = getMode();

				// The modes are tested in order: "lasts", "near_me", "filter_area" and "offline"
				// are compared ignoring case, while "filter_id" and "author" match by
				// case-sensitive prefix. Any other mode returns null, which shows the load-error
				// toast.
				if (md.equalsIgnoreCase("lasts")) {
					endless = true;
					// Page 0 is the first page; later pages come from the scroll listener's page
					// number.
					return ParseHelper.getPubbListLasts(getActivity(), 0);
				}

				if (md.equalsIgnoreCase("near_me")) {
					Location loc = LocationHelper.getLastLocation();

					if (loc != null) {
						LatLng gp = new LatLng(loc.getLatitude(), loc.getLongitude());
						return ParseHelper.getPubbListNear(getActivity(), gp);
					}

					// With no last known location the result is null, so the user sees the error
					// toast rather than an empty list.
					return null;
				}

				if (md.startsWith("filter_id")) {
					endless = true;
					return ParseHelper.getPubbListFilter(getActivity(), getArguments().getString("extras"), 0);
				}

				if (md.startsWith("author")) {
					endless = true;
					return ParseHelper.getPubbListAuthor(getActivity(), getArguments().getString("extras"), 0);
				}

				if (md.equalsIgnoreCase("filter_area")) {
					// Here extras holds the list of bounding boxes stored by the pager fragment;
					// this query takes no page, so the mode never turns on endless scrolling.
					return ParseHelper.getPubbListFilter(getActivity(), (List<BoundingBox>) getArguments().get("extras"));
				}

				if (md.equalsIgnoreCase("offline")) return ParseHelper.forgeOffline();
				return null;
			}

			@Override
			protected void onPostExecute(List<PubblicazioneLite> result) {

				// The view can be gone if it was destroyed while the task ran; in that case
				// contents is left unchanged.
				if (getView() != null) {
					getView().findViewById(R.id.prgBar).setVisibility(View.GONE);

					if (result != null) {
						contents = result;
						setupList();
					}

					else Toast.makeText(getActivity(), R.string.pubb_load_error, Toast.LENGTH_SHORT).show();
				}

				loadTask = null;
			}
		};
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * Each change to offline storage triggers a full reload, which replaces contents.
	 */
	protected DataSetObserver offlineObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			loadData();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		
		if (getMode().equalsIgnoreCase("offline"))
			LocalStorage.offlineObservers.add(offlineObserver);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Registration is tied to the resumed state, so a paused fragment does not reload. The
		// action-bar spinner is also reset here because a page load may have left it on.
		if (getMode().equalsIgnoreCase("offline"))
			LocalStorage.offlineObservers.remove(offlineObserver);

		((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancelling here stops results from being applied to a view that is gone, whether the task
		// is the initial load or a page load.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void setupList() {
		// An empty result hides the list and shows the flEmpty container, which setupEmpty can
		// fill.
		if (contents.size() == 0) {
			getView().findViewById(R.id.lvList).setVisibility(View.GONE);
			getView().findViewById(R.id.flEmpty).setVisibility(View.VISIBLE);
			setupEmpty();
		}

		else {
			getView().findViewById(R.id.flEmpty).setVisibility(View.GONE);
            getView().findViewById(R.id.lvList).setVisibility(View.VISIBLE);

			// The scroll listener is attached before the adapter is set.
			if (endless) {
				((ListView)getView().findViewById(R.id.lvList)).setOnScrollListener(new EndlessScrollListener(3) {

					@Override
					public void onLoadMore(final int page, int totalItemsCount, final FinishedLoadingCallback finishedLoading) {

						// Page loads share the loadTask slot with the initial load so onDestroyView
						// cancels them too; they run on the default executor, unlike the initial
						// load.
						loadTask = new AsyncTask<Void, Void, List<PubblicazioneLite>>() {

							@Override
							protected void onPreExecute() {
								((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
							}

							@Override
							protected List<PubblicazioneLite> doInBackground(Void... params) {
								// Only the three paged modes are handled here; the other modes
								// never set endless, so this listener is never attached for them.
								String md = getArguments().getString("md");

								if (md.equalsIgnoreCase("lasts"))
									return ParseHelper.getPubbListLasts(getActivity(), page);

								if (md.startsWith("author"))
									return ParseHelper.getPubbListAuthor(getActivity(), getArguments()
											.getString("extras"), page);

								if (md.startsWith("filter_id"))
									return ParseHelper.getPubbListFilter(getActivity(), getArguments().getString("extras"), page);

								return null;
							}

							@Override
							protected void onPostExecute(List<PubblicazioneLite> result) {
								((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

								// A null result calls neither callback. An empty page tells the
								// listener there are no more items; otherwise the items are
								// appended and the listener is told loading has finished.
								if (result != null) {
                                    if (result.size() == 0)
                                        finishedLoading.notifyEndElements();
                                    else {
                                        adp.addAll(result);
                                        finishedLoading.notifyFinishedLoading();
                                    }
								}

								loadTask = null;
							}
						};

						loadTask.execute();
					}
				});
			}

			((ListView)getView().findViewById(R.id.lvList)).setAdapter(adp = setupListAdapter());
		}
	}

	protected View.OnClickListener itemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each clicked row's tag must be the PubblicazioneLite it shows.
			PubblicazioneLite p = (PubblicazioneLite) v.getTag();
			Bundle b = new Bundle();
			Fragment frg;

			// An installed item opens the full detail with only its id. A download in progress
			// shows a toast and stays on the list. Otherwise the lite detail gets the whole
			// object.
			if (LocalStorage.isInstalled(p.getId())) {
				frg = App.navigation.getPubbDetailFrag();
				b.putSerializable("pubb", p.getId());
			}

			else {
				if (LocalStorage.isPubbDownloading(p.getId())) {
					Toast.makeText(getActivity(), R.string.dwp_downing_pubb_alert, Toast.LENGTH_SHORT).show();
					return;
				}
				
				frg = App.navigation.getPubbLiteDetailFrag();
				b.putSerializable("pubb", p);
			}
			
			frg.setArguments(b);
			FragmentHelpers.changeFragmentWithBack(getActivity().getSupportFragmentManager(), frg);
		}
	};

	/**
	 * Each listener is bound to one item; the download UI is started with a null third argument.
	 */
	protected View.OnClickListener forgePubbDownloaderListener(final PubblicazioneLite content) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalStorage.startDownloadPackageUI(getActivity(), content, null);
			}
		};
	}

	protected View.OnClickListener forgeMapDownloaderListener(final PubblicazioneLite content) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalStorage.startDownloadMapUI(getActivity(), content, null);
			}
		};
	}
}
