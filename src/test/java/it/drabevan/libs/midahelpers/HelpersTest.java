/*
 * Unit tests, run under Robolectric through AppTestCase, for three helpers: Markdown links in a
 * TextView, the online check against the active network, and listeners of location updates.
 */
package it.drabevan.libs.midahelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import it.drabevan.turismolecco.AppTestCase;

public class HelpersTest extends AppTestCase {

    @Test
    public void markdownLinksGoToTheListenerAndWebLinksToTheBrowser() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        TextView tv = new TextView(act);
        final List<String> links = new ArrayList<>();
        // Collects the internal link targets the default listener hands over; web links are
        // expected to bypass it.
        MarkdownHelpers.initMarkdownTextView(tv, "Vai alla [storia](pagStoria) o al [sito](http://www.example.org/lecco).",
                HTMLTextViewHelpers.defaultListener(act, links::add));
        // The Markdown link syntax is stripped, leaving only the labels in the text.
        assertEquals("Vai alla storia o al sito.", tv.getText().toString());
        ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
        assertEquals(2, spans.length);

        spans[0].onClick(tv);
        assertEquals(List.of("pagStoria"), links);
        // An internal link must start no activity.
        assertEquals(null, Shadows.shadowOf(act).getNextStartedActivity());

        spans[1].onClick(tv);
        // The web link instead opens an ACTION_VIEW intent on its URL, and the listener stays at
        // one call.
        Intent web = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.org/lecco", web.getDataString());
        assertEquals(1, links.size());
    }

    @Test
    public void isDeviceOnlineFollowsTheActiveNetwork() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Robolectric's default connectivity has an active network, so the device counts as online
        // until it is cleared.
        assertTrue(ConnectivityHelper.isDeviceOnline(ctx));
        Shadows.shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ConnectivityHelper.isDeviceOnline(ctx));
    }

    @Test
    public void aLocationListenerMayUnregisterItselfWhenUpdated() {
        final Location fix = new Location("gps");
        fix.setTime(System.currentTimeMillis());
        final List<Location> got = new ArrayList<>();
        LocationHelper.registerLocationUpdate(new LocationHelper.LocationUpdates() {
            @Override
            public void onUpdateLocation(Location newLoc) {
                got.add(newLoc);
                // Unregisters from inside its own callback, while the helper is still delivering
                // the update.
                if (newLoc == fix) LocationHelper.unregisterLocationUpdate(this);
            }
        });
        LocationHelper.updateLocation(fix);
        LocationHelper.updateLocation(fix);
        // Both updates send the same fix; the test requires exactly two deliveries, with fix as
        // the last.
        assertEquals(fix, got.get(got.size() - 1));
        assertEquals(2, got.size());
    }
}
