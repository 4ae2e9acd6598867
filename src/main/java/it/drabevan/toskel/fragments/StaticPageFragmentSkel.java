/*
 * Shows a static page that is loaded in the background from local data through PubbDBHelper and
 * then passed to the subclass's setupView. onActivityCreated starts the load only while content is
 * null. On success it runs setupView and reveals the content; on failure an error dialog sends the
 * user back. Subclasses call initMap to embed a map when the page has map items, and touching that
 * mini map opens the full map fragment with the same data through mapBundle(true). Links in the
 * page's HTML text and taps on child views are routed to App.navigation.
 */
package it.drabevan.toskel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.PubbDBHelper;
import it.drabevan.toskel.data.model.Evento;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PaginaStatica;
import it.drabevan.toskel.data.model.PaginaStaticaLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

import java.io.Serializable;
import java.util.List;

/** Fragment to show a static page, loaded from local data */
public abstract class StaticPageFragmentSkel extends Fragment {

    /**
     * This is non-null only while a load is running, which is what onDestroyView checks before
     * cancelling.
     */
    private AsyncTask<Void, Void, Boolean> loadTask;
    protected MidaMapView mapV;
    /**
     * This stays null until the load succeeds, then persists across view recreation, so a later
     * onActivityCreated skips the load.
     */
    protected PaginaStatica content;

    protected HTMLTextViewHelpers.TextViewLinkClickListener textviewListener = new HTMLTextViewHelpers.TextViewLinkClickListener() {

        @Override
        public void onClick(String text) {
            // The page's publication goes with the link so navigation can resolve it in that
            // publication.
            App.navigation.linkListener(getActivity(), getFragmentManager(), content.getPubbPK(), text, null);
        }
    };

    protected MidaMapView.MidaMapListener mapCb = new MidaMapView.MidaMapListener() {
        @Override
        public void toggleProgress(boolean show) { }

        @Override
        public void onMiniMapTouch() {
            try {
                // The map fragment class comes from configuration and is created reflectively; any
                // failure is printed and the tap does nothing.
                Fragment frg = AppConfig.MAP_FRAGMENT.newInstance();
                frg.setArguments(mapBundle(true));
                FragmentHelpers.changeFragmentWithBack(getFragmentManager(), frg);
            } catch (Exception e) { e.printStackTrace(); }
        }

        @Override
        public void onPOITouch(PuntoInteresseLite poi) { }

        @Override
        public void onItiTouch(ItinerarioLite iti) { }

        @Override
        public void onEventoTouch(Evento evento) { }
    };

    protected View.OnClickListener childrenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's tag tells navigation what to open, together with the extra
            // itineraries from the arguments and this page's POIs.
            App.navigation.clickListener(getFragmentManager(), v.getTag(), (List<ItinerarioLite>)getArguments().getSerializable("extra_itis"), content.getPOIs());
        }
    };

    protected int getSelectedContent() {
        return this.getArguments().getInt("page");
    }

    protected void initMap(MidaMapView mapInstance) {
        // Call this only after content is loaded and the view exists; without map items the frame
        // is hidden and mapV stays unset.
        if (content.hasMapItems()) {
            mapV = mapInstance;
            mapV.setCallback(mapCb);
            ((ViewGroup)getView().findViewById(R.id.mapFrame)).addView(mapV);
            mapV.initView(this.mapBundle(false));
        } else
            getView().findViewById(R.id.mapFrame).setVisibility(View.GONE);
    }

    protected Bundle mapBundle(boolean full) {
        Bundle b = new Bundle();
        // The fullMap flag separates the full-screen map (true, from onMiniMapTouch) from the
        // embedded one (false, from initMap).
        b.putBoolean("fullMap", full);
        b.putString("pubbPK", content.getPubbPK());
        b.putSerializable("pois", (Serializable)content.getPOIs());
        b.putSerializable("itis", (Serializable)content.getItinerari());
        // Extra itineraries pass through unchanged from this fragment's own arguments.
        b.putSerializable("extra_itis", this.getArguments().getSerializable("extra_itis"));
        // pubbID carries the same publication key as pubbPK.
        b.putString("pubbID", this.content.getPubbPK());
        return b;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ABSHelper.setTitleWithFont(((ActionBarActivity)getActivity()).getSupportActionBar(), getString(R.string.appro_title));

        // load page data if not loaded
        if (content == null) {
            this.loadTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    getView().findViewById(R.id.content).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    Boolean b;
                    try {
                        // The "page" argument is read as a PaginaStaticaLite, and any exception
                        // during the load becomes a false result.
                        content = PubbDBHelper.loadPagina(getActivity(), (PaginaStaticaLite)getArguments().get("page"));
                        b = true;
                    }
                    catch (Exception e) {
                        b = false;
                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // setupView runs before the content is made visible, so the user never
                        // sees unfilled views.
                        setupView();
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
                    } else  {
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);

                        new AlertDialog.Builder(getActivity()).setTitle(R.string.error).setMessage(R.string.offline_pubb_error)
                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK leaves the page through the activity's back
                                    // handling.
                                    getActivity().onBackPressed();
                                }
                            }).create().show();
                    }
                    // The reference is cleared so that onDestroyView does not cancel a task that
                    // has already finished.
                    loadTask = null;
                }
            };
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
            this.loadTask = null;
            setupView();
        }
    }

    /**
     * This is called on the main thread once content is non-null, either after a load or straight
     * from onActivityCreated.
     */
    protected abstract void setupView();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An unfinished load is cancelled with the view; content stays null, so the next
        // onActivityCreated loads again.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }
}
