package com.selletra.pro;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric runs this in place of the manifest's application (Test + its name) in every test and
 * in StartApp. A phone creates the manifest's content providers before Application.onCreate, so
 * the database's first run (the default car becomes the current car) comes before the context is
 * filled from the preferences; Robolectric creates them only on first use.
 */
public class TestOBDCardoctorApplication extends OBDCardoctorApplication {

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = Class.forName(info.name).asSubclass(ContentProvider.class).newInstance();
                provider.attachInfo(this, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
