/*
 * Lets the user pick, for one stored car at a time, the protocol type and the default protocol,
 * and toggles three boolean connection preferences. The car spinner drives everything. Selecting a
 * car refreshes the two labels from that car's Protocol. Tapping a label row opens a ListDialog
 * whose choice comes back through the dialog callback. The choice is written to the car's Protocol
 * and saved with DBInterface, and it is copied onto the current car when that car is the one
 * selected. Both choice lists are LinkedHashMaps, so a dialog position maps back to a key by
 * insertion order.
 */
package com.selletra.pro.gui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.selletra.pro.OBDContext.AnalyticContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.dialog.ListDialog;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.adapters.CarAdapter;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity to set up or change OBD protocol settings.
 */
public class ProtocolSettingsActivity extends LocalizedActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, ListDialog.OnItemSelectedListener
{
	/**
	 * Preference keys written by onClick and read in onCreate; each one defaults to true when
	 * nothing has been stored yet.
	 */
	public static final String KEY_SUPPORT_PIDS = "pids";
	public static final String KEY_UNSLEEP = "unSleep";
	public static final String KEY_STORE_OBD_PROTOCOL = "isobdprotocol";
	/**
	 * Fragment tags that tell the shared dialog callback which list a returned position belongs
	 * to.
	 */
	public static final String TAG_PROTOCOLS = "tag_protocols";
	public static final String TAG_PROTOCOL_TYPES = "tag_protocol_types";
	private static final String TAG = "ProtocolSettingsActivity";
	private TextView tvTypeProtocol;
	private TextView tvInitProtocol;
	private Spinner spinner;
	/**
	 * Protocol number to display name, kept in resource order.
	 */
	private Map<Integer, String> protocols;
	/**
	 * Protocol type key to display label; the keys, not the labels, are what gets stored on the
	 * car's Protocol.
	 */
	private Map<String, String> protocolTypes;
	private CheckBox cbStoreProtocol;
	private CheckBox cbListSupportedPids;
	private CheckBox cbUnsleepMode;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol_settings);
		// The maps must exist before the spinner adapter is set, because a spinner selection calls
		// updateProtocolType and updateProtocol, which read them.
		protocolTypes = initProtocolTypes();
		protocols = initProtocols();
		ViewGroup typeProtocol = findViewById(R.id.ll_type_protocol);
		ViewGroup defaultProtocol = findViewById(R.id.ll_default_protocol);
		// Unless the connection is in the disconnected state, the two protocol rows and their
		// direct children are disabled, so the protocol cannot be changed mid-session. The store,
		// PID and unsleep rows stay active.
		if (!ConnectionContext.getConnectionContext().isDisconnected()) {
			disableView(typeProtocol);
			disableView(defaultProtocol);
		}
		typeProtocol.setOnClickListener(this);
		defaultProtocol.setOnClickListener(this);
		findViewById(R.id.ll_store_protocol).setOnClickListener(this);
		findViewById(R.id.rl_list_supported_pids).setOnClickListener(this);
		findViewById(R.id.ll_unsleep_mode).setOnClickListener(this);
		tvTypeProtocol = findViewById(R.id.tv_type_protocol);
		tvInitProtocol = findViewById(R.id.tv_init_protocol);
		cbStoreProtocol = findViewById(R.id.cb_store_protocol);
		cbListSupportedPids = findViewById(R.id.cb_list_supported_pids);
		cbUnsleepMode = findViewById(R.id.cb_unsleep_mode);
		spinner = findViewById(R.id.car_spinner);
		spinner.setOnItemSelectedListener(this);
		// The same list backs the adapter, so an index into it is also a spinner position.
		List<Car> data = DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ACTIVE,DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY, Account.getInstance(this).getUserId());
		CarAdapter adapter = new CarAdapter(this, data, ConvenientArrayAdapter.MODE_NO_ADD, null);
		spinner.setAdapter(adapter);
		// Only on a fresh start is the spinner moved to the current car, matched with equals.
		// After recreation the spinner keeps its restored position, and with no match the first
		// item stays selected.
		if (savedInstanceState == null){
			Car currentCar = CarUtils.getCurrentCar();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).equals(currentCar)){
					spinner.setSelection(i);
					break;
				}
			}
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean storeProtocols = preferences.getBoolean(KEY_STORE_OBD_PROTOCOL, true);
		boolean supportPids = preferences.getBoolean(KEY_SUPPORT_PIDS, true);
		boolean isUnsleepMode = preferences.getBoolean(KEY_UNSLEEP, true);
		cbStoreProtocol.setChecked(storeProtocols);
		cbListSupportedPids.setChecked(supportPids);
		cbUnsleepMode.setChecked(isUnsleepMode);
	}

	private void disableView(ViewGroup viewGroup) {
		viewGroup.setEnabled(false);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setEnabled(false);
		}
	}

	/**
	 * Pairs the protocolnums and protocolnames string arrays by index, parsing each number as the
	 * key. The names array must be at least as long as the numbers array, and a non-numeric entry
	 * throws NumberFormatException.
	 */
	private Map<Integer, String> initProtocols() {
		Map<Integer, String> protocols = new LinkedHashMap<>();
		String[] keys = getResources().getStringArray(R.array.protocolnums);
		String[] names = getResources().getStringArray(R.array.protocolnames);
		for (int i = 0; i < keys.length; i++) {
			protocols.put(Integer.parseInt(keys[i]), names[i]);
		}
		return protocols;
	}

	/**
	 * Builds the type list as OBD II first, then each ECU name from FileManager with the name used
	 * as both key and label, then BT last. If reading the ECU names fails, only the two fixed
	 * entries remain. A repeated name keeps its first position, because re-inserting a key into a
	 * LinkedHashMap does not change its order.
	 */
	private Map<String, String> initProtocolTypes() {
		Map<String, String> protocolTypes = new LinkedHashMap<>();
		protocolTypes.put("OBD II", getString(R.string.protocol_OBD));
		try {
			ArrayList<String> listEcuName = FileManager.getListEcuName(this);
			for (String s : listEcuName) {
				protocolTypes.put(s, s);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		protocolTypes.put("BT", "Manual Setting");
		return protocolTypes;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_type_protocol:
				// The dialog opens with the car's current type preselected. The labels come from
				// values(), which is in the same order as keySet(); getKey relies on that order
				// later.
				if (getCurrentCar() == null) {
					break;
				}
				String defaultType = getCurrentCar().getProtocol().getType();
				int defaultTypePosition = getPosition(protocolTypes, defaultType);
				String[] protocolTypeNames = protocolTypes.values().toArray(new String[]{});
				ListDialog.newInstance(protocolTypeNames,
						getString(R.string.typeOfProtocol), defaultTypePosition, null)
						.show(getSupportFragmentManager(), TAG_PROTOCOL_TYPES);
				break;
			case R.id.ll_default_protocol:
				if (getCurrentCar() == null) {
					break;
				}
				int defaultProtocol = getCurrentCar().getProtocol().getDefaultProtocol();
				int defaultProtocolPosition = getPosition(protocols, defaultProtocol);
				String[] protocolNames = protocols.values().toArray(new String[]{});
				ListDialog.newInstance(protocolNames, getString(R.string.protocols),
						defaultProtocolPosition, null)
						.show(getSupportFragmentManager(), TAG_PROTOCOLS);
				break;
			case R.id.ll_store_protocol:
				// The whole row acts as the checkbox: a click toggles it and the new state is
				// saved at once with apply().
				cbStoreProtocol.toggle();
				preferences.edit().putBoolean(KEY_STORE_OBD_PROTOCOL,
						cbStoreProtocol.isChecked()).apply();
				break;
			case R.id.rl_list_supported_pids:
				cbListSupportedPids.toggle();
				preferences.edit().putBoolean(KEY_SUPPORT_PIDS,
						cbListSupportedPids.isChecked()).apply();
				break;
			case R.id.ll_unsleep_mode:
				cbUnsleepMode.toggle();
				preferences.edit().putBoolean(KEY_UNSLEEP,
						cbUnsleepMode.isChecked()).apply();
				break;
		}
	}

	/**
	 * Returns the insertion-order index of defaultType by counting keys until one matches.
	 * Example: keys 0, 3, 5 and defaultType 3 give 1. With no match the loop runs to the end and
	 * returns size minus one; an empty map gives -1.
	 */
	private <T> int getPosition(Map<T, String> map, T defaultType) {
		int defaultPosition = -1;
		for (T type: map.keySet()) {
			defaultPosition++;
			if (defaultType.equals(type)){
				break;
			}
		}
		return defaultPosition;
	}

	@SuppressWarnings("unchecked")
	private <T> T getKey(Map<T, String> map, int position) {
		return (T) map.keySet().toArray(new Object[]{})[position];
	}

	/**
	 * Any spinner selection, including the initial one, rewrites both labels from the newly
	 * selected car.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		updateProtocolType();
		updateProtocol();
	}

	private void updateProtocol() {
		Car selectedItem = getCurrentCar();
		// A default protocol number that is missing from the map yields a null label.
		String protocolDefault = protocols.get(selectedItem.getProtocol().getDefaultProtocol());
		tvInitProtocol.setText(protocolDefault);
	}

	private void updateProtocolType() {
		Car selectedItem = getCurrentCar();
		String typeName = protocolTypes.get(selectedItem.getProtocol().getType());
		tvTypeProtocol.setText(typeName);
	}

	private Car getCurrentCar() {
		// The selected Car is the source of every protocol read and write on this screen.
		return (Car) spinner.getSelectedItem();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Handles a choice from either ListDialog. The stored totalMAF value is first reset to 0 with
	 * a synchronous commit. The chosen key is then written into the selected car's own Protocol
	 * object, which is persisted with DBInterface after the switch.
	 */
	@Override
	public void onItemSelected(int position, String fragmentTag, @Nullable Serializable tag) {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putFloat("totalMAF",0f).commit();
		Car selectedCar = getCurrentCar();
		Protocol selectedCarProtocol = selectedCar.getProtocol();
		switch (fragmentTag) {
			case TAG_PROTOCOL_TYPES:
				String protocolType = getKey(protocolTypes, position);
				selectedCarProtocol.setType(protocolType);
				updateProtocolType();
				// A type key containing Chevrolet Volt also sets the units preference to 1.
				if(getKey(protocolTypes, position).contains("Chevrolet Volt")){
					PreferenceManager.getDefaultSharedPreferences(this).edit().putString("units", "1").apply();
				}
				break;
			case TAG_PROTOCOLS:
				int protocol = getKey(protocols, position);
				selectedCarProtocol.setDefaultProtocol(protocol);
				updateProtocol();
				break;
		}
		DBInterface.updateCarProtocol(this, selectedCar, selectedCarProtocol);
		Car car = CarUtils.getCurrentCar();
		// The current car is a separate object matched by id, so it receives the updated Protocol
		// explicitly. Only in that case are the analytics data layer and the debug log told the
		// new value.
		if (car != null && car.getId() == selectedCar.getId()) {
			car.setProtocol(selectedCarProtocol);
			switch (fragmentTag) {
				case TAG_PROTOCOL_TYPES:
					String type = car.getProtocol().getType();
					AnalyticContext.getInstance().updateDataLayer(getApplicationContext(), "ecuCon", type);
					Logger.debug(getApplicationContext(), TAG, "protocol type " + type);
					break;
				case TAG_PROTOCOLS:
					String protocol = String.valueOf(car.getProtocol().getDefaultProtocol());
					AnalyticContext.getInstance().updateDataLayer(getApplicationContext(), "protocols_new", protocol);
					Logger.debug(getApplicationContext(), TAG, "default protocol " + protocol);
					break;
			}
		}
	}
}
