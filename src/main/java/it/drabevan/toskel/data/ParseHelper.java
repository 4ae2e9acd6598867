/*
 * Loads publication data for one organization from Parse and turns it into app model objects.
 * Filter lists for categories, authors and map areas come from that organization's IssueCategory
 * rows selected by type, labelled in the current locale and sorted by label. Publication lists
 * start from forgeBaseQuery and are either narrowed by category or author and paged ten at a time,
 * or fetched whole and filtered on the device by bounding boxes; forgePubb turns each Issue with
 * its included active version, author and category into a PubblicazioneLite. ROOT_ORG_OBJ_ID must
 * be set before any query is built, while forgeOffline builds entries from installed local data
 * without the network.
 */
package it.drabevan.toskel.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import it.drabevan.libs.midahelpers.ConnectivityHelper;
import it.drabevan.libs.midamapbox.GeoJSONParser;
import it.drabevan.toskel.data.model.CategoriaPubblicazione;
import it.drabevan.toskel.data.model.PubblicazioneLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ParseHelper {

    /**
     * Page n skips n*10 rows, so page 2 returns results 21 to 30 in the base query's order.
     */
    private static final int PAGE_SIZE = 10;

    public static String PARSE_URL;
    public static String PARSE_APPID;
    public static String PARSE_CLTID;

    /**
     * Each query turns this into an Organization pointer with createWithoutData, which needs no
     * fetch of the Organization itself.
     */
    public static String ROOT_ORG_OBJ_ID;

    /**
     * Returns every row of type "category" as a model, sorted by localized label, or null if
     * anything fails; an empty list means the query succeeded with no rows.
     */
    public static List<CategoriaPubblicazione> getPubbCategories(final Context ctx) {
        List<CategoriaPubblicazione> res = null;
        try {
            res = new ArrayList<>();
            ParseQuery<ParseObject> catListQ = ParseQuery.getQuery("IssueCategory");
            // Setting the cache policy can throw; the error is ignored so the query still runs,
            // just with its default policy.
            try {catListQ.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);} catch (Exception ignored) {}
            catListQ.whereEqualTo("organization", ParseObject.createWithoutData("Organization", ROOT_ORG_OBJ_ID));
            catListQ.whereEqualTo("type", "category");
            List<ParseObject> cats = catListQ.find();
            for (ParseObject catO: cats) {
                // A category with no icon gets a null icon URL.
                res.add(new CategoriaPubblicazione(catO.getObjectId(), getLocalizedString(catO, "localizableName"), parseFileUrlOrNull(catO.getParseFile("icon"))));
            }
            Collections.sort(res, new Comparator<CategoriaPubblicazione>() {
            @Override
            public int compare(CategoriaPubblicazione lhs, CategoriaPubblicazione rhs) {
                // Labels are never null, since getLocalizedString falls back to an empty string;
                // entries with a missing translation therefore sort first.
                return lhs.label.compareTo(rhs.label);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * Pairs each author row's localized label with its rawContent string; sorted by label, null on
     * any failure.
     */
    public static List<Pair<String, String>> getAuthorFilters(final Context ctx) {
        List<Pair<String, String>> res = null;
        try {
            res = new ArrayList<>();
            ParseQuery<ParseObject> catListQ = ParseQuery.getQuery("IssueCategory");
            try {catListQ.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);} catch (Exception ignored) {}
            catListQ.whereEqualTo("organization", ParseObject.createWithoutData("Organization", ROOT_ORG_OBJ_ID));
            catListQ.whereEqualTo("type", "author");
            List<ParseObject> cats = catListQ.find();
            for (ParseObject catO: cats) {
                res.add(new Pair<>(getLocalizedString(catO, "localizableName"), catO.getString("rawContent")));
            }
            Collections.sort(res, new Comparator<Pair<String, String>>() {
                @Override
                public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                    return lhs.first.compareTo(rhs.first);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * Each area_filter row's rawContent is turned into bounding boxes by GeoJSONParser.getBBoxes;
     * an exception from that parse on any one row makes the whole method return null.
     */
    public static List<Pair<String, List<BoundingBox>>> getAreaFilters(final Context ctx) {
        List<Pair<String, List<BoundingBox>>> res = null;
        try {
            res = new ArrayList<>();
            ParseQuery<ParseObject> catListQ = ParseQuery.getQuery("IssueCategory");
            try {catListQ.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);} catch (Exception ignored) {}
            catListQ.whereEqualTo("organization", ParseObject.createWithoutData("Organization", ROOT_ORG_OBJ_ID));
            catListQ.whereEqualTo("type", "area_filter");
            List<ParseObject> cats = catListQ.find();
            for (ParseObject catO: cats) {
                res.add(new Pair<>(getLocalizedString(catO, "localizableName"), GeoJSONParser.getBBoxes(catO.getString("rawContent"))));
            }
            Collections.sort(res, new Comparator<Pair<String, List<BoundingBox>>>() {
                @Override
                public int compare(Pair<String, List<BoundingBox>> lhs, Pair<String, List<BoundingBox>> rhs) {
                    return lhs.first.compareTo(rhs.first);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * Issues must have an active version and an author belonging to the organization, matched
     * through a subquery on Author; the includes let forgePubb read activeVersion, author and
     * category without more fetches, and the most recently updated come first.
     */
    private static ParseQuery<ParseObject> forgeBaseQuery() {
        ParseQuery<ParseObject> authorListQ = ParseQuery.getQuery("Author");
        authorListQ.whereEqualTo("organization", ParseObject.createWithoutData("Organization", ROOT_ORG_OBJ_ID));
        ParseQuery<ParseObject> issueVersionQ = ParseQuery.getQuery("Issue");
        try {issueVersionQ.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);} catch (Exception ignored) {}
        issueVersionQ.whereExists("activeVersion");
        issueVersionQ.whereMatchesQuery("author", authorListQ);
        issueVersionQ.include("activeVersion");
        issueVersionQ.include("author");
        issueVersionQ.include("category");
        issueVersionQ.addDescendingOrder("updatedAt");
        return issueVersionQ;
    }

    /**
     * Returns null when offline or when the lookup fails; it fetches by id without forgeBaseQuery,
     * so the organization and activeVersion conditions are not applied here.
     */
    public static PubblicazioneLite getSinglePubb(final Context ctx, String objectId) {
        PubblicazioneLite content = null;
        if (ConnectivityHelper.isDeviceOnline(ctx)) {
            try {
                ParseQuery<ParseObject> issueVersionQ = ParseQuery.getQuery("Issue");
                try {issueVersionQ.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);} catch (Exception ignored) {}
                issueVersionQ.include("author");
                issueVersionQ.include("category");
                issueVersionQ.include("activeVersion");
                // get throws when no Issue has this id, which lands in the catch and gives a null
                // result.
                ParseObject issueO = issueVersionQ.get(objectId);
                content = forgePubb(issueO);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Offline yields an empty list and a failed query yields null, so callers can tell the two
     * apart.
     */
    public static List<PubblicazioneLite> getPubbListFilter(final Context ctx, final String filter_id, int page) {
        List<PubblicazioneLite> content = new ArrayList<>();
        if (ConnectivityHelper.isDeviceOnline(ctx)) {
            try {
                content = new ArrayList<>();
                ParseQuery<ParseObject> issueVersionQ = forgeBaseQuery();
                // A pointer built from filter_id is enough for the comparison; the category is not
                // fetched.
                issueVersionQ.whereEqualTo("category", ParseObject.createWithoutData("IssueCategory", filter_id));
                issueVersionQ.setLimit(PAGE_SIZE);
                issueVersionQ.setSkip(page * PAGE_SIZE);
                List<ParseObject> pubblicazioni = issueVersionQ.find();
                for (ParseObject issueO: pubblicazioni) {
                    PubblicazioneLite p = forgePubb(issueO);
                    content.add(p);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                content = null;
            }
        }
        return content;
    }

    /**
     * Same paging and null-on-failure rules as the category variant, narrowed to one author on top
     * of the base query's organization subquery.
     */
    public static List<PubblicazioneLite> getPubbListAuthor(final Context ctx, final String author_id, int page) {
        List<PubblicazioneLite> content = new ArrayList<>();
        if (ConnectivityHelper.isDeviceOnline(ctx)) {
            try {
                content = new ArrayList<>();
                ParseQuery<ParseObject> issueVersionQ = forgeBaseQuery();
                issueVersionQ.whereEqualTo("author", ParseObject.createWithoutData("Author", author_id));
                issueVersionQ.setLimit(PAGE_SIZE);
                issueVersionQ.setSkip(page * PAGE_SIZE);
                List<ParseObject> pubblicazioni = issueVersionQ.find();
                for (ParseObject issueO: pubblicazioni) {
                    PubblicazioneLite p = forgePubb(issueO);
                    content.add(p);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                content = null;
            }
        }
        return content;
    }

    /**
     * The base query alone: all active publications of the organization, newest first, one page at
     * a time.
     */
    public static List<PubblicazioneLite> getPubbListLasts(final Context ctx, int page) {
        List<PubblicazioneLite> content = new ArrayList<>();
        if (ConnectivityHelper.isDeviceOnline(ctx)) {
            try {
                content = new ArrayList<>();
                ParseQuery<ParseObject> issueVersionQ = forgeBaseQuery();
                issueVersionQ.setLimit(PAGE_SIZE);
                issueVersionQ.setSkip(page * PAGE_SIZE);
                List<ParseObject> pubblicazioni = issueVersionQ.find();
                for (ParseObject issueO: pubblicazioni) {
                    PubblicazioneLite p = forgePubb(issueO);
                    content.add(p);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                content = null;
            }
        }
        return content;
    }

    /**
     * No limit or skip is set: one find is run and the location test is done on the device against
     * each publication's bounding boxes.
     */
    public static List<PubblicazioneLite> getPubbListNear(final Context ctx, LatLng gp) {
        List<PubblicazioneLite> content = new ArrayList<>();
        if (ConnectivityHelper.isDeviceOnline(ctx)) {
            try {
                content = new ArrayList<>();
                ParseQuery<ParseObject> issueVersionQ = forgeBaseQuery();
                List<ParseObject> pubblicazioni = issueVersionQ.find();
                for (ParseObject issueO: pubblicazioni) {
                    PubblicazioneLite p = forgePubb(issueO);
                    for (BoundingBox bbox: p.getBBoxes()) {
                        // The break keeps a publication from being added once per matching box.
                        if (bbox.contains(gp)) {
                            content.add(p);
                            break;
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                content = null;
            }
        }
        return content;
    }

    /**
     * Overload that filters by areas instead of a category id; like getPubbListNear it runs one
     * unpaged find and keeps a publication when GeoJSONParser.collideCheck returns true for its
     * boxes and the requested areas.
     */
    public static List<PubblicazioneLite> getPubbListFilter(final Context ctx, List<BoundingBox> areas) {
        List<PubblicazioneLite> content = new ArrayList<>();
        if (ConnectivityHelper.isDeviceOnline(ctx)) {
            try {
                content = new ArrayList<>();
                ParseQuery<ParseObject> issueVersionQ = forgeBaseQuery();
                List<ParseObject> pubblicazioni = issueVersionQ.find();
                for (ParseObject issueO: pubblicazioni) {
                    PubblicazioneLite p = forgePubb(issueO);
                    if (GeoJSONParser.collideCheck(p.getBBoxes(), areas))
                        content.add(p);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                content = null;
            }
        }
        return content;
    }

    /**
     * Text, file and geometry come from the active version, while cover, author and category come
     * from the Issue itself; the active version must carry a filename file, whose URL is read
     * directly, whereas cover, logo and icon may be absent.
     */
    private static PubblicazioneLite forgePubb(ParseObject issueO) {
        ParseObject issue = issueO.getParseObject("activeVersion");
        PubblicazioneLite p = new PubblicazioneLite(issueO.getObjectId(), getLocalizedString(issue, "localizableName"), getLocalizedString(issue, "localizableText"), parseFileUrlOrNull(issueO.getParseFile("cover")), issue.getParseFile("filename").getUrl(), issue.getString("geoJSON"), issue.getUpdatedAt());
        // filesize reads as 0 when absent, which formats as zero megabytes.
        p.setMetadata(getLocalizedString(issueO.getParseObject("author"), "localizableName"), parseFileUrlOrNull(issueO.getParseObject("author").getParseFile("logo")), filesizeToMBString(issue.getInt("filesize")));
        if (issueO.containsKey("category")) {
            ParseObject cat = issueO.getParseObject("category");
            p.setCategoria(new CategoriaPubblicazione(cat.getObjectId(), getLocalizedString(cat, "localizableName"), parseFileUrlOrNull(cat.getParseFile("icon"))));
        }
        // Counts missing from meta default to 0; without a meta key setMetaCounts is not called.
        if (issueO.containsKey("meta")) {
            JSONObject metaJ = issueO.getJSONObject("meta");
            p.setMetaCounts(metaJ.optInt("ITI_num", 0), metaJ.optInt("POI_num", 0));
        }
        return p;
    }

    public static List<PubblicazioneLite> forgeOffline() {
        List<PubblicazioneLite> res = new ArrayList<>();
        for (Pair<String, String> pubb: LocalStorage.getInstalleds()) {
            Map<String, Object> detail = LocalStorage.getInstalledDetail(pubb.first);
            PubblicazioneLite pubO = new PubblicazioneLite(pubb.first, pubb.second, "", detail.get("cover") != null ? "file://" + detail.get("cover").toString() : null, null, "", null);
            pubO.setMetadata("", detail.get("authorLogo") != null ? "file://" + detail.get("authorLogo").toString() : null, "");
            res.add(pubO);
        }
        return res;
    }

    @SuppressLint("DefaultLocale")
    public static String getLocalizedString(ParseObject obj, String key) {
        String s = "";
        try {
            // Localized fields are JSON objects keyed by upper-case locale codes, so a locale of
            // "it" reads the "IT" entry; a null object, missing key or missing language all leave
            // the empty string, and the suppression covers toUpperCase using the device's default
            // locale.
            s = obj.getJSONObject(key).getString(App.actualLocale.toUpperCase());
        }
        catch (Exception ex) {
        }
        return s;
    }

    public static String parseFileUrlOrNull(ParseFile pf) {
        // Lets callers pass a missing file on as a null URL instead of calling getUrl on null.
        return pf != null ? pf.getUrl() : null;
    }

    @SuppressLint("DefaultLocale")
    public static String filesizeToMBString(int filesize) {
        // Bytes to mebibytes with one decimal, so 1572864 gives 1.5 MB; the format uses the
        // default locale, so the decimal separator follows the device, for example a comma in
        // Italian.
        return String.format("%.1f MB", (float)filesize / 1024.0f / 1024.0f);
    }
}
