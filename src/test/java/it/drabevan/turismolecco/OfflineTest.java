/*
 * Tests of publications downloaded from the server and then read from local storage: download from
 * the preview with its map, cancel from the notification, list and delete, itinerary with
 * elevation profile and map layers, and a point of interest with its contacts and links. Under
 * Robolectric a started service does not run by itself, so runStartedService takes the last start
 * request and runs it. Helpers install the sample publication and walk the user's path to it,
 * offline list, detail, itinerary and full map, each step waiting on the page the main activity
 * shows. field and count read private state and map overlays for the checks.
 */
package it.drabevan.turismolecco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.libs.midamapbox.cluster.GridMarkerClusterer;
import it.drabevan.toskel.DownloaderAbortActivity;
import it.drabevan.toskel.MapDownloaderService;
import it.drabevan.toskel.PubbDownloaderService;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.data.EventsHelper;
import it.drabevan.toskel.data.LocalStorage;
import it.drabevan.toskel.data.ParseHelper;
import it.drabevan.turismolecco.components.InstanceProfileView;
import it.drabevan.turismolecco.fragments.ExtPageFragment;
import it.drabevan.turismolecco.fragments.ItiDetailFragment;
import it.drabevan.turismolecco.fragments.MapFragment;
import it.drabevan.turismolecco.fragments.POIDetailFragment;
import it.drabevan.turismolecco.fragments.PubbDetailFragment;
import it.drabevan.turismolecco.fragments.PubbDetailLiteFragment;
import it.drabevan.turismolecco.fragments.PubbListFragment;
import it.drabevan.turismolecco.fragments.StaticPageFragment;

/**
 * Publications downloaded from the server (started and seeded, README) and read offline.
 */
public class OfflineTest extends AppTestCase {

    /**
     * Object id of the sample publication, used for its download and its folder under pubs/.
     */
    static final String PUBB = "PubLecco01";

    static Fragment page(MainActivity main) {
        return StartTest.currentPage(main);
    }

    /** Runs the service the app last asked to start, as Android would. */
    static ServiceController<? extends Service> runStartedService(Class<? extends Service> cls) {
        // Each call consumes one recorded start request, so calls must follow the app's requests
        // in order.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // create and then one onStartCommand with flags 0 and start id 1, as the system would
        // deliver a first start.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    static void clickDialogButton(int which) {
        // Idling first lets the dialog appear; idling after runs what its button handler posts.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static TextView text(Fragment f, int id) {
        return (TextView) f.getView().findViewById(id);
    }

    static boolean showing(MainActivity main, Class<? extends Fragment> cls, String title) {
        Fragment f = page(main);
        // True only for a page of the given type, with its view built and its title text matching
        // exactly.
        return cls.isInstance(f) && f.getView() != null && text(f, R.id.txtTitle).getText().toString().equals(title);
    }

    static void clickLink(Fragment f, String label) {
        TextView tv = text(f, R.id.txtText);
        Spanned s = (Spanned) tv.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(label)) {
                span.onClick(tv);
                return;
            }
        throw new AssertionError("no link " + label);
    }

    /** Downloads and installs the sample publication through the download service. */
    static void install() {
        // Asks for the download as the app does, which only records a service start; the service
        // is then run here and the test waits for the install.
        LocalStorage.startPubbDownload(RuntimeEnvironment.getApplication(), ParseHelper.getSinglePubb(RuntimeEnvironment.getApplication(), PUBB), false);
        runStartedService(PubbDownloaderService.class);
        waitFor(() -> LocalStorage.isInstalled(PUBB));
    }

    /** The offline list, then the publication's detail. */
    static Fragment openInstalled(final MainActivity main) {
        main.findViewById(R.id.mnPubbOffline).performClick();
        // Leaving and coming back while the offline list loads must not keep it from filling.
        leaveAndReturn(main);
        // The list must hold exactly one row, the installed publication.
        waitFor(() -> page(main) instanceof PubbListFragment && page(main).getView() != null
                && ((ListView) page(main).getView().findViewById(R.id.lvList)).getCount() == 1);
        ListView list = (ListView) page(main).getView().findViewById(R.id.lvList);
        // A view for row 0 is built through the adapter and its overlay clicked to open the
        // detail.
        list.getAdapter().getView(0, null, list).findViewById(R.id.vOverlay).performClick();
        leaveAndReturn(main);
        waitFor(() -> showing(main, PubbDetailFragment.class, "Lecco, il centro"));
        return page(main);
    }

    /** The installed publication's itinerary. */
    static Fragment openItinerary(final MainActivity main) {
        ((ViewGroup) openInstalled(main).getView().findViewById(R.id.llItiList)).getChildAt(0).performClick();
        waitFor(() -> showing(main, ItiDetailFragment.class, "Il lungolago"));
        return page(main);
    }

    /** A tap on the itinerary's mini map opens the full map. */
    static void openFullMap(final MainActivity main) throws Exception {
        // The mini map is a private field of the itinerary page.
        MidaMapView mini = (MidaMapView) field(page(main), "mapV");
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (10,10) counts as the tap.
        mini.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> page(main) instanceof MapFragment && page(main).getView() != null);
    }

    @Test
    public void downloadFromThePreviewWithItsMapThenCancel() throws Exception {
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        // Opened by id, the detail shows a pager whose fragment is the preview.
        main.openDetailPage(PUBB);
        leaveAndReturn(main);
        waitFor(() -> {
            Fragment lite = page(main).getChildFragmentManager().findFragmentById(R.id.fragmentPager);
            // Waits until the preview has a non-empty title, that is until it has loaded.
            return lite instanceof PubbDetailLiteFragment && lite.getView() != null && text(lite, R.id.txtTitle).length() > 0;
        });
        page(main).getChildFragmentManager().findFragmentById(R.id.fragmentPager).getView().findViewById(R.id.btDwnPub1).performClick();
        // First dialog: confirms the publication's download.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // and its map
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Runs the publication's download first; the map's service is run only after the install.
        runStartedService(PubbDownloaderService.class);
        waitFor(() -> LocalStorage.isInstalled(PUBB));
        File dir = new File(InitHelpers.getEXTDATAPATH(main) + "pubs/" + PUBB);
        assertTrue(new File(dir, "IssueData.sqlite").exists());
        // The database and the itinerary's GPX track sit in the publication's folder.
        assertTrue(new File(dir, "assets/lungolago.gpx").exists());

        runStartedService(MapDownloaderService.class);
        waitFor(() -> LocalStorage.isMapInstalled(PUBB));
        // Opened read-only to count the tiles the map service saved and their zoom range.
        SQLiteDatabase mbtiles = SQLiteDatabase.openDatabase(new File(dir, "map.mbtiles").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = mbtiles.rawQuery("SELECT count(*), min(zoom_level), max(zoom_level) FROM tiles", null);
        c.moveToFirst();
        assertTrue(c.getInt(0) > 0);
        assertEquals(13, c.getInt(1));
        // The tiles cover zoom levels 13 to 14 only.
        assertEquals(14, c.getInt(2));
        c.close();
        mbtiles.close();

        // a download in course, stopped from its notification
        LocalStorage.setPubbDownloading("PubResego1");
        Intent cancel = DownloaderAbortActivity.getPubbCancelIntent(main);
        // The publication and map cancel intents must differ under filterEquals, so one can't
        // stand for the other.
        assertFalse(cancel.filterEquals(DownloaderAbortActivity.getMapCancelIntent(main)));
        // setup runs the abort activity up to resumed, leaving its confirmation dialog to click.
        Activity abort = Robolectric.buildActivity(DownloaderAbortActivity.class, cancel).setup().get();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PubbDownloaderService.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Confirming stops the publication's download service and closes the abort screen.
        assertTrue(abort.isFinishing());
    }

    @Test
    public void offlineListDetailWithItsContentsAndDelete() throws Exception {
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        // installed also when its author's logo can't be had
        String logo = new JSONObject(ServersTest.rest("GET", "/classes/Author/AutComune1", null)).getJSONObject("logo").toString();
        // Points the logo to a file name the server doesn't hold.
        ServersTest.rest("PUT", "/classes/Author/AutComune1", "{\"logo\":{\"__type\":\"File\",\"name\":\"missing.png\"}}");
        try {
            install();
        } finally {
            ServersTest.rest("PUT", "/classes/Author/AutComune1", "{\"logo\":" + logo + "}");
        }
        Fragment detail = openInstalled(main);
        assertEquals(1, ((ViewGroup) detail.getView().findViewById(R.id.llItiList)).getChildCount());
        // The detail lists one itinerary and three points of interest.
        assertEquals(3, ((ViewGroup) detail.getView().findViewById(R.id.llPOIList)).getChildCount());

        detail.getView().findViewById(R.id.btDeletePubb).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(LocalStorage.isInstalled(PUBB));
        // Deleting removes both the install record and the publication's folder, then the list
        // shows its empty view.
        assertFalse(new File(InitHelpers.getEXTDATAPATH(main) + "pubs/" + PUBB).exists());
        waitFor(() -> page(main) instanceof PubbListFragment && page(main).getView() != null
                && page(main).getView().findViewById(R.id.flEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void itineraryWithGalleryProfileAndMapWithItsLayers() throws Exception {
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        install();
        Fragment iti = openItinerary(main);
        // The itinerary lists three points of interest and has a third tab, for its profile.
        assertEquals(3, ((ViewGroup) iti.getView().findViewById(R.id.llPOIList)).getChildCount());
        assertEquals(View.VISIBLE, iti.getView().findViewById(R.id.faketabBt3).getVisibility());
        iti.getView().findViewById(R.id.faketabBt3).performClick();
        // The third tab switches the itinerary page to its elevation profile.
        assertEquals(View.VISIBLE, iti.getView().findViewById(R.id.faketabProfile).getVisibility());
        // a track with an unknown elevation, an empty one or a flat one gives no profile to lay out
        InstanceProfileView profile = new InstanceProfileView(main);
        for (List<LatLng> track : List.of(List.of(new LatLng(45.85, 9.39, -1), new LatLng(45.86, 9.39, 250)), List.<LatLng>of(),
                List.of(new LatLng(45.85, 9.39, 200), new LatLng(45.86, 9.39, 200)))) {
            // setDataFromTrack reports false for each, and the view still takes the full 500 px
            // AT_MOST width offered.
            assertFalse(profile.setDataFromTrack(track));
            profile.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            assertEquals(500, profile.getMeasuredWidth());
        }

        // Clears the cached events and their timestamp, so the wait below only passes on a fresh
        // fetch.
        EventsHelper.contents = null;
        EventsHelper.contentsTS = 0;
        openFullMap(main);
        // The full map's view is the private field mapView of the map page.
        final MidaMapView map = (MidaMapView) field(page(main), "mapView");
        // The map must show a track and a marker cluster layer.
        waitFor(() -> count(map, PathOverlay.class) > 0 && count(map, GridMarkerClusterer.class) > 0);
        // the events to show on it are fetched
        waitFor(() -> EventsHelper.contents != null);

        // services switched on from the right drawer
        ViewGroup filters = (ViewGroup) main.getRightMenu().findViewById(R.id.llRightMFilters);
        assertEquals("Ristoranti", ((TextView) filters.getChildAt(0).findViewById(R.id.txtLabel)).getText().toString());
        ((Switch) filters.getChildAt(0).findViewById(R.id.swItem)).setChecked(true);
        // Switching the first filter on enables the first service filter in the app config.
        assertTrue(it.drabevan.toskel.data.AppConfig.FILTRO_SERVIZI.get(0).enabled);
        // The last row of the drawer is the events filter.
        assertEquals("Eventi", ((TextView) filters.getChildAt(filters.getChildCount() - 1).findViewById(R.id.txtLabel)).getText().toString());
        // and still on after a page opened over the map is left
        main.findViewById(R.id.mnCredits).performClick();
        // Opening the credits page puts an external page over the map; popping it returns to the
        // map.
        waitFor(() -> page(main) instanceof ExtPageFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> page(main) instanceof MapFragment && page(main).getView() != null);
        assertTrue(((Switch) filters.getChildAt(0).findViewById(R.id.swItem)).isChecked());
    }

    @Test
    public void poiWithContactsPrevNextAndPageLinks() throws Exception {
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        install();
        Fragment detail = openInstalled(main);
        ((ViewGroup) detail.getView().findViewById(R.id.llPOIList)).getChildAt(0).performClick();
        leaveAndReturn(main);
        // Basilica di San Nicolò is the first point of the publication's list.
        waitFor(() -> showing(main, POIDetailFragment.class, "Basilica di San Nicolò"));
        ViewGroup contacts = (ViewGroup) page(main).getView().findViewById(R.id.llContattiList);
        // Four contact rows, the second holding the phone number.
        assertEquals(4, contacts.getChildCount());
        assertEquals("0341 111111", ((TextView) contacts.getChildAt(1).findViewById(R.id.txtRight)).getText().toString());

        Shadows.shadowOf(main).clickMenuItem(R.id.mnNext);
        waitFor(() -> showing(main, POIDetailFragment.class, "Ponte Azzone Visconti"));
        Shadows.shadowOf(main).clickMenuItem(R.id.mnPrev);
        waitFor(() -> showing(main, POIDetailFragment.class, "Basilica di San Nicolò"));

        // the publication's text links its page, whose text links the itinerary
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> showing(main, PubbDetailFragment.class, "Lecco, il centro"));
        clickLink(page(main), "storia della città");
        // Leaving and returning while the static page loads must still show it.
        leaveAndReturn(main);
        waitFor(() -> showing(main, StaticPageFragment.class, "La storia di Lecco"));
        clickLink(page(main), "lungolago");
        waitFor(() -> showing(main, ItiDetailFragment.class, "Il lungolago"));
        // opened by a link, the itinerary has no other tracks to show on its map
        openFullMap(main);
        final MidaMapView map = (MidaMapView) field(page(main), "mapView");
        // A path overlay must appear, the itinerary's own track.
        waitFor(() -> count(map, PathOverlay.class) > 0);
    }

    /**
     * Walks from the object's class up through its superclasses and returns the first field with
     * that name, so a subclass field hides an inherited one of the same name; throws
     * NoSuchFieldException when no class declares it.
     */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // Needed for private and protected fields.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int count(MidaMapView map, Class<? extends Overlay> cls) {
        int n = 0;
        // isInstance also counts subclasses of cls.
        for (Overlay o : map.getOverlays()) if (cls.isInstance(o)) n++;
        return n;
    }
}
