/*
 * Lists events, with an area filter in the host MainActivity's right drawer. The first
 * onActivityCreated loads the area filters in the background. On success startPage builds the
 * adapter, fills the drawer with one row per area tagged with its bounding boxes, rebuilds the
 * options menu and loads the events. loadData reads the events through the static cache in
 * EventsHelper, keeps those inside any box of the selected area, and shows either the list or an
 * empty state. Tapping an event opens the detail fragment from App.navigation. Subclasses supply
 * the adapter, the drawer rows, the empty-state setup and the external app's name and package.
 */
package it.drabevan.toskel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.libs.midahelpers.PackageHelpers;
import it.drabevan.toskel.MainActivity;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.views.EventiAdapter;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.EventsHelper;
import it.drabevan.toskel.data.ParseHelper;
import it.drabevan.toskel.data.model.Evento;

import java.util.List;

public abstract class EventiListFragmentSkel extends Fragment {

    /**
     * Null until loaded. It decides whether onActivityCreated fetches or reuses the filters, and
     * whether the options menu is inflated, so a view rebuilt on the same instance skips the
     * fetch.
     */
    protected List<Pair<String, List<BoundingBox>>> area_filters = null;
    protected EventiAdapter sdp;
    /**
     * Null means no filter and every cached event is listed. Otherwise an event is kept if it
     * falls inside at least one of these boxes.
     */
    protected List<BoundingBox> bboxes_filter = null;
    /**
     * Holds the task that is running, either the filter load or the event load, so onDestroyView
     * can cancel it. The tasks set it back to null when they finish.
     */
    private AsyncTask<Void, Void, Boolean> loadTask;
    private View.OnClickListener rightMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped row is highlighted before the tag is checked.
            setSelectedMenu(view);
            // The unchecked cast relies on setupMenuRight having tagged each row with its
            // List<BoundingBox>.
            if (view.getTag() instanceof List<?>) {
                bboxes_filter = (List<BoundingBox>) view.getTag();
                // While the shared cache is fresh, this reload only filters again without
                // fetching.
                loadData();
                //Chiudo menu
                ((MainActivity) getActivity()).closeRightDrawer();
            }
        }
    };
    private AdapterView.OnItemClickListener rowListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            openDetail((Evento) parent.getItemAtPosition(position));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must hold lvList, prgBar, flEmpty and lblEmpty, which the loading tasks look
        // up by id.
        View root = inflater.inflate(R.layout.paralllist_frag, container, false);

        ((ListView) root.findViewById(R.id.lvList)).setOnItemClickListener(rowListener);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Aggiorno il titolo
        ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.events_title));

        if (area_filters == null) {
            // Loads the area filters off the UI thread and then starts the page.
            loadTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.lvList).setVisibility(View.INVISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... nothing) {
                    // A null result means the load failed, and area_filters stays null so the next
                    // onActivityCreated tries again.
                    area_filters = ParseHelper.getAreaFilters(getActivity());
                    return area_filters != null;
                }

                @Override
                protected void onPostExecute(Boolean result) {

                    getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                    if (result) startPage();
                    else {
                        Toast.makeText(getActivity(), R.string.event_load_error, Toast.LENGTH_LONG).show();
                        // On failure startPage is never called, so the drawer rows, the menu and
                        // the list stay empty.
                        loadTask = null;
                    }
                }
            };
            // Runs on the thread pool, unlike loadData's execute(), which on recent Android
            // versions runs tasks one at a time.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            loadTask = null;
            // Reuses the filters already loaded, so no fetch is needed.
            startPage();
        }
    }

    /**
     * The order matters: the adapter must exist before loadData's onPostExecute uses it, the
     * drawer rows must exist before setSelectedMenu walks them, and the menu is invalidated so
     * onCreateOptionsMenu now sees non-null area_filters.
     */
    protected void startPage() {

        sdp = getAdapter();
        setupMenuRight();
        getActivity().supportInvalidateOptionsMenu();
        // Null matches no row, so every row is shown unselected.
        setSelectedMenu(null);
        loadData();
    }

    protected void setupMenuRight() {

        // Assumes the host activity is MainActivity.
        View menu = ((MainActivity) getActivity()).getRightMenu();
        // Shows the events section of the shared right drawer and hides the other two sections.
        menu.findViewById(R.id.llRightMEventi).setVisibility(View.VISIBLE);
        menu.findViewById(R.id.llRightMPubb).setVisibility(View.GONE);
        menu.findViewById(R.id.llRightMServizi).setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout ll = (LinearLayout) menu.findViewById(R.id.llRightMEventiAreas);
        // Cleared first so that calling startPage again does not add duplicate rows.
        ll.removeAllViews();

        for (Pair<String, List<BoundingBox>> area : area_filters) {
            View row = getRightMenuRow(inflater, ll, area.first);
            // The tag carries the area's boxes to rightMenuListener, which uses them as the
            // filter.
            row.setTag(area.second);
            row.setOnClickListener(rightMenuListener);
            ll.addView(row);
        }
    }

    /**
     * Builds the view for one area row, labelled with the area's name.
     */
    protected abstract View getRightMenuRow(LayoutInflater inflater, ViewGroup parent, String label);

    private void setSelectedMenu(View v) {

        View menu = ((MainActivity) getActivity()).getRightMenu();
        // The rows are those setupMenuRight put in llRightMEventiAreas.
        LinearLayout ll = (LinearLayout) menu.findViewById(R.id.llRightMEventiAreas);
        // View.equals compares identity, so only the passed row is selected, and null clears the
        // selection.
        for (int i = 0; i < ll.getChildCount(); i++) ll.getChildAt(i).setSelected(ll.getChildAt(i).equals(v));
    }

    protected abstract EventiAdapter getAdapter();

    /**
     * Override point for where events come from. The callback lets the fetch ask whether the task
     * was cancelled.
     */
    protected List<Evento> getCall(EventsHelper.CustomAbortCallback callback) {
        return EventsHelper.getEventi(getActivity(), callback);
    }

    private void loadData() {
        loadTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lvList).setVisibility(View.INVISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... unused) {

                // Shared cache lasting EVENTI_CACHE_TIMEOUT seconds (15 minutes). If contentsTS is
                // older than that, the events are fetched again.
                if (EventsHelper.contentsTS < System.currentTimeMillis() - AppConfig.EVENTI_CACHE_TIMEOUT * 1000) {
                    // The static cache is replaced even when the fetch returns null.
                    EventsHelper.contents = getCall(new EventsHelper.CustomAbortCallback() {
                        @Override
                        public boolean hasAborted() {
                            // Tells the fetch that the task was cancelled, for example by
                            // onDestroyView.
                            return isCancelled();
                        }
                    });
                    // A failed fetch keeps the timestamp at 0, so the next load tries again.
                    EventsHelper.contentsTS = EventsHelper.contents != null ? System.currentTimeMillis() : 0;
                }

                // While the cache is fresh this is true without any fetch.
                return EventsHelper.contents != null;
            }

            @Override
            protected void onPostExecute(final Boolean success) {

                // On failure the list stays invisible and the empty view is not touched.
                if (!success) {
                    getView().findViewById(R.id.prgBar).setVisibility(View.INVISIBLE);
                    Toast.makeText(getActivity(), R.string.event_load_error, Toast.LENGTH_LONG).show();
                } else {
                    // The adapter is reused across loads, so its old rows are cleared before new
                    // ones are added.
                    sdp.clear();
                    if (bboxes_filter == null) sdp.addAll(EventsHelper.contents);
                    else {
                        //Cerco gli eventi che sono compresi all'interno anche solo di una delle bboxes
                        for (Evento ev : EventsHelper.contents) {
                            // Events without a location are dropped whenever a filter is set. If
                            // an event lies in both box A and box B, it is added on A and the
                            // break skips B, so no event is added twice.
                            if (ev.hasGeo()) for (BoundingBox bbox : bboxes_filter) {
                                if (bbox.contains(ev.getGeo())) {
                                    sdp.add(ev);
                                    break;
                                }
                            }

                        }
                    }

                    //Empty
                    if (!sdp.isEmpty()) {
                        ((ListView) getView().findViewById(R.id.lvList)).setAdapter(sdp);

                        // A non-empty list hides the progress bar and empty view and shows the
                        // list.
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        getView().findViewById(R.id.flEmpty).setVisibility(View.GONE);
                        getView().findViewById(R.id.lvList).setVisibility(View.VISIBLE);
                    } else {
                        // The empty state shows lblEmpty's message, and setupEmpty runs last so
                        // the subclass can adjust it.
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        getView().findViewById(R.id.flEmpty).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.lblEmpty)).setText(R.string.eventi_empty);
                        getView().findViewById(R.id.lvList).setVisibility(View.INVISIBLE);
                        setupEmpty();
                    }
                }
                // Cleared so that onDestroyView does not cancel a finished task.
                loadTask = null;
            }
        };
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        //Build menu
        if (area_filters != null) {
            // The menu is built only after the filters have loaded. startPage's invalidate call
            // triggers this rebuild.
            inflater.inflate(R.menu.event_list, menu);
            // The search item is hidden even though onOptionsItemSelected still handles its id.
            menu.findItem(R.id.mnSearch).setVisible(false);
            // The external events item appears only when the subclass returns a package name.
            menu.findItem(R.id.mnExternalEvents).setVisible(getExternalPackage() != null);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    protected void openDetail(Evento ev) {

        Fragment frg = App.navigation.getEventiDetailFrag();
        Bundle b = new Bundle();
        // The key "evento" must match what the detail fragment reads in onCreate.
        b.putSerializable("evento", ev);
        frg.setArguments(b);
        FragmentHelpers.changeFragmentWithBack(getFragmentManager(), frg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int i = item.getItemId();
        if (i == R.id.mnExternalEvents) {
            // Starts the external app if it is installed. Otherwise a dialog offers to open its
            // Play Store page.
            if (PackageHelpers.isAppInstalled(getActivity(), getExternalPackage())) {
                PackageHelpers.startOtherApp(getActivity(), getExternalPackage());
            } else {
                AlertDialog dia = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.event_ext_not_installed)
                        .setMessage(String.format(getString(R.string.event_ext_not_insta_message), getExternalName()))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                PackageHelpers.startPlayStore(getActivity(), getExternalPackage());
                            }
                        }).create();
                dia.show();
            }
        } else if (i == R.id.mnSearch) {
            ((MainActivity) getActivity()).toggleRightDrawer();
        } else handled = super.onOptionsItemSelected(item);

        // Unhandled ids are passed to the superclass, and its result is returned.
        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Stop task
        if (loadTask != null) {
            // Cancelling stops onPostExecute from running, so no view is touched after it is
            // gone.
            loadTask.cancel(true);
            // Cleared so that a later onDestroyView does not cancel the same task again.
            loadTask = null;
        }
    }

    /**
     * Name of the external app, shown in the dialog when it is not installed.
     */
    protected abstract String getExternalName();
    /**
     * Package of the external app. Returning null hides the menu item.
     */
    protected abstract String getExternalPackage();
    /**
     * Called after the empty view has been shown, so the subclass can customise it.
     */
    protected abstract void setupEmpty();
}
