/*
 * Shows the detail page for one Evento and handles its contact, calendar and share actions.
 * onCreate reads the event from the "evento" argument, which EventiListFragmentSkel.openDetail
 * sets. onActivityCreated sets the action bar title and then leaves the layout to the subclass's
 * setupView. Sharing copies the image loader's disk-cached big image into one temp file under the
 * app cache path and passes its Uri to the share intent, and onActivityResult deletes that file
 * when the share request code returns.
 */
package it.drabevan.toskel.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.libs.midahelpers.IntentHelper;
import it.drabevan.toskel.R;
import it.drabevan.toskel.data.model.Evento;

import java.io.File;

/**
 * Dettaglio evento
 */
public abstract class EventiDetailFragmentSkel extends Fragment {

    /**
     * Request code that onActivityResult compares against to tell that the share request has
     * returned.
     */
    private static final int SHARE_INTENT_CODE = 11223;
    /**
     * A fixed name, so each share overwrites the previous copy and only one temp file exists at a
     * time.
     */
    private static final String SHARE_TMP_IMAGE = "evento_share.jpg";
    /**
     * Set once in onCreate and read by the contact listener, the menu actions, the share and the
     * subclass's setupView.
     */
    protected Evento content;
    protected View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Chooses the action by the clicked view's tag string. Each view using this listener
            // needs a non-null tag, because getTag().equals throws on null, and a tag other than
            // the four listed does nothing.
            if (v.getTag().equals("address")) getActivity().startActivity(IntentHelper.navigateTo(content.getGeo().getLatitude(), content.getGeo().getLongitude()));
            else if (v.getTag().equals("tel")) getActivity().startActivity(IntentHelper.callNumber(content.getPhone()));
            else if (v.getTag().equals("mail")) getActivity().startActivity(IntentHelper.openEmail(content.getEmail()));
            else if (v.getTag().equals("web")) getActivity().startActivity(IntentHelper.openWeb(content.getWeb()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setup ActionBar
        setHasOptionsMenu(true);
        // Throws if the fragment was created without arguments, so callers must set a Bundle with
        // the serialized event under "evento" before it is shown.
        content = (Evento) getArguments().get("evento");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Aggiorno il titolo
        ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.event_title));

        // Runs after the title is set, and content is already filled because onCreate comes first.
        setupView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.event_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int i = item.getItemId();
        if (i == R.id.mnAddCalendar) {
            // Builds a calendar entry from the event's title, place and start and end dates, with
            // an empty string as the second argument.
            getActivity().startActivity(IntentHelper.addCalendar(content.getTitle(), "", content.getLuogo(), content.getDateStartCal(), content.getDateEndCal()));
        } else if (i == R.id.mnShare) {
            launchShare();
        } else handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //Remove temp image
        if (requestCode == SHARE_INTENT_CODE) {
            // Deletes the temp copy whatever the result code. If no copy was made, delete just
            // returns false.
            new File(InitHelpers.getCACHEDATAPATH(getActivity()) + SHARE_TMP_IMAGE).delete();
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    protected void launchShare() {

        Uri image = null;
        //Search file in cache
        try {
            // Without a big image URL, image stays null and the share goes out with title and URL
            // only.
            if (content.getBigImageUrl() != null) {
                File imgCache = ImageLoader.getInstance().getDiscCache().get(content.getBigImageUrl());
                if (imgCache != null) {
                    // The share target gets its own copy under the fixed name, so the image
                    // loader's cache file is never handed out or deleted.
                    InitHelpers.copy(imgCache, new File(InitHelpers.getCACHEDATAPATH(getActivity()) + SHARE_TMP_IMAGE));
                    image = Uri.fromFile(new File(InitHelpers.getCACHEDATAPATH(getActivity()) + SHARE_TMP_IMAGE));
                }
            }
            // Started for a result so that the share's return can trigger the temp file cleanup.
            getActivity().startActivityForResult(IntentHelper.launchShare(getActivity(), content.getTitle(), content.getUrl(), image), SHARE_INTENT_CODE);
        } catch (Exception e) {
            // A failed copy or launch is only logged, and no share is shown.
            e.printStackTrace();
        }
    }

    protected abstract void setupView();
}
