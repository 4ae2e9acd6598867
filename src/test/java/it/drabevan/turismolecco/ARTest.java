/*
 * Tests of the augmented-reality screen, reached from the services map or from an itinerary's full
 * map. Each test first fakes a GPS provider and the two orientation sensors, opens the screen
 * through the app's own menus, then sets the device's position and orientation and draws the eye
 * view so the points get their screen positions. Private fields of the activity and views are read
 * by reflection through OfflineTest.field. The checks cover which points are loaded, where a point
 * is drawn and what taps on it do.
 */
package it.drabevan.turismolecco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renralin.android.point.Point;
import com.renralin.android.ui.EyeView;
import com.renralin.android.ui.RadarView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import it.drabevan.toskel.ARActivity;
import it.drabevan.toskel.SinglePageActivity;
import it.drabevan.toskel.data.DBHelper;
import it.drabevan.toskel.data.model.ARPoint;
import it.drabevan.toskel.data.model.PuntoInteresseLite;
import it.drabevan.turismolecco.fragments.ServiziFragment;

/**
 * Augmented reality, with the position and the orientation sensors fed through Robolectric.
 */
public class ARTest extends AppTestCase {

    /** Osteria del Lago, a service of the sample data. */
    static final double OSTERIA_LAT = 45.8540, OSTERIA_LON = 9.3910;

    /** A GPS device with orientation sensors. */
    static void device() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Enables GPS and registers an accelerometer and a magnetometer, so getDefaultSensor in
        // send finds a sensor of both types.
        Shadows.shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** The device held up, its camera towards the north (or the south). */
    static void face(boolean north) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Gravity along the device's y axis only: the device is held upright with the screen
        // vertical.
        send(sm, Sensor.TYPE_ACCELEROMETER, 0f, 9.81f, 0f);
        // the field points north and down: north lies behind the screen when facing north
        send(sm, Sensor.TYPE_MAGNETIC_FIELD, 0f, -40f, north ? -20f : 20f);
    }

    static void send(SensorManager sm, int type, float... values) {
        // The event goes to every listener registered for the sensor; idling the main looper then
        // runs whatever they post.
        Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(type), values).build());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's position, at a distance south of Osteria del Lago. */
    static void standSouthOfOsteria(double metres) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Dividing metres by 111195 metres per degree gives degrees of latitude: 1000 m moves the
        // device about 0.009 degrees south, to roughly 45.8450.
        loc.setLatitude(OSTERIA_LAT - metres / 111195.0);
        loc.setLongitude(OSTERIA_LON);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static List<Point> points(ARActivity ar) throws Exception {
        // The activity's private list of points, read by reflection.
        return (List<Point>) OfflineTest.field(ar, "points");
    }

    static List<String> names(ARActivity ar) throws Exception {
        List<String> names = new ArrayList<>();
        for (Point p : points(ar)) names.add(p.getName());
        return names;
    }

    static ARPoint point(ARActivity ar, String name) throws Exception {
        for (Point p : points(ar)) if (p.getName().equals(name)) return (ARPoint) p;
        // Fails the test, naming the point that was looked for.
        throw new AssertionError(name);
    }

    static ARActivity openServicesAR() throws Exception {
        device();
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        final Context ctx = RuntimeEnvironment.getApplication();
        // Waits until the sample service is in the local database, so the AR screen has services
        // to load.
        waitFor(() -> DBHelper.loadLitePOIExt(ctx, "ObjOsteria1") != null);
        main.findViewById(R.id.mnServizi).performClick();
        waitFor(() -> StartTest.currentPage(main) instanceof ServiziFragment);
        Shadows.shadowOf(main).clickMenuItem(R.id.mnAR);
        // The AR menu item must ask for ARActivity; Robolectric only records the intent, so it is
        // launched here by hand.
        Intent ar = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ARActivity.class.getName(), ar.getComponent().getClassName());
        return (ARActivity) launch(ar);
    }

    /** Draws the eye view, placing its points on the screen. */
    static EyeView draw(ARActivity ar) throws Exception {
        EyeView eye = (EyeView) OfflineTest.field(ar, "eyView");
        // A bitmap of the view's size gives the draw a canvas; the point positions read afterwards
        // are those this draw computes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(eye.getWidth(), eye.getHeight(), Bitmap.Config.ARGB_8888));
        eye.draw(canvas);
        return eye;
    }

    @Test
    public void fromTheServicesMapTheScreenShowsTheServices() throws Exception {
        ARActivity ar = openServicesAR();
        List<String> names = names(ar);
        // Four services in all, three of them checked by name.
        assertEquals(4, names.size());
        assertTrue(names.containsAll(List.of("Osteria del Lago", "Hotel Manzoni", "Farmacia Centrale")));
    }

    @Test
    public void fromAnItineraryMapTheScreenShowsItsPointsToo() throws Exception {
        device();
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        waitFor(() -> DBHelper.loadLitePOIExt(main, "ObjOsteria1") != null);
        // The itinerary's points come from the installed publication, so it is installed before
        // the itinerary is opened.
        OfflineTest.install();
        OfflineTest.openItinerary(main);
        OfflineTest.openFullMap(main);
        Shadows.shadowOf(main).clickMenuItem(R.id.mnAR);
        ARActivity ar = (ARActivity) launch(Shadows.shadowOf(main).getNextStartedActivity());
        List<String> names = names(ar);
        // the four services and the itinerary's three points
        assertEquals(7, names.size());
        assertTrue(names.containsAll(List.of("Ponte Azzone Visconti", "Palazzo delle Paure", "Osteria del Lago")));
    }

    @Test
    public void aPointDueNorthIsDrawnNearTheCentreFacingNorthOnly() throws Exception {
        ARActivity ar = openServicesAR();
        standSouthOfOsteria(1000);
        face(true);
        EyeView eye = draw(ar);
        ARPoint osteria = point(ar, "Osteria del Lago");
        // Distance is checked to within 10 m of the 1000 m set above.
        assertEquals(1000, osteria.getDistance(), 10);
        assertTrue(osteria.isDrawn());
        // A point due north while facing north lies within 5% of the width from the centre.
        assertEquals(eye.getWidth() / 2f, osteria.getX(), eye.getWidth() * 0.05f);

        face(false);
        draw(ar);
        // Facing south, the point behind the device is not drawn.
        assertFalse(osteria.isDrawn());
    }

    @Test
    public void aFirstTapSelectsAPointAndASecondOpensItsDetail() throws Exception {
        ARActivity ar = openServicesAR();
        standSouthOfOsteria(1000);
        face(true);
        EyeView eye = draw(ar);
        ARPoint osteria = point(ar, "Osteria del Lago");
        // The tap is made 5 pixels above the point's drawn position.
        float x = osteria.getX(), y = osteria.getY() - 5;
        long now = SystemClock.uptimeMillis();
        eye.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(osteria.isSelected());
        // The first tap only selects the point: no activity starts.
        assertEquals(null, Shadows.shadowOf(ar).getNextStartedActivity());

        draw(ar);
        // The second tap on the same spot opens SinglePageActivity for the Osteria's id.
        eye.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        Intent detail = Shadows.shadowOf(ar).getNextStartedActivity();
        assertEquals(SinglePageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ObjOsteria1", ((PuntoInteresseLite) SinglePageActivity.poi).getId());
    }

    @Test
    public void tapsOnARadarDotLeaveTheScreenRunning() throws Exception {
        ARActivity ar = openServicesAR();
        standSouthOfOsteria(800);
        face(true);
        RadarView radar = (RadarView) OfflineTest.field(ar, "rdView");
        // Drawing the radar gives its dots their positions.
        radar.draw(new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888)));
        Point osteria = null;
        // Radar dots carry the hash code of the object id as their numeric id.
        for (Object p : (List<?>) OfflineTest.field(radar, "points"))
            if (((Point) p).getId() == "ObjOsteria1".hashCode()) osteria = (Point) p;
        long now = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++)
            radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, osteria.getX(), osteria.getY(), 0));
        // Two taps on a radar dot neither close the screen nor open another one.
        assertFalse(ar.isFinishing());
        assertEquals(null, Shadows.shadowOf(ar).getNextStartedActivity());
    }
}
