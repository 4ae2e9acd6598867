/*
 * Hosts a child list fragment and fills the filter rows in the activity's right drawer. When
 * categories or area filters are missing, they are loaded in the background. Once both lists
 * exist, startPage fills the drawer, rebuilds the options menu so the search item appears, and
 * simulates a tap on the "lasts" row. Each row's tag encodes what to show; rightMenuListener marks
 * the row selected, and openList replaces the child with a new instance of the subclass's list
 * class, passing "md", "listTitle" and "extras" in the arguments that PubbListFragmentSkel reads.
 */
package it.drabevan.toskel.fragments;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.toskel.MainActivity;
import it.drabevan.toskel.R;
import it.drabevan.toskel.data.ParseHelper;
import it.drabevan.toskel.data.model.CategoriaPubblicazione;

import java.io.Serializable;
import java.util.List;

public abstract class PubbPagerFragmentSkel extends Fragment {
    /**
     * Passed to getRightMenuRow so subclasses can build each kind of row differently; AUTORE is
     * not passed anywhere in this class.
     */
    public enum FilterRowType {CATEGORIA, AREA, AUTORE}

    protected List<CategoriaPubblicazione> categories = null;
    protected List<Pair<String, List<BoundingBox>>> area_filters = null;
    /**
     * Set by setupMenuRight to the "lasts" row; startPage clicks it, so setupMenuRight must run
     * first.
     */
    private View mnHomePage = null;

    private AsyncTask<Void, Void, Boolean> loadTask;

    protected abstract Class<? extends PubbListFragmentSkel> getPubbListFragment();

    protected abstract View getRightMenuRow(LayoutInflater li, FilterRowType rt, ViewGroup root, String title);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inner_fragment, container, false);
    }

    /**
     * Runs on the background thread. Both fields are assigned even if one query fails, and the
     * method returns true only when both are non-null; a later onActivityCreated tries again if
     * either is null.
     */
    protected boolean loadFilters() {
        area_filters = ParseHelper.getAreaFilters(getActivity());
        categories = ParseHelper.getPubbCategories(getActivity());

        return area_filters != null && categories != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.pubbs_title));

        // Filters are fetched unless both lists are present; otherwise the page starts from what
        // is already in memory.
        if (categories == null || area_filters == null) {
            loadTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    getView().findViewById(R.id.fragmentPager).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return loadFilters();
                }

                @Override
                protected void onPostExecute(Boolean result) {

                    if (getView() != null) {
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);

                        // On failure the pager stays hidden and the error toast shows; nothing
                        // retries until the view is created again.
                        if (result) {
                            getView().findViewById(R.id.fragmentPager).setVisibility(View.VISIBLE);
                            startPage();
                        }

                        else {
                            getView().findViewById(R.id.fragmentPager).setVisibility(View.INVISIBLE);
                            Toast.makeText(getActivity(), R.string.pubb_load_error, Toast.LENGTH_LONG).show();
                        }
                    }

                    loadTask = null;
                }
            };
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }

        else {
            loadTask = null;

            getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
            getView().findViewById(R.id.fragmentPager).setVisibility(View.VISIBLE);
            startPage();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pubb_pager, menu);
        // The search item stays hidden until both lists exist; startPage's
        // supportInvalidateOptionsMenu rebuilds the menu so it appears.
        menu.findItem(R.id.mnSearch).setVisible(categories != null && area_filters != null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        if (item.getItemId() == R.id.mnSearch) {
            ((MainActivity) getActivity()).toggleRightDrawer();
            ret = true;
        }

        else ret = super.onOptionsItemSelected(item);

        return ret;
    }

    protected void setupMenuRight() {
        View menu = ((MainActivity) getActivity()).getRightMenu();
        menu.findViewById(R.id.llRightMPubb).setVisibility(View.VISIBLE);
        menu.findViewById(R.id.llRightMServizi).setVisibility(View.GONE);
        menu.findViewById(R.id.llRightMEventi).setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout ll = (LinearLayout) menu.findViewById(R.id.llRightMCategories);
        // Clearing first keeps repeated calls from stacking duplicate rows in the shared drawer.
        ll.removeAllViews();

        View row = getRightMenuRow(inflater, FilterRowType.CATEGORIA, ll, getString(R.string.pubbcate_evidenza));
        // Tags drive rightMenuListener: "lasts" and "near_me" are mode strings, category rows
        // carry the category id, and area rows carry their bounding-box list.
        row.setTag("lasts");
        row.setOnClickListener(rightMenuListener);
        mnHomePage = row;
        ll.addView(row);

        for (CategoriaPubblicazione cat : categories) {
            row = getRightMenuRow(inflater, FilterRowType.CATEGORIA, ll, cat.label);
            row.setTag(cat.id);
            row.setOnClickListener(rightMenuListener);
            ll.addView(row);
        }

        ll = (LinearLayout) menu.findViewById(R.id.llRightMAreas);
        ll.removeAllViews();

        row = getRightMenuRow(inflater, FilterRowType.AREA, ll, getString(R.string.pubbcate_vicino));
        row.setTag("near_me");
        row.setOnClickListener(rightMenuListener);
        ll.addView(row);

        for (Pair<String, List<BoundingBox>> area : area_filters) {
            row = getRightMenuRow(inflater, FilterRowType.AREA, ll, area.first);
            // This list later becomes the "extras" argument; openList casts it to Serializable.
            row.setTag(area.second);
            row.setOnClickListener(rightMenuListener);
            ll.addView(row);
        }
    }

    /**
     * Every row in both containers is deselected except v. View does not override equals, so the
     * comparison is by identity.
     */
    protected void setSelectedMenu(View v) {
        View menu = ((MainActivity) getActivity()).getRightMenu();

        LinearLayout ll = (LinearLayout) menu.findViewById(R.id.llRightMCategories);
        for (int i = 0; i < ll.getChildCount(); i++)
            ll.getChildAt(i).setSelected(ll.getChildAt(i).equals(v));

        ll = (LinearLayout) menu.findViewById(R.id.llRightMAreas);
        for (int i = 0; i < ll.getChildCount(); i++)
            ll.getChildAt(i).setSelected(ll.getChildAt(i).equals(v));
    }

    private void startPage() {
        setupMenuRight();
        getActivity().supportInvalidateOptionsMenu();
        // The simulated click selects the home row, opens the "lasts" list and closes the drawer.
        rightMenuListener.onClick(mnHomePage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void openList(String md, String label, Serializable extras) {

        try {
            // newInstance needs a public no-argument constructor. Any exception is printed and
            // ignored, leaving the current child in place.
            Fragment frg = getPubbListFragment().newInstance();
            Bundle b = new Bundle();
            b.putString("md", md);
            b.putString("listTitle", label);

            // With no extras the key is left out, and the list fragment reads null for "extras".
            if (extras != null) b.putSerializable("extras", extras);
            frg.setArguments(b);

            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state.
            getChildFragmentManager().beginTransaction().replace(R.id.fragmentPager, frg).commitAllowingStateLoss();
            ((MainActivity) getActivity()).closeRightDrawer();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected View.OnClickListener rightMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setSelectedMenu(v);

            // String tags name a list mode or a category id; list tags hold an area's bounding boxes
            if (v.getTag() instanceof String) {
                String tag = v.getTag().toString();

                if (tag.equals("lasts")) {
                    openList("lasts", ((TextView) v).getText().toString(), null);
                }

                else if (tag.equals("near_me")) {
                    openList("near_me", ((TextView) v).getText().toString(), null);
                }

                else if (tag.startsWith("author")) {
                    // For example, a tag "author|42" opens mode "author" with extras "42".
                    openList("author", ((TextView) v).getText().toString(), v.getTag().toString().replace("author|", ""));
                }

                else {
                    // Category rows land here: the mode is "filter_id" and the extras are the
                    // category id, which the list passes to getPubbListFilter starting at page 0.
                    openList("filter_id", ((TextView) v).getText().toString(), v.getTag().toString());
                }
            }

            else if (v.getTag() instanceof List) {
                // The getText casts need every row returned by getRightMenuRow to be a TextView.
                openList("filter_area", ((TextView) v).getText().toString(), (Serializable) v.getTag());
            }
        }
    };
}
