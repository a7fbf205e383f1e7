/*
 * Hosts a stack of pages inside one Activity. start builds a page by reflection, wraps its view in
 * a SliderView added to the container and slides it in over the previous top page. close slides
 * the top page out, reveals the one beneath and, once the slide time has passed, destroys the
 * closed page through a posted Destroyer. The last element of pageList is the current page, which
 * gets focus and key events; lifecycle and activity-result events are forwarded to the pages.
 * setContainer must be called before the first start.
 */
package com.android.library.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.util.Vector;

public class PageAgent extends Activity implements PageCaller {

    /**
     * Runs each Destroyer on the main thread after the slide-out time.
     */
    Handler mHandler = new Handler();
    /**
     * Page stack in open order; index size-1 is the current page, size-2 the one revealed when it
     * closes.
     */
    Vector<PageSingle> pageList;

    FrameLayout container;
    /**
     * True between onResume and onStop; new pages and newly revealed pages are focused only while
     * it is set.
     */
    boolean isStart;

    /**
     * Page that accepted the last key down, so the matching key up goes to the same page even if
     * the stack changes in between.
     */
    PageSingle keypage = null;

    /**
     * Slide time in milliseconds: 500 * 0.96 = 480.
     */
    int duration = (int) (500*0.96);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageList = new Vector<PageSingle>();
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStart = true;
        PageSingle page = getCurrent();
        if (page != null) {
            page.doFocus();
        }
    }

    @Override
    public void onStop() {
        // Cleared first so a page revealed by a pending Destroyer is not focused while the
        // activity is stopped.
        isStart = false;
        PageSingle page = getCurrent();
        if (page != null) {
            page.doPause();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes from the top down, so each close sees the page being removed as the current one.
        int size = pageList.size();
        for (int ii = size - 1; ii >= 0; ii--) {
            PageSingle pagement = pageList.get(ii);
            close(pagement, 0, 0);
        }
    }

    public void start(PageIntent inte) {
        try {
            int millis = 0;
            Class<? extends PageSingle> mClass = inte.stop;
            PageSingle page = getCurrent();
            // 创建页面
            if (page != null) {
                // Pauses the outgoing page before the new one is created, so two pages are never
                // focused together.
                page.doPause();
            }
            // The target class needs a no-argument constructor; any reflection failure is rethrown
            // below as a RuntimeException.
            Constructor<? extends PageSingle> constructor = mClass.getDeclaredConstructor();
            Context context = getApplicationContext();
            PageSingle pagement = constructor.newInstance();
            // These fields are wired before doBuild so onBuild can already use activity, getExtras
            // and the page view.
            pagement.activity = this;
            pagement.mIntent = inte;
            pagement.detector = new SliderView(context);
            // Added before building so getCurrent already returns the new page.
            pageList.add(pagement);
            // 显示页面
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(pagement.detector, params);
            // No animation for the first page or a fast intent: the first start gives 0 ms, later
            // ones 480 ms.
            millis = (page == null || inte.fast) ? 0 : duration;

            // 显示动画
            int show;
            int hide;
            if (inte.fast) {
                show = PageSingle.NO_SLIDE_PAGE;
                hide = PageSingle.NO_SLIDE_PAGE;
            }else {
                show = inte.show;
                hide = inte.hide;
            }
            // Both slides share millis, so with a fast intent the new page snaps in and the old
            // one snaps out.
            pagement.slideShow(millis, show);
            if (page != null) {
                page.slideHide(millis, hide);
            }
            // The slides above only take effect on the SliderView's next measure pass, after the
            // page has been built.
            pagement.doBuild(inte.data);
            // While the activity is stopped the page stays built but unfocused until onResume.
            if (isStart) {
                pagement.doFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Closing a page that is not in the stack does nothing. current and prepare are read before
     * removal, so prepare is the page that will be revealed: with [A, B, C], closing C slides C
     * out with hide, slides B in with show, and after 480 ms the Destroyer removes C and focuses
     * B. Closing a page below the top only destroys it, with no animation.
     */
    public void close(PageSingle pagement, int show, int hide) {
        if (pageList.contains(pagement)) {
            PageSingle current = getCurrent();
            PageSingle prepare = getPrepare();
            pageList.remove(pagement);
            long delay = duration;
            // Removing the last page finishes the activity and destroys the page almost at once (1
            // ms).
            if (pageList.isEmpty()) {
                delay = 1;
                finish();
            }else if (pagement == current) {
                SliderView detector = pagement.detector;
                detector.slideHide(duration, hide);
                if (prepare != null) {
                    detector = prepare.detector;
                    detector.slideShow(duration, show);
                }
            }
            // Teardown waits for the slide so the view is not removed mid-animation.
            mHandler.postDelayed(new Destroyer(pagement), delay);
        }
    }

    /**
     * Removes a closed page's view and ends its lifecycle, then refocuses whatever is now on top.
     */
    class Destroyer implements Runnable {
        final PageSingle pagement;

        public Destroyer(PageSingle pagement) {
            this.pagement = pagement;
        }

        public void run() {
            container.removeView(pagement.detector);
            // Pause comes first because doClose only acts from BUILD or PAUSE, so a focused page
            // would otherwise never close.
            pagement.doPause();
            pagement.doClose();
            PageSingle page = getCurrent();
            if (page != null && isStart) {
                page.doFocus();
            }
        }
    }

    /**
     * Fallback for keys that no page handles; returning true consumes every key, and subclasses
     * can override it.
     */
    public boolean uiKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public boolean uiKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue;
        keypage = getCurrent();
        if (keypage != null) {
            isTrue = keypage.onKeyDown(keyCode, event);
            // A page that declines the key down gives up its key up as well, which then goes to
            // uiKeyUp.
            if (!isTrue) {
                isTrue = uiKeyDown(keyCode, event);
                keypage = null;
            }
        } else {
            isTrue = uiKeyDown(keyCode, event);
        }
        return isTrue;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isTrue;
        if (keypage != null) {
            isTrue = keypage.onKeyUp(keyCode, event);
            keypage = null;
        } else {
            isTrue = uiKeyUp(keyCode, event);
        }
        return isTrue;
    }

    /**
     * Top of the stack, or null when it is empty.
     */
    private PageSingle getCurrent() {
        int size = pageList.size();
        return size > 0 ? pageList.get(size - 1) : null;
    }

    private PageSingle getPrepare() {
        int size = pageList.size();
        return size > 1 ? pageList.get(size - 2) : null;
    }

    @Override
    public void onPageResult(int code, Bundle data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every open page gets the result, bottom to top, so each must check requestCode itself.
        for (PageSingle page : pageList) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

}
