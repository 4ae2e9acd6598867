/*
 * Hosts an elevation profile inside a horizontal scroll view and, optionally, a mini profile
 * pinned to the bottom that works as a scroll overview. The constructors build only the scroll
 * view, so one of the initView overloads must be called next to attach the profiles and feed them
 * the merged itinerary track. When the mini profile is present, two listeners keep the large
 * profile's scroll offset and the mini window in step, as a fraction of the scrollable range.
 * Scroll requests wait for the profile's drawn callback, so they run only after the profile has
 * been drawn.
 */
package it.drabevan.toskel.components.views.profile;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mapbox.mapboxsdk.geometry.LatLng;

import it.drabevan.libs.midahelpers.HardwareHelper;
import it.drabevan.libs.midahelpers.components.MyHorizontalScrollView;
import it.drabevan.libs.midamapbox.GPXParser;
import it.drabevan.toskel.data.model.Itinerario;

import java.util.List;

public class AltimProfileView extends RelativeLayout{
	/**
	 * Fixed id for the mini profile, so the scroll view can be placed ABOVE it by a relative
	 * layout rule.
	 */
	private final static int MINIPRF_LAYOUT_ID = 1; 
	
	private MyHorizontalScrollView hscr = null;
	
	private ProfileView prf = null; 
	private ProfileViewMini prfMini = null;
	private List<LatLng> trackData;

	public AltimProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}
	
	public AltimProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	public AltimProfileView(Context context) {
		super(context);
		initLayout();
	}

	/**
	 * initialize view for only one profile
	 * @param prf - profile view
	 * @param iti - itinerary providing track, POIs and waypoints
	 * @param poiIcon
	 * @param wptIcon
	 * @param hitList - listener for marker taps
	 * @return false if the track data could not be set
	 */
	public boolean initView(ProfileView prf,Itinerario iti,Drawable poiIcon,Drawable wptIcon,ProfileView.MarkerHitListener hitList){
		this.prf = prf;
		this.prf.setOnMarkerHit(hitList);

		// Wrap-content width lets the profile's measured width, which grows with track length, set
		// how far the view can scroll.
		hscr.addView(this.prf,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		trackData =  GPXParser.mergeTracks(iti.getGPXTrackPoints());
		if (this.prf.setDataFromTrack(trackData)){
			// Markers are set only if the profile accepts the track. Both icons must be
			// BitmapDrawable instances, or these casts throw.
			this.prf.setMarkerData(iti.getPOIs(),((BitmapDrawable)poiIcon).getBitmap() ,iti.getGPXWaypoints(),((BitmapDrawable)wptIcon).getBitmap());
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Initialize the view passed, ProfileView an ProfileViewMini will be attached to this view automatically
	 * @param prf - profile view
	 * @param prfMini - miniprofile view
	 * @param iti - itinerary providing track, POIs and waypoints
	 */
	public boolean initView(ProfileView prf,ProfileViewMini prfMini,Itinerario iti,Drawable poiIcon,Drawable wptIcon,ProfileView.MarkerHitListener hitList){		
		this.prf = prf;
		this.prfMini = prfMini;

		this.prfMini.setPadding(0, 10, 0, 10);
		
		this.prfMini.setId(MINIPRF_LAYOUT_ID);
		LayoutParams pars = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pars.addRule(ALIGN_PARENT_BOTTOM);
		addView(this.prfMini,pars);
		
		this.prf.setOnMarkerHit(hitList);
		
		hscr.addView(prf,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		
		// Reuses the layout params given to the scroll view in initLayout, which every constructor
		// runs.
		RelativeLayout.LayoutParams parsH = (LayoutParams) hscr.getLayoutParams();
		parsH.addRule(ABOVE,this.prfMini.getId());
		
		
		hscr.setHorizontalScrollBarEnabled(false);		
		
		// Links both ways: dragging the mini profile scrolls the big one, and scrolling the big
		// one moves the mini window.
		this.prfMini.registerScrollCallback(miniScrollList);
		hscr.setScrollViewListener(scrollList);
		
		trackData =  GPXParser.mergeTracks(iti.getGPXTrackPoints());
		if (this.prf.setDataFromTrack(trackData)){
			this.prf.setMarkerData(iti.getPOIs(),((BitmapDrawable)poiIcon).getBitmap() ,iti.getGPXWaypoints(),((BitmapDrawable)wptIcon).getBitmap());
			this.prfMini.setDataFromTrack(trackData);
			return true;
		}else{
			return false;
		}
		
	}
	
	private void initLayout() {	
		hscr = new MyHorizontalScrollView(getContext());	
		HardwareHelper.forceDisableHwAcceleration(hscr);
		addView(hscr,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	
	private MyHorizontalScrollView.ScrollViewListener scrollList = new MyHorizontalScrollView.ScrollViewListener() {

		@Override
		public void onScrollChanged(MyHorizontalScrollView scrollView, int x,
				int y, int oldx, int oldy) {
			// Normalises the offset to the scrollable range. For example, a 3000 px child in a
			// 1000 px view scrolled to 500 gives 0.25.
			double relScrollX = (double)x/(scrollView.getChildAt(0).getWidth() - scrollView.getWidth());
			prfMini.updateWindow(relScrollX);	
		}
	};
	
	private ProfileViewMini.MyScrollCallback miniScrollList =new ProfileViewMini.MyScrollCallback(){

		@Override
		public void onMiniScroll(double xRatio) {
			// This is the inverse of the mapping above: with the same sizes, a ratio of 0.25
			// scrolls to 500.
			hscr.smoothScrollTo((int)((hscr.getChildAt(0).getWidth() - hscr.getWidth())*xRatio), 0);
		}
	};
	
	public int getScrollLocation(){
		return hscr.getScrollX();
	}
	
	public void setScrollToLocation() {
		// One-shot callback: after the next draw it centres the user's position if the profile has
		// one, then unregisters itself.
		prf.setDrawnedCallback(new ProfileView.ProfileDrawnedCallback() {
			
			@Override
			public void onDrawned() {
				if (prf.actualLocDist != -1)
					scrollToLocation(prf.actualLocDist);
				prf.setDrawnedCallback(null);
			}
		});
	}
	
	public void setScrollTo(final int x){
		prf.setDrawnedCallback(new ProfileView.ProfileDrawnedCallback() {
			
			@Override
			public void onDrawned() {
				hscr.smoothScrollTo(x, 0);
				prf.setDrawnedCallback(null);
			}
		});
	}
	
	private void scrollToLocation(int x){
	  // Centres x in the viewport. For example, x 800 in a 600 px view starts at 500, and a
	  // negative start is clamped to 0.
	  int scrTo = x - hscr.getWidth()/2;
	  
	  if (scrTo < 0)
		scrTo = 0;
	  else if (scrTo > prf.getWidth())
		scrTo = prf.getWidth() - hscr.getWidth();
	  	  	 
	  hscr.smoothScrollTo(scrTo, 0);
	}


}
