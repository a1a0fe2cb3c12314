/*
 * A MapView subclass that adds only a constructor taking a Context.
 */
package com.selletra.pro.gui.view;

import android.content.Context;

import com.google.android.gms.maps.MapView;

public class supportMapView extends MapView {

    public supportMapView(Context context){
        super(context);


    }
}
