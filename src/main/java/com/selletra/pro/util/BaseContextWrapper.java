package com.selletra.pro.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Wraps a base context so its resources use the given locale; used in attachBaseContext.
 */
public class BaseContextWrapper extends ContextWrapper {

    public BaseContextWrapper(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static Context wrap(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
            // The configuration context starts with the default theme; the app's theme is kept so
            // that a service (the overlay) inflates its AppCompat views.
            context.setTheme(context.getApplicationInfo().theme);
        } else {
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        return new BaseContextWrapper(context);
    }
}
