/*
 * Customizes the services filter screen. createFilterRow inflates one right-menu filter row and
 * gives its label the medium font. setupMenuRight styles the menu heading after the base setup has
 * run. onCreateOptionsMenu replaces the search item's icon with the services icon.
 */
package it.drabevan.turismolecco.fragments;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drabevan.toskel.MainActivity;
import it.drabevan.toskel.fragments.ServiziFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

/**
 * Fragment that shows the filter view and his result
 */
public class ServiziFragment extends ServiziFragmentSkel {

    @Override
    protected View createFilterRow(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false, so the row comes back unattached for the caller to place in
        // container.
        View item = inflater.inflate(R.layout.service_filter_right_item, container, false);
        ((TextView)item.findViewById(R.id.txtLabel)).setTypeface(App.ralewayMedium);

        return item;
    }

    @Override
    protected void setupMenuRight() {
        super.setupMenuRight();

        // The hosting activity must be a MainActivity, or this cast throws ClassCastException.
        View menu = ((MainActivity) getActivity()).getRightMenu();
        ((TextView)menu.findViewById(R.id.lblRightMFiltroServizi)).setTypeface(App.ralewayMedium);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The item is looked up after super, so it is expected to exist already.
        menu.findItem(R.id.mnSearch).setIcon(R.drawable.ic_servizi);
    }
}
