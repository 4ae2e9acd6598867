package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.HTMLTextViewHelpers;
import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.libs.midahelpers.MarkdownHelpers;
import it.drabevan.toskel.components.TriangleCornerDrawable;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.fragments.PubbDetailLiteFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class PubbDetailLiteFragment extends PubbDetailLiteFragmentSkel {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pubb_lite_detail, container, false);

        view.findViewById(R.id.btDwnPub1).setOnClickListener(downloadListener);
        // Tapping the size row starts the same download as the button.
        view.findViewById(R.id.llInfoPeso).setOnClickListener(downloadListener);

        ((TextView)view.findViewById(R.id.txtTitle)).setTypeface(App.ralewayMedium);
        ((TextView)view.findViewById(R.id.txtText)).setTypeface(App.ralewayRegular);
        ((TextView)view.findViewById(R.id.lblPubblicatore)).setTypeface(App.ralewayLight);
        return view;
    }

    /**
     * The header height equals the display width, which makes the cover area square; for example,
     * a 720-pixel-wide screen gives a 720-pixel-tall header.
     */
    @Override
    protected void setupView() {
        /* Adjust mainTop layout square for image */
        ViewHelper.setViewHeight(getView().findViewById(R.id.flTop), HardwareHelper.getDisplayWidth(getActivity()));


        /* Copertina */
        ImageLoader.getInstance().displayImage(

                content.getCopertina()==null?"drawable://" + R.drawable.cover_default:content.getCopertina(),
                (ImageView)getView().findViewById(R.id.imgMain));

        /* Logo autore publication */
        if(content.getAutoreLogo() != null) {
            // The light-grey bottom-right triangle sits behind the logo and is created only when a
            // logo exists.
            getView().findViewById(R.id.bgLogo).setBackgroundDrawable(new TriangleCornerDrawable(
                    TriangleCornerDrawable.CornerPosition.BOTTOM_RIGHT,
                    getResources().getColor(R.color.grigiochiaro)));

            // The logo value goes to ImageLoader unchanged, so it must already be a URI that
            // ImageLoader accepts.
            ImageLoader.getInstance().displayImage(content.getAutoreLogo(),
                    (ImageView)getView().findViewById(R.id.imgLogo));
        } else {
            getView().findViewById(R.id.bgLogo).setVisibility(View.GONE);
        }


        /* Title */
        ((TextView)getView().findViewById(R.id.txtTitle)).setText(content.getNome());


        /* Text */
        MarkdownHelpers.initMarkdownTextView(((TextView) getView().findViewById(R.id.txtText)),
                content.getTesto(), HTMLTextViewHelpers.defaultListener(getActivity(), null));


        /* Num Itinerari */
        if(content.getItinerariCount() > 0)
            ((TextView)getView().findViewById(R.id.txtItiNum)).setText(String.format("%02d", content.getItinerariCount()));
        else {
            // A zero count hides both the label and the number. A positive count is shown with at
            // least two digits, so 7 becomes 07 and 12 stays 12.
            getView().findViewById(R.id.lblItiNum).setVisibility(View.GONE);
            getView().findViewById(R.id.txtItiNum).setVisibility(View.GONE);
        }


        /* Num POIs */
        if(content.getPOICount() > 0)
            ((TextView)getView().findViewById(R.id.txtPOINum)).setText(String.format("%02d", content.getPOICount()));
        else {
            // The point-of-interest count follows the same rule: hidden at zero, otherwise
            // zero-padded to two digits.
            getView().findViewById(R.id.lblPOINum).setVisibility(View.GONE);
            getView().findViewById(R.id.txtPOINum).setVisibility(View.GONE);
        }


        /* publisher */
        ((TextView)getView().findViewById(R.id.txtPubblicatore)).setText(content.getAutore());

        /* category */
        if(content.getCategoria() != null) {

            ((TextView) getView().findViewById(R.id.txtCategoria)).setText(content.getCategoria().label);
            // A category without an icon URL keeps its label, but the icon becomes INVISIBLE, so
            // its space is kept and the label does not shift.
            if (content.getCategoria().iconURL != null)
                ImageLoader.getInstance().displayImage(content.getCategoria().iconURL,
                        (ImageView) getView().findViewById(R.id.imgCategoria));
            else
                getView().findViewById(R.id.imgCategoria).setVisibility(View.INVISIBLE);
        } else {
            // Without a category the whole row is INVISIBLE rather than GONE, so the space it
            // reserved stays in the layout.
            getView().findViewById(R.id.llCategoria).setVisibility(View.INVISIBLE);
        }


        /* updatedAt */
        ((TextView)getView().findViewById(R.id.txtAggiornatoil)).setText(content.getAggiornatoIl());

        /* weight */
        ((TextView)getView().findViewById(R.id.txtPeso)).setText(content.getPeso());
    }
}
