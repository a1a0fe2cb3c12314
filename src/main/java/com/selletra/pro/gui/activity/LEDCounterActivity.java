/*
 * Full-screen LED indicator for one command. It keeps the screen on, reads the command name and a
 * list of value ranges from the intent extras, and configures a MirroringLEDIndicator from an XML
 * config read out of a zip in the app assets. The widget bundle, its parser and the parsed config
 * are static, so they are loaded once per process and shared by later instances, each of which
 * overwrites the ranges. The options menu opens a color picker whose callback recolors the
 * indicator.
 */
package com.selletra.pro.gui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.dialog.ColorPickerDialog;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.galtania.widget.view.MirroringLEDIndicator;
import com.galtania.widget.view.RangeItem;
import com.galtania.widget.view.util.LEDIndicatorConfig;
import com.galtania.widget.view.util.LEDIndicatorXmlConfigParser;
import com.galtania.widget.view.util.WidgetBundle;

import java.io.IOException;
import java.util.ArrayList;

public class LEDCounterActivity extends SchedulerActivity implements ColorPickerDialog.OnColorChangedListener {
    private static WidgetBundle widgetBundle = null;
    private static LEDIndicatorXmlConfigParser parser = null;
    private static LEDIndicatorConfig widgetConfig=null;
    
    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }
    
    private boolean isMirror;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ledcounter);
		if(getIntent() != null){
            // The incoming extras are saved under this activity's name before they are used.
            saveLastBundle(getIntent().getExtras(), "LEDCounterActivity");
        }
		Bundle extras = getIntent().getExtras();
		
		command = extras.getString("command");
		try{
			// Each null check means the asset zip is opened and parsed only on first creation.
			// After that, the same config object simply receives this instance's ranges.
			if(null == widgetBundle)widgetBundle =new WidgetBundle(getAssets(), "widgets/led_config.zip", ConnectionContext.getWidgetScale());
	        if(null == parser)parser = new LEDIndicatorXmlConfigParser(widgetBundle);
	        widget = (MirroringLEDIndicator) findViewById(R.id.ledIndicator);
	        widget.requestLayout();
	        if(null == widgetConfig)widgetConfig = parser.parse();
	        ArrayList<RangeItem> ranges = (ArrayList<RangeItem>) extras.getSerializable("ranges");
	        widgetConfig.setRanges(ranges);
	        widget.setConfig(widgetConfig);
	        widget.setBackgroundResource(R.drawable.bgr_popup);
	        widget.invalidate();
		}catch(IOException ioex){
			ioex.printStackTrace();
		}
	}
    
    @Override
    protected String getDescription() {
        return null;
    }

    /**
     * Called by ColorPickerDialog. The id argument is ignored, and the color applies to the whole
     * indicator.
     */
    @Override
    public void colorChanged(int color, int id) {
        ((MirroringLEDIndicator) widget).setColor(color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.speed_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu){
    	return super.onMenuOpened(featureId, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The picker is created with this activity as its listener, so the chosen color comes back
    	// through colorChanged.
    	if( item.getItemId() == R.id.color_pic ) {
    		ColorPickerDialog dialog;
    		dialog = new ColorPickerDialog(this, this, 0, 500, 500, 0);
    		dialog.show();
    	} else  if( item.getItemId() == R.id.menu_exit ){
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    	return true;
    }
}
