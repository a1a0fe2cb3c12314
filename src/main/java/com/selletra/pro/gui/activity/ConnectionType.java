/*
 * Shows a wizard page with a radio-style list of connection modes and an OBD protocol checkbox,
 * and stores the chosen mode before moving on to SplashActivity. next() saves the selection and,
 * on Android 6.0 and later, makes moving on wait for the location-permission check. The static
 * isRequestPermissions flag links next(), onResume and onRequestPermissionsResult: a true result
 * from any of them calls nextToOBDCarDoctorActivity, which clears the flag. The checkbox writes
 * its preference on every toggle, apart from the Next flow.
 */
package com.selletra.pro.gui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.RuntimePermissionUtils;

/**
 * connection_mode menu
 * 
 */
public class ConnectionType extends WizardBase {
    myAdapter adapter;
    ListView listView;
    /**
     * Static, so it outlives this activity instance. It is set only in next() on API 23+ and
     * cleared by back() and nextToOBDCarDoctorActivity.
     */
    private static boolean isRequestPermissions = false;

	@Override
	protected String getCurrentPageNumber() {
		return "9";
	}

	@Override
	protected void back() {
		// Clearing the flag first stops a later onResume from moving forward after the user has
		// left through Back.
		isRequestPermissions = false;
		startActivity(new Intent(this, UnitType.class));
		finish();
		super.back();
	}

	@Override
	protected void next() {

		// commit() writes synchronously, so the flag is stored before the next activity starts.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isInitWizard", true).commit();

		// List positions 0 and 1 are swapped when stored: position 0 saves "1", position 1 saves
		// "0", and any other position is saved as is (position 2 saves "2").
		int mode;
        if (adapter.getSelected() == 0) {
            mode = 1;
        } else if (adapter.getSelected() == 1) {
            mode = 0;
        } else {
            mode = adapter.getSelected();
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
            .putString("connection_mode", String.valueOf(mode)).commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isRequestPermissions = true;
            // A true result moves on at once. Otherwise the flag stays set, so onResume or the
            // permission callback continues the flow.
            if (RuntimePermissionUtils.requestLocationPermissions(ConnectionType.this)) {
                nextToOBDCarDoctorActivity();
            }
        } else {
            nextToOBDCarDoctorActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity resumes after the permission dialog closes, so the check runs again here.
        // It only acts while a Next-initiated request is pending.
        if (isRequestPermissions && (RuntimePermissionUtils.requestLocationPermissions(this))) {
            nextToOBDCarDoctorActivity();
        }
    }

	private void nextToOBDCarDoctorActivity(){
		// Cleared before leaving so a later onResume cannot start SplashActivity a second time.
		isRequestPermissions = false;
		Intent splashActivity = new Intent(this, SplashActivity.class);
		startActivity(splashActivity);
		finish();
		super.next();
	}

	class myAdapter extends ArrayAdapter<String> {
		private final Context context;
		/**
		 * Index of the row drawn with the "on" radio background. It defaults to the first row and
		 * is changed only by taps.
		 */
		int selected = 0;

		public myAdapter(Context context, String[] objects) {
			super(context, R.layout.radio_button_list_item1, R.id.text_lang, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows may be recycled, so both branches set the background explicitly. A reused row
			// cannot keep a stale "on" state.
			View tv = super.getView(position, convertView, parent);
			((TextView) tv.findViewById(R.id.text_lang)).setText(getItem(position));
			if (position == selected) {
				ResourcesUtils.setBackgroundDrawable(context, tv.findViewById(R.id.rad_btn),
						android.R.drawable.radiobutton_on_background);
			} else {
				ResourcesUtils.setBackgroundDrawable(context, tv.findViewById(R.id.rad_btn),
						android.R.drawable.radiobutton_off_background);
			}
			return tv;
		}

		public int getSelected() {
			return selected;
		}

		public void setSelected(int selected) {
			this.selected = selected;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_connection_type);
		listView = ((ListView) findViewById(R.id.local_list));

		String[] codesArray = getResources().getStringArray(R.array.connection_mode_string);
		adapter = new myAdapter(this, codesArray);

		listView.setAdapter(adapter);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String lang = prefs.getString("localLanguage", "en").trim();
		if (!lang.equalsIgnoreCase("en")) {
			adapter.setSelected(0);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelected(position);
				// Redraws every visible row so that only the newly tapped position shows as
				// selected.
				adapter.notifyDataSetChanged();
			}
		});
		initBottomBox();

		CheckBox OBDStoreState = (CheckBox) findViewById(R.id.OBDStore);

		OBDStoreState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConnectionType.this);
				// Saved as soon as the box toggles, even if the user later goes back instead of
				// pressing Next.
				prefs.edit().putBoolean("isobdprotocol",isChecked).commit();
			}
		});

	}

	@Override
	public void onBackPressed() {
		back();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For this request code the wizard always moves on, whatever was granted. On API 23+
            // the rationale flag and the results are then passed to handleNeverAskAgain.
            case RuntimePermissionUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                nextToOBDCarDoctorActivity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RuntimePermissionUtils.handleNeverAskAgain(this,
                            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION),
                            permissions,
                            grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
