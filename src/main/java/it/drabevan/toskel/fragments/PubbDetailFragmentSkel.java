/*
 * Shows an offline publication whose id comes from the "pubb" argument. A background task loads
 * the publication and all its paths, then hands over to the subclass's setupView and rebuilds the
 * options menu. On failure it removes the local package and shows an error dialog that goes back.
 * The class also runs a three-button tab bar whose choice survives view rebuilds through
 * selectedTab, and a map whose mini view opens a full map fragment. Click handlers for child
 * items, map download and deletion all read content and allTracks, so they assume the load has
 * finished.
 */
package it.drabevan.toskel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.FrameLayout;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.PubbDBHelper;
import it.drabevan.toskel.data.model.Evento;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.Pubblicazione;
import it.drabevan.toskel.data.model.PubblicazioneLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

import java.io.Serializable;
import java.util.List;

public abstract class PubbDetailFragmentSkel extends Fragment {
    /**
     * Null until the background load succeeds; when it is already set, onActivityCreated skips the
     * load.
     */
    protected Pubblicazione content;
    protected MidaMapView mapV;
    /**
     * Paths loaded together with content and passed to child clicks and map downloads.
     */
    protected List<ItinerarioLite> allTracks;

    /**
     * Id of the chosen tab button, defaulting to the first; kept in a field so initFakeTab
     * restores it when the view is rebuilt.
     */
    protected int selectedTab = R.id.faketabBt1;


    /**
     * Non-null only while a load is pending; cleared on completion and in onDestroyView.
     */
    private AsyncTask<Void, Void, Boolean> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.pubb_title));

        if (content == null) {
            loadTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    getView().findViewById(R.id.content).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // The argument is used through toString, so any value whose string form is
                        // the id works; a missing argument throws and takes the failure path.
                        content = PubbDBHelper.loadOfflinePubb(getActivity(), getArguments().get("pubb").toString());
                        // Depends on the line above, since it needs the loaded publication's id.
                        allTracks = PubbDBHelper.getAllPaths(getActivity(), content.getId());
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        setupView();
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
                        // The menu is rebuilt now that content exists, so items that depend on it
                        // can appear.
                        getActivity().supportInvalidateOptionsMenu();
                    } else {
                        // The local package for this id is removed before the dialog, so a copy
                        // that failed to load is dropped.
                        LocalStorage.removePackage(getActivity(), getArguments().get("pubb").toString());
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error)
                                .setMessage(R.string.offline_pubb_error)
                                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create().show();

                    }
                    loadTask = null;
                }
            };
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask = null;
            setupView();
            // The rebuilt view gets the same visibility as the success path, because no task runs
            // here to switch it.
            getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
            getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    protected abstract void setupView();

    protected View.OnClickListener faketabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One tab is chosen by id: clicking faketabBt2 shows faketabInfos, hides faketabPOIs
            // and faketabMap, and marks only Bt2 as selected.
            getView().findViewById(R.id.faketabPOIs).setVisibility(v.getId() == R.id.faketabBt1 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.faketabInfos).setVisibility(v.getId() == R.id.faketabBt2 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.faketabMap).setVisibility(v.getId() == R.id.faketabBt3 ? View.VISIBLE : View.GONE);

            getView().findViewById(R.id.faketabBt1).setSelected(v.getId() == R.id.faketabBt1);
            getView().findViewById(R.id.faketabBt2).setSelected(v.getId() == R.id.faketabBt2);
            getView().findViewById(R.id.faketabBt3).setSelected(v.getId() == R.id.faketabBt3);

            selectedTab = v.getId();
        }
    };

    protected void initFakeTab() {
        getView().findViewById(R.id.faketabBt1).setOnClickListener(faketabListener);
        getView().findViewById(R.id.faketabBt2).setOnClickListener(faketabListener);
        getView().findViewById(R.id.faketabBt3).setOnClickListener(faketabListener);
        // Replaying a click on the stored tab brings panels and button states into line with
        // selectedTab each time the view is built.
        faketabListener.onClick(getView().findViewById(selectedTab));
    }

    protected void initMap() {
        mapV = App.navigation.instantiateMapView(getActivity());
        // The map frame is 70% of the display height, so a 1920-pixel display gives 1344 (the
        // product is truncated to int).
        ViewHelper.setViewHeight(getView().findViewById(R.id.mapFrame), (int) (HardwareHelper.getDisplayHeight(getActivity()) * 0.7));
        ((FrameLayout)getView().findViewById(R.id.mapFrame)).addView(mapV);
        mapV.initView(mapBundle(false));
        // The callback is attached after initView, so onMiniMapTouch can open the full map.
        mapV.setCallback(mapCb);
    }

    protected Bundle mapBundle(boolean full) {
        Bundle b = new Bundle();
        b.putBoolean("fullMap", full);
        // The itinerary list is cast to Serializable, so it must be a serializable list type.
        b.putSerializable("itis", (Serializable)content.getItinerari());
        // This queries the database again each time the bundle is built, on the caller's thread,
        // rather than reusing allTracks.
        b.putSerializable("extra_itis", (Serializable)PubbDBHelper.getAllPaths(getActivity(), content.getId()));
        b.putString("pubbID", content.getId());

        return b;
    }

    protected HTMLTextViewHelpers.TextViewLinkClickListener textviewListener = new HTMLTextViewHelpers.TextViewLinkClickListener() {
        @Override
        public void onClick(final String link) {
            App.navigation.linkListener(getActivity(), getFragmentManager(), content.getId(), link, null);
        }
    };

    /**
     * Only mini map touches do anything: a new AppConfig.MAP_FRAGMENT instance gets the full-map
     * bundle and is swapped in through FragmentHelpers.
     */
    protected MidaMapView.MidaMapListener mapCb = new MidaMapView.MidaMapListener() {
        @Override
        public void onItiTouch(ItinerarioLite iti) {}
        @Override
        public void onPOITouch(PuntoInteresseLite poi) {}
        @Override
        public void onMiniMapTouch() {
            //handle swap
            try {
                // If opening the full map fails, the mini map stays as it is.
                Fragment frg = AppConfig.MAP_FRAGMENT.newInstance();
                // mapBundle(true) sets "fullMap", while the mini map was built with false.
                frg.setArguments(mapBundle(true));
                FragmentHelpers.changeFragmentWithBack(getFragmentManager(), frg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onEventoTouch(Evento evento) {}
        @Override
        public void toggleProgress(boolean enable) {}
    };

    protected View.OnClickListener childrenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's tag, plus the loaded tracks and the publication's POIs, goes to
            // App.navigation, which decides where to go.
            App.navigation.clickListener(getFragmentManager(), v.getTag(), allTracks, content.getPOIs());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelled with the view so a late onPostExecute never runs against a detached fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Builds a listener that wraps the current content in a PubblicazioneLite at click time and
     * passes onStart on to LocalStorage.
     */
    protected View.OnClickListener downloadMapListener(final Runnable onStart) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalStorage.startDownloadMapUI(getActivity(), new PubblicazioneLite(content), allTracks, onStart);
            }
        };
    }

    protected View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletion goes through LocalStorage with the full loaded publication.
            LocalStorage.startDeletePackageUI(getActivity(),content);
        }
    };
}
