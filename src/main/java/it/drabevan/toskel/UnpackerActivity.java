/*
 * Shows a progress screen while the subclass's deployFile step runs off the main thread. On
 * success it opens the subclass's main activity and closes itself; otherwise it swaps the progress
 * frame for a failure frame. The background work starts again on every resume.
 */
package it.drabevan.toskel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.toskel.data.App;

import java.io.File;

public abstract class UnpackerActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ABSHelper.setTitleWithFont(getSupportActionBar(), App.APP_NAME);
		setContentView(R.layout.unpacker_main);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The external data directory is created before deployFile runs. The mkdirs result
				// is ignored, so a directory that already exists is not an error.
				new File(InitHelpers.getEXTDATAPATH(UnpackerActivity.this)).mkdirs();
				return deployFile();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the main thread, which is why views can be changed and
				// activities started here.
				if (result) {
					startActivity(new Intent(UnpackerActivity.this, getMainActivity()));
					finish();
				}
				else {
					findViewById(R.id.frProgress).setVisibility(View.GONE);
					findViewById(R.id.frFailed).setVisibility(View.VISIBLE);
				}
					
			}
			
		}.execute();
	}
	
	protected abstract Class<? extends MainActivity> getMainActivity();
	protected abstract boolean deployFile();
}
