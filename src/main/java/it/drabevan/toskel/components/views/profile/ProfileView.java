/*
 * Abstract altitude profile. Subclasses supply paddings, spacers, icon scale and every drawing
 * primitive, while this class works out the geometry and decides what gets drawn. setMarkerData
 * builds markers from points of interest and waypoints. onMeasure and onSizeChanged fit the
 * elevation range into the height, use the same pixels-per-metre ratio for distance, and pin each
 * marker to a profile point. onDraw draws the path, the 100 m and 500 m grids, peak and valley
 * labels, markers with non-overlapping label boxes and the last known user position, then fires
 * the drawn callback. Single taps are hit-tested against marker icons.
 */
package it.drabevan.toskel.components.views.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

import it.drabevan.libs.midahelpers.LocationHelper;
import it.drabevan.libs.midamapbox.GPXParser;
import it.drabevan.toskel.data.model.PuntoInteresseLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ProfileView extends ProfileViewBase{
	
	/**
	 * Starts at MAX_VALUE so that the first peak or valley in a pass always clears the 50 m gap
	 * test.
	 */
	private double lastDrawPeak =Double.MAX_VALUE;
	
	/*
	 * posizione x dell'utente sul profilo (se disponibile, -1 altrimenti)
	 */
	public int actualLocDist = -1;
	/**
	 * Pixels per metre, set in onSizeChanged and used for both axes by onDraw and
	 * getXFromDistance.
	 */
	private double convRatio;
	private int gridLineN;
	
	/**
	 * Baseline y: view height minus the bottom padding.
	 */
	protected int topSpacer;
	private String txt;
	
	/**
	 * A tap hits a marker when it lies within half an icon width of the anchor x and inside the
	 * one icon height just above the anchor y. Only the first marker hit in the list is reported.
	 */
	private GestureDetector gestDect = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean ret = false;
			for (MarkerPos m : markers){
				if ( Math.abs(e.getX() - m.screenPos[0])<m.iconW()/2 && Math.abs(e.getY() - m.screenPos[1] + m.iconH()/2)< m.iconH()/2 ){
					ret = true;
					if(hitList != null)
						hitList.onHit(m.relatedObj);
					break;
				}
			}

			return ret;
		}

		@Override
	    public boolean onDown(MotionEvent event) { 
	        return true;
	    }
		
	});
	
	
	
	// rettangoli delle label gia' posizionate, per evitare sovrapposizioni
	private ArrayList<RectF> collList = new ArrayList<RectF>();
	/**
	 * Scratch flag for the label collision loop in onDraw.
	 */
	private boolean collision = false;
	
	private ProfileDrawnedCallback scrCallback; 

	public ProfileView(Context context) {
		super(context);
	}
	
	public ProfileView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ProfileView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public interface ProfileDrawnedCallback{
		public void onDrawned();
	}
	
	protected abstract int getHeightSpacer();
	protected abstract int getWidthSpacer();
	
	protected abstract int getAltimeLabelSpacer();
	protected abstract int getBOTPadding();
	protected abstract int getBOXPadding();
	protected abstract int getLRPadding();
	protected abstract int getProfileSpacer();
	/**
	 * Setta lo scaling factor da applicare alla dimensione delle icone, esempio>>> ritorno 1.5 aumento del 50%
	 */
	protected abstract float iconScalingFactor();
	
	protected abstract RectF measureLabelBox(MarkerPos mp);
	
	protected abstract void drawIconAndLine(Canvas canvas, MarkerPos marker);
	protected abstract void drawBoxAndLabel(Canvas canvas, MarkerPos marker);
	protected abstract void drawVerticalGridLine(Canvas canvas, float x,String text,int gridLineN);
	protected abstract void drawHorizontalGridLine(Canvas canvas, float y,String text,int gridLineN);
	protected abstract void drawPath(Canvas canvas,Path p);
	protected abstract void drawAltimLabel(Canvas canvas,int idx,short direction);
	protected abstract void drawActualUserPosition(Canvas canvas,int x);
	
	public class MarkerPos{
		public final Bitmap bmIcon;
		public final Object relatedObj;
		public final LatLng gp;
		public final String text;
		public int[] screenPos;
		public RectF r;
		
		/**
		 * Text must not be null. Names longer than 10 characters break at the first space from
		 * index 9 onward, so "Rifugio del Lago" becomes "Rifugio del" and " Lago", keeping the
		 * space.
		 */
		public MarkerPos(LatLng gp, Bitmap icon, String text, Object relObj){
			bmIcon = icon;
			relatedObj = relObj;
			this.gp = gp;
			if (text.length()>10){
				int splitI = text.indexOf(" ", 9);
				if (splitI != -1){
					this.text = text.substring(0,splitI) + "\n"+text.substring(splitI);
				}else{
					this.text = text;
				}
			}else{
				this.text = text;
			}
			// coordinate a schermo del marker, -1 finche' non posizionato
			screenPos = new int[]{-1,-1};
			r = null;
		}
		
		/**
		 * Scaled icon size, used by tap hit testing.
		 */
		public int iconW(){
			return (int)( bmIcon.getWidth() * iconScalingFactor());
		}
		
		public int iconH(){
			return (int)( bmIcon.getHeight() * iconScalingFactor());
		}
	}
	
	private List<MarkerPos> markers;
	
	/**
	 * Rebuilds the list from scratch. Null lists are allowed, and points of interest without geo
	 * data are skipped. onSizeChanged and onDraw iterate this list, so it must be set before a
	 * layout with data.
	 */
	public void setMarkerData(List<PuntoInteresseLite> pois,Bitmap poiIcon, List<GPXParser.Waypoint> wpts, Bitmap wptIcon){
		markers = new ArrayList<MarkerPos>();
		
		if (pois != null)
			for(PuntoInteresseLite poi:pois){
				if(poi.hasGeo()){
					markers.add(new MarkerPos(poi.getGeoPosition(), poiIcon,poi.getNome(),poi));
				}
			}	
		if (wpts != null)
			for(GPXParser.Waypoint wpt:wpts){
				markers.add(new MarkerPos(wpt.point, wptIcon, wpt.description,wpt));
			}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measSize[]=new int[]{View.MeasureSpec.getSize(widthMeasureSpec),View.MeasureSpec.getSize(heightMeasureSpec)};
		
		if (profileData!=null){
			// Pixels per metre come from the elevation range fitted into the available height. The
			// same ratio scales distance, so the width grows with track length. Data without an
			// elevation range is never accepted.
			double convRatio = (double)(measSize[1]-getHeightSpacer() - getBOTPadding() - getBOXPadding())/(profileData.get(mmIdxElev[1]).ele-profileData.get(mmIdxElev[0]).ele);
			// For example, 200 px usable over a 400 m elevation range gives 0.5 px/m, so a 12 km
			// track is 6000 px wide plus both side paddings.
			measSize[0] = (int) (profileData.get(profileData.size()-1).distance * convRatio) + 2 *getLRPadding();
		}
		setMeasuredDimension(measSize[0], measSize[1]);
	}

	@Override
	protected void onSizeChanged(int w, int h, int wOld, int hOld){

		if (profileData!=null){
			// Same formula as onMeasure, recomputed with the final height.
			convRatio = (double)(h - getHeightSpacer() - getBOTPadding() - getBOXPadding())/(profileData.get(mmIdxElev[1]).ele-profileData.get(mmIdxElev[0]).ele);
			topSpacer = h - getBOTPadding();
			initProfilePixelData(convRatio, getLRPadding(), topSpacer);
			
			// associa ogni marker al primo punto del profilo entro 100 m
			List<MarkerPos> localPOIs = new ArrayList<MarkerPos>(markers);
			boolean found;
			MarkerPos marker;
			
			// Walks the profile in order, and each point claims at most one still-unplaced marker
			// within 100 m, so each marker takes the earliest nearby point. Markers that are never
			// near keep x -1 and are not drawn.
			for(int p = 0 ; p < profileData.size() && localPOIs.size()>0 ;p++){
				found = false;
				for(int i = 0 ; i<localPOIs.size() && !found;i++){
					if(profileData.get(p).gp.distanceTo(localPOIs.get(i).gp)<100){
						marker = localPOIs.get(i);
						marker.screenPos[0] = pixelDist[p];
						marker.screenPos[1] = pixelElev[p];
						localPOIs.remove(i);
						found = true;
					}
				}
			}
		}		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees the event first; the base handling runs only if the detector
		// did not consume it.
		return ( gestDect.onTouchEvent(event) || super.onTouchEvent(event));
	}
	
	public void setDrawnedCallback(ProfileDrawnedCallback list) {
		scrCallback = list;
	}
	
	public interface MarkerHitListener{
		public void onHit(Object obj);
	}
	
	private MarkerHitListener hitList;
	
	public void setOnMarkerHit(MarkerHitListener hitList){
		this.hitList = hitList;
	}
	
	/**
	 * Checks that no marker lies within 45 px of the given x
	 * @param x
	 * @return true if no marker is near x
	 */
	private boolean isClean(int x){
		// Unplaced markers have x -1, so they block only x values from 0 to 43.
		for(MarkerPos m: markers){
			if(Math.abs(m.screenPos[0] - x) < 45)
				return false;
		}
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (pth != null){
	
			/*
			 * draw the path
			 */
			drawPath(canvas, pth);
			
			gridLineN = 0;
			
			/**
			 * Draw Horizontal Grids
			 */
			
			 while (pixelElev[mmIdxElev[0]]-(gridLineN*100)*convRatio>=getBOXPadding()){
				// One line every 100 m above the minimum elevation, drawn while it stays below the
				// top box padding. For example, at 0.5 px/m the lines are 50 px apart.
				txt = roundAltim(profileData.get(mmIdxElev[0]).ele+gridLineN*(100)) + " m";
				drawHorizontalGridLine(canvas, (float)(pixelElev[mmIdxElev[0]]-(100*gridLineN)*convRatio), txt,gridLineN);
				gridLineN++;
			}
			 

			/**
			 * Draw Vertical Grids
			 */
			gridLineN = 0;
			while(true){
				// A vertical line every 500 m, so the label gridLineN/2 shows whole kilometres, each
				// shown on two lines.
				float val = (float) getLRPadding() + (float) ((convRatio)*gridLineN*500.0);
				// Stops at the x of the last profile point, so no line is drawn past the end of
				// the track.
				if (val<pixelDist[pixelDist.length-1]){
					drawVerticalGridLine(canvas, val,(gridLineN/2)+" Km",gridLineN);
				}else{
					break;
				}
				gridLineN++;
			}
			
			/*
			 * ordina marker
			 */
			Collections.sort(markers,markerPosComparator);
			

			/*
			 * crea labels x altimetrie
			 */
			lastDrawPeak = Double.MAX_VALUE;
			// Only interior points, since each needs both neighbours. A strict local maximum gets
			// direction 1 and a strict local minimum gets -1, labelled only away from markers and
			// when more than 50 m from the last label. For example, peaks at 1200 and 1230 m label
			// only the first.
			for(int i = 1; i < profileData.size()-1;i++){
				if(isClean(pixelDist[i])){
					if(profileData.get(i-1).ele < profileData.get(i).ele && profileData.get(i+1).ele < profileData.get(i).ele){
						if (Math.abs(lastDrawPeak - profileData.get(i).ele) > 50){
							lastDrawPeak = profileData.get(i).ele;
							drawAltimLabel(canvas,i,(short)1);
						}
					}else if(profileData.get(i-1).ele > profileData.get(i).ele && profileData.get(i+1).ele > profileData.get(i).ele ) {
						if (Math.abs(lastDrawPeak - profileData.get(i).ele) > 50){
							lastDrawPeak = profileData.get(i).ele;
							drawAltimLabel(canvas,i,(short)-1);
						}						
					}
				}
			}		
			
			// Markers were sorted by screen x, so boxes are placed left to right. Each box moves
			// below the first placed box it overlaps, and this repeats until it overlaps none.
			collList.clear();
			/*
			 * measure labels for marker & draw icon lines
			 */

			for(MarkerPos m: markers){
				if (m.screenPos[0] != -1){
					m.r = measureLabelBox(m);
					
					do{
						collision = false;
						for(RectF rC:collList){
							collision = RectF.intersects(rC, m.r);
							if (collision){
								// Shifts the box so its top sits one height spacer below the
								// bottom of the box it hit.
								m.r.offset(0, rC.bottom + getHeightSpacer() - m.r.top);
								break;
							}
						}
					}while(collision);
					
					collList.add(m.r);
					
					drawIconAndLine(canvas, m);
				}				
			}

			/*
			 * draw box and label
			 */
			for(MarkerPos m:markers){	
				// A separate pass after every icon and line, so the boxes and labels are painted
				// over them.
				if (m.screenPos[0] != -1){
					drawBoxAndLabel(canvas,m);
				}
			}

			/*
			 * draw actual user position
			 */
			Location actLoc = LocationHelper.getLastLocation();
			// Uses LocationHelper's last known fix; when there is none, no position is drawn.
			if(actLoc != null){
				drawActualUserPosition(canvas,calculateActualUserPosition(actLoc));
			}
			
			/*
			 * notify that drawing is done
			 */
			if (scrCallback != null)
				scrCallback.onDrawned();
			
		}
	}
	
	
	/**
	 * Metres to x using the layout ratio. For example, 0.5 px/m and 2000 m give 1000 plus the left
	 * padding. Before the first size change the ratio is 0, so only the padding is returned.
	 */
	public int getXFromDistance(double goToX){
		return (int) (getLRPadding()+(convRatio)*goToX);
	}

	/**
	 * Orders markers by screen x, so unplaced ones (-1) come first.
	 */
	private Comparator<MarkerPos> markerPosComparator = new Comparator<MarkerPos>() {

		@Override
		public int compare(MarkerPos lhs, MarkerPos rhs) {
			return Double.compare(lhs.screenPos[0],rhs.screenPos[0]);
		}
	};
	
	
	public static class ProfileMarkerData{
		public double distance;
		public double time;
		
		public ProfileMarkerData(double distance,double time) {
			this.distance = distance;
			this.time = time;
		}
	}
}
