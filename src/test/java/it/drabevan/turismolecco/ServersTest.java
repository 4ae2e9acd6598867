/*
 * Runs the app under Robolectric against a local Parse server seeded with known data, and checks
 * publications, the services database sync, events and a publication's detail page from end to
 * end. Each test starts the app with the inherited startApp, drives it with clicks, and polls with
 * waitFor until the UI, which loads in the background, reaches the expected state. Some checks
 * call ParseHelper, ParseDBHelper and DBHelper directly on the application context instead of
 * going through the screen. rest changes server data over HTTP and batch groups such changes, and
 * the test that creates objects deletes them in finally blocks so the seeded data stays as the
 * other tests expect.
 */
package it.drabevan.turismolecco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import it.drabevan.toskel.data.DBHelper;
import it.drabevan.toskel.data.ParseDBHelper;
import it.drabevan.toskel.data.ParseHelper;
import it.drabevan.toskel.data.model.Evento;
import it.drabevan.toskel.data.model.PubblicazioneLite;
import it.drabevan.toskel.data.model.PuntoInteresse;
import it.drabevan.turismolecco.fragments.EventiDetailFragment;
import it.drabevan.turismolecco.fragments.EventiListFragment;
import it.drabevan.turismolecco.fragments.PubbDetailLiteFragment;
import it.drabevan.turismolecco.fragments.PubbListFragment;
import it.drabevan.turismolecco.fragments.PubbPagerFragment;
import it.drabevan.turismolecco.fragments.SinglePubbDetailLiteFragment;

/**
 * Jobs on the servers of server/ and stubs/servers, started and seeded (README).
 */
public class ServersTest extends AppTestCase {

    /** A call to the Parse server's REST API with the master key, to change its data. */
    static String rest(String method, String path, String body) throws Exception {
        // The path is appended after the /parse mount, so callers pass "/classes/..." or "/batch";
        // the headers carry the application id and the master key so these calls can write to the
        // server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "turismolecco");
        c.setRequestProperty("X-Parse-Master-Key", "turismolecco-master");
        c.setRequestProperty("Content-Type", "application/json");
        // A null body, as for DELETE, sends nothing, and output is switched on only when there is
        // a body.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for an error status, so a rejected request fails the test instead
        // of returning an error body.
        try (InputStream is = c.getInputStream()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Keeps only the ids, in list order, so an expected order can be compared with List.equals.
     */
    static List<String> ids(List<PubblicazioneLite> pubbs) {
        List<String> res = new ArrayList<>();
        for (PubblicazioneLite p : pubbs) res.add(p.getId());
        return res;
    }

    /**
     * The top-level fragment in the main placeholder, found the same way StartTest finds it.
     */
    static Fragment page(MainActivity main) {
        return StartTest.currentPage(main);
    }

    @Test
    public void publicationsLatestPagedByCategoryByAreaAndNearby() throws Exception {
        // The list of started activity names is not checked here.
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        // When online, the home page is the publications pager.
        assertTrue(page(main) instanceof PubbPagerFragment);
        main.findViewById(R.id.mnPubblicazioni).performClick();
        leaveAndReturn(main);
        waitFor(() -> {
            // The list is a child fragment inside the pager, so it is looked up in the pager's own
            // fragment manager; the test waits for a first page of ten rows.
            Fragment list = page(main).getChildFragmentManager().findFragmentById(R.id.fragmentPager);
            return list instanceof PubbListFragment && list.getView() != null
                    && ((ListView) list.getView().findViewById(R.id.lvList)).getCount() == 10;
        });
        Context ctx = RuntimeEnvironment.getApplication();
        // Page index 0 of the latest publications starts with PubMandel1 and holds ten items.
        List<PubblicazioneLite> first = ParseHelper.getPubbListLasts(ctx, 0);
        assertEquals("PubMandel1", first.get(0).getId());
        assertEquals(10, first.size());
        // Page 1 holds the two publications that follow the first ten, in this order.
        List<String> second = ids(ParseHelper.getPubbListLasts(ctx, 1));
        assertEquals(List.of("PubResego1", "PubLecco01"), second);

        // Page 0 of the category filter for CatCultur1 holds six publications.
        assertEquals(6, ParseHelper.getPubbListFilter(ctx, "CatCultur1", 0).size());
        // Each area filter pairs a name with its bounding boxes; the first area's boxes match one
        // publication only.
        List<Pair<String, List<BoundingBox>>> areas = ParseHelper.getAreaFilters(ctx);
        assertEquals("Lecco centro", areas.get(0).first);
        assertEquals(List.of("PubLecco01"), ids(ParseHelper.getPubbListFilter(ctx, areas.get(0).second)));
        // Of the seeded publications, only PubResego1 is returned as near this point.
        assertEquals(List.of("PubResego1"), ids(ParseHelper.getPubbListNear(ctx, new LatLng(45.86, 9.45))));
    }

    @Test
    public void servicesSyncInsertsUpdatesAndPurgesObjects() throws Exception {
        startApp(new ArrayList<String>());
        final Context ctx = RuntimeEnvironment.getApplication();
        // the start syncs the services database
        waitFor(() -> DBHelper.loadLitePOIExt(ctx, "ObjOsteria1") != null);

        // Creates an object with a fixed id and links it through the categories relation to the
        // category CatFarmacie, whose name is then expected on the local row.
        rest("POST", "/classes/BaseObject", "{\"objectId\":\"ObjTestSync\",\"localizableName\":{\"IT\":\"Farmacia Nuova\"},\"localizableText\":{\"IT\":\"\"},"
                + "\"latitude\":45.85,\"longitude\":9.39,\"address\":\"Via Roma 1\",\"tel\":\"0341 1\",\"email\":\"\",\"www\":\"\","
                + "\"categories\":{\"__op\":\"AddRelation\",\"objects\":[{\"__type\":\"Pointer\",\"className\":\"BaseCategory\",\"objectId\":\"CatFarmacie\"}]}}");
        // The finally block deletes the object even when an assertion fails, so later runs do not
        // find it on the server.
        try {
            ParseDBHelper.refreshDBObjects(ctx);
            PuntoInteresse added = DBHelper.loadPOIExt(ctx, "ObjTestSync");
            assertEquals("Farmacia Nuova", added.getNome());
            assertEquals("Farmacie", added.getCategoria());

            // The PUT changes only the name, so the next refresh has to update the existing local
            // row.
            rest("PUT", "/classes/BaseObject/ObjTestSync", "{\"localizableName\":{\"IT\":\"Farmacia Rinnovata\"}}");
            ParseDBHelper.refreshDBObjects(ctx);
            assertEquals("Farmacia Rinnovata", DBHelper.loadLitePOIExt(ctx, "ObjTestSync").getNome());
        } finally {
            rest("DELETE", "/classes/BaseObject/ObjTestSync", null);
        }
        // After the delete, the refresh has to drop the local row, while a seeded object such as
        // ObjOsteria1 keeps its data.
        ParseDBHelper.refreshDBObjects(ctx);
        assertNull(DBHelper.loadLitePOIExt(ctx, "ObjTestSync"));
        assertEquals("Osteria del Lago", DBHelper.loadLitePOIExt(ctx, "ObjOsteria1").getNome());

        // more changes than one page of the sync holds
        int count = 260;
        // Batch sub-requests carry the full server path, with the /parse prefix, unlike the paths
        // passed to rest; each object's name is its own id.
        batch(count, id -> new JSONObject().put("method", "POST").put("path", "/parse/classes/BaseObject").put("body", new JSONObject()
                .put("objectId", id).put("localizableName", new JSONObject().put("IT", id)).put("localizableText", new JSONObject())
                .put("latitude", 45.85).put("longitude", 9.39)));
        try {
            ParseDBHelper.refreshDBObjects(ctx);
            // Every one of the 260 objects must be present locally under its own name after a
            // single refresh.
            for (int i = 0; i < count; i++) assertEquals("ObjPage" + i, DBHelper.loadLitePOIExt(ctx, "ObjPage" + i).getNome());
        } finally {
            batch(count, id -> new JSONObject().put("method", "DELETE").put("path", "/parse/classes/BaseObject/" + id));
        }
    }

    /**
     * Builds one batch sub-request for an object id; it may throw because JSONObject.put throws
     * JSONException.
     */
    interface Request {
        JSONObject of(String objectId) throws Exception;
    }

    /** One request for each of the objects ObjPage0 … ObjPage(count - 1), 50 in a batch. */
    static void batch(int count, Request request) throws Exception {
        // With count 260 the batches hold 50, 50, 50, 50, 50 and then 10 requests, because
        // Math.min cuts the last one at count; a count of 0 sends no request.
        for (int from = 0; from < count; from += 50) {
            JSONArray requests = new JSONArray();
            for (int i = from; i < Math.min(count, from + 50); i++) requests.put(request.of("ObjPage" + i));
            rest("POST", "/batch", new JSONObject().put("requests", requests).toString());
        }
    }

    @Test
    public void eventsListWithAreaFilterAndDetailActions() throws Exception {
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        main.findViewById(R.id.mnEventi).performClick();
        leaveAndReturn(main);
        // Waits until the events list shows three rows.
        waitFor(() -> page(main) instanceof EventiListFragment && page(main).getView() != null
                && ((ListView) page(main).getView().findViewById(R.id.lvList)).getCount() == 3);
        final ListView list = (ListView) page(main).getView().findViewById(R.id.lvList);
        // events of the next 7 days, not the ended one nor the one in 20 days
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) titles.add(((Evento) list.getItemAtPosition(i)).getTitle());
        assertTrue(titles.containsAll(List.of("Concerto sul lago", "Mostra di pittura", "Corsa in montagna")));
        // The position of the title is used because the test does not fix the order of the rows.
        assertEquals("Concerti", ((Evento) list.getItemAtPosition(titles.indexOf("Concerto sul lago"))).getCategoria());
        // an event with no tags has no category
        assertEquals("", new Evento(new JSONObject().put("title", "Senza tag").put("start", "2026-12-13 10:00").put("end", "2026-12-13 12:00"), "").getCategoria());

        // The first child of the right menu's events area container is the first area filter.
        TextView area = (TextView) ((android.view.ViewGroup) main.getRightMenu().findViewById(R.id.llRightMEventiAreas)).getChildAt(0);
        assertEquals("Lecco centro", area.getText().toString());
        area.performClick();
        // Choosing the area shrinks the list from three events to two, and the area stays marked
        // as selected.
        waitFor(() -> list.getCount() == 2);
        assertTrue(area.isSelected());

        // The row is clicked by its title's position because the filtered order is not fixed.
        for (int i = 0; i < list.getCount(); i++)
            if (((Evento) list.getItemAtPosition(i)).getTitle().equals("Concerto sul lago")) Shadows.shadowOf(list).performItemClick(i);
        waitFor(() -> page(main) instanceof EventiDetailFragment);
        assertEquals("Concerto sul lago", ((TextView) page(main).getView().findViewById(R.id.txtTitle)).getText().toString());

        // The calendar action starts an insert intent that carries the event title.
        Shadows.shadowOf(main).clickMenuItem(R.id.mnAddCalendar);
        Intent calendar = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Concerto sul lago", calendar.getStringExtra("title"));
        Shadows.shadowOf(main).clickMenuItem(R.id.mnShare);
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        // Sharing starts a chooser that wraps the real intent, whose text holds the event's link
        // path with id 101.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("/eventi/101"));
    }

    @Test
    public void openDetailPageShowsThePublicationPreview() throws Exception {
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        // Opens a publication by id; the preview sits in a child fragment of the single-detail
        // page and is ready once it shows the expected title.
        main.openDetailPage("PubLecco01");
        waitFor(() -> {
            if (!(page(main) instanceof SinglePubbDetailLiteFragment)) return false;
            Fragment lite = page(main).getChildFragmentManager().findFragmentById(R.id.fragmentPager);
            return lite instanceof PubbDetailLiteFragment && lite.getView() != null
                    && ((TextView) lite.getView().findViewById(R.id.txtTitle)).getText().toString().equals("Lecco, il centro");
        });
    }
}
