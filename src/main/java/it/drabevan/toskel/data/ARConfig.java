package it.drabevan.toskel.data;

/**
 * Configurazione di default della modalità Augmented Reality
 */
public class ARConfig {
    /**
     * Distanza massima in m a cui vengono visualizzati i punti di interesse sullo schermo
     */
    public static int VIEW_THRESH = 2000;

    /**
     * Distanza massima in m a cui vengono visualizzati i dettagli del punto di interesse sullo schermo
     */
    public static int VIEW_DETAILS_THRESH = 500;

    /**
     * Attiva o disattiva la modalità AR
     */
    public static boolean AR_ENABLED = false;
}
