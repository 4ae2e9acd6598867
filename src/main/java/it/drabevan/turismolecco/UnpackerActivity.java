/*
 * Deploys the bundled data database from assets, then hands over to this app's MainActivity.
 */
package it.drabevan.turismolecco;

import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.ParseDBHelper;

public class UnpackerActivity extends it.drabevan.toskel.UnpackerActivity {

	@Override
	protected boolean deployFile() {
		InitHelpers.deployFilefromAsset(this, App.shPrefs, AppConfig.DATA_DB);
		// Zeroing the cache timestamp makes MainActivity.onStart treat the data as stale and start
		// a background refresh straight after unpacking.
		ParseDBHelper.setCache(0l);
		return true;
	}
	
	@Override
	protected Class<? extends it.drabevan.toskel.MainActivity> getMainActivity() {
		return MainActivity.class;
	}

}
