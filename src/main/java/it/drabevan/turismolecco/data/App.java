/*
 * Application subclass that fills the static configuration of the shared skeleton before calling
 * its onCreate. This covers the name, locales, database file, map centre and view classes, and the
 * server endpoints and keys read from string resources. It also overrides the skeleton's hooks to
 * load fonts, register service categories and map paints, and supply the app's own fragments and
 * map view. initServizi uses the robotoMedium face that initFont loads, so it depends on initFont
 * having run first.
 */
package it.drabevan.turismolecco.data;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.mapbox.mapboxsdk.geometry.LatLng;

import it.drabevan.libs.midahelpers.ABSHelper;
import it.drabevan.libs.midamapbox.MapBoxHelper;
import it.drabevan.libs.midamapbox.cluster.MidaMapGridCluster;
import it.drabevan.libs.midamapbox.drawables.IndexedMarker;
import it.drabevan.toskel.components.map.MapPaints;
import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.data.ARConfig;
import it.drabevan.toskel.data.AppConfig;
import it.drabevan.toskel.data.NavigationHelper;
import it.drabevan.toskel.data.ParseHelper;
import it.drabevan.toskel.data.model.Evento;
import it.drabevan.toskel.fragments.EventiDetailFragmentSkel;
import it.drabevan.toskel.fragments.ItiDetailFragmentSkel;
import it.drabevan.toskel.fragments.POIDetailFragmentSkel;
import it.drabevan.toskel.fragments.PubbDetailFragmentSkel;
import it.drabevan.toskel.fragments.PubbDetailLiteFragmentSkel;
import it.drabevan.toskel.fragments.StaticPageFragmentSkel;
import it.drabevan.turismolecco.R;
import it.drabevan.turismolecco.components.InstanceMapView;
import it.drabevan.turismolecco.fragments.EventiDetailFragment;
import it.drabevan.turismolecco.fragments.ItiDetailFragment;
import it.drabevan.turismolecco.fragments.MapFragment;
import it.drabevan.turismolecco.fragments.POIDetailFragment;
import it.drabevan.turismolecco.fragments.PubbDetailFragment;
import it.drabevan.turismolecco.fragments.PubbDetailLiteFragment;
import it.drabevan.turismolecco.fragments.StaticPageFragment;

/**
 * Application dell'app: configura lo scheletro prima della sua inizializzazione
 */
public class App extends it.drabevan.toskel.data.App {

    /**
     * Fonts are static so views and adapters anywhere in the app can read them; they stay null
     * until initFont runs.
     */
    public static Typeface ralewayMedium;
    public static Typeface ralewayRegular;
    public static Typeface ralewayLight;
    public static Typeface robotoMedium;

    @Override
    public void onCreate() {
        // All configuration is assigned before super.onCreate, so whatever the skeleton's onCreate
        // reads already holds this app's values.
        APP_NAME = getString(R.string.app_name);
        AppConfig.SH_PREFS = "turismolecco";
        AppConfig.DEFAULT_LOCALE = "it";
        // DEFAULT_LOCALE is one of these supported locales.
        AppConfig.SUPPORTED_LOCALES = new String[]{"it", "en"};
        AppConfig.DATA_DB = "BaseData.sqlite";
        // Default map centre, given as latitude then longitude in degrees.
        AppConfig.MAP_DEFAULT_CENTER = new LatLng(45.8566, 9.3977);
        AppConfig.IMG_PLACEHOLDER = R.drawable.img_placeholder;
        AppConfig.MAP_VIEW = InstanceMapView.class;
        AppConfig.MAP_FRAGMENT = MapFragment.class;
        AppConfig.ALTIM_PROFILE_EN = true;
        ARConfig.AR_ENABLED = true;
        // Server e chiavi: impostazioni in res/values/settings.xml
        ParseHelper.PARSE_URL = getString(R.string.parse_url);
        ParseHelper.PARSE_APPID = getString(R.string.parse_app_id);
        ParseHelper.PARSE_CLTID = getString(R.string.parse_client_key);
        ParseHelper.ROOT_ORG_OBJ_ID = getString(R.string.root_org_id);
        AppConfig.URL_EVENTI_BASE = getString(R.string.events_url_base);
        // Derived from the base read just above, so the base must be assigned first. For example,
        // a base B gives B + "/calendario/api/events/".
        AppConfig.URL_EVENTI = AppConfig.URL_EVENTI_BASE + "/calendario/api/events/";
        MapBoxHelper.TILES_URL = getString(R.string.tiles_url);
        // The skeleton's onCreate is called last, after every static value above is in place.
        super.onCreate();
    }

    @Override
    protected void initFont() {
        // Each face is loaded from a file in the app's assets folder; a missing file makes
        // createFromAsset throw.
        ralewayMedium = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Medium.ttf");
        ralewayRegular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        ralewayLight = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        // The action bar helper uses the medium Raleway face.
        ABSHelper.abFont = ralewayMedium;
    }

    @Override
    protected void initServizi() {
        // Categorie radice del database dei servizi
        AppConfig.FILTRO_SERVIZI.clear();
        // The list was cleared just above, so running this hook again does not duplicate the four
        // categories. Each entry pairs a category key with two drawables.
        AppConfig.FILTRO_SERVIZI.add(new AppConfig.FiltroServizi("CatRistoro", R.drawable.cat_ristoro, R.drawable.ar_ristoro));
        AppConfig.FILTRO_SERVIZI.add(new AppConfig.FiltroServizi("CatAlloggio", R.drawable.cat_alloggio, R.drawable.ar_alloggio));
        AppConfig.FILTRO_SERVIZI.add(new AppConfig.FiltroServizi("CatCultura", R.drawable.cat_cultura, R.drawable.ar_cultura));
        AppConfig.FILTRO_SERVIZI.add(new AppConfig.FiltroServizi("CatFarmacie", R.drawable.cat_farmacie, R.drawable.ar_farmacie));
        // All events share this single icon, set statically on the model class.
        Evento.iconR = R.drawable.ic_eventi;

        MapPaints.initPaint(this, R.color.blumedio, R.color.verde);
        // Both label paints use robotoMedium, which is null unless initFont has already run.
        MapPaints.pIndexedMarker = IndexedMarker.forgeTextPaint(getResources(), robotoMedium, R.color.bianco, R.dimen.map_label_font_size);
        MapPaints.pClusterMarker = MidaMapGridCluster.forgeTextPaint(getResources(), R.color.bianco, R.dimen.map_label_font_size, robotoMedium);
        MapPaints.indexedAnchor = new PointF(0.5f, 0.6f);
        MapPaints.clusterAnchor = new PointF(0.5f, 0.5f);
        // Cluster labels use the same (0.5, 0.6) point as indexed markers, while the cluster icon
        // itself uses (0.5, 0.5).
        MapPaints.clusterTextAnchor = new PointF(0.5f, 0.6f);
    }

    @Override
    protected NavigationHelper initNavigation() {
        // Each getter builds a new instance on every call, returning this app's subclasses of the
        // skeleton's fragments.
        return new NavigationHelper() {
            @Override
            public EventiDetailFragmentSkel getEventiDetailFrag() {
                return new EventiDetailFragment();
            }

            @Override
            public ItiDetailFragmentSkel getItinerariDetailFrag() {
                return new ItiDetailFragment();
            }

            @Override
            public POIDetailFragmentSkel getPOIDetailFrag() {
                return new POIDetailFragment();
            }

            @Override
            public PubbDetailFragmentSkel getPubbDetailFrag() {
                return new PubbDetailFragment();
            }

            @Override
            public PubbDetailLiteFragmentSkel getPubbLiteDetailFrag() {
                return new PubbDetailLiteFragment();
            }

            @Override
            public StaticPageFragmentSkel getStaticPageDetailFrag() {
                return new StaticPageFragment();
            }

            @Override
            public MidaMapView instantiateMapView(Context ctx) {
                // The same class registered as MAP_VIEW in onCreate, here created directly for the
                // given context.
                return new InstanceMapView(ctx);
            }
        };
    }
}
