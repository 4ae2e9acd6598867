/*
 * Draws a compact, width-fitted altitude profile with a movable window over it and a marker for
 * the user's position, while subclasses supply colours, paddings and the drawing itself. Measuring
 * gives both axes the same pixels per metre and sizes the window from the height left over.
 * onSizeChanged then builds the base class's pixel arrays and path, which onDraw and the marker
 * read. Touches move the window and report it to the callback as a 0..1 fraction, and updateWindow
 * places it from such a fraction.
 */
package it.drabevan.toskel.components.views.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.location.Location;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import it.drabevan.libs.midahelpers.LocationHelper;

public abstract class ProfileViewMini extends ProfileViewBase {
    @SuppressWarnings("JavaDoc")
    public interface MyScrollCallback {
        void onMiniScroll(double rScroll);
    }

    private MyScrollCallback scrCallback;
    /**
     * Window width in pixels; it stays -1 until a measure pass runs with profile data, and onDraw
     * skips the window while it is -1.
     */
    private int windWidth = -1;
    /**
     * Window left edge in pixels, counted from the left padding.
     */
    private int windPos = 0;

    // Gesture Recognizers
    // TODO Zoom
    private GestureDetector tapDet = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so a positive value is a drag to
            // the left. A left drag clamps the window at 0, and a right drag clamps it at the last
            // position that keeps it inside the padded width.
            if (distanceX >= 0){
                windPos = (int) Math.max(windPos- distanceX, 0);
            }else{
                windPos = (int) Math.min(windPos- distanceX, getWidth() - windWidth - getLRPadding() * 2);
            }

            // Reports the position as a fraction of the travel range: with width 520, padding 10
            // and window 80 the range is 400, so windPos 100 reports 0.25.
            if (scrCallback != null) scrCallback.onMiniScroll(windPos / (double) (getWidth() - windWidth - getLRPadding() * 2));

            return(true);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Centres the window on the touch, then clamps it into [0, range]; for example x 200,
            // padding 10 and window 80 give 150. Returning true lets the view receive the rest of
            // the gesture.
            windPos = (int) (e.getX() - getLRPadding() - windWidth / 2);
            windPos = Math.max(windPos, 0);
            windPos = Math.min(windPos, getWidth() - windWidth - getLRPadding() * 2);

            if (scrCallback != null) scrCallback.onMiniScroll(windPos / (double) (getWidth() - windWidth - getLRPadding() * 2));

            return(true);
        }
    });

    public ProfileViewMini(Context context) {
        super(context);
        init();
    }

    public ProfileViewMini(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileViewMini(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    private void init(){
    }

    /**
     * Only one callback is held: a new one replaces the previous one, and null stops reporting.
     */
    public void registerScrollCallback(MyScrollCallback scrC){
        this.scrCallback = scrC;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the measure mode; the width is kept, and the height is
        // replaced only when data is set.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        int[] measured = {viewWidth, viewHeight};

        if (profileData != null){
            int origHeight = measured[1];

            // Calcolo l'altezza dall'altimetria e dalla larghezza della view
            double convRatio = (measured[0] - getLRPadding() * 2) /
                    (double) (profileData.get(mmIdxDist[1]).distance - profileData.get(mmIdxDist[0]).distance);
            // Both axes use the same pixels per metre: 500 usable px over 10000 m gives 0.05, so a
            // 400 m elevation range takes 20 px plus top and bottom padding.
            measured[1] = (int) ((profileData.get(mmIdxElev[1]).ele - profileData.get(mmIdxElev[0]).ele) * convRatio) + getTBPadding() * 2;

            // Adesso calcolo la larghezza della finestra.
            // Lo faccio tenendo conto dell'altezza originaria e di quella del grafico e dell'altezza massima
            double convRatio2 = (origHeight - measured[1] - getMainViewTBPadding()) /
                    (double) (profileData.get(mmIdxElev[1]).ele - profileData.get(mmIdxElev[0]).ele);
            // convRatio2 spreads the height left after this chart and getMainViewTBPadding() over
            // the elevation range. The window is the usable width divided by how many widths the
            // whole track spans at that scale. With origHeight 600, chart 40 and padding 60, 500
            // px over 400 m gives 1.25 px/m, so 10000 m is 12500 px, or 25 widths, and the window
            // is 20 px.
            windWidth = (int) ((measured[0] - getLRPadding() * 2) / ((profileData.get(profileData.size() - 1).distance * convRatio2) / (measured[0] - getLRPadding() * 2)));
        }

        setMeasuredDimension(measured[0], measured[1]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int wOld, int hOld) {
        if (profileData != null){
            // Calcolo l'altezza dall'altimetria e dalla larghezza della view
            double convRatio = (w - getLRPadding() * 2) /
                    (double) (profileData.get(mmIdxDist[1]).distance - profileData.get(mmIdxDist[0]).distance);
            // This is the baseline y: the base class subtracts scaled elevation from it, so the
            // lowest point sits here and the highest at the top padding.
            int topSpacer = ((int) ((profileData.get(mmIdxElev[1]).ele - profileData.get(mmIdxElev[0]).ele)* convRatio)) + getTBPadding();

            initProfilePixelData(convRatio, getLRPadding(), topSpacer);
        }
    }

    public void updateWindow(double rScroll){
        // Inverts the fraction reported to the callback: 0.25 over a 400 px range puts the window
        // at 100. Only the lower bound is clamped.
        windPos = (int) ((getWidth() - getLRPadding() * 2 - windWidth) * rScroll);
        if(windPos<0)windPos=0;

        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees the event first, and default View handling runs only if the
        // detector did not consume it.
        return(tapDet.onTouchEvent(event) || super.onTouchEvent(event));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getBackgroundColor());

        // The marker is drawn before the path, so the path paints over it.
        if (LocationHelper.getLastLocation() != null)drawActualUserPosition(canvas, LocationHelper.getLastLocation());
        if (pth != null)drawPath(canvas, pth);
        if (windWidth != -1 && windPos != -1){
            // The translation comes last, so only drawWindow is affected: it draws from x 0 on a
            // canvas shifted to the window's edge.
            canvas.translate(getLRPadding() + windPos, 0);
            drawWindow(canvas, windWidth);
        }
    }

    private void drawActualUserPosition(Canvas canvas, Location loc) {
        final int idx = calculateActualUserPosition(loc);
        if (idx != -1){
            // X coord
            double x = pixelDist[idx] + getLRPadding() /2;
            drawUserMarker(canvas, (int) x);
        }
    }

    protected abstract int getBackgroundColor();
    protected abstract void drawPath(Canvas canvas, Path pth);
    protected abstract int getTBPadding();
    protected abstract int getLRPadding();
    protected abstract int getMainViewTBPadding();
    protected abstract void drawUserMarker(Canvas canvas, int x);
    protected abstract void drawWindow(Canvas canvas, int windWidth);
}
