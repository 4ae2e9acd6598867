package it.drabevan.toskel.components.views.profile;

import android.content.Context;
import android.graphics.Path;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Gestisce profili di altimetria.
 *
 * Permette di esporre dati di distanza progressiva/quota di una traccia.
 * I dati propriamente detti vengono impostati a parte ma vengono utilizzati dai figli per rappresentare il profilo.
 */
@SuppressWarnings({"JavaDoc", "FieldCanBeLocal"})
public abstract class ProfileViewBase extends View {
    // One sample of the altitude profile: distance is the running distance from the first track
    // point, and ele is copied from the point's altitude when the object is built.
    public static class ProfilePoint {
        public final double distance, ele;
        public final LatLng gp;

        public ProfilePoint(LatLng gp, double distance) {
            this.distance = distance;
            this.ele = gp.getAltitude();
            this.gp = gp;
        }
    }

    // The first point gets distance 0 and each later point adds its gap from the previous one. For
    // example, gaps of 100 and 250 give 0, 100 and 350. An empty track gives an empty list.
    public static List<ProfilePoint> extractProfileData(List<LatLng> trackPoints) {
        List<ProfilePoint> res = new ArrayList<>();
        LatLng prev = null;
        double distance=0;

        for (int i = 0; i< trackPoints.size(); i++){
            if(prev != null)
                distance += prev.distanceTo(trackPoints.get(i));

            res.add(new ProfilePoint(trackPoints.get(i), distance));
            prev = trackPoints.get(i);
        }

        return res;
    }

    // Dati grezzi
    protected List<ProfilePoint> profileData;

    // Dati elaborati
    protected int[] pixelDist = null;
    protected int[] pixelElev = null;
    protected int[] mmIdxDist = null;
    protected int[] mmIdxElev = null;
    protected Path pth;

    public ProfileViewBase(Context context) {
        super(context);
    }

    public ProfileViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Copia in modalità "Lazy" i dati da un altro profilo.
     * Causa una requestLayout
     * @param source la fuente dei dati
     */
    public void copyData(final ProfileViewBase source){
        // Only references are assigned, so both views share the same list and min/max index
        // arrays. The pixel arrays are not taken; this view rebuilds them after the requested
        // layout.
        profileData = source.profileData;
        mmIdxDist = source.mmIdxDist;
        mmIdxElev = source.mmIdxElev;
        requestLayout();
    }

    /**
     * Imposta i dati di profilo da una lista di coordinate geografiche.
     * Richiede che gl ielementi della lista contengano altitudine
     *
     * @param trackPoints i punti della traccia
     * @return false se un punto non ha altitudine nota
     */
    public boolean setDataFromTrack(List<LatLng> trackPoints) {
        return setDataFromProfile(extractProfileData(trackPoints));
    }

    /**
     * Imposta dati di profilo da una sorgente arbitraria.
     * Fornito per consentire implementazioni con valori di elevazione ricavati da tile, GeoTiff, ecc
     *
     * @param profData i punti del profilo
     * @return false se un punto non ha altitudine nota
     */
    public boolean setDataFromProfile(List<ProfilePoint> profData) {
        profileData = profData;
        // A value of -1 means "no index yet". On the first accepted point, all four slots take
        // index 0.
        mmIdxDist = new int[]{-1, -1};
        mmIdxElev = new int[]{-1, -1};

        for (int i= 0; i< profileData.size(); i++){
            // Scarta i dati in caso di valori sconosciuti di elevazione

            if (profileData.get(i).ele == -1){
                // Rejected data is not kept, so no later layout reads it.
                profileData = null;
                return(false);
            }

            // Determina indici di massimi/minimi
            if (mmIdxDist[0] == -1 || profileData.get(i).distance < profileData.get(mmIdxDist[0]).distance) mmIdxDist[0] = i;
            if (mmIdxDist[1] == -1 || profileData.get(i).distance > profileData.get(mmIdxDist[1]).distance) mmIdxDist[1] = i;
            if (mmIdxElev[0] == -1 || profileData.get(i).ele < profileData.get(mmIdxElev[0]).ele) mmIdxElev[0] = i;
            if (mmIdxElev[1] == -1 || profileData.get(i).ele > profileData.get(mmIdxElev[1]).ele) mmIdxElev[1] = i;
        }
        // Data with no elevation range, empty or flat, can't be scaled to the height: rejected too.
        if (profileData.isEmpty() || profileData.get(mmIdxElev[1]).ele == profileData.get(mmIdxElev[0]).ele) {
            profileData = null;
            return(false);
        }
        // Layout is requested only when every point has a known elevation.
        requestLayout();
        return true;
    }

    /**
     * Aggiorna la posizione sul grafico in seguito allo spostamento del punto lungo la traccia
     *
     * @param loc la nuova posizione
     */
    public void onLocationChanged(Location loc) {
        invalidate();
    }

    // Needs a non-empty profileData and filled mmIdxElev. X is distance times convRatio plus
    // LR_PADDING. Y goes upward from TOP_SPACER, which is where the minimum elevation sits. For
    // example, with ratio 0.5 and a point 50 m above the minimum, y is TOP_SPACER - 25.
    protected void initProfilePixelData(final double convRatio, final int LR_PADDING, final int TOP_SPACER){
        pixelDist = new int[profileData.size()];
        pixelElev = new int[profileData.size()];
        pth = new Path();

        for (int i = 0; i< profileData.size(); i++){
            pixelDist[i] = (int) (profileData.get(i).distance * convRatio) + LR_PADDING;
            pixelElev[i] = TOP_SPACER - (int) ((profileData.get(i).ele - profileData.get(mmIdxElev[0]).ele) * convRatio);

            // The path starts and ends one pixel below TOP_SPACER, so close() shuts the outline
            // along that baseline into a fillable area.
            if(i == 0) pth.moveTo(pixelDist[i], TOP_SPACER +1);
            pth.lineTo(pixelDist[i], pixelElev[i]);
        }

        pth.lineTo(pixelDist[pixelDist.length-1], TOP_SPACER +1);
        pth.close();
    }

    // Rounds to the nearest integer, then drops the remainder toward zero. For example, 1237.6
    // becomes 1238 and then 1230, and -15 becomes -10, because Java's % keeps the sign of the
    // dividend.
    protected static int roundAltim(double d){
        // Arrotonda a dieci
        double d1 = (float) Math.rint(d);
        return (int) (d1 - (d1 % 10));
    }

    /**
     * Interpola la quota a partire dalla distanza (in pixel) dal punto iniziale lungo
     * la traccia
     *
     * @param pDist la distanza (in px) dall'inizio (distanza progressiva)
     * @return L'elevazione per la distanza data, -1 su errore
     */
    protected int getInterpolatedPixelElev(final int pDist) {
        // Positions up to the start or past the end take the first or last elevation.
        if(pDist <= pixelDist[0])return pixelElev[0];
        if(pDist >= pixelDist[pixelDist.length-1])return pixelElev[pixelElev.length-1];

        // TODO bisezione?
        for(int i = 1; i < pixelDist.length; i++) {
            // The left edge is exclusive, so a position exactly on a sample takes that sample's
            // elevation. For example, with samples at x 10 and 30 with y 100 and 60, position 20
            // gives 80.
            if (pDist > pixelDist[i-1] && pDist <= pixelDist[i])
                return (int) (pixelElev[i-1] + (double) (pixelElev[i] - pixelElev[i-1]) *
                        (pDist - pixelDist[i-1]) / (pixelDist[i] - pixelDist[i-1]));
        }
        return -1;
    }

    /**
     * Determina la posizione effettiva, come indice in profData, dell'utente.
     * @param loc la posizione attuale dell'utente
     * @return Il primo indice in profData entro 100 m dalla posizione, -1 se non si trova abbastanza vicino
     */
    protected int calculateActualUserPosition(Location loc) {
        LatLng gpLoc = new LatLng(loc.getLatitude(), loc.getLongitude());

        for (int i = 0; i< profileData.size(); i++){
            // Returns the first point within 100 m in list order, not the closest one.
            if (profileData.get(i).gp.distanceTo(gpLoc) < 100) return i;
        }

        return(-1);
    }
}
