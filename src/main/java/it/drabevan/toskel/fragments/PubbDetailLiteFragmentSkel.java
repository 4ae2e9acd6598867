/*
 * Shows a lite publication taken straight from the "pubb" argument, with no background load, and
 * lets the subclass build the view in setupView. Its download listener starts the package download
 * through LocalStorage, passing a callback that pops this fragment off the back stack.
 */
package it.drabevan.toskel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.toskel.R;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.model.PubblicazioneLite;

/**
 * Fragment containing a lite version of a publication.
 *
 */
public abstract class PubbDetailLiteFragmentSkel extends Fragment{

    protected PubblicazioneLite content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Read in onCreate, before any view exists; the argument must be a PubblicazioneLite.
        content = (PubblicazioneLite) getArguments().get("pubb");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.pubb_title));

        // Content is ready from onCreate, so the view is built immediately with no progress state.
        setupView();
    }
    protected abstract void setupView();

    protected View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocalStorage.startDownloadPackageUI(getActivity(), content, new Runnable() {
                @Override
                public void run() {
                    // Uses getActivity when LocalStorage runs the callback, so the fragment must
                    // still be attached at that point.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            });
        }
    };
}
