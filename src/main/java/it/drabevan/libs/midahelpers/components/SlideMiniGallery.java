/*
 * A RelativeLayout gallery that shows images from path strings in a ViewPager, with indicator dots
 * and an optional extra view as the first page. Universal Image Loader's shared ImageLoader loads
 * each image. Construction inflates the layout and sets the page listener. Either initGallery
 * overload then stores the dot drawables, builds one GalleryImage per path, rebuilds the dot row
 * and installs a fresh adapter, so it can be called again. When a zero view is given, it takes
 * page 0, and correctImagePosition shifts every other page down by one to index imgs. Clicks
 * report the page's tag to an optional listener. Subclasses can swap the item layout or hide the
 * dots.
 */
package it.drabevan.libs.midahelpers.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.drabevan.libs.midahelpers.R;

public class SlideMiniGallery extends RelativeLayout {

    protected int onR, offR;
    protected GalleryImage[] imgs;
    protected ImageView[] indicators;
    protected LayoutInflater inflater;
    /**
     * The optional first page, which has no entry in imgs; null when the gallery shows images
     * only.
     */
    protected View zView;

    /**
     * Optional; clicks are ignored while it is null.
     */
    protected GalleryListener listener = null;

    protected ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            for (int i=0; i<indicators.length; i++) {
                if (i == position)
                    indicators[i].setImageResource(onR);
                else
                    indicators[i].setImageResource(offR);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    protected OnClickListener imageListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the GalleryImage tag, which is the image path unless the tag overload
            // supplied other tags.
            if (listener != null) listener.onImageClick(view.getTag());
        }
    };

    public SlideMiniGallery(Context context) {
        super(context);
        initView();
    }

    public SlideMiniGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlideMiniGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.gallery_pager, this);

        ((ViewPager)findViewById(R.id.pager)).setOnPageChangeListener(pageListener);
    }

    /**
     * The listener is read only when a click happens, so it may be set before or after
     * initGallery.
     */
    public void setGalleryListener(GalleryListener listener) {
        this.listener = listener;
    }

    public void initGallery(String[] imagePaths, int onR, int offR) {
        this.onR = onR;
        this.offR = offR;
        // Resetting zView makes a re-initialisation without a zero view drop an earlier one from
        // the page and dot counts.
        this.zView = null;

        imgs = new GalleryImage[imagePaths.length];
        for (int i=0; i<imgs.length; i++)
            imgs[i] = new GalleryImage(imagePaths[i]);

        setupIndicators();
        setupPager();
    }

    @SuppressLint("InflateParams")
    public void initGallery(View zeroView, String[] imagePaths, Object[] imageTags, int onR, int offR) {
        this.onR = onR;
        this.offR = offR;
        this.zView = zeroView;

        // imageTags needs at least as many entries as imagePaths, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        imgs = new GalleryImage[imagePaths.length];
        for (int i=0; i<imgs.length; i++)
            imgs[i] = new GalleryImage(imagePaths[i], imageTags[i]);

        setupIndicators();
        setupPager();
    }

    @SuppressLint("InflateParams")
    protected void setupIndicators() {
        // Example: four paths plus a zero view give five dots and five pages.
        indicators = new ImageView[imgs.length+(zView != null ? 1 : 0)];

        LinearLayout llIndicators = (LinearLayout)findViewById(R.id.llPages);
        // Indicators of an earlier initGallery go, so they match the new pages.
        llIndicators.removeAllViews();

        for (int i=0; i<indicators.length; i++) {
            indicators[i] = (ImageView)inflater.inflate(R.layout.gallery_indicator, null);
            llIndicators.addView(indicators[i]);
        }

        pageListener.onPageSelected(0);
        // Only the dot row's visibility changes; the dots are still built and updated.
        findViewById(R.id.llPages).setVisibility(showIndicators() ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("InflateParams")
    protected void setupPager() {

        ((ViewPager)findViewById(R.id.pager)).setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public int getCount() {
                // This count includes the zero view, because the dot array was sized to include
                // it.
                return indicators.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
                // The zero view has no imgs slot, so only image pages clear their cached view.
                if (zView == null || position != 0)
                    imgs[correctImagePosition(position)].img = null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object o;
                if (position == 0 && zView != null) {
                    // addView throws if the view already has a parent, so the zero view is added
                    // only while it is detached.
                    if (zView.getParent() == null)
                        container.addView(zView, 0);
                    o = zView;
                } else
                    o = instantiateGalleryItem(correctImagePosition(position), container);
                return o;
            }

        });
    }

    /**
     * Subclasses may override this to hide the page indicators.
     * @return True if the indicators should be shown.
     */
    protected boolean showIndicators() {
        return true;
    }

    /**
     * An overriding layout must still contain an ImageView with the id imgMain, which
     * instantiateGalleryItem casts and fills.
     */
    protected int getItemLayout() {
        return R.layout.gallery_image_item;
    }

    protected Object instantiateGalleryItem(int position, ViewGroup container) {
        if (imgs[position].img == null) {
            GalleryImage img = imgs[position];
            View v = img.img = inflater.inflate(getItemLayout(), container, false);
            v.setTag(imgs[position].tag);
            v.setOnClickListener(imageListener);
            // The shared ImageLoader must already be configured; it loads the path into the page's
            // imgMain.
            ImageLoader.getInstance().displayImage(imgs[position].imgPath, (ImageView)v.findViewById(R.id.imgMain));
        }
        // Inserted at index 0 of the container; the same cached view is returned so
        // isViewFromObject matches it.
        container.addView(imgs[position].img, 0);
        return imgs[position].img;
    }

    protected int correctImagePosition(int position) {
        // Converts a pager position to an imgs index by skipping the zero view's slot.
        return position-(zView != null ? 1 : 0);
    }

    public static class GalleryImage {
        public View img;
        public final Object tag;
        public final String imgPath;
        /**
         * Without an explicit tag, the path itself is what onImageClick receives.
         */
        public GalleryImage(String imgPath) { this.imgPath = imgPath; this.tag = imgPath;}
        public GalleryImage(String imgPath, Object tag) {this.imgPath = imgPath; this.tag = tag;}
    }

    public interface GalleryListener {
        void onImageClick(Object tag);
    }

}
