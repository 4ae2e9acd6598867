/*
 * Renders an informational static page. onCreateView inflates the layout and sets the fonts, and
 * setupView fills it from the inherited content. setupView hands an InstanceMapView to the
 * inherited map setup and shows the images in a slide gallery, hiding the image frame when there
 * are none. It renders the Markdown text with links going to textviewListener. Related itineraries
 * are listed with numbers and points of interest with letters, and each row reports clicks to
 * childrenListener. An empty list hides its whole box.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.MarkdownHelpers;
import it.drabevan.toskel.components.views.OrobieSlideMiniGallery;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.model.ItinerarioLite;
import it.drabevan.toskel.data.model.PuntoInteresseLite;
import it.drabevan.toskel.fragments.StaticPageFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.components.InstanceMapView;
import it.drabevan.turismolecco.data.App;

/**
 * Fragment that shows Info static content
 */
public class StaticPageFragment extends StaticPageFragmentSkel {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pagstat_detail, container, false);

        ((TextView)view.findViewById(R.id.txtText)).setTypeface(App.ralewayRegular);
        ((TextView)view.findViewById(R.id.txtTitle)).setTypeface(App.ralewayMedium);

        return view;
    }

    /**
     * populate viewGroup with element info
     */
    @Override
    protected void setupView() {


        /* Init the map with the app's InstanceMapView */
        initMap(new InstanceMapView(getActivity()));


        /* Image top view */
        if(content.getImmagini().length > 0) {
            ((OrobieSlideMiniGallery) getView().findViewById(R.id.imgGlr)).initGallery(
                    content.getImmagini(), R.drawable.glr_indicator_on, R.drawable.glr_indicator_off);
        } else {
            // getImmagini() is called here without a default and its length is read, so it must
            // return an array, possibly empty, and never null.
            getView().findViewById(R.id.flImgMain).setVisibility(View.GONE);
        }

        /* Title */
        ((TextView)getView().findViewById(R.id.txtTitle)).setText(content.getNome());

        /* Text */
        MarkdownHelpers.initMarkdownTextView(((TextView)getView().findViewById(R.id.txtText)),
                content.getTesto(),
                HTMLTextViewHelpers.defaultListener(getActivity(), textviewListener));


        /* List of related itineraries */
        if(content.getItinerari().size() > 0) {
            LinearLayout llItis = (LinearLayout) getView().findViewById(R.id.llItiList);
            // Itineraries are numbered from 1. Row names here use medium Raleway, whereas the
            // publication detail screen uses regular.
            int ix = 1;
            for (ItinerarioLite iti : content.getItinerari()) {
                // Each row carries its itinerary object, so childrenListener can tell which one
                // was tapped.
                llItis.addView(ViewHelper.addItem(getActivity(), R.layout.pagstat_iti_item,
                        ViewHelper.formatIndexAsNumber(ix), App.robotoMedium, iti.getNome(), App.ralewayMedium,
                        iti, childrenListener));
                ix++;
            }
        } else {
            // With no itineraries, the box is hidden and takes no space.
            getView().findViewById(R.id.boxIti).setVisibility(View.GONE);
        }

        /* List of related pois */
        if(content.getPOIs().size() > 0) {
            LinearLayout llPOIs = (LinearLayout) getView().findViewById(R.id.llPOIList);
            // Point-of-interest indices start at 0 for formatIndexAsLetter.
            int ix = 0;
            for (PuntoInteresseLite poi : content.getPOIs()) {
                llPOIs.addView(ViewHelper.addItem(getActivity(), R.layout.pagstat_poi_item,
                        ViewHelper.formatIndexAsLetter(ix), App.robotoMedium, poi.getNome(), App.ralewayMedium,
                        poi, childrenListener));

                ix++;
            }
        } else {
            // With no points of interest, their box is hidden as well.
            getView().findViewById(R.id.boxPOIs).setVisibility(View.GONE);
        }
    }
}
