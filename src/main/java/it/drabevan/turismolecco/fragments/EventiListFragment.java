/*
 * Event list screen on top of EventiListFragmentSkel that mostly restyles what the parent builds.
 * It sets light grey backgrounds and custom typefaces on list rows, right-menu rows and the empty
 * label, and changes the search icon. The white colour read in onCreate is kept in clrArrow and
 * used by the adapter's corner drawable, so it must be loaded before rows are styled.
 * getExternalPackage and getExternalName both return null.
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
import it.drabevan.toskel.components.EventiListCornerDrawable;
import it.drabevan.toskel.components.views.EventiAdapter;
import it.drabevan.toskel.fragments.EventiListFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.data.App;

public class EventiListFragment extends EventiListFragmentSkel {
	
	// vars
	private int clrArrow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once here. The anonymous adapter below captures it through the enclosing fragment
		// and uses it each time setView runs.
		clrArrow = getResources().getColor(R.color.bianco);
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
		// Main layout
		View root = super.onCreateView(inflater, container, savedInstanceState);
		root.setBackgroundResource(R.color.grigiochiaro);
		root.findViewById(R.id.lvList).setBackgroundResource(R.color.grigiochiaro);
		
		return root;
	}
	
	@Override
	protected EventiAdapter getAdapter() {
		// The anonymous subclass only overrides setView, applying typefaces and the corner overlay
		// to whatever item root it receives.
		return new EventiAdapter(getActivity(), R.layout.eventilist_item) {
			
			@Override
			protected void setView(View root) {
				( (TextView) root.findViewById(R.id.txtCategoria)).setTypeface(App.ralewayRegular);
				( (TextView) root.findViewById(R.id.txtTitolo)).setTypeface(App.ralewayMedium);
				( (TextView) root.findViewById(R.id.txtData)).setTypeface(App.robotoMedium);
				( (TextView) root.findViewById(R.id.txtLuogo)).setTypeface(App.ralewayRegular);
				( (TextView) root.findViewById(R.id.txtIndirizzo)).setTypeface(App.ralewayRegular);
				
				// A new EventiListCornerDrawable is created on every call, so rows never share one
				// drawable instance or its state.
				root.findViewById(R.id.arrowOverlay).setBackgroundDrawable(new EventiListCornerDrawable(clrArrow));
			}
		};
	}
	
	@Override
	protected void setupMenuRight() {
		// The parent sets up the right menu first. The lookup after it assumes the host is a
		// MainActivity whose right menu contains lblRightMEventi.
		super.setupMenuRight();
		
		( (TextView) ((MainActivity) getActivity()).getRightMenu().findViewById(R.id.lblRightMEventi) ).setTypeface(App.ralewayMedium);
	}
	
	@Override
	protected View getRightMenuRow(LayoutInflater inflater, ViewGroup container, String title) {

		View row = inflater.inflate(R.layout.menu_right_item, container, false);
		// Every right-menu row gets the menu_right_selector_1 background. The row is inflated
		// without attaching it to container.
		row.setBackgroundResource(R.drawable.menu_right_selector_1);

		( (TextView) row.findViewById(R.id.mnItem) ).setTypeface(App.ralewayMedium);
		( (TextView) row.findViewById(R.id.mnItem) ).setText(title);
		
		return row;
	}
	
	@Override
	protected void setupEmpty() {
		( (TextView) getView().findViewById(R.id.lblEmpty) ).setTypeface(App.ralewayMedium);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Guarded by area_filters, which is inherited from the parent. When it is null, the search
		// item is left untouched.
		if (area_filters != null)
			menu.findItem(R.id.mnSearch).setIcon(R.drawable.ic_search);
	}

	@Override
	protected String getExternalPackage() {
		return null;
	}

	@Override
	protected String getExternalName() {
		return null;
	}
}
