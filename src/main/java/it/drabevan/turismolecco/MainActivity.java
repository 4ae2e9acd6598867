/*
 * Adapts the shared base activity to this app. It checks and unpacks the bundled data database,
 * builds the side drawer menu, and routes menu clicks and detail requests to fragments. Both real
 * taps and openPubbPage/openOfflinePage go through menuListener, so selection state and drawer
 * closing are handled in one place. onStart starts a background data refresh when the cached
 * timestamp is more than five days old.
 */
package it.drabevan.turismolecco;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import it.drabevan.libs.midahelpers.FragmentHelpers;
import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.ParseDBHelper;
import it.drabevan.turismolecco.data.App;
import it.drabevan.turismolecco.fragments.EventiListFragment;
import it.drabevan.turismolecco.fragments.ExtPageFragment;
import it.drabevan.turismolecco.fragments.OfferteListFragment;
import it.drabevan.turismolecco.fragments.PubbDetailFragment;
import it.drabevan.turismolecco.fragments.PubbListFragment;
import it.drabevan.turismolecco.fragments.PubbPagerFragment;
import it.drabevan.turismolecco.fragments.ServiziFragment;
import it.drabevan.turismolecco.fragments.SinglePubbDetailLiteFragment;

public class MainActivity extends it.drabevan.toskel.MainActivity {

	@Override
	protected boolean checkDeployed() {
		return InitHelpers.checkDeployedFile(this, App.shPrefs, AppConfig.DATA_DB);
	}

	@Override
	protected Class<? extends UnpackerActivity> getUnpackerActivity() {
		return UnpackerActivity.class;
	}

	@Override
	protected void firstSetup() {
		// init menu
		initDrawer(R.layout.menu_main, R.drawable.ic_navigation_drawer, R.layout.menu_right);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// refresh data on cache old
		if (ParseDBHelper.getCache() < (System.currentTimeMillis() - (5 * 24 * 60 * 60 * 1000))) {
			ParseDBHelper.refreshInBackground(this);
		}
	}

	@Override
	protected void refreshMenu(boolean isOnline) {
		// Only the offers item is toggled here; every other menu item stays enabled while offline.
		final int[] rids = new int[] {
				R.id.mnOfferte
		};
		for (int iR : rids)
			findViewById(iR).setEnabled(isOnline);
	}

	@Override
	public void openPubbPage() {
		menuListener.onClick(findViewById(R.id.mnPubblicazioni));
	}

	@Override
	public void openDetailPage(String pubbID) {
		Bundle b = new Bundle();
		Fragment frg;
		// An installed item opens the full detail fragment. An item still downloading shows a
		// toast and returns without navigating. Any other item gets the lite detail view. Both
		// fragments receive the ID under the key pubb and are pushed with back-stack support.
		if (LocalStorage.isInstalled(pubbID)) {
			frg = new PubbDetailFragment();
			b.putSerializable("pubb", pubbID);
		} else {
			if (LocalStorage.isPubbDownloading(pubbID)) {
				Toast.makeText(this, R.string.dwp_downing_pubb_alert, Toast.LENGTH_SHORT).show();
				return;
			}
			frg = new SinglePubbDetailLiteFragment();
			b.putSerializable("pubb", pubbID);
		}
		frg.setArguments(b);
		FragmentHelpers.changeFragmentWithBack(getSupportFragmentManager(), frg);
	}

	@Override
	public void openOfflinePage() {
		menuListener.onClick(findViewById(R.id.mnPubbOffline));
	}

	@Override
	public void selectMenuItem(String page) {
		super.selectMenuItem(page);
		// page must not be null, because equals is called on it. The offers item is selected only
		// for the key offs, which is the key menuListener passes for it.
		findViewById(R.id.mnOfferte).setSelected(page.equals("offs"));
	}

	@Override
	protected void initMenu() {
		final int[] menuItems = new int[] {
				R.id.mnEventi,
				R.id.mnPubblicazioni,
				R.id.mnPubbOffline,
				R.id.mnServizi,
				R.id.mnCredits,
				R.id.mnOfferte,
		};
		for (int iM : menuItems) {
			findViewById(iM).setOnClickListener(menuListener);
		}
		final int[] txts = new int[] {
				R.id.lblPubblicazioni,
				R.id.lblPubbOffline,
				R.id.lblEventi,
				R.id.lblServizi,
				R.id.lblCredits,
				R.id.lblOfferte,
		};
		for (int iT : txts)
			((TextView) findViewById(iT)).setTypeface(App.ralewayMedium);
	}
	
	/**
	 * Each case marks its page key through selectMenuItem before swapping fragments, and only
	 * credits is added with back navigation. frg and b are declared in the offline case but are
	 * scoped to the whole switch, which is why the credits case can assign them without
	 * redeclaring. The drawer closes after every click, including ids with no case.
	 */
	private View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mnPubblicazioni:
				selectMenuItem("pubbs");
				FragmentHelpers.changeFragment(getSupportFragmentManager(), new PubbPagerFragment());
				break;
			case R.id.mnPubbOffline:
				selectMenuItem("pubbsOff");
				Fragment frg = new PubbListFragment();
				Bundle b = new Bundle();
				b.putString("md", "offline");
				b.putString("listTitle", getString(R.string.pubbs_offline));
				frg.setArguments(b);
				FragmentHelpers.changeFragment(getSupportFragmentManager(), frg);
				break;
			case R.id.mnEventi:
				selectMenuItem("evts");
				FragmentHelpers.changeFragment(getSupportFragmentManager(), new EventiListFragment());
				break;
			case R.id.mnServizi:
				selectMenuItem("servs");
				FragmentHelpers.changeFragment(getSupportFragmentManager(), new ServiziFragment());
				break;
			case R.id.mnOfferte:
				selectMenuItem("offs");
				FragmentHelpers.changeFragment(getSupportFragmentManager(), new OfferteListFragment());
				break;
			case R.id.mnCredits:
				selectMenuItem("credits");
				frg = new ExtPageFragment();
				b = new Bundle();
				b.putString("extPage", "credits.json");
				frg.setArguments(b);
				FragmentHelpers.changeFragmentWithBack(getSupportFragmentManager(), frg);
				break;
			}
			mDrawer.closeDrawers();
		}
	};

}
