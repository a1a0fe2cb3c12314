// Stand-in for Google Play services' (places) PlacePicker, which no registry serves: only the
// IntentBuilder that the app fills with the search bounds (the app opens its own map screen).
package com.google.android.gms.location.places.ui;

import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {

    public static class IntentBuilder {

        private LatLngBounds latLngBounds;

        public IntentBuilder setLatLngBounds(LatLngBounds latLngBounds) {
            this.latLngBounds = latLngBounds;
            return this;
        }
    }
}
