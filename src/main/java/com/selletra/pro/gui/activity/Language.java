/*
 * First wizard page, where the user picks the app language from a radio list. setLocale is the
 * shared entry point: it stores the trimmed code in default preferences under LOCAL_LANGUAGE and
 * reports it to analytics. It also refreshes the ad helper when the current variant shows ads,
 * then applies the code through setLanguage. setLanguage turns the code into a Locale, makes it
 * the JVM default and writes it into the application's resource configuration, with a separate
 * path for API 24 and later. next applies the chosen entry, marks the language as initialised and
 * moves on to the home screen.
 */
package com.selletra.pro.gui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.home.HomeActivity;
import com.selletra.pro.gui.activity.main_screen.OBDCardoctorActivity;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.variants.VariantsHelper;

import java.util.Locale;

public class Language extends WizardBase {

    public static final String IS_INIT_LANGUAGE = "isInitLanguage";

    public static final String LOCAL_LANGUAGE = "localLanguage";
    
    
    /**
     * Preferences are written with commit, so the value is stored before the locale is applied.
     */
    public static void setLocale(String local, Context activity){
    	PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(LOCAL_LANGUAGE, local.trim()).commit();
    	
    	AnalyticContext.getInstance().setAppLanguage(local);
    	AnalyticContext.getInstance().saveAnalyticContext(activity);
    	if(VariantsHelper.getCurrentVariant().isAds()) {
        	AdHelper.getInstance().updateDate();
    	}
    	
    	setLanguage(activity,local);
    }
    
    /**
     * Sets the deprecated locale field and pushes the configuration into the application context's
     * resources. Any exception from the update is swallowed, so a failed switch goes unreported.
     */
    @SuppressWarnings("deprecation") private static void setSystemLocaleLegacy(final Context context, final Configuration config, final Locale locale) {
		config.locale = locale;
		try {
			context.getApplicationContext().getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		} catch (Exception ignored) {
			
		}
	}

	/**
	 * On API 24 and later, setLocale fills the locale list too; the legacy path then still
	 * performs the resource update.
	 */
	@TargetApi(24) private static void setSystemLocale(final Context context, final Configuration config, final Locale locale) {
        config.setLocale(locale);
        setSystemLocaleLegacy(context, config, locale);
	}

	public static void setLanguage(final Context context, final String lang) {
		// Plain "en" is replaced by the string form of Locale.UK, so English resolves to the
		// British variant; every other code passes unchanged. A fresh Configuration is built here
		// rather than reusing the current one.
		final String languageStr = lang.equals("en") ? Locale.UK.toString() : lang;

        Configuration config = new Configuration();
		setLanguage(context, languageStr, config);
	}

	public static void setLanguage(final Context context, final String languageStr, final Configuration config) {

        final Locale locale = getLocale(languageStr);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			setSystemLocale(context, config, locale);
		} else {
			setSystemLocaleLegacy(context, config, locale);
		}

	}

    @NonNull
    public static Locale getLocale(String languageStr) {
        // Besides building the Locale, this changes the process-wide default. Later
        // Locale.getDefault calls, such as the preselection in onCreate, will return it.
        final Locale locale = new Locale(languageStr);
        Locale.setDefault(locale);
        return locale;
    }
    
    
    @Override
	public void onBackPressed() {
		finish();
	}
    
    @Override
	protected void back() {}
	@Override
	protected void next() {
		// The display-name list and the code list are parallel arrays, so the selected row index
		// picks the code at the same position.
		setLocale(getResources().getStringArray(R.array.local_item)[adapter.getSelected()], this);	// Активация языка
		initLanguage(this);
		finish();
		// The wizard closes before the main screen starts, and isNewHome chooses between the two
		// home activities.
		startActivity(new Intent(this, OBDCardoctorApplication.isNewHome(this) ? HomeActivity.class : OBDCardoctorActivity.class));
		super.next();
	}
    
    /**
     * Marks the language step as done, stored in default preferences under IS_INIT_LANGUAGE.
     */
    public static void initLanguage(Context c) {
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(IS_INIT_LANGUAGE, true).commit();
    }

	DrawerLayout drawerLayout;
    ListView listView;
    myAdapter adapter;

    @Override
    protected String getCurrentPageNumber() {
        return "1";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.wizard_localization);
    	
    	getToolbar().setVisibility(View.GONE);
     
        listView = (ListView) findViewById(R.id.local_list);
        String[] languageNames = getResources().getStringArray(R.array.local_item_string);
        adapter = new myAdapter(this, languageNames);
        int i=0;
        // Preselects the row whose code matches the current default language, ignoring case and
        // surrounding spaces. With no match, row 0 stays selected; if codes repeat, the last match
        // wins.
        for(i=0;i<languageNames.length;i++){
        	if( Locale.getDefault().getLanguage().trim().equalsIgnoreCase(getResources().getStringArray(R.array.local_item)[i].trim())) adapter.setSelected(i);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
            }
        });
        
        initBottomBox();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The navigation drawer is locked closed on this page.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    /**
     * Single-choice adapter in which selected is the index of the one checked row. getView checks
     * a row's radio button only when its position equals that index, so a click needs setSelected
     * plus notifyDataSetChanged to redraw.
     */
    class myAdapter extends ArrayAdapter<String> {
        private Context context;
        
        int selected = 0;

        public myAdapter(Context context, String[] objects) {
            super(context, R.layout.radio_button_list_item1, R.id.text_lang, objects);
            this.context = context;
        }
        
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View tv = super.getView(position, convertView, parent);
		    ((TextView)tv.findViewById(R.id.text_lang)).setText(getItem(position));
		    ((RadioButton)tv.findViewById(R.id.rad_btn)).setChecked(position == selected);
		    return tv;
		}

		public int getSelected() {
			return selected;
		}

		public void setSelected(int selected) {
			this.selected = selected;
		}
		
    }
}
