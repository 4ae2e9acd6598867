/*
 * Reads the offers running now from the Parse server and hands out one coupon code per user and
 * offer. getOfferteCorrenti runs one Offer query, filtered by the root organization and by a date
 * range that holds the present instant, and wraps each result and its merchant in an Offerta.
 * generaCoupon looks the coupon up first and creates one only when none exists, so repeated calls
 * return the stored code. Failures are printed and returned as null.
 */
package it.drabevan.turismolecco.data;

import android.content.Context;
import android.net.Uri;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import it.drabevan.toskel.data.ParseHelper;
import it.drabevan.toskel.data.model.PuntoInteresse;
import it.drabevan.toskel.data.model.PuntoInteresseLite;
import it.drabevan.turismolecco.data.model.Offerta;

/**
 * Offerte e coupon sul server Parse (classi Offer e Coupon)
 */
public class ParseCouponHelper {

    /**
     * @return le offerte in corso oggi, null in caso di errore
     */
    public static List<Offerta> getOfferteCorrenti(Context ctx) {
        List<Offerta> res = null;
        try {
            Date now = new Date();
            ParseQuery<ParseObject> offersQ = ParseQuery.getQuery("Offer");
            offersQ.whereEqualTo("organization", ParseObject.createWithoutData("Organization", ParseHelper.ROOT_ORG_OBJ_ID));
            // Both bounds are inclusive, so an offer whose start or end equals the current instant
            // is still listed.
            offersQ.whereLessThanOrEqualTo("startDate", now);
            offersQ.whereGreaterThanOrEqualTo("endDate", now);
            // Loads each offer's merchant with the offer itself, so the merchant's fields below
            // can be read without fetching it again.
            offersQ.include("merchant");
            offersQ.orderByAscending("endDate");
            res = new ArrayList<>();
            for (ParseObject offerO : offersQ.find()) {
                ParseObject m = offerO.getParseObject("merchant");
                String img = ParseHelper.parseFileUrlOrNull(m.getParseFile("image"));
                PuntoInteresse esercente = new PuntoInteresse(new PuntoInteresseLite(m.getObjectId(),
                        ParseHelper.getLocalizedString(m, "localizableName"), null,
                        new LatLng(m.getDouble("latitude"), m.getDouble("longitude")),
                        img != null ? new String[]{img} : new String[]{}),
                        ParseHelper.getLocalizedString(m, "localizableText"));
                esercente.setAddress(m.getString("address"));
                esercente.setMainContacts(m.getString("tel"), m.getString("email"), m.getString("www"));
                // An offer with no link field gets an empty string as its link.
                res.add(new Offerta(offerO.getObjectId(), esercente,
                        ParseHelper.getLocalizedString(offerO, "localizableName"),
                        ParseHelper.getLocalizedString(offerO, "localizableText"),
                        offerO.getDate("startDate"), offerO.getDate("endDate"),
                        offerO.has("link") ? offerO.getString("link") : "",
                        ParseHelper.parseFileUrlOrNull(offerO.getParseFile("image"))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, even after some offers were added, discards the partial list, so the
            // caller sees null.
            res = null;
        }
        return res;
    }

    /**
     * @return il codice del coupon dell'utente per l'offerta, creato la prima volta; null in caso di errore
     */
    public static String generaCoupon(String offerId) {
        try {
            ParseObject offer = ParseObject.createWithoutData("Offer", offerId);
            ParseQuery<ParseObject> couponQ = ParseQuery.getQuery("Coupon");
            couponQ.whereEqualTo("offer", offer);
            couponQ.whereEqualTo("userUID", App.USER_UID);
            // getFirst throws a ParseException with OBJECT_NOT_FOUND when no coupon matches, which
            // is how the missing-coupon case reaches the creation step below.
            ParseObject coupon = couponQ.getFirst();
            return coupon.getString("code");
        } catch (ParseException ex) {
            // Only the not-found case falls through to creation; any other server error returns
            // null without creating a coupon.
            if (ex.getCode() != ParseException.OBJECT_NOT_FOUND) {
                ex.printStackTrace();
                return null;
            }
        }
        try {
            ParseObject coupon = new ParseObject("Coupon");
            coupon.put("offer", ParseObject.createWithoutData("Offer", offerId));
            coupon.put("userUID", App.USER_UID);
            // The code is the first eight hex digits of a random UUID, upper-cased: for example
            // 3f2a9c1b-7d40-... loses its hyphens and becomes 3F2A9C1B.
            coupon.put("code", UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase());
            coupon.save();
            return coupon.getString("code");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * @return l'indirizzo del coupon sul server
     */
    public static String getCouponURL(String code) {
        // The condition is a JSON where clause, percent-encoded so its braces and quotes survive
        // in the URL.
        return ParseHelper.PARSE_URL + "/classes/Coupon?where=" + Uri.encode("{\"code\":\"" + code + "\"}");
    }
}
