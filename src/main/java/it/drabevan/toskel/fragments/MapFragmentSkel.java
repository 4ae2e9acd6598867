/*
 * Base map screen. onCreate reads the map context and any restored camera, onCreateView creates
 * the map view through App.navigation and wires the centering buttons, and onActivityCreated hands
 * the arguments plus the last camera to the map; in route context it also builds the right-drawer
 * filter switches and starts loading events. Filter flags in AppConfig and the event cache in
 * EventsHelper are static state shared with the map: the switches write the flags and refresh the
 * map, and the events task fills the cache. onPause cancels the events task, records the camera
 * and closes the drawer, and onSaveInstanceState keeps the camera for a recreated fragment.
 */
package it.drabevan.toskel.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import it.drabevan.libs.midahelpers.ConnectivityHelper;
import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.toskel.ARActivity;
import it.drabevan.toskel.MainActivity;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.data.ARConfig;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.EventsHelper;
import it.drabevan.toskel.data.model.Evento;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

import java.util.List;

 public abstract class MapFragmentSkel extends Fragment {
     /**
      * Created in onCreateView; null before that, which the listeners check.
      */
     private MidaMapView mapView;
     private AsyncTask<Void, Void, Boolean> eventsTask = null;
     /**
      * The camera from the last pause or restore; null means the map picks its own starting view.
      */
     private Double last_lat = null;
     private Double last_lon = null;
     private Float last_zoom = null;

     private View.OnClickListener btListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // Taps arriving before the map exists are ignored.
             if (mapView != null)
                 if (view.getId() == R.id.btCenterLocation) {
                     mapView.gotoLocation();
                 } else if (view.getId() == R.id.btCenterContent) {
                     mapView.centerContent();
                 }
         }
     };

     private MidaMapView.MidaMapListener mapListener = new MidaMapView.MidaMapListener() {
         @Override
         public void onPOITouch(PuntoInteresseLite poi) {
             App.navigation.clickListener(getFragmentManager(), poi, null, null);
         }

         @Override
         public void onItiTouch(ItinerarioLite iti) {
             // A tapped route is forwarded together with the extra routes passed in this
             // fragment's arguments.
             App.navigation.clickListener(getFragmentManager(), iti,
                     (List<ItinerarioLite>) getArguments().getSerializable("extra_itis"),
                     null);
         }

         @Override
         public void onEventoTouch(Evento evento) {
             Fragment frg = App.navigation.getEventiDetailFrag();
             Bundle b = new Bundle();
             b.putSerializable("evento", evento);
             frg.setArguments(b);
             FragmentHelpers.changeFragmentWithBack(getFragmentManager(), frg);
         }

         @Override
         public void onMiniMapTouch() {
             // Nothing to do
         }

         @Override
         public void toggleProgress(boolean enable) {
             // The indicator is touched only while the map runs and the fragment is attached, so a
             // late callback after pause or detach changes nothing.
             if (mapView != null && !mapView.isPaused() && getActivity() != null)
                 ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(enable);
         }
     };

     private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
             // Tag -1 marks the events row; any other tag indexes FILTRO_SERVIZI, so tag 2 toggles
             // the third service filter. The change goes into the shared static flags and the map
             // is redrawn at once.
             if ((Integer) buttonView.getTag() == -1)
                 AppConfig.FILTRO_EVENTI = isChecked;
             else
                 AppConfig.FILTRO_SERVIZI.get((Integer) buttonView.getTag()).enabled = isChecked;
             mapView.refreshMap();
         }
     };

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Opening in route context resets every global filter, so the map starts with services
         // and events hidden; the switches below show the filters' state.
         if (MidaMapView.MapContext.values()[getArguments()
                 .getInt("mapContext")] == MidaMapView.MapContext.ITINERARIO) {
             setHasOptionsMenu(true);
             AppConfig.FILTRO_EVENTI = false;
             for (AppConfig.FiltroServizi f : AppConfig.FILTRO_SERVIZI)
                 f.enabled = false;
         }
         // A restored state supplies all three values or none of them.
         if (savedInstanceState != null && savedInstanceState.containsKey("last_zoom")) {
             last_lat = savedInstanceState.getDouble("last_lat");
             last_lon = savedInstanceState.getDouble("last_lon");
             last_zoom = savedInstanceState.getFloat("last_zoom");
         }
     }

     /**
      * Subclasses may supply another layout; it must still contain mapFrame, btCenterLocation and
      * btCenterContent.
      */
     protected int getLayoutR() {
         return R.layout.map_fragment;
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View root = inflater.inflate(getLayoutR(), container, false);
         mapView = App.navigation.instantiateMapView(getActivity());
         mapView.setCallback(mapListener);
         ((ViewGroup) root.findViewById(R.id.mapFrame)).addView(mapView);
         root.findViewById(R.id.btCenterLocation).setOnClickListener(btListener);
         root.findViewById(R.id.btCenterContent).setOnClickListener(btListener);
         return root;
     }

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         // The manual camera keys are written into the arguments bundle itself, so they stay there
         // for later initView calls.
         Bundle b = getArguments();
         if (last_zoom != null)
             b.putFloat("manual_zoom", last_zoom);
         if (last_lat != null && last_lon != null) {
             b.putDouble("manual_center_lat", last_lat);
             b.putDouble("manual_center_lon", last_lon);
         }
         mapView.initView(b);
         if (MidaMapView.MapContext.values()[getArguments()
                 .getInt("mapContext")] == MidaMapView.MapContext.ITINERARIO) {
             // The filter drawer and events belong to the route context only.
             setupMenuRight();
             loadEventi();
         }
     }

     /**
      * Needs a MainActivity host. It clears the filter list first so repeated calls never
      * duplicate rows, then adds one row per service filter and an events row last: three filters
      * give four rows tagged 0, 1, 2 and -1. Each switch is checked before its listener is
      * attached, so setting its first state does not refresh the map.
      */
     protected void setupMenuRight() {
         View menu = ((MainActivity) getActivity()).getRightMenu();
         menu.findViewById(R.id.llRightMServizi).setVisibility(View.VISIBLE);
         menu.findViewById(R.id.llRightMPubb).setVisibility(View.GONE);
         LayoutInflater inflater = LayoutInflater.from(getActivity());
         LinearLayout ll = (LinearLayout) menu.findViewById(R.id.llRightMFilters);
         ll.removeAllViews();
         for (int i = 0; i < AppConfig.FILTRO_SERVIZI.size(); i++) {
             View row = createFilterRow(inflater, ll);
             ((TextView) row.findViewById(R.id.txtLabel)).setText(AppConfig.FILTRO_SERVIZI.get(i).title);
             ((ImageView) row.findViewById(R.id.imgMain)).setImageResource(AppConfig.FILTRO_SERVIZI.get(i).iconR);
             row.findViewById(R.id.swItem).setTag(i);
             ((Switch) row.findViewById(R.id.swItem)).setChecked(AppConfig.FILTRO_SERVIZI.get(i).enabled);
             ((Switch) row.findViewById(R.id.swItem)).setOnCheckedChangeListener(checkListener);
             ll.addView(row);
         }
         View row = createFilterRow(inflater, ll);
         ((TextView) row.findViewById(R.id.txtLabel)).setText(R.string.events_title);
         ((ImageView) row.findViewById(R.id.imgMain)).setImageResource(Evento.iconR);
         row.findViewById(R.id.swItem).setTag(-1);
         ((Switch) row.findViewById(R.id.swItem)).setChecked(AppConfig.FILTRO_EVENTI);
         ((Switch) row.findViewById(R.id.swItem)).setOnCheckedChangeListener(checkListener);
         ll.addView(row);
     }

     /**
      * Must return a row holding txtLabel, imgMain and a Switch swItem, not yet attached;
      * setupMenuRight adds it to the container.
      */
     protected abstract View createFilterRow(LayoutInflater inflater, ViewGroup container);

     protected void loadEventi() {
         // Events load only when the device is online; otherwise the cache is wiped and its
         // timestamp is reset to 0, which forces a fresh fetch next time.
         if (ConnectivityHelper.isDeviceOnline(getActivity())) {
             eventsTask = new AsyncTask<Void, Void, Boolean>() {
                 @Override
                 protected void onPreExecute() {
                     // Runs on the UI thread before the fetch starts.
                     mapListener.toggleProgress(true);
                 }

                 @Override
                 protected Boolean doInBackground(Void... voids) {
                     // Events are fetched again only when the cache is older than 15 minutes
                     // (EVENTI_CACHE_TIMEOUT); cancelling the task also aborts the fetch through
                     // isCancelled.
                     if (EventsHelper.contentsTS < System.currentTimeMillis() - AppConfig.EVENTI_CACHE_TIMEOUT * 1000) {
                         EventsHelper.contents = EventsHelper.getEventi(getActivity(),
                         new EventsHelper.CustomAbortCallback() {
                             @Override
                             public boolean hasAborted() {
                                 return isCancelled();
                             }
                         });
                         // A failed fetch keeps the timestamp at 0, so the next load tries again.
                         EventsHelper.contentsTS = EventsHelper.contents != null ? System.currentTimeMillis() : 0;
                     }
                     // True whenever the cache holds events, including a still-fresh cache from an
                     // earlier load that skipped the fetch.
                     return EventsHelper.contents != null;
                 }

                 @Override
                 protected void onPostExecute(Boolean result) {
                     mapListener.toggleProgress(false);
                     // The map is redrawn only when there are events to show.
                     if (result && mapView != null)
                         mapView.refreshMap();
                     eventsTask = null;
                 }
             };
             eventsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
         } else {
             EventsHelper.contents = null;
             EventsHelper.contentsTS = 0;
         }
     }

     @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
         // Called only in route context, the one case where onCreate turns the options menu on;
         // the AR item follows ARConfig.
         inflater.inflate(R.menu.map_iti_detail, menu);
         menu.findItem(R.id.mnAR).setVisible(ARConfig.AR_ENABLED);
         super.onCreateOptionsMenu(menu, inflater);
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         int itemId = item.getItemId();
         if (itemId == R.id.mnSearch) {
             ((MainActivity) getActivity()).toggleRightDrawer();
             return true;
         } else if (itemId == R.id.mnAR) {
             // The AR screen gets a route flag and the point list from this fragment's arguments.
             Intent i = new Intent(getActivity(), ARActivity.class);
             i.putExtra("iti_view", true);
             i.putExtra("pois", getArguments().getSerializable("pois"));
             getActivity().startActivity(i);
             return true;
         } else {
             return super.onOptionsItemSelected(item);
         }
     }

     @Override
     public void onResume() {
         super.onResume();
         if (mapView != null)
             mapView.onResume();
     }

     @Override
     public void onPause() {
         super.onPause();
         // A cancelled task never reaches onPostExecute, so the progress indicator is also
         // switched off by hand at the end of onPause.
         if (eventsTask != null) {
             eventsTask.cancel(true);
             eventsTask = null;
         }
         if (mapView != null) {
             // The camera is read before the map is paused, so onActivityCreated and
             // onSaveInstanceState can reuse it.
             last_zoom = mapView.getActualZoom();
             last_lat = mapView.getActualCenterLatitude();
             last_lon = mapView.getActualCenterLongitude();
             mapView.onPause();
         }
         ((MainActivity) getActivity()).closeRightDrawer();
         ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
     }

     @Override
     public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         // These unbox the stored values, so nothing is saved before a pause with a map stored them.
         if (last_zoom != null) {
             outState.putDouble("last_lat", last_lat);
             outState.putDouble("last_lon", last_lon);
             outState.putFloat("last_zoom", last_zoom);
         }
     }
 }
