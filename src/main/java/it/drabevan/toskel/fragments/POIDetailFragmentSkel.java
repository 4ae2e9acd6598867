/*
 * Shows one point of interest chosen from a list passed in the arguments, where "pois" holds the
 * list and "poi" the index into it. When the view is first set up with no loaded record, an
 * AsyncTask calls syncLoad off the main thread behind a progress bar. On success it hands over to
 * the subclass's setupView; on failure it shows an error dialog that goes back. Previous and next
 * menu items replace this fragment with a neighbouring entry through App.navigation, and the map,
 * link and contact handlers all read content, so they assume loading has finished.
 */
package it.drabevan.toskel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.IntentHelper;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.PubbDBHelper;
import it.drabevan.toskel.data.model.PuntoInteresse;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class POIDetailFragmentSkel extends Fragment {
    /**
     * Lite entries from the "pois" argument; the selected index points into this list and
     * previous/next navigation moves along it.
     */
    protected List<PuntoInteresseLite> otherContents;
    /**
     * Full record, null until the background load succeeds; if it is already set when the view is
     * rebuilt, the load is skipped.
     */
    protected PuntoInteresse content;
    protected MidaMapView mapV;

    /**
     * Non-null only while a load is pending; both onPostExecute and onDestroyView clear it.
     */
    private AsyncTask<Void, Void, Boolean> loadTask;

    /**
     * Read from the arguments on every call, so the index is fixed for the fragment's life; a
     * missing "poi" key yields 0.
     */
    protected int getSelectedContent() {
        return getArguments().getInt("poi");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Unchecked cast: whatever is stored under "pois" must be a List of PuntoInteresseLite or
        // null.
        otherContents = (List<PuntoInteresseLite>) getArguments().get("pois");
    }

    /**
     * Runs on the background thread from doInBackground and resolves the lite entry at the
     * selected index to the full record; any exception it throws becomes the error dialog.
     */
    protected PuntoInteresse syncLoad() throws Exception{
        return PubbDBHelper.loadPOI(getActivity(), otherContents.get(getSelectedContent()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.poi_title));

        if (content == null) {
            loadTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the UI thread before the load, and INVISIBLE keeps the
                    // content's layout space while the progress bar shows.
                    getView().findViewById(R.id.content).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Written on the worker thread and read later on the UI thread in
                        // onPostExecute and the listeners.
                        content = syncLoad();
                        return true;
                    } catch (Exception e) {
                        // The exception is dropped; only the false result reaches the UI thread.
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // setupView fills the views while they are still hidden, and only then are
                        // they revealed.
                        setupView();
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error)
                                .setMessage(R.string.offline_pubb_error)
                                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog's only button leaves the screen through the
                                        // activity's back handling.
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create().show();

                    }
                    // Cleared so onDestroyView does not cancel a task that has already finished.
                    loadTask = null;
                }
            };
            // The thread pool lets this load run alongside other AsyncTasks instead of queuing on
            // the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask = null;
            // Record already present, so the subclass builds the view straight away.
            setupView();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Prev/next appear only when there is a list; with 3 entries, index 0 shows only mnNext,
        // index 2 shows only mnPrev and index 1 shows both.
        if (otherContents != null && otherContents.size() > 0) {
            inflater.inflate(R.menu.poi_detail, menu);
            menu.findItem(R.id.mnPrev).setVisible(getSelectedContent() > 0);
            menu.findItem(R.id.mnNext).setVisible(getSelectedContent() < otherContents.size() - 1);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnPrev) {
            // The visibility rules in onCreateOptionsMenu keep idx - 1 and idx + 1 inside the
            // list.
            openPOIDetail(getSelectedContent() - 1);
        } else if (item.getItemId() == R.id.mnNext) {
            openPOIDetail(getSelectedContent() + 1);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void initMap() {
        // The map view comes from App.navigation, is placed in the miniMap container and is then
        // initialised in its non-full mode.
        mapV = App.navigation.instantiateMapView(getActivity());
        ((FrameLayout)getView().findViewById(R.id.miniMap)).addView(mapV);
        mapV.initView(mapBundle(false));
    }

    /**
     * The POI is wrapped in a one-element list under "pois"; a POI with no publication key also
     * gets "aerialMap".
     */
    protected Bundle mapBundle(boolean full) {
        Bundle b = new Bundle();
        b.putString("pubbID", content.getPubbPK());
        b.putSerializable("pois", (Serializable) Collections.singletonList(content));
        b.putBoolean("poi_detail", true);
        if (content.getPubbPK() == null) {
            b.putBoolean("aerialMap", true);
        }
        b.putBoolean("fullMap", full);

        return b;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapV stays null until a subclass calls initMap, so resume and pause are forwarded only
        // once a map exists.
        if (mapV != null) {
            mapV.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapV != null) {
            mapV.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled here because onPostExecute touches getView, which is gone with the view.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    protected void openPOIDetail(int idx) {
        // The skipFirst flag and the same list are handed on, so the next detail fragment keeps
        // the same numbering.
        App.navigation.swapPOIDetail(getFragmentManager(), getArguments().getBoolean("skipFirst", false), idx, otherContents);
    }

    /**
     * Links tapped in HTML text are routed through App.navigation together with this POI's
     * publication key.
     */
    protected HTMLTextViewHelpers.TextViewLinkClickListener textviewListener = new HTMLTextViewHelpers.TextViewLinkClickListener() {
        @Override
        public void onClick(final String link) {
            App.navigation.linkListener(getActivity(), getFragmentManager(), content.getPubbPK(), link, null);
        }
    };

    protected abstract void setupView();

    protected View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the view's tag: address opens navigation to the POI's coordinates, tel
            // dials, mail composes and web opens the site; every view given this listener needs a
            // non-null tag.
            if (v.getTag().equals("address")) {
                getActivity().startActivity(IntentHelper.navigateTo(content.getGeoPosition().getLatitude(), content.getGeoPosition().getLongitude()));
            } else if (v.getTag().equals("tel")) {
                getActivity().startActivity(IntentHelper.callNumber(content.getTelefono()));
            } else if (v.getTag().equals("mail")) {
                getActivity().startActivity(IntentHelper.openEmail(content.getEmail()));
            } else if (v.getTag().equals("web")) {
                getActivity().startActivity(IntentHelper.openWeb(content.getWeb()));
            } else if (v.getTag().equals("gphone")) {
            } else if (v.getTag().equals("gweb")) {
            } else if (v.getTag().equals("gmail")) {
            }
        }
    };

    /**
     * Corner label is empty for lists of 0 or 1 entries; with skipFirst, index 0 shows "!" and
     * later entries shift down one, so index 3 is formatted as 2.
     */
    protected String getCorner() {
        String idx = "";
        if (otherContents.size() > 1) {
            idx = ViewHelper.formatIndexAsLetter(getSelectedContent());
            if (getArguments().getBoolean("skipFirst", false)) {
                if (getSelectedContent() == 0) {
                    idx = "!";
                } else {
                    idx = ViewHelper.formatIndexAsLetter(getSelectedContent() - 1);
                }
            }
        }
        return idx;
    }
}
