/*
 * Shows a subclass-provided splash layout, then after AppConfig.SPLASH_DELAY starts the subclass's
 * main activity and finishes. The delay is posted in onResume and removed in onPause, so leaving
 * the splash cancels the pending jump, and returning restarts the full delay.
 */
package it.drabevan.toskel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import it.drabevan.toskel.data.AppConfig;

public abstract class SplashActivity extends FragmentActivity {
	
	/**
	 * Created in onCreate on the main thread, so closeSplash runs there.
	 */
	protected Handler hnd;
	protected Runnable closeSplash = new Runnable() {
		@Override
		public void run() {
			startMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getSplashLayout());
		
		hnd = new Handler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		hnd.postDelayed(closeSplash, AppConfig.SPLASH_DELAY);
	}
	
	protected void startMain() {
		startActivity(new Intent(this, getMainActivity()));
		// Finishing keeps Back in the main activity from returning to the splash.
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hnd.removeCallbacks(closeSplash);
	}
	
	protected abstract int getSplashLayout();
	
	protected abstract Class<? extends MainActivity> getMainActivity();

}
