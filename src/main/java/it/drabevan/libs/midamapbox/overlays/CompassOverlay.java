/*
 * Draws a compass on the map: a fixed frame with four tick marks and a needle rose that rotates
 * against the device azimuth. An orientation-sensor listener, registered by enableCompass, stores
 * each azimuth reading and asks the map to redraw. draw then adds the display rotation and passes
 * the bearing to drawCompass. Both bitmaps are rendered once in the constructor, and their pivots
 * are derived from their sizes. The azimuth starts as NaN and disableCompass resets it to NaN; a
 * NaN bearing draws nothing, so the compass stays hidden until the first sensor reading.
 */
package it.drabevan.libs.midamapbox.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.mapbox.mapboxsdk.R;
import com.mapbox.mapboxsdk.overlay.SafeDrawOverlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.safecanvas.ISafeCanvas;

public class CompassOverlay extends SafeDrawOverlay {

    // ===========================================================
    // Fields
    // ===========================================================

    protected Bitmap mCompassFrame=null;
    /**
     * Both bitmaps are square with side (mCompassRadius + 5) * mScale * 2. The rose is rotated on
     * each draw; the frame is not.
     */
    protected Bitmap mCompassRose=null;


    /**
     * Latest sensor azimuth in degrees. NaN means there is no reading, which keeps drawCompass
     * from drawing.
     */
    private float mAzimuth = Float.NaN;

    /**
     * Compass center as fractions of the canvas clip bounds; (1, 0) is the top-right corner. The
     * exact values 0 and 1 also get an inward margin from getOffset.
     */
    private PointF position = new PointF(1f,0f);

    /**
     * Pivot of each bitmap: the integer half of its size minus half a pixel, so a 50 px bitmap
     * gives 24.5.
     */
    protected final float COMPASS_FRAME_CENTER_X;
    protected final float COMPASS_FRAME_CENTER_Y;
    protected final float COMPASS_ROSE_CENTER_X;
    protected final float COMPASS_ROSE_CENTER_Y;
    protected final MapView mMapView;

    /**
     * Ring radius before scaling by mScale; the needles and the bitmap sizes are derived from it.
     */
    private float mCompassRadius=20.0F;

    private final SensorManager mSensorManager;

    /**
     * Display rotation in degrees (0, 90, 180 or 270), read once at construction and added to the
     * azimuth.
     */
    private final int displayOrientation;


    private Paint paint;

    // ===========================================================
    // Constructors
    // ===========================================================

    public CompassOverlay(final Context ctx, final MapView mapView) {
        super();
        setContext(ctx);
        mMapView = mapView;

        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        final WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        displayOrientation = getDisplayOrientation(windowManager.getDefaultDisplay());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // These must run before the center constants below, which read the bitmap sizes.
        createCompassFramePicture();
        createCompassRosePicture();

        COMPASS_FRAME_CENTER_X = mCompassFrame.getWidth() / 2 - 0.5f;
        COMPASS_FRAME_CENTER_Y = mCompassFrame.getHeight() / 2 - 0.5f;
        COMPASS_ROSE_CENTER_X = mCompassRose.getWidth() / 2 - 0.5f;
        COMPASS_ROSE_CENTER_Y = mCompassRose.getHeight() / 2 - 0.5f;

    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setPosition(PointF newAnchor){
        position = newAnchor;

    }

    // ===========================================================
    // Methods
    // ===========================================================

    protected void drawCompass(final Canvas canvas, final MapView mapView, final float bearing) {

        if (!Float.isNaN(bearing)){

            // Converts the fractional position into a pixel point inside the clip bounds; with (1,
            // 0) it lands on the top-right corner.
            Point compassPosition = new Point((int)(canvas.getClipBounds().left+position.x*canvas.getClipBounds().width()), (int)(canvas.getClipBounds().top+position.y*canvas.getClipBounds().height()));
                // Pulls the point inward at edge anchors. For example, x anchor 1 subtracts the
                // margin plus COMPASS_FRAME_CENTER_X, so the whole frame stays on screen.
                compassPosition.offset(getOffset(mapView.getResources(),position.x,COMPASS_FRAME_CENTER_X), getOffset(mapView.getResources(),position.y,COMPASS_FRAME_CENTER_Y));

            // save and restore keep the translation and rotation from affecting later drawing on
            // this canvas.
            canvas.save();

            canvas.translate(compassPosition.x,compassPosition.y);

            canvas.drawBitmap(mCompassFrame, -COMPASS_FRAME_CENTER_X,-COMPASS_FRAME_CENTER_Y, paint);

            // Rotating by the negated bearing keeps the north needle pointing north: a bearing of
            // 30 turns the rose 30 degrees counter-clockwise about the compass center.
            canvas.rotate(-bearing, 0.0f, 0.0f);
            canvas.drawBitmap(mCompassRose, -COMPASS_ROSE_CENTER_X, -COMPASS_ROSE_CENTER_Y, paint);

            canvas.restore();
        }
    }

    /**
     * Returns a pixel shift that keeps the frame inside the edge when the anchor is 0 or 1: the
     * margin plus half the frame, positive at 0 and negative at 1. Any other anchor returns 0, so
     * the compass centers exactly on its fractional point.
     */
    private int getOffset(final Resources res, final float anchor, final float centerOffset){

        if (anchor==0)
            return res.getDimensionPixelSize(R.dimen.map_compass_margin) + (int) centerOffset;
        if (anchor==1)
            return -res.getDimensionPixelSize(R.dimen.map_compass_margin) - (int) centerOffset;

        return 0;
    }

    @Override
    protected void drawSafe(ISafeCanvas canvas, MapView mapView, boolean shadow) {
        // Unwraps the underlying Canvas and reuses the plain draw path.
        draw(canvas.getSafeCanvas(), mapView, shadow);
    }

    @Override
    protected void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        // Nothing is drawn in the shadow pass.
        if (shadow)
            return;
        // The compass is skipped while the map is animating.
        if (!mapView.isAnimating()) {
            // For example, azimuth 30 on a display rotated 90 gives a bearing of 120; a NaN
            // azimuth stays NaN.
            drawCompass(canvas, mapView, mAzimuth + displayOrientation);
        }
    }

    public void enableCompass() {
        // TYPE_ORIENTATION reports azimuth in values[0]. SENSOR_DELAY_UI sets an update rate
        // suited to UI refresh.
        final Sensor aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(mSensorListener, aSensor, SensorManager.SENSOR_DELAY_UI);

        if (mMapView != null) {
            mMapView.postInvalidate();
        }
    }

    public void disableCompass() {
        mSensorManager.unregisterListener(mSensorListener);
        // Resetting to NaN hides the compass on the redraw requested next.
        mAzimuth = Float.NaN;
        if (mMapView != null) {
            mMapView.postInvalidate();
        }
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(final SensorEvent event) {
            if (event.values != null) {
                // values[0] is the azimuth in degrees. postInvalidate schedules a redraw and may
                // be called from a non-UI thread.
                mAzimuth = event.values[0];
                mMapView.postInvalidate();
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }
    };

    /**
     * Maps a compass angle, measured clockwise from the top, to a point on a circle in screen
     * coordinates: 0 gives (centerX, centerY - radius) and 90 gives (centerX + radius, centerY).
     */
    private Point calculatePointOnCircle(float centerX, float centerY, float radius, float degrees) {
        // convert degrees to radians
        double dblRadians = Math.toRadians(((-degrees) + 90));
        int intX = (int)(radius * Math.cos(dblRadians));
        int intY = (int)(radius * Math.sin(dblRadians));

        // Subtracting intY converts the upward math y-axis to the downward screen y-axis.
        return new Point((int)centerX + intX, (int)centerY - intY);
    }

    /**
     * Draws a small triangle whose base sits on the circle at the given angle and whose tip points
     * outward. The shape is built pointing up, then rotated by degrees about its base point.
     */
    private void drawTriangle(Canvas canvas, float x, float y, float radius, float degrees, Paint paint) {
        canvas.save();
        Point point = calculatePointOnCircle(x, y, radius, degrees);
        canvas.rotate(degrees, point.x, point.y);
        Path p = new Path();
        // The base is 4 * mScale wide and the tip is 5 * mScale above it, which fits inside the 5
        // * mScale border left around the ring.
        p.moveTo(point.x - 2 * mScale, point.y);
        p.lineTo(point.x + 2 * mScale, point.y);
        p.lineTo(point.x, point.y -  5 * mScale);
        p.close();
        canvas.drawPath(p, paint);
        canvas.restore();
    }

    private static int getDisplayOrientation(final Display display) {

        // Maps the Surface rotation constant to degrees; any unknown value counts as 0.
        switch (display.getOrientation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    private void createCompassFramePicture() {

        Paint innerPaint = new Paint();
        innerPaint.setColor(Color.WHITE);
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAlpha(200);

        Paint outerPaint = new Paint();
        outerPaint.setColor(Color.GRAY);
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(2);
        outerPaint.setAlpha(200);

        // The side length leaves 5 * mScale around the ring on every side for the outward tick
        // triangles. With mScale 1 the bitmap is 50 px and the ring radius is 20.
        int picBorderWidthAndHeight = (int)((mCompassRadius + 5) * mScale * 2);

        int center=picBorderWidthAndHeight/2;

        mCompassFrame = Bitmap.createBitmap(picBorderWidthAndHeight, picBorderWidthAndHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mCompassFrame);

        // The translucent white fill is drawn first, then the gray outline over it.
        canvas.drawCircle(center, center, mCompassRadius * mScale, innerPaint);
        canvas.drawCircle(center, center, mCompassRadius * mScale, outerPaint);
        // Ticks at 0, 90, 180 and 270 degrees mark the four cardinal directions on the fixed
        // frame.
        drawTriangle(canvas, center, center, mCompassRadius * mScale, 0, outerPaint);
        drawTriangle(canvas, center, center, mCompassRadius * mScale, 90, outerPaint);
        drawTriangle(canvas, center, center, mCompassRadius * mScale, 180, outerPaint);
        drawTriangle(canvas, center, center, mCompassRadius * mScale, 270, outerPaint);
    }

    private void createCompassRosePicture() {

        Paint northPaint = new Paint();
        northPaint.setColor(0xFFA00000);
        northPaint.setAntiAlias(true);
        northPaint.setStyle(Paint.Style.FILL);
        northPaint.setAlpha(220);

        Paint southPaint = new Paint();
        southPaint.setColor(Color.BLACK);
        southPaint.setAntiAlias(true);
        southPaint.setStyle(Paint.Style.FILL);
        southPaint.setAlpha(220);

        Paint centerPaint = new Paint();
        centerPaint.setColor(Color.WHITE);
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAlpha(220);


        // The rose uses the same size as the frame, so the frame and rose pivots are equal and
        // both images share a center.
        int picBorderWidthAndHeight = (int)((mCompassRadius + 5) * mScale * 2);

        int center=picBorderWidthAndHeight/2;

        mCompassRose = Bitmap.createBitmap(picBorderWidthAndHeight, picBorderWidthAndHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mCompassRose);

        Path pathNorth = new Path();
        // North needle: a red diamond half reaching from the center to 3 units inside the ring
        // radius, 8 * mScale wide at its base.
        pathNorth.moveTo(center, center - (mCompassRadius-3) * mScale);
        pathNorth.lineTo(center + 4 * mScale, center);
        pathNorth.lineTo(center - 4 * mScale, center);
        pathNorth.lineTo(center, center - (mCompassRadius-3) * mScale);
        pathNorth.close();
        canvas.drawPath(pathNorth,northPaint);

        Path pathSouth = new Path();
        // The south needle mirrors the north one downward, in black.
        pathSouth.moveTo(center, center + (mCompassRadius-3) * mScale);
        pathSouth.lineTo(center + 4 * mScale, center);
        pathSouth.lineTo(center - 4 * mScale, center);
        pathSouth.lineTo(center, center + (mCompassRadius-3) * mScale);
        pathSouth.close();
        canvas.drawPath(pathSouth,southPaint);

        // The center dot has a radius of 2 pixels, not scaled by mScale.
        canvas.drawCircle(center, center, 2, centerPaint);
    }
}
