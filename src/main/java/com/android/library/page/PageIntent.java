/*
 * Describes a page to open: the target class, the caller that receives its result, a result code,
 * extra data and the slide types for the new and previous page.
 */
package com.android.library.page;

import android.os.Bundle;

public class PageIntent {
    Bundle data;
    PageCaller from;
    Class<? extends PageSingle> stop;

    int code, show, hide;
    boolean fast;

    public PageIntent(PageCaller from, Class<? extends PageSingle> stop) {
        this.from = from;
        this.stop = stop;
        // Defaults: code -2, the new page slides in with SLIDE_LEFT_FAST and the old page slides
        // out with SLIDE_LEFT_SLOW.
        this.code = -2;
        this.show = PageSingle.SLIDE_LEFT_FAST;
        this.hide = PageSingle.SLIDE_LEFT_SLOW;
    }

    /**
     * The Bundle is created on first use, so data stays null when no extra is added.
     */
    public void putExtra(String key, int value) {
        if (data == null)
            data = new Bundle();
        data.putInt(key, value);
    }

    public void putExtra(String key, String value) {
        if (data == null)
            data = new Bundle();
        data.putString(key, value);
    }
    
    public void putExtra(String key, double value) {
        if (data == null)
            data = new Bundle();
        data.putDouble(key, value);
    }

    /**
     * PageAgent.start then uses NO_SLIDE_PAGE and 0 ms for both pages.
     */
    public void requestDisallowAnimation() {
        this.fast = true;
    }

    public void setAnim(int show, int hide) {
        this.show = show;
        this.hide = hide;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Replaces the whole Bundle, dropping values put earlier.
     */
    public void setData(Bundle data) {
        this.data = data;
    }
}
