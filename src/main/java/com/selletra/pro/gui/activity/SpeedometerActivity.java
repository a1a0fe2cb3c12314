/*
 * Full-screen speed gauge built on SchedulerActivity. It reads the scheduler command, asset name,
 * value range, zone count, animation time and colour ranges from the intent. From these it
 * configures a MirroringSpeedWidget using an XML asset, and it lets the user recolour the gauge
 * from the menu. Parsed configs are cached per asset for the life of the process.
 */
package com.selletra.pro.gui.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.dialog.ColorPickerDialog;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.galtania.widget.view.MirroringSpeedWidget;
import com.galtania.widget.view.RangeItem;
import com.galtania.widget.view.util.SpeedWidgetConfig;
import com.galtania.widget.view.util.SpeedXmlConfigParser;
import com.galtania.widget.view.util.WidgetBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeedometerActivity extends SchedulerActivity implements ColorPickerDialog.OnColorChangedListener {

  //Reusing this map - cached configs in one app session;
	private static Map<String, SpeedWidgetConfig> configPool = new HashMap<>();


	/**
	 * Parses an asset only the first time it is requested. After that the cached object itself is
	 * returned, so the settings onCreate applies overwrite those from an earlier launch with the
	 * same asset. The widget scale in effect at the first parse stays in the cached config.
	 */
	public static SpeedWidgetConfig getConfig(AssetManager am, String assetName) throws IOException {
        SpeedWidgetConfig config;
		    if (configPool.containsKey(assetName)){
          config = configPool.get(assetName);
        } else{
          WidgetBundle widgetBundle = new WidgetBundle(am, assetName, ConnectionContext.getWidgetScale());
          SpeedXmlConfigParser parser = new SpeedXmlConfigParser(widgetBundle);
          config = parser.parse();
          configPool.put(assetName, config);
       }
      return config;
	}

	@Override
	public BundleViewHelper.BundleViewEnum getType() {
		return BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_speedometer);

    if (getIntent() != null) {
			saveLastBundle(getIntent().getExtras(), "SpeedometerActivity");
		}

		Bundle extras = getIntent().getExtras();
    // command and widget are set here because SchedulerActivity reads them when the service
    // connects and in onStart.
    command = extras.getString("command");
    widget = (MirroringSpeedWidget)findViewById(R.id.speedWidget);
		try {
			SpeedWidgetConfig config = getConfig(getAssets(),"widgets/"+ extras.getString("assetName"));
			// minValue and maxValue arrive as floats and are truncated; for example, 120.9 becomes
			// 120.
			config.setValues((int) extras.getFloat("minValue"), (int) extras.getFloat("maxValue"), 0);
			config.setZonesAmount(extras.getInt("zoneAmount"));
			config.setExplicitMultiplier(1);
			config.setAnimationTime(extras.getFloat("animationTime"));
			ArrayList<RangeItem> ranges = (ArrayList<RangeItem>) extras.getSerializable("ranges");
			config.setRanges(ranges);
			widget.setConfig(config);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
	   super.onDestroy();
	}

	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.speed_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retresp = true;

		switch (item.getItemId()) {

			case R.id.color_pic:
				// The dialog reports the chosen colour back through colorChanged.
				new ColorPickerDialog(SpeedometerActivity.this, SpeedometerActivity.this, 0, 500, 500, 0).show();
				break;

			case R.id.menu_exit:
				break;

			default:
				retresp = super.onOptionsItemSelected(item);
				break;
		}
		return retresp;
	}

	/**
	 * The inherited field is typed as MirroringWidget, so a cast is needed to reach the speed
	 * widget's setColor.
	 */
	@Override
	public void colorChanged(int color, int id) {
		((MirroringSpeedWidget)widget).setColor(color);
	}

	@Override
	protected String getDescription() {
		return "sped";
	}

}
