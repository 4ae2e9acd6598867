package it.drabevan.toskel.data;

import com.mapbox.mapboxsdk.geometry.LatLng;

import it.drabevan.toskel.components.map.MidaMapView;
import it.drabevan.toskel.fragments.MapFragmentSkel;

import java.util.ArrayList;
import java.util.List;

/**
 * Configurazione predefinita dell'applicazione
 *
 */
public class AppConfig {
    /**
     * Classe di visualizzazione della mappa
     */
    public static Class<? extends MidaMapView> MAP_VIEW;

    /**
     * Classe di gestione della mappa
     */
    public static Class<? extends MapFragmentSkel> MAP_FRAGMENT;

    /**
     * Percorso locale della cartella di salvataggio publicazioni, in rapporto al filesystem relativo al device
     */
    public static final String LOCAL_REPO_PUBBLICAZIONI = "pubs/";

    /**
     * Percorso all'interno del FS relativo alla pubblicazione per l'assets
     */
    public static final String PUBB_ASSETS_ENTRY = "/assets/";

    /**
     * Percorso all'interno del zip della pubblicazione relativo al database
     */
    public static final String PUBB_DB_ENTRY = "/IssueData.sqlite";

    /**
     * Percorso all'interno del zip della pubblicazione relativo alla mappa offline
     */
    public static final String PUBB_MAP_ENTRY = "/map.mbtiles";

    // Impostazioni Configurazione

    /**
     * Preferences dell'applicazione
     */
    public static String SH_PREFS;

    /**
     * Locale predefinito
     */
    public static String DEFAULT_LOCALE;

    /**
     * Elenco locale supportati dall'applicazione
     */
    public static String[] SUPPORTED_LOCALES;

    /**
     * Abilita il profilo altimetrico
     */
    public static boolean ALTIM_PROFILE_EN = false;

    /**
     * Indirizzo sorgente dati issue/pubblicazioni, null per impostazione predefinita
     */
    public static String DATA_DB = null;

    /**
     * Centro iniziale predefinito della mappa
     */
    public static LatLng MAP_DEFAULT_CENTER;

    /**
     * Ritardo prima visualizzazione schermata principale, in ms
     */
    public static long SPLASH_DELAY = 2000;

    /**
     * Risorsa placeholder immagini per caricamenti online
     */
    public static int IMG_PLACEHOLDER;

    /**
     * Timeout in secondi dei dati calendario eventi.
     * default: 15 min(900 s)
     */
    public static final long EVENTI_CACHE_TIMEOUT = 15l * 60;   // 15 minuti

    /**
     * URL di recupero eventi
     */
    public static String URL_EVENTI_BASE    = "http://www.bergamoavvenimenti.it";
    /**
     * These URLs are built from URL_EVENTI_BASE when the class initialises. Changing the base
     * afterwards leaves them unchanged.
     */
    public static String URL_EVENTI         = URL_EVENTI_BASE + "/calendario/api/events/";
    public static String URL_EVENTI_EN      = URL_EVENTI_BASE + "/calendario/api/events_EN/";

    /**
     * Tag filtraggio eventi
     */
    public static String[] EVENTI_TAG_FILTER = new String[0];

    /**
     * Numero di giorni massimo da considerare per eventi
     */
    public static int EVENTI_DATE_FILTER = 7;

    /**
     * Mostra widget filtro risultati per eventi
     */
    public static boolean FILTRO_EVENTI = false;

    /**
     * Modello filtraggio servizi
     */
    public static List<FiltroServizi> FILTRO_SERVIZI = new ArrayList<>();

    /**
     * Descrittore struttura filtro servizi
     */
    public static class FiltroServizi {
        /**
         * A filter starts disabled, and title stays null until it is assigned.
         */
        public boolean enabled = false;
        public final String id;
        public final int iconR;
        public final int arR;
        public String title;
        public FiltroServizi(String id, int iconR, int arR){
            this.id = id;
            this.iconR = iconR;
            this.arR = arR;
        }
        /**
         * With this constructor, arR is 0.
         */
        public FiltroServizi(String id, int iconR){
            this(id, iconR, 0);
        }
    }
}
