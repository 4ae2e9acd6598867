/*
 * A RelativeLayout that pages through a fixed number of images in a ViewPager, with a row of
 * indicator dots that tracks the current page. The caller supplies each image's bitmap through
 * GalleryListener.loadImage. Construction inflates the pager layout and hooks up the page
 * listener. initGallery must then run before use: it stores the dot drawables and listener,
 * creates one GalleryImage per image, adds the dots and installs the adapter. The adapter inflates
 * each page only when the pager asks for it, caches the view in the matching GalleryImage, and
 * drops it when the page is destroyed.
 */
package it.drabevan.libs.midahelpers.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.drabevan.libs.midahelpers.R;

public class BinarySlideMiniGallery extends RelativeLayout {

    /**
     * Drawable resource ids for the selected and unselected indicator dots.
     */
    protected int onR, offR;
    protected GalleryImage[] imgs;
    protected ImageView[] indicators;
    protected LayoutInflater inflater;

    /**
     * Stays null until initGallery runs; pages and clicks call it without a null check.
     */
    protected GalleryListener listener = null;

    protected ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Example: with three pages and position 1, dot 1 gets onR and dots 0 and 2 get offR.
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
            // The tag is the page index that instantiateGalleryItem set, so the Integer cast
            // holds.
            listener.onImageClick((Integer)view.getTag());
        }
    };

    public BinarySlideMiniGallery(Context context) {
        super(context);
        initView();
    }

    public BinarySlideMiniGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BinarySlideMiniGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        inflater = LayoutInflater.from(this.getContext());
        // The inflated layout has to provide both R.id.pager and R.id.llPages, which later steps
        // look up.
        inflater.inflate(R.layout.gallery_pager, this);

        ((ViewPager)findViewById(R.id.pager)).setOnPageChangeListener(pageListener);
    }

    public void initGallery(int numberOfImages, GalleryListener listener, int onR, int offR) {
        this.onR = onR;
        this.offR = offR;
        this.listener = listener;

        imgs = new GalleryImage[numberOfImages];
        for (int i=0; i<imgs.length; i++)
            imgs[i] = new GalleryImage();

        setupIndicators();
        setupPager();
    }

    @SuppressLint("InflateParams")
    protected void setupIndicators() {
        indicators = new ImageView[imgs.length];

        LinearLayout llIndicators = (LinearLayout)findViewById(R.id.llPages);

        for (int i=0; i<indicators.length; i++) {
            // Dots are inflated without a parent and appended in order, so dot i matches page i.
            indicators[i] = (ImageView)inflater.inflate(R.layout.gallery_indicator, null);
            llIndicators.addView(indicators[i]);
        }

        // Marks dot 0 as selected to match the pager's first page; with zero images the loop does
        // nothing.
        pageListener.onPageSelected(0);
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
                // The page count equals the image count, since there is one dot per image.
                return indicators.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
                // Clearing the cache makes a later instantiateItem for this position inflate the
                // page again and call loadImage again.
                imgs[position].img = null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return instantiateGalleryItem(position, container);
            }

        });
    }

    protected Object instantiateGalleryItem(int position, ViewGroup container) {
        // A cached view is reused as it is; otherwise the page is inflated, tagged with its index
        // and filled with the listener's bitmap.
        if (imgs[position].img == null) {
            GalleryImage img = imgs[position];
            View v = img.img = inflater.inflate(R.layout.gallery_image_item, container, false);
            v.setTag(position);
            v.setOnClickListener(imageListener);
            ((ImageView)v.findViewById(R.id.imgMain)).setImageBitmap(listener.loadImage(position));
        }
        container.addView(imgs[position].img, 0);
        // The same view is returned, so isViewFromObject matches it by equality.
        return imgs[position].img;
    }

    public static class GalleryImage {
        public View img;
    }

    public interface GalleryListener {
        void onImageClick(int index);

        Bitmap loadImage(int index);
    }

}
