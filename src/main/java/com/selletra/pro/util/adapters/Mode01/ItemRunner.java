/*
 * Contract every category runner implements: run an item or a name, or perform a secondary action.
 */
package com.selletra.pro.util.adapters.Mode01;

import android.app.Activity;

public interface ItemRunner {

    public void startItem(Mode01ListItem  item, Activity activity);
    public void startItem(String item, Activity activity);
    public void secondaryAction(Mode01ListItem  item, Activity activity);
}
