/*
 * Tests of the offers list, an offer's detail and its coupon, run against the server the app talks
 * to. Helpers open the list and an offer through the app's own views and wait on the page the main
 * activity shows. One test changes the Coupon class permissions and restores them in a finally
 * block.
 */
package it.drabevan.turismolecco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import it.drabevan.turismolecco.data.model.Offerta;
import it.drabevan.turismolecco.fragments.CouponViewer;
import it.drabevan.turismolecco.fragments.OfferteDetailFragment;
import it.drabevan.turismolecco.fragments.OfferteListFragment;

/**
 * Offers and coupons on the server (started and seeded, README).
 */
public class OffersTest extends AppTestCase {

    static Fragment page(MainActivity main) {
        return StartTest.currentPage(main);
    }

    static ListView openOffers(final MainActivity main) {
        main.findViewById(R.id.mnOfferte).performClick();
        // Leaving and returning while the list loads must not keep it from filling.
        leaveAndReturn(main);
        waitFor(() -> page(main) instanceof OfferteListFragment && page(main).getView() != null
                && ((ListView) page(main).getView().findViewById(R.id.lvList)).getCount() > 0);
        return (ListView) page(main).getView().findViewById(R.id.lvList);
    }

    static void openOffer(final MainActivity main, String title) {
        ListView list = openOffers(main);
        // Clicks every row with the given title; the wait below then needs the detail page to
        // show.
        for (int i = 0; i < list.getCount(); i++)
            if (((Offerta) list.getItemAtPosition(i)).getTitolo().equals(title)) Shadows.shadowOf(list).performItemClick(i);
        waitFor(() -> page(main) instanceof OfferteDetailFragment && page(main).getView() != null);
    }

    /** Taps the offer's coupon row, the last of its contacts. */
    static void askCoupon(MainActivity main) {
        ViewGroup contacts = (ViewGroup) page(main).getView().findViewById(R.id.llContattiList);
        contacts.getChildAt(contacts.getChildCount() - 1).performClick();
    }

    static String couponShown(final MainActivity main) {
        waitFor(() -> page(main) instanceof CouponViewer && page(main).getView() != null);
        // The coupon page shows the merchant name and the code in this one label.
        return ((TextView) page(main).getView().findViewById(R.id.lblEsercente)).getText().toString();
    }

    @Test
    public void listHoldsTheCurrentOffersOnly() throws Exception {
        MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        ListView list = openOffers(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) titles.add(((Offerta) list.getItemAtPosition(i)).getTitolo());
        // Only the two offers running now, in the order the list shows them, the hotel's first.
        assertEquals(List.of("Una notte in centro", "Cena sul lago"), titles);
        assertEquals("Hotel Manzoni", ((Offerta) list.getItemAtPosition(0)).getEsercente().getNome());
    }

    @Test
    public void aCouponIsMadeOncePerUserAndOffer() throws Exception {
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        openOffer(main, "Cena sul lago");
        askCoupon(main);
        String first = couponShown(main);
        // Eight upper-case hex digits, the shape of the codes ParseCouponHelper.generaCoupon
        // makes.
        assertTrue(first, first.matches("Osteria del Lago\nCoupon: [0-9A-F]{8}"));

        // Back to the offer to ask again: the code shown must be the same one.
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> page(main) instanceof OfferteDetailFragment);
        askCoupon(main);
        assertEquals(first, couponShown(main));
    }

    @Test
    public void aCouponThatCantBeMadeShowsTheError() throws Exception {
        final MainActivity main = (MainActivity) startApp(new ArrayList<String>());
        openOffer(main, "Una notte in centro");
        // Find and get stay open to everyone but create is open to no one, so a new coupon can't
        // be saved.
        ServersTest.rest("PUT", "/schemas/Coupon", "{\"classLevelPermissions\":{\"find\":{\"*\":true},\"get\":{\"*\":true},\"create\":{}}}");
        try {
            askCoupon(main);
            waitFor(() -> "Impossibile generare il coupon. Riprova più tardi.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores every permission even when the test fails, since the other coupon test
            // creates coupons.
            ServersTest.rest("PUT", "/schemas/Coupon", "{\"classLevelPermissions\":{\"find\":{\"*\":true},\"get\":{\"*\":true},\"create\":{\"*\":true},"
                    + "\"update\":{\"*\":true},\"delete\":{\"*\":true},\"count\":{\"*\":true},\"addField\":{\"*\":true}}}");
        }
    }
}
