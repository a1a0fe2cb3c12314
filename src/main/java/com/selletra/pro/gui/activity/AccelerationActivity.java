/*
 * Runs a timed acceleration test. Speed readings arrive as messages from a bound command scheduler
 * service and move the dial, the live chart and a WAIT → READY → RECORDING state machine in
 * handleResult. A run is timed from the last reading at or below START_VALUE until either the
 * speed or the distance summed from successive readings reaches TARGET_VALUE. A run is dropped if
 * it falls back to the start value or lasts more than 30 s. A finished run reloads best times from
 * the database, may be auto-saved as a journal log through the scheduler, and can be uploaded or
 * shared with a screenshot. The test mode comes from preferences or a dialog, and every folder
 * name, statistic query and label is keyed by kind, start and target.
 */
package com.selletra.pro.gui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.virtual.VirtualData;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.dialog.ChooseSRSModeDialog;
import com.selletra.pro.gui.dialog.ColorPickerDialog;
import com.selletra.pro.gui.dialog.SaveHistoryCriterionDialog;
import com.selletra.pro.gui.view.LimitedFunctionalityNotification;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.listeners.GPSTracker;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.socialNetworks.ShareViaNetworkHelper;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.ScreenShotHelper;
import com.selletra.pro.util.adapters.AccelerationTestItem;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.galtania.chartbuilder.gui.Drawer;
import com.galtania.chartbuilder.gui.Item;
import com.galtania.chartbuilder.util.StyleCollector;
import com.galtania.widget.view.SpeedWidget;
import com.galtania.widget.view.util.SpeedWidgetConfig;
import com.galtania.widget.view.util.SpeedXmlConfigParser;
import com.galtania.widget.view.util.WidgetBundle;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also listens to the color picker, save-criterion and test-mode dialogs. Their callbacks arrive
 * in colorChanged, criterionChanged and speedModeChanged.
 */
public class AccelerationActivity extends MyActivity implements ColorPickerDialog.OnColorChangedListener, SaveHistoryCriterionDialog.OnCriterionChangedListener, ChooseSRSModeDialog.OnChooseModeListener {

	/**
	 * Position of the menu item, not its resource id, that onCreateOptionsMenu enables for the
	 * full-economy variant.
	 */
	private static final int SPEED_MODE_BUTTON_ID = 0;

	/**
	 * Set only when a speed-range mode is picked in changeSpeedMode. After that, onCreate and
	 * onStart skip loadTestMode, so the picked range is not overwritten by the stored one.
	 */
	private boolean speedChanged = false;

	/**
	 * Key of the speed reading. It is used to subscribe to the scheduler, to tag every
	 * recordingLog line, and to choose which lines showStatistics plots again.
	 */
	private static final String SPEED_CMD = VirtualData.SPEED.getObdKey();

	/** format for displaying time */
	private static final String DOUBLE_TIME_FORMAT = "#0.00";
	private static final int MILISECONDS_IN_SECOND = 1000;
	private static final int SECONDS_IN_HOUR = 3600;
	private static final int METERS_IN_HALF_MILE = 804;
	private static final int METERS_IN_QUATER_MILE = 402;

	/**
	 * How long the result overlay stays up before freezeChartSpeedWidget hides it and takes the
	 * screenshot.
	 */
	private static final int FREEZE_MILLISECONDS = 3000;
	/** longest test duration in milliseconds before the result counts as failed */
	private static final int GOOD_RESULT = 30000;
    /**
     * Preference key, shared with other code, for auto-saving every finished run; initAutoSave
     * reads it with a default of false.
     */
    public static final String SAVE_GOOD_RESULT = "save_goodResult";
    /**
     * Preference key for auto-saving runs that rank in the top ten; initAutoSave reads it with a
     * default of true.
     */
    public static final String SAVE_TOP10 = "save_top10";

    /** statistic period types used in preference names */
	private enum StatisticsPrefType {
		WEEK, WEEK_NUMBER, MONTH, MONTH_NUMBER, ALL_TIME
	}

	/**
	 * messenger of the command scheduler service
	 */
	private Messenger cmdSchedulerMessenger = null;

	/**
	 * Mode prefix used in history folder names, statistic queries, preference names and log
	 * headers, for example "SPEED-0-100".
	 */
	private static final String KEY_SPEED = "SPEED";
	private static final String KEY_DISTANCE = "DISTANCE";

	private List<String> configs = new ArrayList<>();

	/**
	 * Elapsed seconds shown on the dial, with ':' in place of the decimal separator, for example
	 * 4.3 s shown as "4:3".
	 */
	private String savedTime = "0:0";

    /**
     * Mode label shown as the dial's user message and as the result nomination. It stays empty
     * until onStart or changeSpeedMode fills it.
     */
    private String actionBarText = "";

    private static final DecimalFormat FORMAT_ONE_DECIMALS = new DecimalFormat("#.#");

    /** number of values over/below which test is active */
    private int numerOfValuesForReadyTest = 3;

    private static final int NUMBER_OF_VALUES_FOR_READY = 3;

    /**
     * Goal of a run: the end speed in speed mode, or the distance that currentDistance must reach
     * in distance mode. It is mutable despite its constant-style name.
     */
    private int TARGET_VALUE = 100;
    /**
     * Speed a run starts from. Readings at or below it arm the test, and a fall back to it during
     * recording stops the test.
     */
    private int START_VALUE = 0;

    private static final int NUMBER_GRAPH = 1;
    private static final int SIGN_IN_REQUEST_CODE = 7;

    private boolean isDistanceTest = false; // true if isDistanceTest mode, false if speed mode

    /**
     * Full display width in pixels, used to size the dial, the statistics area and the chart in
     * onCreate.
     */
    private int screenWidth;

    private static final String JOURNAL_NAME = "SRS";
    /**
     * Wraps CallBackHandler. The same instance is registered with the scheduler and the GPS
     * tracker and later unregistered, so it must not be replaced while bound.
     */
    private Messenger callBackMessenger;
    private GPSTracker gpsTracker;

    private boolean pendingPublishReauthorization = false;
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private ShareViaNetworkHelper shareViaNetworkHelper;
    private static final int NUMBER_OF_DEFAULT_DISTANCE_MODES = 2;

    //view utils
    private SpeedWidget speedWidget;
    private Drawer drawer;

    private View statisticsLayout;
	private View accelerationLayout;

	private Button nextTrip;
	private Button saveHistory;
    private ViewGroup viewGroupRoot;
    private LimitedFunctionalityNotification limitedFunctionalityNotification;

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
	    return BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }

    /**
     * The dark and default themes use the same style; only the light theme differs.
     */
    @Override
    public int getDarkId(String description) {
	    return R.style.Theme_Accelerometr;
    }

    @Override
	public int getDefId() {
	    return R.style.Theme_Accelerometr;
    }

	@Override
	public int getLightId(String description) {

		return R.style.Theme_Accelerometr_Light;

	}

	/**
	 * After a permission prompt, on M and above, hands never-ask-again results to the helper
	 * inside an animated transition. On every version it then hides the limited-functionality
	 * banner once location permission is held.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TransitionManager.beginDelayedTransition(viewGroupRoot);
            RuntimePermissionUtils
                    .handleNeverAskAgain(
                            this,
                            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION),
                            permissions,
                            grantResults);
        }
        limitedFunctionalityNotification.hideSelf(RuntimePermissionUtils.hasLocationPermission(this));
    }

    /**
     * Sets the window to keep the screen on and sizes the dial, statistics panel and chart to the
     * orientation. It loads the dial skin from an asset zip and wires the share, upload, save and
     * next-run buttons. No scheduler messages are sent here; they wait for the service connection.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkImportantPermissions();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_acceleration);

		limitedFunctionalityNotification = (LimitedFunctionalityNotification) findViewById(R.id.limited_functionality_notification);
		viewGroupRoot = (ViewGroup) findViewById(R.id.vg_root);
		setupLimittedFunctionalityNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.appbar).setBackground(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.appbar).setTranslationZ(0);
                findViewById(R.id.appbar).setZ(0);
            }

        } else {
            findViewById(R.id.appbar).setBackgroundDrawable(null);
        }

        // The intent's extras are stored under this activity's name through the base class helper.
        if (getIntent() != null) {
            saveLastBundle(getIntent().getExtras(), "AccelerationActivity");
        }

		// The handler is created before any binding, so the service connection and onStart can
		// register this messenger.
		callBackMessenger = new Messenger(new CallBackHandler(this));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The mode must be known before initBestResults, because the statistics query is keyed by
		// kind, start and target.
		if (!speedChanged) {
			loadTestMode();
		}

        // initiate counters
        initBestResults();
		initAutoSave();
		statisticsLayout = findViewById(R.id.statisticsLayout);
		speedWidget = (SpeedWidget) findViewById(R.id.speedWidget);
		speedWidget.setCreatedInAccelerationTest(false);
		speedWidget.setLabel("");
		drawer = (Drawer) findViewById(R.id.myDrawer);
		final int screenHeight;
		// Display size is read with getSize on API 13 and above, and from DisplayMetrics below
		// that.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			screenHeight = getHeightScreenAPI13AndAbove();
		} else {
			screenHeight = getHeightScreenBelowAPI13();
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			screenWidth = getWidthScreenAPI13AndAbove();
		} else {
			screenWidth = getWidthScreenBelowAPI13();
		}

		accelerationLayout = findViewById(R.id.accelerationLayout);
		drawer.setSrsMode(true);
		String speedWidgetResourceFileName = "";
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			int actionBarHeight = getSupportActionBar().getHeight();
			TypedValue tv = new TypedValue();
			// If the action bar has not been laid out yet (height 0), its height is taken from the
			// theme's actionBarSize attribute instead.
			if (actionBarHeight == 0 && getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

			ViewGroup.LayoutParams params = speedWidget.getLayoutParams();
			// In landscape the dial, statistics panel and result area share 60% of the width, and
			// the chart gets 80%. On a 1920 px wide screen the dial is 1152 px wide and the chart
			// 1536 px.
			params.width = (int) (screenWidth * 0.6);
			// The height is the screen less the status bar and the action bar, so the dial fits
			// between them.
			params.height = screenHeight - getStatusBarHeight() - actionBarHeight;
			speedWidget.setLayoutParams(params);

			speedWidget.setSimpleBgr(false);

			params = statisticsLayout.getLayoutParams();
			params.width = (int) (screenWidth * 0.6);
			params.height = screenHeight - getStatusBarHeight() - actionBarHeight;
			statisticsLayout.setLayoutParams(params);

			drawer.setDisplayMetrics(metrics.scaledDensity);
			params = drawer.getLayoutParams();
			params.width = (int) (screenWidth * 0.8);
			params.height = screenHeight - getStatusBarHeight();
			drawer.setLayoutParams(params);
			params = accelerationLayout.getLayoutParams();
			params.width = (int) (screenWidth * 0.6);
			params.height = screenHeight - getStatusBarHeight() - actionBarHeight;
			accelerationLayout.setLayoutParams(params);
			speedWidgetResourceFileName = "widget_test_custom.zip";

			final TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] { R.attr.gradColorStart,
					R.attr.gradColorEnd });

			// The start color is given twice, so the three evenly spaced stops keep the left half
			// solid and blend to the end color only over the right half. The fallback for a
			// missing attribute is opaque white.
			final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
					typedArray.getColor(0, 0xFFFFFFFF), typedArray.getColor(0, 0xFFFFFFFF),
					typedArray.getColor(1, 0xFFFFFFFF) });
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				accelerationLayout.setBackground(gd);
			else
				accelerationLayout.setBackgroundDrawable(gd);
			typedArray.recycle();

		} else {

			ViewGroup.LayoutParams params = speedWidget.getLayoutParams();
			// In portrait the dial, statistics panel and result area are made square, with their
			// height set to the screen width.
			params.height = screenWidth;
			speedWidget.setLayoutParams(params);
			params = statisticsLayout.getLayoutParams();
			params.height = screenWidth;
			statisticsLayout.setLayoutParams(params);
			params = accelerationLayout.getLayoutParams();
			params.height = screenWidth;
			accelerationLayout.setLayoutParams(params);
			speedWidget.setSimpleBgr(false);
			ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) accelerationLayout.getLayoutParams();
			drawer.setDisplayMetrics(metrics.scaledDensity);
			params = drawer.getLayoutParams();
			// The chart gets the height left below the square area. For a 1080×1920 screen with a
			// 72 px status bar and no margins this is 1920 − 72 − 756 = 1092 px.
			params.height = (int) (screenHeight - getStatusBarHeight() - screenWidth * 0.7 - vlp.bottomMargin
					- vlp.topMargin);
			drawer.setLayoutParams(params);
			speedWidgetResourceFileName = "widget_test_acc.zip";

		}

		// Gives the dial the run's start and target so its scale can mark the range.
		speedWidget.setTargetValue(TARGET_VALUE, START_VALUE);
		// init widget from file
		WidgetBundle widgetBundle = new WidgetBundle(getAssets(), "widgets/" + speedWidgetResourceFileName,
				ConnectionContext.getWidgetScale());
		SpeedXmlConfigParser parser = new SpeedXmlConfigParser(widgetBundle);

		// load and init speed widget
		try {
			SpeedWidgetConfig widgetConfig = parser.parse();
			// The dial is configured only if the asset parses. On an IOException it keeps its
			// default configuration and the error is logged.
			widgetConfig.setMaxZonesAllowed(22);
			// In portrait the dial's arc angles are narrowed to 60–300.
			if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				widgetConfig.setAngles(60, 300); // correct for portrait orientation
			}

			speedWidget.setConfig(widgetConfig);
			speedWidget.setDebugMode(OBDCardoctorApplication.isTestApp);
			// to use old ranges
			speedWidget.setCreatedInAccelerationTest(true);
		} catch (IOException e) {
			Logger.error(this, JOURNAL_NAME, e.getMessage(), e);
		}
		shareViaNetworkHelper = ShareViaNetworkHelper.getInstance();

		ImageView shareFB = (ImageView) findViewById(R.id.share_via_fb);
		shareFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the last screenshot taken by freezeChartSpeedWidget together with the
				// result text. The file is null until a run has finished and storage was writable.
				shareViaNetworkHelper.shareSRSViaFacebook(AccelerationActivity.this, lastSavedScreenShotFile,
						getResultForShare());
			}
		});

		// share via twitter
		ImageView shareTwitter = (ImageView) findViewById(R.id.share_via_twitter);
		shareTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareViaNetworkHelper.shareViaTwitter(AccelerationActivity.this, lastSavedScreenShotFile,
						new ArrayList<>(Collections.singletonList("OBDCARDOCTOR")), false,
						getResultForShare());
			}
		});

		// Uploads the current run, signing in first or saving first when needed; see
		// sendSRSFileToServer.
		findViewById(R.id.srs_send_to_service).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendSRSFileToServer();
			}
		});
		saveHistory = (Button) findViewById(R.id.save_history);
		nextTrip = (Button) findViewById(R.id.next_trip);
		nextTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the statistics view and shows the live dial again with a fresh chart.
				showSpeedometer();
			}
		});
		saveHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Manual save; it uses the same path as auto-save without marking the log for
				// sending.
				saveHistory();
			}
		});
	}

	/**
	 * @return result for share via social networks
	 */
	private String getResultForShare() {

		// Fills a formatted string with race type, start, target and lastResult. lastResult is raw
		// milliseconds, for example 5234 for a 5.23 s run.
		StringBuilder sb = new StringBuilder();

		sb.append(getString(R.string.srs_share_result, getRaceTypeName(), String.valueOf(START_VALUE),
				String.valueOf(TARGET_VALUE), String.valueOf(lastResult)));

		return sb.toString();
	}

	/**
	 * @return race type - speed or distance
	 */
	private String getRaceTypeName() {
		return isDistanceTest ? getString(R.string.srs_distance) : getString(R.string.srs_speed);
	}

	/**
	 * Picks the stored mode id for the full-economy variant. Otherwise it picks one of two fixed
	 * ids, depending on whether the units preference equals the second entry of the units array.
	 * The parsed item sets the kind and bounds. In distance mode only TARGET_VALUE is replaced,
	 * and START_VALUE keeps its current value.
	 */
	private void loadTestMode() {
		// If fullEconomy then show receive last mode from pref else receive Fixed Settings
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		String modeId;
		if (VariantsHelper.getCurrentVariant().isFullEconomy()) {
			modeId = p.getString("speed_mode", "m;s;0;60;0");
		} else if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("units", getResources().getStringArray(R.array.units)[0])
				.equals(getResources().getStringArray(R.array.units)[1])) {
			modeId = "m;s;0;60;0";
		} else {
			modeId = "i;s;0;35;0";
		}
		AccelerationTestItem ati = AccelerationTestItem.createFromIDCode(modeId);
		isDistanceTest = ati.isDistance;
		if (isDistanceTest) {
			TARGET_VALUE = ati.distance;
		} else {
			TARGET_VALUE = ati.endSpeed;
			START_VALUE = ati.startSpeed;
		}
    }

    private void setupLimittedFunctionalityNotification() {
        // The banner is shown, and made clickable to request location access, only while location
        // permission is missing. onRequestPermissionsResult hides it again.
        if (!RuntimePermissionUtils.hasLocationPermission(this)) {
            limitedFunctionalityNotification.setVisibility(View.VISIBLE);
            limitedFunctionalityNotification.setOnClickListener(view -> RuntimePermissionUtils.requestLocationPermissions(this));
        }
    }

	/**
	 * Handles scheduler and GPS messages on the main thread. It holds the activity through a
	 * WeakReference so a queued message does not keep a finished activity reachable, which is why
	 * each branch checks for null.
	 */
	private static class CallBackHandler extends Handler {

		private WeakReference<AccelerationActivity> accelerationActivityReference;

		public CallBackHandler(AccelerationActivity activity) {
			accelerationActivityReference = new WeakReference<AccelerationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AccelerationActivity activity = accelerationActivityReference.get();
			// The response is read for every message type but is used only by the speed-result
			// branch.
			OBDResponse response = (OBDResponse) msg.getData().getSerializable("OBDResponse");

			switch (msg.what) {
				// Only numeric-ready responses reach handleResult; any other response is logged
				// and dropped.
				case CmdScheduler.CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT: {
					if (activity != null && response != null) {
						if (response.isNumericReady()) {
							activity.handleResult(response);
						} else {
							Logger.error(activity, JOURNAL_NAME, "isNumericReady false");
						}

					}
					break;
				}
				case CmdScheduler.CALLBACK_CLOSE_SELF: {
					// The global lost-connection flag is set even if the activity is already gone,
					// and a live activity is then closed.
					OBDCardoctorApplication.connectionLost = true;
					if (activity != null) {
						activity.showToast(R.string.connection_lost);
						Logger.debug(activity, JOURNAL_NAME, "CmdScheduler.CALLBACK_CLOSE_SELF");
						activity.finish();
					}
					break;
				}
				case GPSTracker.NEW_LOCATION: {
					// GPS fixes are logged only while a run is recording, so each saved log holds
					// positions for the run alone.
					if (activity != null && activity.state == State.RECORDING) {
						Location loc = (Location) msg.obj;
						activity.recordingLog.append(Journal.gpsToLog(loc)).append("\n");
					}
					break;
				}
			}
		}
	}

	/**
	 * WAIT arms the test after several low readings, READY waits for the first reading above the
	 * start speed, and RECORDING times the run until success or failure returns to WAIT.
	 */
	private enum State {
		WAIT, READY, RECORDING
	}

	private State state = State.WAIT;

	/**
	 * One line per sample in the form "time;key;value". showStatistics parses it to plot the run
	 * again, and saveHistory appends it after the journal header.
	 */
	private StringBuilder recordingLog = new StringBuilder();

	/** time when result was gained from previous command */
	private long previousCmdTime = 0;

	/** time when result was gained from current command */
	private long currentCmdTime = 0;

	/** how much moves vehicle already passed for current isDistanceTest race */
	private double currentDistance = 0.0;

	private long startTime;
	private long stopTime;

	/** result from last race */
	private long lastResult = 0;
	/** best result ever achieved */
	private long bestResultAllTime = 0;
	/** best result achieved during current month */
	private long bestResultMonth = 0;
	/** best result achieved during current week */
	private long bestResultWeek = 0;

	private boolean isShowingActionBar = true;

	/**
	 * Highest display speed seen during the run. showStatistics uses it as the chart's y maximum
	 * in distance mode or portrait.
	 */
	private double maxSpeed = 0;

    private boolean saveGoodResult;
    private boolean saveTop10;
     // is record saved to SD card

    private boolean isSaved = false;

    /**
     * File name of the last saved run, "<millis> <lastResult>". sendLastSRSFile looks for this
     * file, and isLastResultTop10 reads the second part of it.
     */
    private String lastSavedSRSFileName = null;
    /**
     * Screenshot of the last result, passed to the share actions.
     */
    private File lastSavedScreenShotFile = null;
	Menu menu;

	/**
	 * Called for each numeric speed reading, on the main thread through CallBackHandler. The
	 * display value drives the dial, the chart and every threshold check. The metric value is what
	 * gets logged and integrated into distance. The timestamp shift comes first because the
	 * distance step and the recording start time both use the previous reading's time.
	 */
	private void handleResult(OBDResponse response) {
		// get current readings
		double currentSpeed = response.getNumericDisplayResult();
		double currentSpeedMetric = response.getNumericResult();

		// update time
		previousCmdTime = currentCmdTime;
		currentCmdTime = System.currentTimeMillis();

		// update widget&chart dials
		speedWidget.setOnlyArrowValue(currentSpeed);
		// Live points are skipped while the chart is locked or showing a static graph, such as the
		// replot made by showStatistics. In distance mode the chart plots distance covered rather
		// than speed.
		if (drawer != null && !drawer.isLock() && !drawer.isStaticGraph()) {
			// fixme synchronize to make sure isStaticGraph not changes were
			if (isDistanceTest) {
				drawer.setPoint(currentCmdTime, currentDistance);
			} else {
				drawer.setPoint(currentCmdTime, currentSpeed);
			}
		}

		// do actions according to current test state
		switch (state) {

			case WAIT: {
				speedWidget.setFormat(response.getDoubleFormatter());
				speedWidget.setCreatedInAccelerationTest(false);

				speedWidget.setLabelValueDouble(response.getNumericDisplayResult());
				speedWidget.setLabel(response.unitDesc);
				// show statistics after the stop
				if ((currentSpeed == 0) && (lastResult > 0)) {
					showStatistics();
				}
				// prepare the test while speed is at or below START_VALUE
				if (currentSpeed <= START_VALUE) {
					// switch to READY state
					if (--numerOfValuesForReadyTest <= 0) {
						numerOfValuesForReadyTest = NUMBER_OF_VALUES_FOR_READY;
						state = State.READY;
						speedWidget.setCreatedInAccelerationTest(true);
						speedWidget.setCreatedInAccelerationTest(true);

						speedWidget.setUserMessage(actionBarText);
						// Distance is zeroed on arming so creeping before the start is not
						// counted.
						currentDistance = 0.0;
					}
				} else {
					numerOfValuesForReadyTest = NUMBER_OF_VALUES_FOR_READY; // reset counter
				}
				break;
			}

			case READY: {
				// if current speed become bigger than START_VALUE: start recording and switch to
				// RECORDING state
				if (currentSpeed > START_VALUE) {
					startRecording(currentCmdTime, currentSpeed, currentSpeedMetric);
				} else {
					speedWidget.setUserMessage(actionBarText);
				}
				break;
			}

			case RECORDING: {
				// Each reading is logged before the checks below, so a reading that ends the run
				// is also in the log.
				recordingLog.append(currentCmdTime).append(";").append(SPEED_CMD).append(";").append(currentSpeedMetric)
						.append("\n");

				// if speed drops to START_VALUE or below - back to WAIT state
				if (currentSpeed <= START_VALUE) {
					stopTest(); // something goes wrong, fail result
				} else if (currentCmdTime - startTime > GOOD_RESULT) { // if very bad result
					handleFailResult();
				}
				// else if test not completed and takes normal time - wait 'till it ends
				// Update current time
				else {
					// Elapsed time to one decimal. 4300 ms gives "4.3", shown as "4:3"; the comma
					// replacement covers locales whose decimal separator is a comma.
					savedTime = FORMAT_ONE_DECIMALS.format((1.0 * (currentCmdTime - startTime)) / MILISECONDS_IN_SECOND);
					savedTime = savedTime.replaceAll(",", ":");
					savedTime = savedTime.replaceAll("\\.", ":");
					setSavedTime();

					if (maxSpeed < currentSpeed) {
						maxSpeed = currentSpeed;
					}

					if (isTestCompleted(currentSpeed, currentSpeedMetric)) {
						// The run ends at the time of this reading, so the result is stopTime −
						// startTime in milliseconds.
						stopTime = currentCmdTime;
						handleSuccessResult();
					}
				}

				break;
			}

		}

	}

	/**
	 * Drops the current run. Zeroing lastResult also stops the zero-speed statistics replot, and
	 * saveHistory then falls back to stopTime − startTime.
	 */
	private void stopTest() {
		Logger.debug(this, JOURNAL_NAME, "Stop test");
		speedWidget.setCreatedInAccelerationTest(false);
		state = State.WAIT;
		lastResult = 0;
	}

	/**
	 * Starts a run from READY when the first reading above the start speed arrives. The start time
	 * is set to the previous reading, the last one at or below START_VALUE, and the log opens with
	 * START_VALUE at that time. So the first interval is both timed and integrated into distance.
	 */
	private void startRecording(long time, double speed, double currentSpeedMetric) {

		Logger.debug(this, JOURNAL_NAME, "Start Recording");
		// fixme add one more constant variable
		savedTime = "0:0";
		setSavedTime();

		showSpeedometer();

		// switch to RECORDING state
		state = State.RECORDING;
		speedWidget.setUserMessage("");

		// set test start time
		startTime = previousCmdTime;

		recordingLog = new StringBuilder();
		recordingLog.append(startTime).append(";").append(SPEED_CMD).append(";").append(START_VALUE).append("\n");
		recordingLog.append(time).append(";").append(SPEED_CMD).append(";").append(currentSpeedMetric).append("\n");

		// reset distance moved count
		currentDistance = 0.0;

		// reset max speed
		maxSpeed = 0.0;

		// update current distance that vehicle covered
		updateCurrentDistanceMeters(currentSpeedMetric);

	}

	/**
	 * Order matters: the overlay reads stopTime − startTime directly, updateStatistics then sets
	 * lastResult, and auto-save needs that value for its top-ten check and file name.
	 */
	private void handleSuccessResult() {

		freezeChartSpeedWidget();

		Logger.debug(this, JOURNAL_NAME, new StringBuilder("Test success").append(isDistanceTest ? KEY_DISTANCE : KEY_SPEED)
				.append("-").append(START_VALUE).append("-").append(TARGET_VALUE).toString());

		state = State.WAIT;

		// Auto-save runs after updateStatistics, so a saved history already uses stopTime -
		// startTime as the result.
		updateStatistics();
		tryAutoSaveHistory();
	}

	/**
	 * An always-save setting wins. Otherwise a top-ten setting saves only ranking runs. If neither
	 * saves, the button is re-enabled so the user can save by hand.
	 */
	private void tryAutoSaveHistory() {
		Logger.debug(this,
				JOURNAL_NAME,
				"tryAutoSaveHistory" + " saveGoodResult " + saveGoodResult);
		if (saveGoodResult) {
			Logger.debug(this, JOURNAL_NAME, "saveGoodResult done");
			saveHistory();
		} else if (saveTop10) {
			if (isLastResultTop10()) {
				Logger.debug(this, JOURNAL_NAME, "Top10 done");
				saveHistory();
			} else {
				Logger.debug(this, JOURNAL_NAME, " Top10 - fail");
				setIsSaved(false);
			}
		} else {
			setIsSaved(false);
		}
	}

	/**
	 * Ranks the run against saved files in its mode folder by counting files whose second name
	 * part (the result in ms) is smaller, meaning faster. With results 4000, 4500 and 6000 on
	 * disk, a run of 5000 counts 2 and qualifies. A missing or unreadable folder counts as top
	 * ten, but any exception, such as a file name that does not parse, returns false.
	 */
	private boolean isLastResultTop10() {
		boolean result = false;

		try {
			File folder = new File(FileManager.getLogDirNames(this) + "/" + Journal.FileType.SRS.getBaseDir()
					+ "#" + getSubDirName());
			File[] listOfFiles = folder.listFiles();
			int i = 0;
			if (listOfFiles != null) {

				for (File file : listOfFiles) {
					String[] nameParts = file.getName().split(" ");
					if (nameParts.length > 1) {
						if (Long.valueOf(nameParts[1]) < lastResult) {
							i++;
						}
					}
				}
				if (i < 10) {
					result = true;
				}

				Log.d(JOURNAL_NAME, "isLastResultTop10 i = " + i);
			} else {
				Log.d(JOURNAL_NAME, "isLastResultTop10 listOfFiles == null");
				result = true;
			}

		} catch (Exception e) {
			Logger.error(this, JOURNAL_NAME, e.getMessage(), e);
		}
		return result;
	}

	private void saveHistory() {
		saveHistory(false);
	}

	/**
	 * Builds a journal log, made of the header plus recordingLog, for the last run and sends it to
	 * the scheduler with CREATE_LOG. The scheduler must already be connected for
	 * cmdSchedulerMessenger to be set. Sending with shouldSend tags the log SENT_TO_SERVER.
	 */
	private void saveHistory(boolean shouldSend) {
		Logger.debug(this, JOURNAL_NAME, "Save history acc");
		String fileSource;

		// Covers a manual save after lastResult was reset, using the stored start and stop times.
		if (lastResult == 0) {
            lastResult = stopTime - startTime;
        }

		// save results in Journal
		String subDir = getSubDirName();

		List<String> cmds = new ArrayList<>();
		cmds.add(SPEED_CMD);
		fileSource = "adapter";
		boolean enable_gps_pref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				getResources().getString(R.string.enable_gps_rec_key), true);

		String log = Journal.getHead(this, cmds, JOURNAL_NAME, enable_gps_pref, Journal.FileType.SRS,
				isDistanceTest ? KEY_DISTANCE : KEY_SPEED, START_VALUE, TARGET_VALUE, lastResult,
				CarUtils.getCurrentCar(), fileSource) + recordingLog.toString().trim();

		// The millisecond prefix makes names unique, and the space-separated result is what
		// isLastResultTop10 parses back.
		lastSavedSRSFileName = System.currentTimeMillis() + " " + Long.toString(lastResult);
		Journal.TextLog textLog = new Journal.TextLog(subDir, log, lastSavedSRSFileName, null, Journal.FileType.SRS, CarUtils.getCurrentCar(), fileSource);

        // add log to scheduler; SENT_TO_SERVER marks the log to be sent afterwards
        MessengerIO.sendMsg(this, cmdSchedulerMessenger, null, CmdScheduler.CREATE_LOG, Journal.DONT_ADD_HEADER,
                shouldSend ? Journal.SENT_TO_SERVER : 0, textLog);
		// Marked saved as soon as the message is queued; the button then shows the saved label and
		// is disabled.
		setIsSaved(true);

    }

	public boolean isSaved() {
		return isSaved;
	}

	/**
	 * Every change of the saved flag goes through here, so the save button always matches it.
	 */
	public void setIsSaved(boolean saved) {
		isSaved = saved;
		onFileStateChanged();
	}

	private void onFileStateChanged() {
		if (isSaved()) {
			saveHistory.setEnabled(false);
			saveHistory.setText(getResources().getString(R.string.saved));
		} else {
			saveHistory.setEnabled(true);
			saveHistory.setText(getResources().getString(R.string.action_save));
		}
	}

	/**
	 * Folder suffix such as "SPEED-0-100". The same string is used by isLastResultTop10 and
	 * sendLastSRSFile to find the files saved here.
	 */
	private String getSubDirName() {
		// get subdirectory name
		return (isDistanceTest ? KEY_DISTANCE : KEY_SPEED) + "-" + START_VALUE + "-" + TARGET_VALUE;
	}

	/**
	 * Loads the auto-save criteria. criterionChanged can later change them for this session only.
	 */
	private void initAutoSave() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		saveGoodResult = pref.getBoolean(SAVE_GOOD_RESULT, false);
		saveTop10 = pref.getBoolean(SAVE_TOP10, true);
	}

	private void handleFailResult() {
		// log
		Logger.debug(this, JOURNAL_NAME, "Test fail");

		// reset button
		stopTest();
		Toast.makeText(this, getResources().getString(R.string.bad_result), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Distance is summed on every recording sample, even in speed mode. A speed run completes when
	 * the display speed reaches TARGET_VALUE; a distance run completes when currentDistance
	 * reaches it.
	 */
	private boolean isTestCompleted(double currentSpeed, double currentSpeedMetric) {

		boolean result;

		// test is completed when vehicle moved given distance or surpassed max
		// speed
		updateCurrentDistanceMeters(currentSpeedMetric);

		if (isDistanceTest) {
			result = currentDistance >= TARGET_VALUE;
		} else {
			result = currentSpeed >= TARGET_VALUE;
		}

		return result;
	}

	private void updateCurrentDistanceMeters(double currentSpeedMetric) {
		// Adds speed × elapsed milliseconds ÷ 3600. With speed in km/h this gives meters: 36 km/h
		// for 100 ms adds 1 m.
		currentDistance += ((currentCmdTime - previousCmdTime) * currentSpeedMetric) / SECONDS_IN_HOUR;
	}

	/**
	 * display final results after achieving target values for bit of time
	 */
	private void freezeChartSpeedWidget() {
		Logger.debug(this, JOURNAL_NAME, "Freeze speedWidget and chart");
		findViewById(R.id.result_layout).setVisibility(View.VISIBLE);

		DecimalFormat formatter = new DecimalFormat(DOUBLE_TIME_FORMAT);

		if (actionBarText != null && !actionBarText.isEmpty()) {
			((TextView) findViewById(R.id.result_nomination)).setText(actionBarText);
			findViewById(R.id.result_nomination).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.result_nomination).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.text_result)).setText(formatter.format((1.0 * (stopTime - startTime))
				/ MILISECONDS_IN_SECOND)
				+ " s");

		new Thread("AccelerationA") {
			public void run() {
				try {
					sleep(FREEZE_MILLISECONDS); // milliseconds to freeze
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (ScreenShotHelper.isExternalStorageWritable()) {
								lastSavedScreenShotFile = ScreenShotHelper.saveScreenshotToSD(AccelerationActivity.this);
							}

							findViewById(R.id.result_layout).setVisibility(View.GONE);

							Logger.debug(AccelerationActivity.this, JOURNAL_NAME, "Unfreeze speedWidget and chart");
						}
					});

				} catch (Exception ie) {
					ie.printStackTrace();
				}
			}
		}.start();
	}

	private void setSavedTime() {

		// Whole-second values format without a separator, so "5" becomes "5:0" to keep the layout
		// steady.
		if (!savedTime.contains(":")) {
			savedTime = savedTime + ":0";
		}
		speedWidget.setLabel(getString(R.string.second));
		speedWidget.setLabelValueString(savedTime);
	}

	private void initBestResults() {

		Logger.debug(this, JOURNAL_NAME, "Init best results");
		updateHighestValue();
	}

	/**
	 * Preference name such as "SPEED-WEEK-0-100", built from the mode and the period type.
	 */
	private String getPrefName(StatisticsPrefType type) {
		return new StringBuilder(isDistanceTest ? KEY_DISTANCE : KEY_SPEED).append("-").append(type).append("-")
				.append(START_VALUE).append("-").append(TARGET_VALUE).toString();
	}

	/**
	 * Sets lastResult from the run's times, reloads the best week, month and all-time values, and
	 * fills the statistics texts in seconds with two decimals.
	 */
	private void updateStatistics() {

		Logger.debug(this, JOURNAL_NAME, "Update statistics");
		lastResult = stopTime - startTime;

		updateHighestValue();

		DecimalFormat formatter = new DecimalFormat(DOUBLE_TIME_FORMAT);
		((TextView) findViewById(R.id.bestResAllTime)).setText(formatter.format((1.0 * bestResultAllTime)
				/ MILISECONDS_IN_SECOND));
		((TextView) findViewById(R.id.bestResMonth)).setText(formatter.format((1.0 * bestResultMonth)
				/ MILISECONDS_IN_SECOND));
		((TextView) findViewById(R.id.bestResWeek)).setText(formatter.format((1.0 * bestResultWeek)
				/ MILISECONDS_IN_SECOND));
		((TextView) findViewById(R.id.result)).setText(formatter.format((1.0 * lastResult) / MILISECONDS_IN_SECOND));
	}

	private void setSpeedPreferences() {
		// show dialog for choosing mode
		ChooseSRSModeDialog dialog = new ChooseSRSModeDialog();
		FragmentManager fm = getSupportFragmentManager();
		dialog.show(fm, "acceleration mode select");
	}

	/**
	 * A selected item with start and end both zero is a distance run, whose target is the item's
	 * distance. Any other item is a speed range and sets speedChanged. Either way the id is stored
	 * for loadTestMode, the state and last result are reset, and the statistics and chart are
	 * rebuilt for the new mode.
	 */
	private void changeSpeedMode(AccelerationTestItem selectedItem) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor speedModeEdit = p.edit();
		try {
			numerOfValuesForReadyTest = NUMBER_OF_VALUES_FOR_READY;
			// check selected distance or time mode. If distance
			START_VALUE = selectedItem.startSpeed;
			TARGET_VALUE = selectedItem.endSpeed;

			// In distance mode START_VALUE is forced to 0, so arming waits for the vehicle to
			// stand still.
			if (START_VALUE == 0 && TARGET_VALUE == 0) {
				START_VALUE = 0;
				actionBarText = getString(R.string.acceleration) + ": " + selectedItem.toString();
				speedModeEdit.putString("speed_mode", selectedItem.getIDCode());
				speedModeEdit.commit();
				Toast.makeText(getApplicationContext(), getString(R.string.new_speed_mode) + selectedItem, Toast.LENGTH_LONG).show();
                isDistanceTest = true;
                TARGET_VALUE = selectedItem.distance;
            } else {
                speedChanged = true;
                actionBarText = getString(R.string.acceleration) + ": " + START_VALUE + "-" + TARGET_VALUE;
                speedModeEdit.putString("speed_mode", selectedItem.getIDCode());
                speedModeEdit.commit();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.new_speed_values) + START_VALUE + "-" + TARGET_VALUE, Toast.LENGTH_LONG).show();
                isDistanceTest = false;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        speedWidget.setUserMessage(actionBarText);
        Logger.debug(this, JOURNAL_NAME, new StringBuilder("New mode: ").append(isDistanceTest ? KEY_DISTANCE : KEY_SPEED)
                .append(" ").append(START_VALUE).append("-").append(TARGET_VALUE).toString());
        state = State.WAIT;
        lastResult = 0;

        showSpeedometer();

        // reload best results for the new mode
        initBestResults();

        if (drawer != null) {
            initChart();
        }
    }

    /**
     * Orientation from the current configuration, compared with the landscape and portrait
     * constants in onCreate, showStatistics and initChart.
     */
    private int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Status bar height taken from the platform's "status_bar_height" dimension. It is 0 when that
     * resource is missing.
     */
    public int getStatusBarHeight() {

        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getHeightScreenAPI13AndAbove() {

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size.y;

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getWidthScreenAPI13AndAbove() {

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size.x;

    }

    public int getHeightScreenBelowAPI13() {
        DisplayMetrics dp = getResources().getDisplayMetrics();
        return dp.heightPixels;
    }

    public int getWidthScreenBelowAPI13() {
        DisplayMetrics dp = getResources().getDisplayMetrics();
        return dp.widthPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Unbinds this activity's messenger from the scheduler, naming the listener, and detaches from
     * the GPS tracker. Clearing gpsTracker lets onStart register again.
     */
    @Override
    protected void onStop() {
        Bundle bundle = new Bundle();
        bundle.putString("nameListener", "AccelerationActivity");
        // unregister callback at scheduler
        MessengerIO.sendMsg(this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.UNBIND_LISTENER, bundle);
        if (gpsTracker != null) {
            gpsTracker.removeCause(callBackMessenger);
            gpsTracker = null;
        }
        super.onStop();
    }

    /**
     * Does nothing if the dial is already visible, so the live chart is reset only when leaving
     * the statistics view.
     */
    private void showSpeedometer() {
        if (speedWidget.getVisibility() != View.VISIBLE) {
            initChart();
            speedWidget.setVisibility(View.VISIBLE);
            statisticsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Plots the stored run as a static chart in place of the dial. In distance mode or portrait
     * the y maximum is the run's top speed. In landscape speed mode it is twice the target, and
     * the window starts GOOD_RESULT ms before stopTime. Only log lines containing the speed key
     * are plotted, as time against the third field.
     */
    private void showStatistics() {
        drawer.removeAllBitmap();

        List<Item> items = new ArrayList<>();

        long startTimeTemp = startTime;
        long stopTimeTemp = stopTime;

        double maxY; // for optimalInitChart
        if (isDistanceTest || getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
            // isDistanceTest mode needs no initial values. it is also needs no specified maxY value for initChart.
            // That happens because of there are too many values and maxY changes so quick - it will be seen for
            // statistics
            maxY = maxSpeed;
        } else {
            maxY = TARGET_VALUE * 2;
            startTimeTemp = stopTime - GOOD_RESULT;
            stopTimeTemp += 0;
        }

        Item item = new Item(maxY, START_VALUE, SPEED_CMD, StyleCollector.getColor(0));
        items.add(item);

        drawer.initChart(NUMBER_GRAPH, true, startTimeTemp, stopTimeTemp, items);

        // re-plot results
        String[] lines = recordingLog.toString().trim().split("\n");

        for (String line : lines) {
            if (line.contains(SPEED_CMD)) {
                String[] str = line.split(";");
                drawer.setPoint(Long.parseLong(str[0]), Double.parseDouble(str[2]), SPEED_CMD);
            }
        }

        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("color_drawer", 0);
        if (color != 0) {
            drawer.setColorSingleChart(color);
        }

        drawer.invalidate();

        speedWidget.setVisibility(View.GONE);
        statisticsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Runs on every start. It reloads the mode unless one was picked, resets the chart, builds the
     * default mode label, registers with the GPS tracker if GPS recording is enabled (default
     * true), and applies any saved custom colors. A stored color of 0 means none was chosen.
     */
    @Override
    protected void onStart() {
        if (!speedChanged) {
            loadTestMode();
        }

        if (drawer != null) {
            initChart();
        }

        super.onStart();
        if (actionBarText.equals("")) {
            actionBarText = getString(R.string.acceleration) + ": " + START_VALUE + "-" + TARGET_VALUE;
            speedWidget.setUserMessage(actionBarText);
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                getResources().getString(R.string.enable_gps_rec_key), true)
                && gpsTracker == null) {
            gpsTracker = GPSTracker.getInstance(this);
            gpsTracker.addMessenger(callBackMessenger);

        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int color = preferences.getInt("color_drawer", 0);
        if (color != 0) {
            drawer.setColorSingleChart(color);
        }
        color = preferences.getInt("color_speedWidgetArc", 0);
        if (color != 0) {
            speedWidget.setColorArc(color);
        }
        color = preferences.getInt("color_speedWidgetArrow", 0);
        if (color != 0) {
            speedWidget.setColorArrow(color);
        }
    }

    /**
     * Clears the chart for live plotting, with a y maximum of twice the target (for example 200
     * for a 0–100 run), and refreshes the dial's range.
     */
    private void initChart() {
        drawer.removeAllBitmap();
        if (isDistanceTest || getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
            // isDistanceTest mode needs no initial values. it is also needs no specified maxY value for initChart.
            // That happens because of there are too many values and maxY changes so quick - it will be seen for
            // statistics
            drawer.initChart(NUMBER_GRAPH, false, TARGET_VALUE * 2);
            speedWidget.setTargetValue(TARGET_VALUE, START_VALUE);
        } else {
            drawer.initChart(NUMBER_GRAPH, false, TARGET_VALUE * 2);
            speedWidget.setTargetValue(TARGET_VALUE, START_VALUE);
        }
        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("color_drawer", 0);
        if (color != 0) {
            drawer.setColorSingleChart(color);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending-publish flag so it survives recreation.
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.target_speed, menu);
        this.menu = menu;
        // The speed-mode item is enabled only for the full-economy variant; other variants keep
        // the state set in the menu resource.
        if (VariantsHelper.getCurrentVariant().isFullEconomy()) {
            this.menu.getItem(SPEED_MODE_BUTTON_ID).setEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        return super.onMenuOpened(featureId, menu);
    }

    private void dialog() {

        // The order of these labels fixes the id that ColorPickerDialog passes back to
        // colorChanged: 0 chart, 1 arc, 2 arrow.
        final CharSequence[] items = {" chart ", " widget ", " arrow "};
        int currentChoice = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("select view");
        builder.setSingleChoiceItems(items, currentChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                final ColorPickerDialog dialogColor = new ColorPickerDialog(AccelerationActivity.this, AccelerationActivity.this, 0, 1000, 1000, item);
                dialogColor.show();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.color_pic) {
            dialog();
        } else if (id == R.id.criterion) {
            SaveHistoryCriterionDialog dialog = new SaveHistoryCriterionDialog();
            dialog.show(getSupportFragmentManager(), "");
        } else if (id == R.id.showHistory) {
            Intent myIntent = new Intent(this, OBDDataHistoryFilesActivity.class).putExtra("extrasFolder",
                    Journal.FileType.SRS.getBaseDir());
            startActivity(myIntent);
        } else if (id == R.id.speedMode) {
            setSpeedPreferences();
        } else if (id == R.id.menu_exit) {
            // handled, nothing to do
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Stores the chosen color under a key per target, which onStart and initChart read back, and
     * applies it at once. Ids outside 0–2 change nothing.
     */
    @Override
    public void colorChanged(int color, int id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        switch (id) {
            case 0:
                editor.putInt("color_drawer", color);
                drawer.setColorSingleChart(color);
                break;
            case 1:
                editor.putInt("color_speedWidgetArc", color);
                speedWidget.setColorArc(color);
                break;
            case 2:
                editor.putInt("color_speedWidgetArrow", color);
                speedWidget.setColorArrow(color);
                break;
        }
        editor.apply();
    }

    /**
     * Applies only to this session; initAutoSave reloads the stored values on the next create.
     */
    @Override
    public void criterionChanged(boolean checkTop10, boolean checkGoodResult) {
        saveTop10 = checkTop10;
        saveGoodResult = checkGoodResult;
    }

    @Override
    public void speedModeChanged(AccelerationTestItem speedMode) {
        changeSpeedMode(speedMode);
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return cmdSchedulerConnection;
    }

    @Override
    protected String getDescription() {
        return JOURNAL_NAME;
    }

    /**
     * On connect, wraps the binder as cmdSchedulerMessenger and subscribes callBackMessenger to
     * the speed command. Readings start arriving only after this.
     */
    private final ServiceConnection cmdSchedulerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName cName) {
            // unregister callback
            MessengerIO.sendMsg(AccelerationActivity.this, cmdSchedulerMessenger, callBackMessenger,
                CmdScheduler.UNBIND_LISTENER);
            Logger.debug(AccelerationActivity.this, JOURNAL_NAME, "cmdSchedulerConnection: onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName cName, IBinder binder) {
            cmdSchedulerMessenger = new Messenger(binder);
            Bundle bundle = new Bundle();
            ArrayList<String> cmds = new ArrayList<>();
            cmds.add(SPEED_CMD);
            bundle.putStringArrayList("strListCommands", cmds);
            // register callback for the speed command
            MessengerIO
                .sendMsg(AccelerationActivity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.BIND_LISTENER, bundle);
            Logger.debug(AccelerationActivity.this, JOURNAL_NAME, "cmdSchedulerConnection: onServiceConnected");
        }
    };

    /**
     * Opens the sign-in screen when needed; onActivityResult calls back here after RESULT_OK. An
     * unsaved run is saved with the send flag, and an already saved run is sent from disk.
     */
    private void sendSRSFileToServer() {
        if (!getAccount().isSignedIn()) {
            startActivityForResult(new Intent(this, ServiceActivity.class), SIGN_IN_REQUEST_CODE);
        } else {
            if (!isSaved()) {
                saveHistory(true);
            } else {
                sendLastSRSFile();
            }
        }

    }

    /**
     * Rebuilds the path from the mode folder and the last saved name. It uploads on a worker
     * thread so the network call stays off the main thread, and shows a toast when the file is not
     * found or the log directory cannot be resolved.
     */
    private void sendLastSRSFile() {
        try {
            File folder = new File(FileManager.getLogDirNames(this) + "/" + Journal.FileType.SRS.getBaseDir()
                        + "#" + getSubDirName());
            final File lastSRS = new File(folder, lastSavedSRSFileName);
            if (lastSRS.exists()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SupportSendHTTPMess.sendFile(lastSRS, AccelerationActivity.this, JOURNAL_NAME);
                    }
                }, "SRS sts").start();
            } else {
                showUnFoundFileError();
            }
        } catch (IOException e) {
            e.printStackTrace();
            showUnFoundFileError();
        }

    }

    private void showUnFoundFileError() {
        Toast.makeText(this, getString(R.string.file_not_available), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads best times for the current mode from the database; index 0 is the week, 1 the month
     * and 2 all time.
     */
    private void updateHighestValue() {

		long[] arrayStatistic = DBInterface.getAccelerationStatistic(this, isDistanceTest ? KEY_DISTANCE : KEY_SPEED, START_VALUE, TARGET_VALUE);
		bestResultWeek = arrayStatistic[0];
		bestResultMonth = arrayStatistic[1];
		bestResultAllTime = arrayStatistic[2];
	}

	/**
	 * The sign-in result retries the upload only on success. Every other request code goes to the
	 * share helper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			case SIGN_IN_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					sendSRSFileToServer();
				}
				break;
			default:
				shareViaNetworkHelper.invokeWhenOnActivityResult(requestCode, resultCode, data);
				break;
		}
	}

}
