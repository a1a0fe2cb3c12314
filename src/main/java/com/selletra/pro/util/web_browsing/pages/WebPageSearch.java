/*
 * Supplies the URI of a web page for WebHelper to open.
 */
package com.selletra.pro.util.web_browsing.pages;

import android.net.Uri;

public interface WebPageSearch {
    Uri getUri();
}
