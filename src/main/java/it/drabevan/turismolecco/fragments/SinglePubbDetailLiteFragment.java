/*
 * Builds the same view as the base preview fragment and only changes its background to the light
 * grey colour resource.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.drabevan.toskel.fragments.SinglePubbDetailLiteFragmentSkel;
import it.drabevan.turismolecco.R;

/**
 * Anteprima di una singola pubblicazione aperta per id.
 */
public class SinglePubbDetailLiteFragment extends SinglePubbDetailLiteFragmentSkel {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set after super.onCreateView, so it replaces whatever background the inherited layout
        // gives.
        view.setBackgroundResource(R.color.grigiochiaro);

        return view;
    }
}
