// Stand-in for Google Play services' (places) Place, which no registry serves: a place as the
// picker would return it.
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    CharSequence getPhoneNumber();

    Uri getWebsiteUri();

    LatLng getLatLng();

    List<Integer> getPlaceTypes();
}
