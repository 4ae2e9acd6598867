/*
 * Abstract base for the app's main screen. On creation it either builds the screen or, when the
 * subclass reports the content is not deployed, starts the subclass's unpacker activity and
 * finishes. The build order is: progress feature, layout, back-stack listener, service-filter
 * labels from the database, and clearing of stale download flags. The subclass's firstSetup runs
 * next, then the online or offline home page opens. mDrawerToggle is set only by initDrawer, so a
 * subclass must call it during creation, because onPostCreate, onConfigurationChanged, Home
 * handling and the back-stack listener all use the toggle. The connectivity receiver and location
 * requests live only between onResume and onPause.
 */
package it.drabevan.toskel;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midahelpers.ConnectivityHelper;
import it.drabevan.libs.midahelpers.LocationHelper;
import it.drabevan.toskel.data.App;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.DBHelper;
import it.drabevan.toskel.data.LocalStorage;

public abstract class MainActivity extends ActionBarActivity {
	
	/**
	 * Drawer layout holding the left menu frame and the right optional frame; null until
	 * initDrawer runs.
	 */
	protected DrawerLayout mDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (checkDeployed()) {
			// The window feature has to be requested before setContentView; the spinner then
			// starts hidden.
			supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setSupportProgressBarIndeterminateVisibility(false);
			setContentView(R.layout.activity_main);
			
			getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
			
			// Fills each static service-filter entry's title from the database by its id, before
			// any page is opened that might show it.
			for (AppConfig.FiltroServizi f : AppConfig.FILTRO_SERVIZI)
				f.title = DBHelper.getCategoryLabel(this, f.id);
			
			// Check the service status
			checkServices();
			
			firstSetup();
			
			openHomePage();
		} else {
			// Content is not ready: hand off to the subclass's unpacker and close this activity,
			// so Back cannot return to a half-built screen.
			Intent i = new Intent(this, getUnpackerActivity());
			startActivity(i);
			finish();
		}
	}

	/**
	 * The download services refuse to start while LocalStorage says a download is running. A flag
	 * left behind by a service that no longer runs (for example after the process was killed)
	 * would block downloads forever, so it is cleared here.
	 */
	protected void checkServices() {
		if (!isMyServiceRunning(PubbDownloaderService.class))
			LocalStorage.resetPubbDownloading();
		if (!isMyServiceRunning(MapDownloaderService.class))
			LocalStorage.resetMapDownloading();
	}

	/**
	 * Compares the class name against every running service; Integer.MAX_VALUE puts no cap on the
	 * list size.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Chooses the landing page by current connectivity: online opens the publications page,
	 * offline the offline page.
	 */
	public void openHomePage() {
		if (ConnectivityHelper.isDeviceOnline(this))
			openPubbPage();
		else
			openOfflinePage();
	}

	/**
	 * Inflates the left menu into drawerFrame and the optional menu into drawerFrameOpt. The right
	 * drawer is locked closed so a swipe cannot open it; only code such as toggleRightDrawer does.
	 * initMenu runs last so the subclass finds the inflated menu views.
	 */
	protected void initDrawer(int menuLayout, int ic_drawer, int menuLayoutOpt) {
		getLayoutInflater().inflate(menuLayout, (ViewGroup) findViewById(R.id.drawerFrame), true);
		getLayoutInflater().inflate(menuLayoutOpt, (ViewGroup) findViewById(R.id.drawerFrameOpt), true);
		mDrawer = (DrawerLayout) findViewById(R.id.drawerLayout);
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.drawerFrameOpt));
		mDrawerToggle = new ActionBarDrawerToggle(            
				this,                  
				mDrawer,         
				ic_drawer,  
				R.string.drawer_open,
				R.string.drawer_close) {
			
			// Title shown before the drawer opened, put back when it closes.
			private CharSequence lastTitle;

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// The title is restored only if it is still the app name; a title set by something
				// else while the drawer was open is kept.
				if (getSupportActionBar().getTitle().toString().equals(App.APP_NAME))
					getSupportActionBar().setTitle(lastTitle);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				lastTitle = getSupportActionBar().getTitle();
				ABSHelper.setTitleWithFont(getSupportActionBar(), App.APP_NAME);
			}
		};
		mDrawer.setDrawerListener(mDrawerToggle);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		initMenu();
	}

	protected abstract void initMenu();

	/**
	 * Only the three items that need the network are toggled; the offline publications and credits
	 * entries stay enabled.
	 */
	protected void refreshMenu(boolean isOnline) {
		for (int menuId : new int[] {R.id.mnEventi, R.id.mnPubblicazioni, R.id.mnServizi})
			findViewById(menuId).setEnabled(isOnline);
	}
	
	/**
	 * Marks the entry matching the tag as selected and clears the others. For example, "pubbs"
	 * selects only mnPubblicazioni, and an unknown tag clears all five. The tag must be non-null,
	 * since tag.equals is called on it.
	 */
	public void selectMenuItem(String tag) {
		findViewById(R.id.mnEventi).setSelected(tag.equals("evts"));
		findViewById(R.id.mnPubblicazioni).setSelected(tag.equals("pubbs"));
		findViewById(R.id.mnPubbOffline).setSelected(tag.equals("pubbsOff"));
		findViewById(R.id.mnServizi).setSelected(tag.equals("servs"));
		findViewById(R.id.mnCredits).setSelected(tag.equals("credits"));
	}

	protected abstract boolean checkDeployed();

	protected abstract void firstSetup();

	protected abstract Class<? extends UnpackerActivity> getUnpackerActivity();

	public abstract void openPubbPage();

	public abstract void openOfflinePage();

	public abstract void openDetailPage(String poiId);

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer state restored after creation.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home first pops a fragment; only at the root of the back stack does it close the
			// right drawer and let the toggle open or close the left drawer.
			if (!getSupportFragmentManager().popBackStackImmediate()) {
				closeRightDrawer();
				mDrawerToggle.onOptionsItemSelected(item);
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		// Back removes one fragment entry; with an empty stack the activity finishes.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else
			finish();
	}
	
	protected BroadcastReceiver connReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
        	// Work is posted to the UI thread because refreshMenu changes views.
        	runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			refreshMenu(ConnectivityHelper.isDeviceOnline(context));
        		}
        	});
        }
    };
	
    public View getRightMenu() {
    	return findViewById(R.id.drawerFrameOpt);
    }
    
    public void toggleRightDrawer() {
    	View rightDrawer = findViewById(R.id.drawerFrameOpt);
    	// The left drawer is closed first, so the two drawers are never open together.
    	mDrawer.closeDrawer(findViewById(R.id.drawerFrame));
    	if (mDrawer.isDrawerOpen(rightDrawer))
    		mDrawer.closeDrawer(rightDrawer);
    	else
    		mDrawer.openDrawer(rightDrawer);
    }
    
    public void closeRightDrawer() {
    	mDrawer.closeDrawer(findViewById(R.id.drawerFrameOpt));
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		LocationHelper.startLiteLocationRequests(this);
		// Registered here and unregistered in onPause, so menu updates only happen while the
		// activity is visible.
		this.registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocationHelper.stopLocationRequests(this);
		this.unregisterReceiver(connReceiver);
	}
	
	// The drawer indicator is shown only on the root of the back stack
	private OnBackStackChangedListener backStackListener = new OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// With entries on the stack the drawer indicator is hidden, and Home acts as Up (see
			// onOptionsItemSelected).
			mDrawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
		}
	};

}
