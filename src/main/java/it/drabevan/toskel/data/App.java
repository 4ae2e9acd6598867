/*
 * Sets up process-wide static state once when the application starts: the SQLite helper, the Parse
 * client, shared preferences, a persisted user id, the image loader and the chosen language.
 * onCreate runs these steps in a fixed order, then calls hooks for fonts, services and navigation.
 * Here those hooks do nothing or return null, so subclasses override them. AppConfig values such
 * as SH_PREFS, SUPPORTED_LOCALES and IMG_PLACEHOLDER must be set before onCreate runs.
 */
package it.drabevan.toskel.data;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.parse.Parse;
import com.parse.ParseQuery;

import it.drabevan.libs.midahelpers.SQLiteDBHelper;
import it.drabevan.libs.midahelpers.components.ImagePlaceholderDrawable;

import java.util.Locale;
import java.util.UUID;

/**
 * Entry point; runs at application start;
 * Used for application-level routines only.
 */
public class App extends Application {
    /**
     * Nome dell'applicazione
     */
    public static String APP_NAME;

    /**
     * Preferences condivise
     */
    public static SharedPreferences shPrefs;

    /**
     * Identificativo utente
     */
    public static String USER_UID = null;

    /**
     * Navigation helper associato all'applicazione
     */
    public static NavigationHelper navigation = null;

    /**
     * Locale corrente
     */
    public static String actualLocale;

    /**
     * Inizializza parametri applicazione
     */
    @Override
    public void onCreate() {
        // Order matters below: shPrefs is assigned before setupUserUID reads it, and the image
        // loader is initialised before the hooks run.
        super.onCreate();

        // SQLiteHelper
        SQLiteDBHelper.init();

        // SetupParse
        if (AppConfig.DATA_DB == null) // TODO Controllare vantaggi
            Parse.enableLocalDatastore(this);

        // The local datastore is enabled only when DATA_DB is null, and the Parse SDK requires
        // that to happen before this call. When DATA_DB is set, cached query results are cleared
        // right after instead.
        Parse.initialize(new Parse.Configuration.Builder(this)
                        .applicationId(ParseHelper.PARSE_APPID)
                        .clientKey(ParseHelper.PARSE_CLTID)
                        .server(ParseHelper.PARSE_URL)
                        .build()
        );

        // Pulisce cache parse se pubblicazioni abilitate
        if(AppConfig.DATA_DB != null)
            ParseQuery.clearAllCachedResults();

        // Preferenze
        shPrefs = getSharedPreferences(AppConfig.SH_PREFS, Context.MODE_PRIVATE);

        // Genera/carica UID utente
        setupUserUID();

        // ImageLoader
        ImageLoader.getInstance().init(setupImageLoader());

        // Rileva lingua
        initLocale();

        // Font
        initFont();

        // Servizi
        initServizi();

        // Navigation
        navigation = initNavigation();
    }

    /**
     * Genera/carica UID coupon utente
     */
    @SuppressLint("CommitPrefEdits")
	protected void setupUserUID(){
        // Reads the stored id, and only when it is absent creates a random UUID and saves it.
        // Later launches therefore get the same id until the app data is cleared. commit writes
        // synchronously, so the id is stored before start-up continues.
        if((App.USER_UID = shPrefs.getString("USER_COUPON_UID", null)) == null){
            App.USER_UID = UUID.randomUUID().toString();
            shPrefs.edit().putString("USER_COUPON_UID", App.USER_UID).commit();
        }
    }

    /**
     * Rileva lingua corrente
     */
    protected void initLocale(){
        // Compares the device's language code, for example "en", exactly with each supported
        // entry; the first match wins, otherwise the default stays. A null SUPPORTED_LOCALES
        // throws here.
        App.actualLocale = AppConfig.DEFAULT_LOCALE;
        String deviceLocale = Locale.getDefault().getLanguage();
        for(String locale : AppConfig.SUPPORTED_LOCALES){
            if(locale.equals(deviceLocale)){
                App.actualLocale = locale;
                break;
            }
        }
    }

    /**
     * Predisposto per il caricamento dei servizi
     */
    protected void initServizi(){
    }

    /**
     * Predisposto per l'impostazione di un font di default per l'app
     */
    protected void initFont(){
    }

    /**
     * @return Predisponibile per inizializzazione navigazione custom
     */
    protected NavigationHelper initNavigation(){
        // Navigation
        return null;
    }

    /**
     * Configurazione ImageLoader {@link ImageLoader}
     * @return Configurazione ImageLoader
     */
    protected ImageLoaderConfiguration setupImageLoader(){
        // Usa placeholder grafico
        Drawable placeholder = new ImagePlaceholderDrawable(getResources().getDrawable(AppConfig.IMG_PLACEHOLDER));

        // One placeholder covers empty URIs, failures and loading. RGB_565 stores 2 bytes per
        // pixel with no alpha, and the 400 ms fade runs for images from the network and disk but
        // not from memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .showImageOnLoading(placeholder)
                .displayer(new FadeInBitmapDisplayer(400, true, true, false))
                .build();

        // The disk cache lives in the app cache directory with no size limit. The memory cache
        // keeps least-recently-used bitmaps up to 5 * 1048576 = 5,242,880 bytes.
        return new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(getApplicationContext())))
                .memoryCache(new LruMemoryCache(5 * 1048576)) // 5Mb
                .build();
    }
}
