/*
 * Lets the user turn on the new home screen and pick a theme, and saves both choices to the
 * default shared preferences when the screen pauses. The theme radio buttons are built at run time
 * from two string arrays. The home-screen flag read at start is kept so onPause can tell whether
 * it changed and restart the app.
 */
package com.selletra.pro.gui.activity.help_us;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selletra.pro.CarDoctorUncaughtExceptionHandler;
import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.activity.SplashActivity;

public class NewFeatureActivity extends LocalizedActivity {

    CheckBox newHome;
    RadioGroup theme;
    /**
     * The home-screen setting as it was at creation; onPause compares it with the checkbox.
     */
    boolean isChecked =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feature);
        newHome = findViewById(R.id.new_home);
        theme = findViewById(R.id.theme);
        String[] arrText = getResources().getStringArray(R.array.theme_text);
        String[] arrValues = getResources().getStringArray(R.array.theme);
        for (int i = 0; i < arrValues.length; i++) {
            RadioButton radioButtonView = new RadioButton(this);
            // A label comes from theme_text when that array has an entry at i; otherwise the raw
            // value is shown. With 3 values and 2 labels, the third button shows its value.
            if(arrText.length > i) radioButtonView.setText(arrText[i]);
            else radioButtonView.setText(arrValues[i]);
            // The tag holds the preference value that onPause reads back from the checked button.
            radioButtonView.setTag(arrValues[i]);
            theme.addView(radioButtonView, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        }
        isChecked = OBDCardoctorApplication.isNewHome(this);
        newHome.setChecked(isChecked);
    }

    protected void onPause() {
        super.onPause();
        // commit writes to disk before it returns, so the values are saved before any restart
        // below.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SplashActivity.KEY_PREFERENCE_UI, newHome.isChecked()).commit();
        final int checked = theme.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when no button is selected; no button is checked at
        // start, so the stored theme changes only after the user picks one.
        if(checked >= 0) {
            String themeValue = (String) theme.findViewById(checked).getTag();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("theme_key", themeValue).commit();
            // Choosing any theme saves it and restarts the app.
            CarDoctorUncaughtExceptionHandler.restartApplication(this, true);
        }
        // The app also restarts when the home-screen checkbox differs from its value at creation.
        if(isChecked != newHome.isChecked())
            CarDoctorUncaughtExceptionHandler.restartApplication(this, true);
    }
}
