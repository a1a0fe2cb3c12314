/*
 * Keeps a list of places in a fragment that survives configuration changes, so a host can store
 * the list with setPlaces and read it back after being recreated; it is null until set.
 */
package com.selletra.pro.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.selletra.pro.db.pojo.PoiPojo;

import java.util.List;

public class RetainedFragmentExpPlace extends Fragment{
    private List<PoiPojo> places;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);
    }

    public List<PoiPojo> getPlaces() {
        return places;
    }

    public void setPlaces(List<PoiPojo> places) {
        this.places = places;
    }
}
