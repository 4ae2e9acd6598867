/*
 * Shows a single point of interest on its own screen. The fragment for the static poi comes from
 * App.navigation.dispatchFragment and is placed in the main layout. Up behaves like Back.
 */
package it.drabevan.toskel;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

public class SinglePageActivity extends ActionBarActivity {

    /**
     * Static and read only in onCreate, so it must be assigned before the activity starts; a
     * recreated activity uses whatever value the field holds at that time.
     */
    public static PuntoInteresseLite poi; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentHelpers.changeFragment(getSupportFragmentManager(), App.navigation.dispatchFragment(poi, null, null));
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up does the same as Back, returning to the screen that launched this one.
			onBackPressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

}
