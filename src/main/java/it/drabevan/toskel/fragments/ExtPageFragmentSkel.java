/*
 * Shows an info page read from a JSON asset whose path is the "extPage" argument. The first
 * onActivityCreated parses the asset in the background, reads the localized title and content
 * through DBHelper, and then calls the subclass's setupView. If loading fails, it leaves the page
 * with a back press. A non-null content marks the page as loaded, so a rebuilt view reuses it
 * without reading the asset again. Links in the shown HTML go through textviewListener to
 * App.navigation.linkListener.
 */
package it.drabevan.toskel.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.toskel.R;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.DBHelper;

import org.json.JSONObject;

public abstract class ExtPageFragmentSkel extends Fragment {

    /**
     * content doubles as the loaded flag: while it is null, onActivityCreated starts the load.
     */
    protected String title, content;
    private AsyncTask<Void, Void, Boolean> loadTask;

    /**
     * Subclasses attach this to their HTML text views so that tapped links go through the app's
     * navigation.
     */
    protected HTMLTextViewHelpers.TextViewLinkClickListener textviewListener = new HTMLTextViewHelpers.TextViewLinkClickListener() {
        @Override
        public void onClick(String link) {
            App.navigation.linkListener(getActivity(), getFragmentManager(), null, link, null);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //ABS
        ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.info));

        if (content == null) {
            loadTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    // The content stays hidden behind the progress bar until parsing finishes.
                    getView().findViewById(R.id.content).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... nothing) {

                    boolean ok;
                    try {
                        // The JSON must have "title" and "content" strings. A missing key, a
                        // missing asset or a missing argument throws and is caught below.
                        JSONObject obj = new JSONObject(InitHelpers.readFilefromAsset(getActivity().getAssets(), getArguments().getString("extPage")));
                        // If the title parses but the content fails, content stays null and the
                        // next view creation tries again.
                        title = DBHelper.fromLocJSONToString(obj.getString("title"));
                        content = DBHelper.fromLocJSONToString(obj.getString("content"));
                        ok = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception makes the task report failure.
                        ok = false;
                    }

                    return ok;
                }

                @Override
                protected void onPostExecute(Boolean result) {

                    if (result) {
                        // setupView fills the views before the content is made visible.
                        setupView();
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
                    } else {
                        // On failure the page is left with a back press instead of showing an
                        // empty view.
                        getActivity().onBackPressed();
                        getView().findViewById(R.id.prgBar).setVisibility(View.GONE);
                    }
                    loadTask = null;
                }
            };
            // Runs on the thread pool, with null passed as the task's parameter array.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            loadTask = null;
            // The content is already loaded, so the view is filled straight away.
            setupView();
        }
    }

    /**
     * Fills the layout from title and content, which are both set by the time this is called.
     */
    protected abstract void setupView();

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Stop task
        if (loadTask != null) {
            // The task is cancelled with the view, so content may still be null and is loaded
            // again in the next onActivityCreated.
            loadTask.cancel(true);
            // Cleared so that a later onDestroyView does not cancel the same task again.
            loadTask = null;
        }
    }
}
