/*
 * Shows a map of services next to a right-drawer list of on/off filters, with one switch for each
 * entry of the shared AppConfig.FILTRO_SERVIZI list. onCreateView builds the map view and wires
 * its listener. onActivityCreated then initializes the map from getMapBundle, adds the zoom and
 * center remembered at the last onPause, and fills the filter rows, whose layout subclasses supply
 * through createFilterRow. Flipping a switch writes that filter's enabled flag in the shared list
 * and asks the map to redraw. The remembered view survives recreation through the instance-state
 * bundle.
 */
package it.drabevan.toskel.fragments;

import android.content.Intent;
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

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.toskel.ARActivity;
import it.drabevan.toskel.MainActivity;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.data.ARConfig;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.model.Evento;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

public abstract class ServiziFragmentSkel extends Fragment {

    protected MidaMapView mapView;
    /**
     * The zoom and center are captured in onPause or restored in onCreate, and stay null until
     * then; onActivityCreated hands them to the map as its manual view.
     */
    private Double last_lat = null;
    private Double last_lon = null;
    private Float last_zoom = null;

    private View.OnClickListener btCenterLocation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mapView is null until onCreateView runs, so a tap before then does nothing.
            if (mapView != null)
                mapView.gotoLocation();
        }
    };

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch's tag is its index in FILTRO_SERVIZI, set in setupMenuRight; for example,
            // the third row carries tag 2, so toggling it flips FILTRO_SERVIZI.get(2).enabled, and
            // the refresh then draws with the new flags.
            AppConfig.FILTRO_SERVIZI.get((Integer)buttonView.getTag()).enabled = isChecked;
            mapView.refreshMap();
        }
    };

    protected Bundle getMapBundle() {
        Bundle b = new Bundle();
        // The map context goes in as the enum's ordinal; onActivityCreated adds the manual view
        // keys on top of whatever this bundle holds.
        b.putInt("mapContext", MidaMapView.MapContext.SERVIZI.ordinal());
        return b;
    }

    private MidaMapView.MidaMapListener mapCb = new MidaMapView.MidaMapListener() {
        @Override
        public void toggleProgress(boolean show) {
            // The progress indicator changes only while the map is active and the fragment is
            // attached, because getActivity returns null after detach.
            if (mapView != null && !mapView.isPaused() && getActivity() != null)
                ((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(show);
        }

        @Override
        public void onMiniMapTouch() {
            //not used
        }

        @Override
        public void onPOITouch(PuntoInteresseLite poi) {
            App.navigation.openPOIDetail(getFragmentManager(), poi);
        }

        @Override
        public void onItiTouch(ItinerarioLite iti) {
            //not used
        }

        @Override
        public void onEventoTouch(Evento evento) {
            //ignore
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        if (savedInstanceState != null && savedInstanceState.containsKey("last_zoom")) {
            // Read only when a state with them was saved; they are stored in onSaveInstanceState.
            last_lat = savedInstanceState.getDouble("last_lat");
            last_lon = savedInstanceState.getDouble("last_lon");
            last_zoom = savedInstanceState.getFloat("last_zoom");
        }
        // Each new fragment instance re-enables every filter, while a rebuilt view keeps the
        // flags, since setupMenuRight reads them back.
        for (AppConfig.FiltroServizi f : AppConfig.FILTRO_SERVIZI)
            f.enabled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.servizi_fragment, container, false);

        // A new map view is created for each view, and its callback is set before it is added to
        // the frame.
        mapView = App.navigation.instantiateMapView(getActivity());
        mapView.setCallback(mapCb);
        ((ViewGroup)root.findViewById(R.id.mapFrame)).addView(mapView);

        root.findViewById(R.id.btCenterLocation).setOnClickListener(btCenterLocation);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ABSHelper.setTitleWithFont(((ActionBarActivity)getActivity()).getSupportActionBar(), getString(R.string.services_title));

        Bundle b = getMapBundle();
        // The manual keys are added only when a pause stored values; otherwise the map opens on
        // the default view for its context.
        if (last_zoom != null)
            b.putFloat("manual_zoom", last_zoom);
        if (last_lat != null && last_lon != null) {
            b.putDouble("manual_center_lat", last_lat);
            b.putDouble("manual_center_lon", last_lon);
        }

        mapView.initView(b);


        setupMenuRight();
    }

    protected void setupMenuRight() {
        // The right drawer belongs to the host MainActivity and is shared, so this shows the
        // services section and hides the other two.
        View menu = ((MainActivity)getActivity()).getRightMenu();
        menu.findViewById(R.id.llRightMServizi).setVisibility(View.VISIBLE);
        menu.findViewById(R.id.llRightMPubb).setVisibility(View.GONE);
        menu.findViewById(R.id.llRightMEventi).setVisibility(View.GONE);

        // fill filters
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout ll = (LinearLayout)menu.findViewById(R.id.llRightMFilters);
        // Old rows are cleared so that calling this again with a new view does not duplicate the
        // filters.
        ll.removeAllViews();
        for (int i = 0; i < AppConfig.FILTRO_SERVIZI.size(); i++) {
            View row = this.createFilterRow(inflater, ll);
            ((TextView)row.findViewById(R.id.txtLabel)).setText(AppConfig.FILTRO_SERVIZI.get(i).title);
            ((ImageView)row.findViewById(R.id.imgMain)).setImageResource(AppConfig.FILTRO_SERVIZI.get(i).iconR);
            // The tag is read back by checkListener; setChecked runs before the listener is
            // attached, so setting the initial state does not trigger a map refresh for each row.
            row.findViewById(R.id.swItem).setTag(i);
            ((Switch)row.findViewById(R.id.swItem)).setChecked(AppConfig.FILTRO_SERVIZI.get(i).enabled);
            ((Switch)row.findViewById(R.id.swItem)).setOnCheckedChangeListener(this.checkListener);
            ll.addView(row);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.service_map, menu);
        // The AR entry is shown only when ARConfig.AR_ENABLED is set.
        menu.findItem(R.id.mnAR).setVisible(ARConfig.AR_ENABLED);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case R.id.mnSearch:
                ((MainActivity)getActivity()).toggleRightDrawer();
                break;

            case R.id.mnAR:
                Intent i = new Intent(getActivity(), ARActivity.class);
                // This extra tells ARActivity to open on the services view.
                i.putExtra("services_view", true);
                getActivity().startActivity(i);
                break;

            default:
                // Items this fragment does not know go to the superclass, whose result is returned
                // unchanged.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // General (OS) map stuff
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null ) {
            // The view is read before mapView.onPause, so the values come from the live map.
            last_zoom = mapView.getActualZoom();
            last_lat = mapView.getActualCenterLatitude();
            last_lon = mapView.getActualCenterLongitude();
            mapView.onPause();
        }
        ((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putDouble and putFloat take primitives, so nothing is put while no pause has stored a
        // value yet.
        if (last_zoom != null) {
            outState.putDouble("last_lat", last_lat);
            outState.putDouble("last_lon", last_lon);
            outState.putFloat("last_zoom", last_zoom);
        }
    }

    /**
     * The returned row must contain txtLabel, imgMain and swItem, because setupMenuRight looks
     * them up by those ids.
     */
    protected abstract View createFilterRow(LayoutInflater inflater, ViewGroup container);
}
