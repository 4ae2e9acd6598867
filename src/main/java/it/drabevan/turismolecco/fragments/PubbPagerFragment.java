/*
 * Adapts the base publication pager. It supplies PubbListFragment as the page fragment class,
 * recolours the inherited view, and swaps the search item's icon. It also styles the right-hand
 * filter menu. getRightMenuRow builds one filter row per call, and the background selector depends
 * on whether the row is a category or an area.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drabevan.toskel.MainActivity;
import it.drabevan.toskel.fragments.PubbListFragmentSkel;
import it.drabevan.toskel.fragments.PubbPagerFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class PubbPagerFragment extends PubbPagerFragmentSkel {

    /**
     * @return listFragmentClass
     */
    @Override
    protected Class<? extends PubbListFragmentSkel> getPubbListFragment() {
        return PubbListFragment.class;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundResource(R.color.grigiochiaro);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // This runs after super, so the item looked up below is expected to be in the menu
        // already.
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.mnSearch).setIcon(R.drawable.ic_search);
    }




    @Override
    protected void setupMenuRight() {
        super.setupMenuRight();

        // The hosting activity must be a MainActivity, or this cast throws ClassCastException.
        View menu = ((MainActivity) getActivity()).getRightMenu();

        ((TextView)menu.findViewById(R.id.lblRightMCategorie)).setTypeface(App.ralewayMedium);
        ((TextView)menu.findViewById(R.id.lblRightMAree)).setTypeface(App.ralewayMedium);
    }

    @Override
    protected View getRightMenuRow(LayoutInflater inflater, FilterRowType type
        , ViewGroup vg, String label) {
        // type must be CATEGORIA or AREA, because row is inflated only for those two and is used
        // without a null check after the switch. Both cases share one layout and differ only in
        // the selector drawable.
        View row = null;
        switch (type) {
            case CATEGORIA:
                row = inflater.inflate(R.layout.menu_right_item, vg, false);
                row.setBackgroundResource(R.drawable.menu_right_selector_1);
                break;

            case AREA:
                row = inflater.inflate(R.layout.menu_right_item, vg, false);
                row.setBackgroundResource(R.drawable.menu_right_selector_2);
                break;

            default:
                break;
        }
        ((TextView)row.findViewById(R.id.mnItem)).setTypeface(App.ralewayMedium);
        ((TextView)row.findViewById(R.id.mnItem)).setText(label);

        return row;
    }

}
