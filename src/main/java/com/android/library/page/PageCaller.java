/*
 * Receives a page's result code and data; PageSingle.setResult calls it.
 */
package com.android.library.page;

import android.os.Bundle;

public interface PageCaller {
    public void onPageResult(int code, Bundle data);
}
