/*
 * Base class for a page: it owns a SliderView as its root view, tracks a lifecycle state and
 * routes view, resource and keyboard helpers through its PageAgent. PageAgent and PageGroup drive
 * the package-private do* methods, which move ui_state through SETUP, BUILD, FOCUS and PAUSE to
 * CLOSE and call the public on* hooks that subclasses override. Each do* method ignores calls made
 * from the wrong state, so repeated or out-of-order calls have no effect. Results go back through
 * the intent's PageCaller, and closing goes through PageAgent.close.
 */
package com.android.library.page;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.R;

public class PageSingle implements PageCaller {
    /**
     * Root view of the page; the content, the loading overlay and the slide animations all live in
     * it.
     */
    SliderView detector;
    public PageAgent activity;
    PageIntent mIntent;
    /**
     * Set only for children of a PageGroup; it stays null for pages opened by PageAgent.
     */
    PageSingle mParent;

    /**
     * Slide type codes passed unchanged to SliderView, whose constants must keep the same values.
     */
    public final static int SLIDE_LEFT_FAST = 1;
    public final static int SLIDE_LEFT_SLOW = 2;
    public final static int SLIDE_RIGHT_FAST = 3;
    public final static int SLIDE_RIGHT_SLOW = 4;
    public final static int SLIDE_HEAD_FAST = 5;
    public final static int SLIDE_HEAD_SLOW = 6;
    public final static int SLIDE_FOOT_FAST = 7;
    public final static int SLIDE_FOOT_SLOW = 8;
    public final static int SLIDE_3D_SHOW = 9;
    public final static int SLIDE_3D_HIDE = 16 ;
    public final static int NO_SLIDE_PAGE = 17;

    /**
     * Lifecycle states in order, 0 to 4; ui_state starts at 0, STATE_SETUP.
     */
    final int STATE_SETUP = 0;
    final int STATE_BUILD = STATE_SETUP + 1;
    final int STATE_FOCUS = STATE_BUILD + 1;
    final int STATE_PAUSE = STATE_FOCUS + 1;
    final int STATE_CLOSE = STATE_PAUSE + 1;
    int ui_state;

    View loadView;

    void doBuild(Bundle bundle) {
        if (ui_state == STATE_SETUP) {
            ui_state = STATE_BUILD;
            onBuild(bundle);
        }
    }

    /**
     * Allowed from BUILD or PAUSE; it also marks the view as shown so it accepts touch downs
     * again.
     */
    void doFocus() {
        if (ui_state == STATE_BUILD || ui_state == STATE_PAUSE) {
            detector.sliderIsShow = true;
            detector.requestFocus();
            ui_state = STATE_FOCUS;
            onFocus();
        }
    }

    /**
     * Only a focused page pauses; clearing sliderIsShow makes its SliderView refuse new touches.
     */
    void doPause() {
        if (ui_state == STATE_FOCUS) {
            detector.sliderIsShow = false;
            ui_state = STATE_PAUSE;
            onPause();
        }
    }

    /**
     * Not allowed from FOCUS, so callers pause first; the keyboard is hidden before onClose.
     */
    void doClose() {
        if (ui_state == STATE_BUILD || ui_state == STATE_PAUSE) {
            hideInputMethod();
            ui_state = STATE_CLOSE;
            onClose();
        }
    }

    void slideShow(int millis, int type) {
        detector.slideShow(millis,type);
    }

    void slideHide(int millis, int type) {
        detector.slideHide(millis,type);
    }

    public void onBuild(Bundle bundle) {

    }

    public void onFocus() {

    }

    public void onPause() {

    }

    public void onClose() {

    }

    public PageSingle getParent() {
        return mParent;
    }

    public void setContainerBG(int resid) {
        detector.setBackgroundResource(resid);
    }

    /**
     * The first call inflates the overlay and adds it as the last child, so it draws above the
     * content; later calls just make it visible. Each call restarts the animation with a fresh
     * drawable and sets the message.
     */
    public void showLoading(String message) {
        if (loadView == null) {
            loadView = LayoutInflater.from(activity).inflate(R.layout.loading_view, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            detector.addView(loadView, detector.getChildCount(), params);
        } else {
            loadView.setVisibility(View.VISIBLE);
        }

        ImageView loading = (ImageView) loadView.findViewById(R.id.loading);
        AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_loading);
        loading.setImageDrawable(drawable);
        drawable.start();

        TextView msg = (TextView) loadView.findViewById(R.id.message);
        msg.setText(message);
    }

    public void hideLoading() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    public void setContentView(int resid) {
        // Inflating with no parent drops the layout root's own params, and MATCH_PARENT is used
        // instead; earlier children, the loading overlay included, are removed.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(resid, null);
        detector.removeAllViewsInLayout();
        if (v != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            detector.addView(v, params);
        }
    }

    public View findViewById(int viewId) {
        return detector.findViewById(viewId);
    }

    public Application getApplication() {
        return activity.getApplication();
    }

    public Resources getResources() {
        return activity.getResources();
    }

    /**
     * Measured size of the agent's container, which is 0 before its first layout.
     */
    public int getWidthPixel() {
        return activity.container.getMeasuredWidth();
    }

    public int getHeightPixel() {
        return activity.container.getMeasuredHeight();
    }

    public void runOnUiThread(Runnable action) {
        activity.runOnUiThread(action);
    }

    /**
     * The Bundle built by PageIntent, null when no extra was put.
     */
    public Bundle getExtras() {
        return mIntent.data;
    }

    public void start(PageIntent inte) {
        activity.start(inte);
    }

    /**
     * Default close: this page slides out with SLIDE_RIGHT_FAST and the page beneath slides in
     * with SLIDE_RIGHT_SLOW.
     */
    public void close() {
        hideInputMethod();
        close(SLIDE_RIGHT_SLOW, PageSingle.SLIDE_RIGHT_FAST);
    }

    public void close(int show, int hide) {
        hideInputMethod();
        activity.close(this, show, hide);
    }

    /**
     * Claims only Back, so PageAgent sends the matching key up here and other keys fall through to
     * uiKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Back closes the page by sliding it downward (SLIDE_FOOT_FAST scrolls to -height) and shows
     * the page beneath with no slide; every key up is reported as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(NO_SLIDE_PAGE, PageSingle.SLIDE_FOOT_FAST);
        }
        return true;
    }

    /**
     * Delivered at once with the intent's code, which is -2 unless setCode was called; nothing
     * happens when there is no caller.
     */
    public void setResult(Bundle data) {
        if (mIntent.from != null) {
            mIntent.from.onPageResult(mIntent.code, data);
        }
    }

    @Override
    public void onPageResult(int code, Bundle data) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void makeHideInputOnEnter(EditText mEdittext) {
        // Consumes both the down and the up of Enter so no newline is typed, and hides the
        // keyboard on the up.
        mEdittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isTrue = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        hideInputMethod();
                    }
                    isTrue = true;
                }
                return isTrue;
            }
        });
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the page view's window token, so it acts on the window that shows this page.
        imm.hideSoftInputFromWindow(detector.getWindowToken(), 0);
    }

    public void openInputMethod(final EditText edit, Handler mHandler) {
        // Waits 500 ms on the given handler, then toggles the keyboard if it is not active, moves
        // the cursor to the end of the text, focuses the field and forces the keyboard to show.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Editable etext = edit.getText();
                Selection.setSelection(etext, etext.length());
                edit.setFocusable(true);
                edit.requestFocus();
                imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
    }

}
