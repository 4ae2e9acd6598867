/*
 * Watches every touch event headed to this layout's children and feeds it to an
 * OnSwipeTouchListener, whose four swipe methods are overridden to forward to an optional
 * SwipeCallback. onInterceptTouchEvent and onTouchEvent both route events to that listener, while
 * the children keep receiving the events.
 */
package it.drabevan.libs.midahelpers.subcomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeFrameLayout extends FrameLayout {

    public interface SwipeCallback {
        void onSwipeBottom();

        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeTop();
    }

    private OnSwipeTouchListener swipeList;
    private SwipeCallback swipeCb;

    public SwipeFrameLayout(Context context) {
        super(context);
        initView();
    }

    public SwipeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwipeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each constructor calls this, so swipeList is set before onTouchEvent can use it.
     */
    private void initView() {
        swipeList = new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeBottom() {
                // swipeCb stays null until setOnSwipeCallback is called, and swipes before then
                // are dropped.
                if(swipeCb != null) swipeCb.onSwipeBottom();
            }

            @Override
            public void onSwipeLeft() {
                if(swipeCb != null) swipeCb.onSwipeLeft();
            }

            @Override
            public void onSwipeRight() {
                if(swipeCb != null) swipeCb.onSwipeRight();
            }

            @Override
            public void onSwipeTop() {
                if(swipeCb != null) swipeCb.onSwipeTop();
            }
        };
    }

    public void setOnSwipeCallback(SwipeCallback cb) {
        swipeCb = cb;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false never takes the gesture from the children, but the listener still sees
        // each event on its way down.
        onTouchEvent(ev);
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The listener is handed the root view, not this layout.
        return swipeList.onTouch(this.getRootView(), event);
    }
}
