package it.drabevan.toskel.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.toskel.MainActivity;
import it.drabevan.toskel.R;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.ParseHelper;
import it.drabevan.toskel.data.model.PubblicazioneLite;

/**
 * Base for a single publication detail: loads the publication by id off the main thread, then
 * shows the detail fragment supplied by App.navigation inside this one.
 */
public abstract class SinglePubbDetailLiteFragmentSkel extends Fragment {

    private String pubbID;
    private AsyncTask<Void, Void, Boolean> loadTask;
    protected PubblicazioneLite content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // The "pubb" argument must be present; a missing arguments bundle fails here.
        this.pubbID = this.getArguments().getString("pubb");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inner_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ABSHelper.setTitleWithFont(((ActionBarActivity)this.getActivity()).getSupportActionBar(), this.getString(R.string.pubb_title));

        // load pubb data if not loaded
        if (content == null) {
            this.loadTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    getView().findViewById(R.id.fragmentPager).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs on a pool thread and writes the field read later on the main thread in
                    // onPostExecute.
                    content = ParseHelper.getSinglePubb(getActivity(), pubbID);
                    return content != null;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    getView().findViewById(R.id.prgBar).setVisibility(View.GONE);

                    if (result) {
                        getView().findViewById(R.id.fragmentPager).setVisibility(View.VISIBLE);
                        openDetail();
                    } else {
                        getView().findViewById(R.id.fragmentPager).setVisibility(View.INVISIBLE);

                        Toast.makeText(getActivity(), R.string.pubb_load_error, Toast.LENGTH_LONG).show();
                    }
                    // Cleared so onDestroyView does not cancel a task that has finished.
                    loadTask = null;
                }
            };
            // The thread pool lets this load run alongside other tasks instead of queueing behind
            // them.
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        }
        else {
            this.loadTask = null;
            openDetail();
        }
    }

    protected void openDetail() {
        Fragment frg = App.navigation.getPubbLiteDetailFrag();
        Bundle b = new Bundle();
        b.putSerializable("pubb", content);

        frg.setArguments(b);
        // A child fragment manager keeps the detail tied to this fragment's lifecycle; a load that
        // ends while the app is away may add it after the state was saved.
        this.getChildFragmentManager().beginTransaction().replace(R.id.fragmentPager, frg).commitAllowingStateLoss();

        ((MainActivity)getActivity()).closeRightDrawer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.loadTask != null) {
            // Cancelling with the view stops a load whose result would touch a view that is gone;
            // the next onActivityCreated starts it again while content is still null.
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

}
