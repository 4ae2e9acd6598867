/*
 * Base screen for one route's details: it loads the full route in the background on first activity
 * creation, or reuses the one already held, then calls the subclass's setupView, which can use the
 * init helpers to fill three fake tabs (points of interest, info, elevation profile), a mini map
 * and a gallery. The fields content, selectedTab and profilePos survive view rebuilds for as long
 * as the fragment instance lives, so a returning screen skips the reload and reopens the same tab
 * and profile scroll. The listeners pass taps on items, links, profile markers, the mini map and
 * gallery images to App.navigation. The helpers read content, so they belong in setupView or
 * later.
 */
package it.drabevan.toskel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.libs.midahelpers.components.SlideMiniGallery;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.components.views.profile.AltimProfileView;
import it.drabevan.toskel.components.views.profile.ProfileView;
import it.drabevan.toskel.components.views.profile.ProfileViewMini;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.PubbDBHelper;
import it.drabevan.toskel.data.model.Evento;
import it.drabevan.toskel.data.model.Itinerario;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

import java.io.Serializable;
import java.util.Collections;

public abstract class ItiDetailFragmentSkel extends Fragment {
    /**
     * Holds the background load while it runs, so onDestroyView can cancel it.
     */
    private AsyncTask<Void, Void, Boolean> loadTask;
    protected MidaMapView mapV = null;
    protected AltimProfileView profileV = null;
    /**
     * -1 means no scroll position has been saved yet; initProfile then scrolls to the current
     * location instead.
     */
    protected int profilePos = -1;
    /**
     * Kept across view rebuilds so that initFakeTab reopens the tab last chosen; it starts on the
     * first tab.
     */
    protected int selectedTab = R.id.faketabBt1;

    /**
     * Each tap shows the one panel paired with the tapped button, hides the other two and marks
     * only that button selected; a view with none of the three ids hides every panel.
     */
    protected View.OnClickListener faketabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getView().findViewById(R.id.faketabPOIs).setVisibility(
                    v.getId() == R.id.faketabBt1 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.faketabInfos).setVisibility(
                    v.getId() == R.id.faketabBt2 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.faketabProfile).setVisibility(
                    v.getId() == R.id.faketabBt3 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.faketabBt1).setSelected(v.getId() == R.id.faketabBt1);
            getView().findViewById(R.id.faketabBt2).setSelected(v.getId() == R.id.faketabBt2);
            getView().findViewById(R.id.faketabBt3).setSelected(v.getId() == R.id.faketabBt3);
            selectedTab = v.getId();
        }
    };

    protected int getSelectedContent() {
        return getArguments().getInt("iti");
    }

    /**
     * Links in the HTML text are resolved by App.navigation against the route's publication key.
     */
    protected HTMLTextViewHelpers.TextViewLinkClickListener textviewListener = new HTMLTextViewHelpers.TextViewLinkClickListener() {
        @Override
        public void onClick(String link) {
            App.navigation.linkListener(getActivity(), getFragmentManager(),
                    content.getPubbPK(), link, null);
        }
    };

    /**
     * Stays null until the load succeeds; a non-null value at onActivityCreated means the fragment
     * came back with its data, so no reload is done.
     */
    protected Itinerario content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(),
                getString(R.string.route_title));
        // Only a fragment with no route yet starts a load; the else branch builds the screen at
        // once from the held route.
        if (content == null) {
            loadTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    // Content is hidden and the progress bar shown until the result arrives.
                    getView().findViewById(R.id.content).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean res;
                    try {
                        // Any exception from the database load becomes false, which leads to the
                        // error dialog instead of setupView.
                        content = PubbDBHelper.loadIti(getActivity(),
                                (ItinerarioLite) getArguments().get("iti"));
                        res = true;
                    } catch (Exception excp) {
                        res = false;
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // setupView runs before the content is revealed, and the options menu is
                        // rebuilt afterwards so its items can reflect the now loaded route.
                        setupView();
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
                        getActivity().supportInvalidateOptionsMenu();
                    } else {
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        // Pressing OK leaves the screen through onBackPressed, since there is no
                        // route to show.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error)
                                .setMessage(R.string.offline_pubb_error)
                                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create()
                                .show();
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                    }
                    // Cleared so onDestroyView does not cancel a task that has already finished.
                    loadTask = null;
                }
            };
            // The thread pool executor lets this load run alongside other AsyncTasks instead of
            // waiting behind them on the serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            loadTask = null;
            setupView();
        }
    }

    /**
     * Called on the UI thread once content is set; subclasses build the screen here.
     */
    protected abstract void setupView();

    /**
     * The profile button shows only when the config flag is on and the route has a geo file, and
     * the second button only when the route has at least one point; INVISIBLE keeps their layout
     * space. Replaying a click on the stored tab at the end syncs panels and buttons with
     * selectedTab.
     */
    protected void initFakeTab() {
        getView().findViewById(R.id.faketabBt3).setOnClickListener(faketabListener);
        getView().findViewById(R.id.faketabBt3).setVisibility(
                AppConfig.ALTIM_PROFILE_EN && content.hasGeoFile() ? View.VISIBLE : View.INVISIBLE);
        getView().findViewById(R.id.faketabBt1).setOnClickListener(faketabListener);
        getView().findViewById(R.id.faketabBt2).setOnClickListener(faketabListener);
        getView().findViewById(R.id.faketabBt2).setVisibility(
                content.getPOIs().size() > 0 ? View.VISIBLE : View.INVISIBLE);
        faketabListener.onClick(getView().findViewById(selectedTab));
    }

    protected View.OnClickListener poiItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped row's tag is passed on together with the route's full point list.
            App.navigation.clickListener(getFragmentManager(), v.getTag(), null,
                    content.getPOIs(), true);
        }
    };

    /**
     * The first point gets the flag icon and the rest get letter labels from index 0 up: for
     * points P0, P1, P2, P0 shows the flag, P1 formatIndexAsLetter(0) and P2
     * formatIndexAsLetter(1). With no points the whole points panel is hidden.
     */
    protected void initPOIs(int layoutR, Typeface font1, Typeface font2) {
        if (content.getPOIs().size() > 0) {
            LinearLayout llPOIs = (LinearLayout) getView().findViewById(R.id.llPOIList);
            int i = -1;
            for (final PuntoInteresseLite poi : content.getPOIs()) {
                View item;
                if (i == -1) {
                    item = ViewHelper.addItem(getActivity(),
                            layoutR,
                            getResources().getDrawable(R.drawable.ic_bandierina),
                            poi.getNome(),
                            font2,
                            poi,
                            poiItemListener);
                } else {
                    item = ViewHelper.addItem(getActivity(),
                            layoutR,
                            ViewHelper.formatIndexAsLetter(i),
                            font1,
                            poi.getNome(),
                            font2,
                            poi,
                            poiItemListener);
                }
                llPOIs.addView(item);
                i++;
            }
        } else {
            getView().findViewById(R.id.faketabPOIs).setVisibility(View.GONE);
        }
    }

    protected ProfileView.MarkerHitListener profileHitListener = new ProfileView.MarkerHitListener() {
        @Override
        public void onHit(Object relatedObj) {
            App.navigation.clickListener(getFragmentManager(), relatedObj, null, content.getPOIs());
        }
    };

    /**
     * Runs only for routes with a geo file. The profile is sized to 70% of the display height,
     * truncated to an int, so a 1920 px display gives 1344 px. If initView reports failure the
     * profile tab button is hidden; otherwise the scroll goes to the saved profilePos, or to the
     * current location when none is saved.
     */
    protected void initProfile(ProfileView prf, ProfileViewMini prfMini,
                               Drawable poiIcon, Drawable wptIcon,
                               ProfileView.MarkerHitListener hitList) {
        if (content.hasGeoFile()) {
            profileV = (AltimProfileView) getView().findViewById(R.id.faketabProfile);
            ViewHelper.setViewHeight(profileV,
                    (int) (HardwareHelper.getDisplayHeight(getActivity()) * 0.7d));
            if (profileV.initView(prf, prfMini, content, poiIcon, wptIcon, hitList))
                if (profilePos == -1) {
                    profileV.setScrollToLocation();
                } else {
                    profileV.setScrollTo(profilePos);
                }
            else {
                getView().findViewById(R.id.faketabBt3).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the fragment lifecycle only after initMap has created it.
        if (mapV != null)
            mapV.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapV != null)
            mapV.onPause();
        // The profile's scroll position is kept so the next initProfile restores it.
        if (profileV != null)
            profilePos = profileV.getScrollLocation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // A load still running when the view goes is cancelled, so its result never reaches
            // a view that is gone.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Creates and configures the mini map with the reduced bundle; putting it into the layout is
     * left to the caller.
     */
    protected void initMap() {
        mapV = App.navigation.instantiateMapView(getActivity());
        mapV.setCallback(mapCb);
        mapV.initView(mapBundle(false));
    }

    /**
     * full is false for the mini map and true for the full-screen map, which then also shows
     * services. The route goes in as a one-item list, and any extra routes from this fragment's
     * arguments are passed along.
     */
    protected Bundle mapBundle(boolean full) {
        Bundle b = new Bundle();
        b.putInt("mapContext", MidaMapView.MapContext.ITINERARIO.ordinal());
        b.putString("pubbID", content.getPubbPK());
        b.putSerializable("pois", (Serializable) content.getPOIs());
        b.putSerializable("itis", (Serializable) Collections.singletonList(content));
        b.putSerializable("extra_itis", getArguments().getSerializable("extra_itis"));
        b.putBoolean("showServices", full);
        b.putBoolean("fullMap", full);
        return b;
    }

    protected MidaMapView.MidaMapListener mapCb = new MidaMapView.MidaMapListener() {
        @Override
        public void onPOITouch(PuntoInteresseLite poi) {
            // Nothing to do
        }

        @Override
        public void onItiTouch(ItinerarioLite iti) {
            // Nothing to do
        }

        @Override
        public void onEventoTouch(Evento evento) {
            // Nothing to do
        }

        @Override
        public void toggleProgress(boolean enable) {
            // Nothing to do
        }

        @Override
        public void onMiniMapTouch() {
            // Opens the full map with a back entry; if the map fragment cannot be created the tap
            // simply does nothing.
            try {
                Fragment frg = AppConfig.MAP_FRAGMENT.newInstance();
                frg.setArguments(mapBundle(true));
                FragmentHelpers.changeFragmentWithBack(getFragmentManager(), frg);
            } catch (Exception exc) { /* Ignore */ }
        }
    };

    protected SlideMiniGallery.GalleryListener gallListener = new SlideMiniGallery.GalleryListener() {
        @Override
        public void onImageClick(Object tag) {
            // Only images tagged with a point open a detail screen; any other tag is ignored.
            if (tag instanceof PuntoInteresseLite) {
                App.navigation.openPOIDetail(getFragmentManager(), (PuntoInteresseLite) tag);
            }
        }
    };
}
