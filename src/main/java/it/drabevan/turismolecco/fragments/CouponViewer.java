/*
 * Fragment for a coupon screen. onCreate reads the "label" string from its arguments and
 * onCreateView inflates coupon_viewer. onActivityCreated, which runs after both, then sets the
 * action bar title and writes the label into lblEsercente.
 */
package it.drabevan.turismolecco.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.turismolecco.R;

public class CouponViewer extends Fragment {

	// vars
	private String label;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fragment must be created with an arguments Bundle, or getArguments() returns null
		// and this throws. A missing "label" key leaves label null, which the TextView shows as
		// empty text.
		label = getArguments().getString("label");
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
		
		// Main layout
		View root = inflater.inflate(R.layout.coupon_viewer, container, false);
		
		return root;
	}
	
	/**
	 * By this point the host activity exists, so the cast and getView() can be used. The host must
	 * be an ActionBarActivity or the cast fails.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Set up the action bar.
		ABSHelper.setTitleWithFont(((ActionBarActivity) getActivity()).getSupportActionBar(), getString(R.string.coupon_label));
		
		((TextView) getView().findViewById(R.id.lblEsercente)).setText(label);
	}

}
