/*
 * A FrameLayout that slides its content in and out by animating its own scroll offset with a
 * Scroller. slideShow and slideHide only record the type, duration and direction and request a
 * layout. onMeasure then starts the animation once the size is known, and computeScroll steps the
 * Scroller on each redraw. sliderIsShow also gates touch: a hidden view refuses new gestures,
 * while any view consumes the gestures it accepts.
 */
package com.android.library.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

class SliderView extends FrameLayout {

    /**
     * Must match PageSingle's constants, which are passed straight through.
     */
    final static int SLIDE_LEFT_FAST = 1;
    final static int SLIDE_LEFT_SLOW = 2;
    final static int SLIDE_RIGHT_FAST = 3;
    final static int SLIDE_RIGHT_SLOW = 4;
    final static int SLIDE_HEAD_FAST = 5;
    final static int SLIDE_HEAD_SLOW = 6;
    final static int SLIDE_FOOT_FAST = 7;
    final static int SLIDE_FOOT_SLOW = 8;
    final static int SLIDE_3D_SHOW = 9;
    final static int SLIDE_3D_HIDE = 16 ;
    public final static int NO_SLIDE_PAGE = 17;

    /**
     * True while the page is shown or focused; checked on each ACTION_DOWN.
     */
    boolean sliderIsShow;
    int animationType;
    /**
     * Set by slideShow or slideHide and cleared on the next measure, so one call starts exactly
     * one animation even though onMeasure runs repeatedly.
     */
    boolean slideMeasure;
    int slide_millis;
    Scroller mScroller;

    public SliderView(Context context) {
        super(context);
        intialize(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intialize(context);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        intialize(context);
    }

    private void intialize(Context context) {
        slideMeasure = false;
        sliderIsShow = false;
        mScroller = new Scroller(context);
    }

    public void slideShow(int millis,int type) {
        // A new slide stops any running one first.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        animationType = type;
        slide_millis = millis;
        slideMeasure = true;
        sliderIsShow = true;
        // The animation needs the measured width and height, so it starts from onMeasure rather
        // than here.
        requestLayout();
    }

    public void slideHide(int millis, int type) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        animationType = type;
        slide_millis = millis;
        slideMeasure = true;
        sliderIsShow = false;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (slideMeasure) {
            slideMeasure = false;
            if (sliderIsShow) {
                showAnimation();
            }else {
                hideAnimation();
            }
        }
    }

    /**
     * Scrolls from a starting offset back to (0, 0), where a positive scroll X moves content left.
     * With width 1080, SLIDE_LEFT_FAST starts at -1080, with the content one width to the right,
     * and scrolls +1080 back over slide_millis. A type with no case, such as 0, gives a
     * zero-length scroll.
     */
    private void showAnimation() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With no duration the content snaps back to (0, 0), redrawing only if it was offset.
        if (slide_millis <= 0) {
            int sx = getScrollX();
            int sy = getScrollY();
            if (sx != 0 || sy != 0) {
                scrollTo(0, 0);
                invalidate();
            }
        }else {
            int fromX = 0;
            int fromY = 0;
            switch (animationType) {
            case SLIDE_LEFT_FAST:
                fromX = -width;
                fromY = 0;
                break;
            case SLIDE_LEFT_SLOW:
                fromX = -(width / 2);
                fromY = 0;
                break;
            case SLIDE_RIGHT_FAST:
                fromX = width;
                fromY = 0;
                break;
            case SLIDE_RIGHT_SLOW:
                fromX = (width / 2);
                fromY = 0;
                break;
            case SLIDE_HEAD_FAST:
                fromX = 0;
                fromY = -height;
                break;
            case SLIDE_HEAD_SLOW:
                fromX = 0;
                fromY = -(height / 2);
                break;
            case SLIDE_FOOT_FAST:
                fromX = 0;
                fromY = height;
                break;
            case SLIDE_FOOT_SLOW:
                fromX = 0;
                fromY = (height / 2);
                break;
            case NO_SLIDE_PAGE:
                fromX = 0;
                fromY = 0;
                break;
            }
            mScroller.startScroll(fromX, fromY, -fromX, -fromY,slide_millis);
            invalidate();
        }

    }

    /**
     * Scrolls from (0, 0) to an offset that moves the content off-screen, the reverse of
     * showAnimation. With width 1080, SLIDE_LEFT_SLOW ends at 540, with the content shifted half a
     * width left. A type with no case, such as 0, targets (0, 0).
     */
    private void hideAnimation() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int toX = 0;
        int toY = 0;
        switch (animationType) {
        case SLIDE_LEFT_FAST:
            toX = width;
            toY = 0;
            break;
        case SLIDE_LEFT_SLOW:
            toX = (width / 2);
            toY = 0;
            break;
        case SLIDE_RIGHT_FAST:
            toX = -width;
            toY = 0;
            break;
        case SLIDE_RIGHT_SLOW:
            toX = -(width / 2);
            toY = 0;
            break;
        case SLIDE_HEAD_FAST:
            toX = 0;
            toY = height;
            break;
        case SLIDE_HEAD_SLOW:
            toX = 0;
            toY = (height / 2);
            break;
        case SLIDE_FOOT_FAST:
            toX = 0;
            toY = -height;
            break;
        case SLIDE_FOOT_SLOW:
            toX = 0;
            toY = -(height / 2);
            break;
        case NO_SLIDE_PAGE:
            toX = 0;
            toY = 0;
            break;
        }
        int scx = getScrollX();
        int scy = getScrollY();
        // Nothing happens when the view already sits at the target offset.
        if (toX != scx || toY != scy) {
            if (slide_millis <= 0) {
                scrollTo(toX, toY);
            } else {
                // The scroll starts from (0, 0), not from the current offset.
                mScroller.startScroll(0, 0, toX, toY, slide_millis);
                invalidate();
            }
        }
    }

    @Override
    public void computeScroll() {
        // True while the Scroller runs; each frame applies its position and invalidates to request
        // the next frame.
        if (mScroller.computeScrollOffset()) {
            int cx = mScroller.getCurrX();
            int cy = mScroller.getCurrY();
            scrollTo(cx, cy);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch that reaches it, so touches do not pass through to pages beneath.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // While hidden, a down event is refused, so none of that gesture reaches this view; later
        // events of an accepted gesture are dispatched normally.
        return (action == MotionEvent.ACTION_DOWN) ? (sliderIsShow ? super.dispatchTouchEvent(ev) : false) : super.dispatchTouchEvent(ev);
    }
}
