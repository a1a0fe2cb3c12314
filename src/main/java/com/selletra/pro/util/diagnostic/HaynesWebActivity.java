/*
 * The repair information of the marked trouble code of HaynesListActivity (P0052), looked up on
 * the web and shown in the embedded browser.
 */
package com.selletra.pro.util.diagnostic;

import android.os.Bundle;

import com.selletra.pro.gui.activity.EmbeddedBrowserActivity;
import com.selletra.pro.util.web_browsing.pages.SearchInGoogle;

public class HaynesWebActivity extends EmbeddedBrowserActivity {

    private static final String CODE = "P0052";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(URL, new SearchInGoogle(CODE).getUri().toString());
        super.onCreate(savedInstanceState);
    }
}
