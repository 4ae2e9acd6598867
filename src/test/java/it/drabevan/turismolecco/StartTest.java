/*
 * Checks how the app starts and how its menu responds to connectivity: the first start unpacks the
 * services database and later starts do not, the offline home and its menu entries, and online
 * entries turning off when the network drops. setOnline changes the Robolectric connectivity
 * shadow and has to run before startApp, or before a connectivity broadcast, for the app to see
 * it. currentPage is also used by ServersTest to find the page in the main placeholder.
 */
package it.drabevan.turismolecco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.turismolecco.fragments.ExtPageFragment;
import it.drabevan.turismolecco.fragments.PubbListFragment;
import it.drabevan.turismolecco.fragments.ServiziFragment;

public class StartTest extends AppTestCase {

    private static final String SPLASH = SplashActivity.class.getName(), MAIN = MainActivity.class.getName(),
            UNPACKER = UnpackerActivity.class.getName();

    /**
     * Only going offline changes anything: passing true leaves the shadow's default active network
     * in place.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * The page shown is the fragment placed in the main fragmentPlaceholder container.
     */
    static Fragment currentPage(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
    }

    @Test
    public void firstStartUnpacksTheServicesDatabaseThenLaterStartsGoStraightToMain() throws Exception {
        List<String> started = new ArrayList<>();
        assertTrue(startApp(started) instanceof MainActivity);
        // On the first start the main activity hands over to the unpacker, which returns to main
        // once the services database file exists.
        assertEquals(Arrays.asList(SPLASH, MAIN, UNPACKER, MAIN), started);
        assertTrue(new File(InitHelpers.getEXTDATAPATH(RuntimeEnvironment.getApplication()) + AppConfig.DATA_DB).exists());

        started.clear();
        // The second start in the same test, with the database file now in place, runs only splash
        // and main.
        assertTrue(startApp(started) instanceof MainActivity);
        assertEquals(Arrays.asList(SPLASH, MAIN), started);
    }

    @Test
    public void offlineHomeIsOfflinePublicationsAndEachMenuEntryOpensItsPage() throws Exception {
        // Going offline before the start makes the home the offline publications list, with its
        // menu entry selected.
        setOnline(false);
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        assertTrue(currentPage(main) instanceof PubbListFragment);
        assertTrue(main.findViewById(R.id.mnPubbOffline).isSelected());

        main.findViewById(R.id.mnServizi).performClick();
        waitFor(() -> currentPage(main) instanceof ServiziFragment);
        assertTrue(main.findViewById(R.id.mnServizi).isSelected());

        main.findViewById(R.id.mnCredits).performClick();
        leaveAndReturn(main);
        // Credits open an external page fragment, identified here by its title text.
        waitFor(() -> currentPage(main) instanceof ExtPageFragment
                && ((TextView) currentPage(main).getView().findViewById(R.id.txtTitle)).getText().toString().equals("Info e crediti"));

        main.findViewById(R.id.mnPubbOffline).performClick();
        waitFor(() -> currentPage(main) instanceof PubbListFragment);
    }

    @Test
    public void connectivityChangesEnableAndDisableTheOnlineEntries() throws Exception {
        MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        assertTrue(main.findViewById(R.id.mnOfferte).isEnabled());
        setOnline(false);
        // The broadcast makes the app read connectivity again after the shadow has changed, and
        // the offers entry then turns disabled.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !main.findViewById(R.id.mnOfferte).isEnabled());
    }
}
