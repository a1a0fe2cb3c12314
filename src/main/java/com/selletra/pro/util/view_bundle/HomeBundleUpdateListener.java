/*
 * Callback that delivers an updated home bundle together with its list position.
 */
package com.selletra.pro.util.view_bundle;

import com.selletra.pro.gui.activity.home.HomeViewBundle;

public interface HomeBundleUpdateListener {
    void updateByPosition(HomeViewBundle homeViewBundle, int position);
}
