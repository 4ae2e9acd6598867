/*
 * Map screen on MapFragmentSkel that only restyles. After the parent builds the menu, it replaces
 * the search item's icon. It also supplies filter rows from service_filter_right_item with a
 * custom font on their label.
 */
package it.drabevan.turismolecco.fragments;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drabevan.toskel.fragments.MapFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class MapFragment extends MapFragmentSkel {
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Assumes the parent's menu contains mnSearch. Otherwise findItem returns null and setIcon
		// throws.
		menu.findItem(R.id.mnSearch).setIcon(R.drawable.ic_search);
	}
	
	@Override
	protected View createFilterRow (LayoutInflater inflater, ViewGroup container) {
		// Inflated with attachToRoot false, so the row comes back detached and whoever calls this
		// has to add it to container.
		View root = inflater.inflate(R.layout.service_filter_right_item, container, false);
		( ( TextView) root.findViewById(R.id.txtLabel)).setTypeface(App.ralewayMedium);
		
		return root;
	}
}
