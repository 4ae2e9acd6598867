/*
 * Fills an inherited slide gallery with image pages, each of which may carry a corner badge that
 * is either a text label or a drawable. Each initGallery overload stores onR and offR, sets zView,
 * and rebuilds the imgs array from the URLs before calling setupIndicators and setupPager. Page
 * views are created lazily on first request and cached in the image entries, so later requests
 * reuse them.
 */
package it.drabevan.toskel.components.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.components.SlideMiniGallery;
import it.drabevan.toskel.R;
import it.drabevan.toskel.components.ImageCornerDrawable;

public class OrobieSlideMiniGallery extends SlideMiniGallery {

	public OrobieSlideMiniGallery(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public OrobieSlideMiniGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public OrobieSlideMiniGallery(Context context) {
		super(context);
		initView();
	}
	
	public void initGallery(String[] urls, String cornerText, int onR, int offR) {
		this.onR = onR;
		this.offR = offR;
		
		zView = null;
		// One entry is made per URL, so an empty urls array gives an empty gallery. In this
		// overload every page shares the same corner text and has a null tag.
		imgs = new GalleryImage[urls.length];
		for (int i = 0; i < urls.length; i++)
			imgs[i] = new OrobieGalleryImage(urls[i], cornerText, null);
		
		setupIndicators();		
        setupPager();
	}
	
	public void initGallery(String[] urls, Drawable cornerD, int onR, int offR) {
		this.onR = onR;
		this.offR = offR;
		
		zView = null;
		imgs = new GalleryImage[urls.length];
		for (int i = 0; i < urls.length; i++)
			imgs[i] = new OrobieGalleryImage(urls[i], cornerD, null);
		
		setupIndicators();		
		setupPager();
	}
	
	/**
	 * corners and tags are indexed by the same position as urls, so both must be at least as long,
	 * or the loop throws ArrayIndexOutOfBoundsException.
	 */
	@SuppressLint("InflateParams") public void initGallery(View zeroView, String[] urls, Object[] corners, Object[] tags, int onR, int offR) {
		this.onR = onR;
		this.offR = offR;
		
		zView = zeroView;
		imgs = new GalleryImage[urls.length];
		for (int i = 0; i < urls.length; i++)
			imgs[i] = new OrobieGalleryImage(urls[i], corners[i], tags[i]);
		
		setupIndicators();
		setupPager();
	}
	
	@Override
	protected Object instantiateGalleryItem(int position, ViewGroup container) {
		// The view is inflated, tagged, given the click listener and loaded only the first time a
		// position is requested. Later calls add the cached view again without reloading its
		// image.
		if (imgs[position].img == null) {
			View v = inflater.inflate(R.layout.gallery_image_item, container, false);
			imgs[position].img = v;
			v.setTag(imgs[position].tag);
			v.setOnClickListener(imageListener);
			if (imgs[position] instanceof OrobieGalleryImage) {
				// Text takes priority over a drawable. An entry with neither, or one that is not
				// an OrobieGalleryImage, gets no badge background.
				if (((OrobieGalleryImage) imgs[position]).cornerT != null)
					v.findViewById(R.id.vOverlay).setBackgroundDrawable(new ImageCornerDrawable(((OrobieGalleryImage) imgs[position]).cornerT));
				else if (((OrobieGalleryImage) imgs[position]).cornerD != null)
					v.findViewById(R.id.vOverlay).setBackgroundDrawable(new ImageCornerDrawable(((OrobieGalleryImage) imgs[position]).cornerD));
			}
			ImageLoader.getInstance().displayImage(imgs[position].imgPath, (ImageView) v.findViewById(R.id.imgMain));
		}
		// The view is inserted at index 0 of the container, and the view itself is returned as the
		// page's key object.
		container.addView(imgs[position].img, 0);
		return imgs[position].img;
    }
	
	public static class OrobieGalleryImage extends GalleryImage {
		public final String cornerT;
		public final Drawable cornerD;
		
		public OrobieGalleryImage(String imgPath) {
			super(imgPath);
			cornerT = null;
			cornerD = null;
		}
		
		public OrobieGalleryImage(String imgPath, String cornerT, Object tag) {
			super(imgPath, tag);
			this.cornerT = cornerT;
			this.cornerD = null;
		}
		
		public OrobieGalleryImage(String imgPath, Drawable cornerD, Object tag) {
			super(imgPath, tag);
			this.cornerD = cornerD;
			this.cornerT = null;
		}
		
		/**
		 * Picks the badge kind from the runtime type: a String becomes cornerT, a Drawable becomes
		 * cornerD, and anything else, null included, leaves both null.
		 */
		public OrobieGalleryImage(String imgPath, Object corner, Object tag) {
			super(imgPath, tag);
			if (corner instanceof Drawable) {
				cornerD = (Drawable) corner;
				cornerT = null;
			}
			else if (corner instanceof String) {
				cornerT = (String) corner;
				cornerD = null;
			}
			else {
				cornerT = null;
				cornerD = null;
			}
		}
	}
}
