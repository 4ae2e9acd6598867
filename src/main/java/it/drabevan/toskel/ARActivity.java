/*
 * Runs an augmented reality screen that stacks a camera preview, an EyeView of labelled points and
 * a small RadarView in the bottom-right corner. onCreate loads points from DBHelper and, when the
 * intent asks for an itinerary view, appends its POIs to both views; it then checks the GPS and
 * may close the activity. While resumed with GPS on, orientation changes feed both views directly,
 * location fixes go from locList into LocationHelper, and the views are positioned only when
 * locUpd is called. onPause undoes what onResume starts. Tapping a point selects it for three
 * seconds; tapping it again opens its detail page.
 */
package it.drabevan.toskel;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renralin.android.location.LocationFactory;
import com.renralin.android.orientation.Orientation;
import com.renralin.android.orientation.OrientationManager;
import com.renralin.android.point.Point;
import com.renralin.android.point.impl.SimplePoint;
import com.renralin.android.point.renderer.PointRenderer;
import com.renralin.android.point.renderer.impl.SimplePointRenderer;
import com.renralin.android.ui.RenralinView;
import com.renralin.android.ui.CameraView;
import com.renralin.android.ui.EyeView;
import com.renralin.android.ui.RadarView;

import it.drabevan.libs.midahelpers.LocationHelper;
import it.drabevan.libs.midamapbox.drawables.IndexedMarker;
import it.drabevan.toskel.components.map.MapPaints;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.components.views.ViewHelper;
import it.drabevan.toskel.data.ARConfig;
import it.drabevan.toskel.data.DBHelper;
import it.drabevan.toskel.data.model.ARPoint;
import it.drabevan.toskel.data.model.PuntoInteresseLite;
import it.drabevan.toskel.helpers.GPSHelperDialogs;

import java.util.List;

/**
 * Activity per gestire la visualizzazione del realtà aumentata.
 * 
 * 
 */
@SuppressLint("RtlHardcoded")
public class ARActivity extends ActionBarActivity {

	/**
	 * Side of the radar box in dp, converted to pixels in initLayout.
	 */
	private static final int RADAR_BOX_DIM_DP = 96;
	private CameraView camView;
	private EyeView eyView;
	private RadarView rdView;
	private OrientationManager compass;
	private LocationManager locMan;

	/**
	 * One handler for selection resets, so removeCallbacks can cancel a reset posted by an earlier
	 * tap.
	 */
	private Handler hnd = new Handler();

	/**
	 * Holds only the eye-view points; the radar points are a separate list, and unselectAllPoints
	 * clears only these.
	 */
	private List<Point> points;

	/**
	 * Static, so the double-press state is shared by every instance of the activity and outlives
	 * it for up to three seconds.
	 */
	private static boolean backPressed = false;

	/**
	 * Listener per la rotazione del telefono.
	 */
	private OrientationManager.OnOrientationChangedListener orientationListener = new OrientationManager.OnOrientationChangedListener() {
		@Override
		public void onOrientationChanged(Orientation newOrientation) {
			eyView.setOrientation(newOrientation);
			// The eye view also gets the current phone rotation with each orientation event; the
			// radar only needs the orientation.
			eyView.setPhoneRotation(OrientationManager.getPhoneRotation(ARActivity.this));
			rdView.setOrientation(newOrientation);
		}
	};

	/**
	 * Listener della selezione del Point.
	 */
	private RenralinView.OnPointPressedListener pointSelectorListener = new RenralinView.OnPointPressedListener() {
		@Override
		public void onPointPressed(Point p) {
			// A tap on the already selected point opens its detail, which needs the point to be an
			// ARPoint carrying its related object. A first tap makes the point the only selected
			// one and restarts the three-second timer that clears the selection.
			if (p.isSelected()) {
				dispatchDetail(((ARPoint) p).getRelatedObject());
			} else {
				unselectAllPoints();
				p.setSelected(true);
				hnd.removeCallbacks(resetSelected);
				hnd.postDelayed(resetSelected, 3000);
			}
		}

	};

	/**
	 * Chiamato una volta che viene inizializzata l'Activity. Inizializza la
	 * GUI, i punti da mostrare nell'EyeView e nel radar, l'OrientationManager
	 * e il LocationManager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is set, so this precedes initLayout.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Creates the views that the following lines configure, so it must run before them.
		initLayout();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		eyView.setMaxDistance(ARConfig.VIEW_THRESH);
		rdView.setMaxDistance(ARConfig.VIEW_THRESH);
		eyView.setOnPointPressedListener(pointSelectorListener);
		rdView.setOnPointPressedListener(pointSelectorListener);

		// genera il render che disegna i simboli dei POI principali
		PointRenderer arRenderer = new PointRenderer() {

			@Override
			public void drawPoint(Point p, Canvas c, Orientation o) {
				((ARPoint) p).drawOnCanvas(c);
			}
		};

		points = DBHelper.getARItems(this, arRenderer);

		// genera il render che disegna i simboli delle categorie principali
		PointRenderer radarRenderer = new SimplePointRenderer();
		List<Point> cpoints = DBHelper.getARRadarItems(this, radarRenderer);

		// genera i punti di interesse dall'iti
		Bundle b = this.getIntent().getExtras();
		// With the itinerary flag set, the extras must also carry the serialized POI list under
		// "pois".
		if (b.getBoolean("iti_view", false)) {

			List<PuntoInteresseLite> pois = (List<PuntoInteresseLite>) b.getSerializable("pois");

			int mrkSize = getResources().getDimensionPixelSize(R.dimen.ar_marker_size);

			for (int i = 0; i < pois.size(); i++) {

				PuntoInteresseLite poi = pois.get(i);

				Drawable poiDrawable;
				// The first POI gets the track-start marker; later POIs get an indexed marker
				// numbered from i - 1, so the second POI is index 0.
				if (i == 0) {
					poiDrawable = getResources().getDrawable(MidaMapView.marker_start_track);
				} else {
					poiDrawable = IndexedMarker.getIndexedMarker(getResources(), MidaMapView.marker_poiR,
							ViewHelper.formatIndexAsLetter(i - 1), MapPaints.indexedAnchor,
							MapPaints.pIndexedMarker);
				}

				ARPoint p = new ARPoint(poi.getNome(), poiDrawable, mrkSize, Color.BLACK,
						LocationFactory
								.createLocation(poi.getGeoPosition().getLatitude(), poi
										.getGeoPosition()
										.getLongitude()), arRenderer);

				p.setRelatedObject(poi);

				points.add(p);

				// The radar copy uses the hash of the POI id as its identifier and the default
				// renderer.
				cpoints.add(new SimplePoint(poi.getId().hashCode(), LocationFactory.createLocation(poi
						.getGeoPosition().getLatitude(),
						poi.getGeoPosition().getLongitude()), radarRenderer));
			}

		}

		eyView.setPoints(points);
		rdView.setPoints(cpoints);

		rdView.setRotableBackground(R.drawable.arrow);

		compass = new OrientationManager(this, OrientationManager.AxisMode.MODE_AR,
				orientationListener);

		// inizializza il LocationManager
		locMan = (LocationManager) getSystemService(LOCATION_SERVICE);

		// GPS hardware missing: the dialog only closes the activity. Present but disabled: the
		// positive button opens the location settings and the negative one closes the activity.
		if (!LocationHelper.isGPSAvailable(locMan)) {
			GPSHelperDialogs.displayGPSUnavailable(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ARActivity.this.finish();
						}
					});
		} else if (!LocationHelper.isGPSEnabled(locMan)) {
			GPSHelperDialogs.displayGPSDialog(this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ARActivity.this.startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								ARActivity.this.finish();
								break;
							}

						}
					});
		}

	}

	/*
	 * Inizializza la gui.
	 */
	private void initLayout() {
		FrameLayout root = new FrameLayout(this);

		camView = new CameraView(this);
		root.addView(camView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		eyView = new EyeView(this);
		root.addView(eyView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		FrameLayout radarBox = new FrameLayout(this);

		rdView = new RadarView(this);
		rdView.setBackgroundResource(R.drawable.bkg_small);

		radarBox.addView(rdView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// dp to pixels with rounding: at density 2.0 this is 192.5, cut to 192; at 1.5 it is
		// 144.5, cut to 144.
		int dim = (int) (RADAR_BOX_DIM_DP * getResources()
				.getDisplayMetrics().density + 0.5);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dim, dim,
				Gravity.BOTTOM | Gravity.RIGHT);
		root.addView(radarBox, lp);

		setContentView(root);
	}

	/*
	 * Chiamato nel caso in cui l'Activity viene messa in pausa. Stoppa i
	 * listener della posizione e del sensore di orientamento. Rilascia la
	 * registrazione dalle notifiche di cambio posizione del GPS.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		camView.stopCamera();

		rdView.stopView();

		eyView.stopView();

		// Both location paths are released here: the LocationManager listener and the
		// LocationHelper callback.
		locMan.removeUpdates(locList);

		LocationHelper.unregisterLocationUpdate(locUpd, this);

		compass.stopSensor();
	}

	/*
	 * Chiamato quando l'activity riprende dopo la pausa. Se il GPS è attivo
	 * avvia i listener del compass sensor e della posizione e registra il
	 * listener di posizione in locationManager.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// When the GPS provider is off nothing is started, so views, sensor and location updates
		// stay stopped.
		if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			LocationHelper.registerLocationUpdate(locUpd, this);

			// Both providers report at most every 60 s and only after 10 m of movement; all their
			// fixes pass through locList.
			locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					60000, 10, locList);
			locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000,
					10, locList);

			compass.startSensor();

			if (rdView != null)
				rdView.startView();

			if (eyView != null)
				eyView.startView();
		}
	}

	private Runnable resetSelected = new Runnable() {

		@Override
		public void run() {
			unselectAllPoints();
		}
	};

	private LocationListener locList = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Forwards the fix to LocationHelper; the views get positions only through locUpd,
			// registered with LocationHelper in onResume.
			LocationHelper.updateLocation(location);
		}
	};

	private LocationHelper.LocationUpdates locUpd = new LocationHelper.LocationUpdates() {

		@Override
		public void onUpdateLocation(Location newLoc) {
			if (newLoc != null) {
				newLoc.setAltitude(0); // l'altitudine viene ignorata
				// Both views receive the same location object.
				eyView.setPosition(newLoc);
				rdView.setPosition(newLoc);
			}
		}
	};

	private void unselectAllPoints() {
		for (Point point : points) {
			point.setSelected(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void dispatchDetail(Object item) {

		// The POI is handed over through a static field, so it must be set before the activity is
		// started.
		SinglePageActivity.poi = (PuntoInteresseLite) item;
		startActivity(new Intent(this, SinglePageActivity.class));
	}

	@Override
	public void onBackPressed() {

		// A first press only warns and arms the flag; a second press within three seconds closes
		// the activity, otherwise the posted runnable disarms it.
		if (!backPressed) {
			Toast.makeText(this, "Premi ancora indietro per uscire dalla Realtà Aumentata", Toast.LENGTH_SHORT).show();
			backPressed = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					backPressed = false;
				}
			}, 3000);
		} else {
			this.finish();
		}
	}

}
