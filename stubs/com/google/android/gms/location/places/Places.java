// Stand-in for Google Play services' (places) Places, which no registry serves. Its two APIs are
// added to a GoogleApiClient; here they are served by a local client (PlacesClient) that needs no
// Play services and connects at once.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class Places {

    private static final Api.ClientKey<PlacesClient> GEO_DATA_KEY = new Api.ClientKey<>();
    private static final Api.ClientKey<PlacesClient> PLACE_DETECTION_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                Api.ApiOptions.NoOptions options,
                                                GoogleApiClient.ConnectionCallbacks callbacks,
                                                GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlacesClient(looper, callbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", CLIENT_BUILDER, GEO_DATA_KEY);

    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API =
            new Api<>("Places.PLACE_DETECTION_API", CLIENT_BUILDER, PLACE_DETECTION_KEY);

    private Places() {
    }
}
