/*
 * Splash screen for this app. It points the base splash flow at this MainActivity and this layout,
 * then fills three ImageViews with images bundled in the assets.
 */
package it.drabevan.turismolecco;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SplashActivity extends it.drabevan.toskel.SplashActivity {

	@Override
	protected Class<? extends it.drabevan.toskel.MainActivity> getMainActivity() {
		return MainActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ImageLoader.getInstance().displayImage("assets://imgs/icona_app.png", (ImageView) findViewById(R.id.imgSplashIcon));
		ImageLoader.getInstance().displayImage("assets://imgs/logo_confcomm.png", (ImageView) findViewById(R.id.imgSplashConfComm));
		ImageLoader.getInstance().displayImage("assets://imgs/logo_moma.jpg", (ImageView) findViewById(R.id.imgSplashMoma));
    }

	@Override
	protected int getSplashLayout() {
		return R.layout.splash_main;
	}
}
