package com.selletra.pro.gui.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.selletra.pro.R;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.util.BaseContextWrapper;

import java.util.Locale;

/**
 * Root of the app's activities: attaches the context in the chosen language ("localLanguage") and
 * applies the dark or light theme ("theme_key") before the views are built. Subclasses pick their
 * own styles through getDarkId, getLightId and getDefId.
 */
public class LocalizedActivity extends AppCompatActivity {

    /**
     * Times of the last resume and pause of any activity; OBDCardoctorApplication.isAppIdle
     * compares them.
     */
    public static long resumeTime;
    public static long pauseTime;

    /**
     * Dark is the default; only the stored value "light" gives the light theme.
     */
    public static boolean isDarkTheme(Context context) {
        return !"light".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("theme_key", "dark"));
    }

    public boolean isDarkTheme() {
        return isDarkTheme(this);
    }

    public String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Language.LOCAL_LANGUAGE, Locale.getDefault().getLanguage());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be applied before the base context is attached so resources resolve in
        // the chosen language.
        super.attachBaseContext(BaseContextWrapper.wrap(newBase, Language.getLocale(getLanguage(newBase))));
    }

    /**
     * A variant with its own theme overrides the setting; otherwise "dark" and "light" go to the
     * hooks, and any other stored value to getDefId.
     */
    public int getThemeId() {
        int variantTheme = VariantsHelper.getCurrentVariant().getThemeId();
        if (variantTheme != 0) {
            return variantTheme;
        }
        String screen = getClass().getSimpleName();
        switch (PreferenceManager.getDefaultSharedPreferences(this).getString("theme_key", "dark")) {
            case "dark":
                return getDarkId(screen);
            case "light":
                return getLightId(screen);
            default:
                return getDefId();
        }
    }

    /**
     * The app's dark and light themes (the dark one is also the application theme); subclasses
     * return their own variants.
     */
    public int getDarkId(String screen) {
        return R.style.Theme_Accelerometr;
    }

    public int getLightId(String screen) {
        return R.style.Theme_Accelerometr_Light;
    }

    public int getDefId() {
        return R.style.Theme_Accelerometr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
    }
}
