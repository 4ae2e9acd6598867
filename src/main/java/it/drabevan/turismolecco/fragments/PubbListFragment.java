/*
 * Customizes the base publication list. The md argument sets the mode, and "offline" halves each
 * row's image height and hides the itinerary and point-of-interest counts. setupListAdapter
 * returns an adapter whose initView prepares a row once per type and whose setView binds one
 * publication to a row. Each row shows whether LocalStorage has the publication and its map
 * installed, and attaches download listeners only for what is missing. Clicks on the overlay and
 * the open icon go to the inherited itemListener. setupEmpty picks the empty-list message from
 * getMode().
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.toskel.components.views.PubbListAdapter;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.model.PubblicazioneLite;
import it.drabevan.toskel.fragments.PubbListFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class PubbListFragment extends PubbListFragmentSkel {
    /**
     * Holds the height in pixels of every row's background image. It is fixed in onCreate as the
     * display width, or half of it offline; for example, a 1080-pixel-wide screen gives 1080, or
     * 540 offline.
     */
    private int boxH;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited row button icon and colour are assigned in onCreate, before any view
        // exists.
        drwIconBt = getResources().getDrawable(R.drawable.ic_next_white);
        clrIconBt = getResources().getColor(R.color.verde);

        boxH = HardwareHelper.getDisplayWidth(getActivity());

        // getArguments() must be non-null. A missing md falls back to the empty string, so equals
        // never receives null and the mode counts as not offline.
        if(getArguments().getString("md", "").equals("offline"))
            boxH = boxH/2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view inflated by the base class and only changes the background colours.
        View view  = super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundResource(R.color.grigiochiaro);
        view.findViewById(R.id.lvList).setBackgroundResource(R.color.grigioscuro);

        return view;
    }


    @Override
    protected void setupHeader() {
        ((TextView)getView().findViewById(R.id.txtTitle)).setTypeface(App.ralewayMedium);
        ((TextView)getView().findViewById(R.id.txtTitle)).setTextColor(getResources().getColor(R.color.blumedio));
    }

    @Override
    protected PubbListAdapter setupListAdapter() {
        // Only one row layout is passed in the array.
        return new PubbListAdapter(getActivity(), contents, new int[] {R.layout.pubblist_item_1}) {

            @Override
            public void initView(View view, int typeId) {
                // The row tag records the type id the row was prepared for. A new row, or one
                // prepared for another type, gets its font and listeners here; a recycled row of
                // the same type skips this work. setView tags only child views, so this row tag is
                // not overwritten.
                if (view.getTag() == null || !view.getTag().equals(typeId)) {
                    ((TextView)view.findViewById(R.id.txtTitle)).setTypeface(App.ralewayMedium);

                    view.findViewById(R.id.vOverlay).setOnClickListener(itemListener);
                    view.findViewById(R.id.imgOpen).setOnClickListener(itemListener);

                    view.setTag(typeId);
                }
            }

            /**
             * Inserisce il content al posto giusto
             * @param v
             * @param content
             */
            @Override
            public void setView(View v, PubblicazioneLite content) {

                /* background image Detail mode */
                ViewHelper.setViewHeight(v.findViewById(R.id.imgBg), boxH);

                /* Title */
                ((TextView)v.findViewById(R.id.txtTitle)).setText(content.getNome());

                /* num itinerari */
                if(!getArguments().getString("md", "").equals("offline")) {
                    ((TextView) v.findViewById(R.id.txtItiNum)).setText(String.format("%02d", content.getItinerariCount()));
                    // Counts are zero-padded to two digits, so 3 shows as 03. Visibility is set in
                    // both directions because a recycled row may still carry the previous
                    // publication's state.
                    v.findViewById(R.id.lblItiNum).setVisibility(content.getItinerariCount() > 0 ? View.VISIBLE : View.GONE);
                    v.findViewById(R.id.txtItiNum).setVisibility(content.getItinerariCount() > 0 ? View.VISIBLE : View.GONE);

                    ((TextView) v.findViewById(R.id.txtPOINum)).setText(String.format("%02d", content.getPOICount()));
                    v.findViewById(R.id.lblPOINum).setVisibility(content.getPOICount() > 0 ? View.VISIBLE : View.GONE);
                    v.findViewById(R.id.txtPOINum).setVisibility(content.getPOICount() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    // Offline mode never shows counts, so all four views are hidden on every bind.
                    v.findViewById(R.id.lblItiNum).setVisibility(View.GONE);
                    v.findViewById(R.id.txtItiNum).setVisibility(View.GONE);
                    v.findViewById(R.id.lblPOINum).setVisibility(View.GONE);
                    v.findViewById(R.id.txtPOINum).setVisibility(View.GONE);
                }


                // icone download content e mappa
                ((ImageView)v.findViewById(R.id.imgPubbOffline)).setImageResource(
                        LocalStorage.isInstalled(content.getId())?
                                R.drawable.ic_pubb_download:R.drawable.ic_pubb_download_off);
                ((ImageView)v.findViewById(R.id.imgMapOffline)).setImageResource(
                        LocalStorage.isMapInstalled(content.getId())?
                                R.drawable.ic_map_download:R.drawable.ic_map_download_off);

                // set dei listener sulle icone su download content e mappa
                // rimuovo il listener se l'elemento è già installato
                v.findViewById(R.id.imgPubbOffline).setOnClickListener(LocalStorage.isInstalled(content.getId()) ?
                        null : forgePubbDownloaderListener(content));

                // A null listener clears whatever a recycled row held, so an installed publication
                // or map gets no download action. A missing one gets a listener forged for this
                // publication. The publication icon above follows the same rule.
                v.findViewById(R.id.imgMapOffline).setOnClickListener(LocalStorage.isMapInstalled(content.getId()) ?
                        null : forgeMapDownloaderListener(content));



                // category icon
                if(content.getCategoria() != null && content.getCategoria().iconURL != null) {
                    ImageLoader.getInstance().displayImage(content.getCategoria().iconURL, (ImageView) v.findViewById(R.id.imgCatIcon));
                    // VISIBLE is set explicitly because the recycled row may have hidden the icon
                    // for an earlier publication.
                    v.findViewById(R.id.imgCatIcon).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.imgCatIcon).setVisibility(View.GONE);
                }


                // background image
                ImageLoader.getInstance().displayImage(content.getCopertina() != null ?
                        content.getCopertina() : "drawable://" + R.drawable.cover_default,
                        (ImageView)v.findViewById(R.id.imgBg));


                /* set content for itemListener click detect */
                v.findViewById(R.id.vOverlay).setTag(content);
                // Both tags are rewritten on every bind, so a recycled row never reports the
                // publication it showed before.
                v.findViewById(R.id.imgOpen).setTag(content);
            }
        };
    }


    /**
     * Put message in Empty view answering to fragment mode
     */
    @Override
    protected void setupEmpty() {
        // Exact modes compare ignoring case, while filter_id matches as a case-sensitive prefix,
        // so filter_id_5 also qualifies. Any other mode leaves the label text unchanged but still
        // sets its font.
        String md = getMode();

        if(md.equalsIgnoreCase("lasts"))
            ((TextView) getView().findViewById(R.id.lblEmpty)).setText("Presto disponibili nuove pubblicazioni");
        else if(md.equalsIgnoreCase("near_me"))
            ((TextView) getView().findViewById(R.id.lblEmpty)).setText("Nessuna pubblicazione disponibile per la tua zona");
        else if(md.startsWith("filter_id"))
            ((TextView) getView().findViewById(R.id.lblEmpty)).setText("Presto disponibili nuove pubblicazioni!");
        else if(md.equalsIgnoreCase("filter_area"))
            ((TextView) getView().findViewById(R.id.lblEmpty)).setText("Presto disponibili nuove pubblicazioni!");
        else if(md.equalsIgnoreCase("offline"))
            ((TextView) getView().findViewById(R.id.lblEmpty)).setText("Nessuna pubblicazione scaricata");

        ((TextView) getView().findViewById(R.id.lblEmpty)).setTypeface(App.ralewayMedium);
    }
}
