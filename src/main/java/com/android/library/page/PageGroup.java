/*
 * A page that shows one child page at a time inside its own FrameLayout. display swaps the child
 * and tears down the old one, while the group's focus, pause and close are passed on to the
 * current child, so a child follows the group's lifecycle. The container must be set before
 * display is called.
 */
package com.android.library.page;

import android.os.Bundle;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;

public abstract class PageGroup extends PageSingle {

    PageSingle mCurrent;
    FrameLayout container;

    /**
     * Remembers whether the group is focused, so a child added later by display is focused too.
     */
    boolean is_focus = false;

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public Class<?> getdisplay() {
        return mCurrent != null ? mCurrent.getClass() : null;
    }

    public void display(Class<? extends PageSingle> mClass) {
        // Showing the class already displayed is a no-op, so that child keeps its state.
        if (mCurrent != null && mCurrent.getClass() == mClass) {
            return;
        }
        try {
            removeCurrent();
            // Needs a public no-argument constructor; the child shares the group's activity.
            Constructor<? extends PageSingle> constructor = mClass.getConstructor();
            mCurrent = constructor.newInstance();
            mCurrent.mParent = this;
            mCurrent.activity = activity;
            mCurrent.detector = new SliderView(activity.getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(mCurrent.detector, params);
            // Children get no intent, so their onBuild receives null.
            mCurrent.doBuild(null);
            if (is_focus) {
                mCurrent.doFocus();
            }
            onPageChange(mCurrent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public abstract void onPageChange(PageSingle current);

    void doBuild(Bundle bundle) {
        if (ui_state == STATE_SETUP) {
            ui_state = STATE_BUILD;
            onBuild(bundle);
        }
    }

    void doFocus() {
        if (ui_state == STATE_BUILD || ui_state == STATE_PAUSE) {
            detector.sliderIsShow = true;
            ui_state = STATE_FOCUS;
            is_focus = true;
            onFocus();
            if (mCurrent != null) {
                mCurrent.doFocus();
            }
        }
    }

    void doPause() {
        if (ui_state == STATE_FOCUS) {
            detector.sliderIsShow = false;
            ui_state = STATE_PAUSE;
            is_focus = false;
            onPause();
            if (mCurrent != null) {
                mCurrent.doPause();
            }
        }
    }

    void doClose() {
        // A focused group must be paused before it can close; the child is closed before the
        // group's own onClose.
        if (ui_state == STATE_BUILD || ui_state == STATE_PAUSE) {
            ui_state = STATE_CLOSE;
            removeCurrent();
            onClose();
        }
    }

    void removeCurrent() {
        if (mCurrent != null) {
            // Clears the whole container, not only the child's view.
            container.removeAllViews();
            mCurrent.doPause();
            mCurrent.doClose();
            mCurrent = null;
        }
    }
}
