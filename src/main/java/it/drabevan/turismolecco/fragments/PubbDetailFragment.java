/*
 * Shows the full detail screen of a publication. onCreateView inflates the layout, sets the fonts
 * and wires the inherited delete listener. setupView, which overrides a hook of the base class,
 * fills the layout from the inherited content object: it initializes the fake tab and the map,
 * sets the header to half the display width, and loads the cover and the author logo. It then
 * renders the Markdown text and builds numbered itinerary rows and lettered point-of-interest
 * rows, all of which report clicks to childrenListener. The map download button appears only when
 * LocalStorage reports the map as neither installed nor downloading.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.libs.midahelpers.MarkdownHelpers;
import it.drabevan.toskel.components.TriangleCornerDrawable;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;
import it.drabevan.toskel.fragments.PubbDetailFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

/**
 * Fragment that shows a Publication in his detail mode
 */
public class PubbDetailFragment extends PubbDetailFragmentSkel {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned unattached and the fragment attaches it
        // to container itself.
        View view = inflater.inflate(R.layout.pubb_detail, container, false);

        ((TextView)view.findViewById(R.id.txtTitle)).setTypeface(App.ralewayMedium);
        ((TextView)view.findViewById(R.id.txtText)).setTypeface(App.ralewayRegular);

        // The delete button exists from inflation and does not depend on content, so its inherited
        // listener is wired here rather than in setupView.
        view.findViewById(R.id.btDeletePubb).setOnClickListener(deleteListener);

        return view;
    }


    /**
     * populate viewGroup with element info
     */
    @Override
    protected void setupView() {
        /* Init fakeTab */
        initFakeTab();

        /* Init the map */
        initMap();


        /* Adjust top layout for image */
        ViewHelper.setViewHeight(getView().findViewById(R.id.flTop), HardwareHelper.getDisplayWidth(getActivity())/2);

        /* Image top view */
        ImageLoader.getInstance().displayImage(content.getImmagini(R.drawable.cover_default)[0],
                (ImageView)getView().findViewById(R.id.imgMain));

        /* Logo autore publication */
        if(content.getAutoreLogo() != null) {
            // A light-grey triangle in the bottom-right corner forms the backdrop behind the
            // author logo, and it is built only when a logo value exists.
            getView().findViewById(R.id.bgLogo).setBackgroundDrawable(new TriangleCornerDrawable(
                    TriangleCornerDrawable.CornerPosition.BOTTOM_RIGHT,
                    getResources().getColor(R.color.grigiochiaro)));

            ImageLoader.getInstance().displayImage("file://"+content.getAutoreLogo(),
                    (ImageView)getView().findViewById(R.id.imgLogo));
        } else {
            // Without a logo the backdrop is set to GONE, so it takes no layout space.
            getView().findViewById(R.id.bgLogo).setVisibility(View.GONE);
        }



        /* Title */
        ((TextView)getView().findViewById(R.id.txtTitle)).setText(content.getNome());

        /* Text */
        MarkdownHelpers.initMarkdownTextView(((TextView)getView().findViewById(R.id.txtText)),
                content.getTesto(),
                HTMLTextViewHelpers.defaultListener(getActivity(), textviewListener));

        /* Button to download related map */
        getView().findViewById(R.id.btDwnMap).setOnClickListener(downloadMapListener(new Runnable() {
            @Override
            public void run() {
                // Runs when downloadMapListener invokes this callback, and hides the button that
                // started the download.
                getView().findViewById(R.id.btDwnMap).setVisibility(View.GONE);
            }
        }));
        // Both checks use the publication id, and either one being true leaves the button with the
        // visibility the layout gave it.
        if(!LocalStorage.isMapInstalled(content.getId()) && !LocalStorage.isMapDownloading(content.getId()))
            getView().findViewById(R.id.btDwnMap).setVisibility(View.VISIBLE);

        /* List of related itineraries */
        if(content.getItinerari().size() > 0) {
            LinearLayout llItis = (LinearLayout) getView().findViewById(R.id.llItiList);
            // Itinerary indices start at 1, so the first row gets formatIndexAsNumber(1).
            int ix = 1;
            for (ItinerarioLite iti : content.getItinerari()) {

                // Each row carries its itinerary object with childrenListener, so a click can tell
                // which itinerary was chosen.
                llItis.addView(ViewHelper.addItem(getActivity(), R.layout.pubb_detail_iti_item,
                        ViewHelper.formatIndexAsNumber(ix), App.robotoMedium, iti.getNome(), App.ralewayRegular,
                        iti, childrenListener));
                ix++;
            }
        } else {
            // With no itineraries, the whole itinerary box is hidden and takes no space.
            getView().findViewById(R.id.boxIti).setVisibility(View.GONE);
        }

        /* List of related pois */
        if(content.getPOIs().size() > 0) {
            LinearLayout llPOIs = (LinearLayout) getView().findViewById(R.id.llPOIList);
            // Point-of-interest indices start at 0 rather than 1 and go through
            // formatIndexAsLetter, so the second item gets index 1.
            int ix = 0;
            for (PuntoInteresseLite poi : content.getPOIs()) {
                llPOIs.addView(ViewHelper.addItem(getActivity(), R.layout.pubb_detail_poi_item,
                        ViewHelper.formatIndexAsLetter(ix), App.robotoMedium, poi.getNome(), App.ralewayRegular,
                        poi, childrenListener));

                ix++;
            }
        } else {
            // With no points of interest, their box is hidden as well.
            getView().findViewById(R.id.boxPOIs).setVisibility(View.GONE);
        }
    }
}
