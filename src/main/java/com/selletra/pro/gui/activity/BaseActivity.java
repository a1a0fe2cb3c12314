/*
 * Builds the shared frame for app screens: it wraps each subclass layout in a container with a
 * toolbar, a navigation drawer list, a drawer image and a car spinner, and it supplies lifecycle,
 * toast, progress dialog and gesture helpers. A drawer click only stores a pending DrawerAction
 * and closes the drawer, and the toggle's onDrawerClosed then starts the chosen screen through
 * startItem or startActivityCustom. Car choice goes through CarUtils, and updateSpinner refreshes
 * the spinner on start, after a car is added and when the sync-change broadcast arrives.
 * Subclasses must call setContentView before onStart, because updateSpinner, updateDrawerImage and
 * closeDrawer use fields that only setContentView assigns. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.selletra.pro.gui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.diagnostic.TroubleCodesActivity;
import com.selletra.pro.gui.activity.history.HistoryGroupActivity;
import com.selletra.pro.gui.activity.home.HomeActivity;
import com.selletra.pro.gui.activity.main_screen.OBDCardoctorActivity;
import com.selletra.pro.gui.preferences.SettingsActivity;
import com.selletra.pro.gui.statistics.StatisticActivity;
import com.selletra.pro.listeners.GPSTracker;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.service.CarSyncService;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.WebViewPortalMap;
import com.selletra.pro.util.adapters.CarAdapter;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;
import com.selletra.pro.util.adapters.clone.MainListAdapterClone;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.selletra.pro.util.web_browsing.WebHelper;
import com.selletra.pro.util.web_browsing.pages.SearchURL;
import com.galtania.widget.view.util.ImageUtils;

import java.io.File;
import java.util.List;

public abstract class BaseActivity extends LocalizedActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Upper bound in pixels for the width of a picked drawer image; onActivityResult scales to the
     * smaller of this and the navigation view width.
     */
    public static final int MAX_IMAGE_SIZE = 800;
    /**
     * Tag that the drawer image click stores in drawerAction; onDrawerClosed maps it to
     * GeneralInfoActivity instead of passing it to startItem.
     */
    private static final int ACTION_GENERAL_INFO = -100;
    /**
     * Static, so every BaseActivity instance shares it; updateLocation clears it on the first call
     * that gets through, and after that each resume asks GPSTracker for a location without
     * checking permissions.
     */
    static boolean shouldRequestLocation = true;
    /**
     * Gesture states for dispatchTouchEvent: REST means no direction is locked yet, and the other
     * four name the direction that checkStartScroll locked for the current gesture.
     */
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING_RIGHT = 1;
    private final static int TOUCH_STATE_SCROLLING_LEFT = 2;
    private final static int TOUCH_STATE_SCROLLING_UP = 3;
    private final static int TOUCH_STATE_SCROLLING_DOWN = 4;
    private ProgressDialog progressDialog;
    private View contextView;
    /**
     * Position of the last ACTION_DOWN, used by checkStartScroll as the origin for measuring
     * movement.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private int mTouchState = TOUCH_STATE_REST;
    private SharedPreferences prefs;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ImageView drawerImage;
    private Spinner carSpinner;
    /**
     * Adapter of the drawer list; updateAdapter redraws it after setting the global main-list
     * flag.
     */
    private MainListAdapterClone adapterClone;
    /**
     * Choice made in the drawer that has not run yet; it is set by the click listeners, read in
     * onDrawerClosed and then set back to null, so each click runs once.
     */
    @Nullable
    private DrawerAction drawerAction;

    /**
     * Calls updateSpinner when a sync-change broadcast arrives, so the spinner shows cars that
     * were changed elsewhere.
     */
    private BroadcastReceiver changeCarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.selletra.pro.action.broadcast.sync.change".equals(intent.getAction())) {
                updateSpinner();
            }
        }
    };

    /**
     * Subclasses override this to name their view type; the base returns UNKNOWN.
     */
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.UNKNOWN;
    }

    /**
     * Only a BitmapDrawable background is changed, and it is mutated first so that switching it to
     * a repeating tile does not also change other views that share the same drawable state.
     * onResume calls this only below Honeycomb.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * Inflates the shared container and puts the subclass layout into its ViewStub; the inflated
     * root is kept as contextView. Every drawer, toolbar and spinner field is assigned here.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.activity_container);
        ViewStub viewStub = (ViewStub) findViewById(R.id.layout_stub);
        viewStub.setLayoutResource(layoutResID);
        contextView = viewStub.inflate();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is cleared, and its title and image views stay visible only when
        // isTitleVisible is true.
        toolbar.setTitle("");
        if (!isTitleVisible()) {
            toolbar.findViewById(R.id.title_toolbar).setVisibility(View.GONE);
            toolbar.findViewById(R.id.test_img).setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar button, and its onDrawerClosed is where a
        // pending drawer choice finally runs, so no screen starts while the drawer is still
        // animating.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Negative tags are internal actions (-100 general info, ACTION_STATISTIC statistics, ACTION_STORE
                // purchase forum); any other tag is a list item type passed to startItem. The
                // switch runs only after the drawer has closed.
                if (BaseActivity.this.drawerAction != null) {
                    switch (BaseActivity.this.drawerAction.tag) {
                        default:
                            BaseActivity.this.startItem(BaseActivity.this.drawerAction.tag,
                                    BaseActivity.this.drawerAction.text, BaseActivity.this.drawerAction.isEnabled);
                            break;
                        case ACTION_GENERAL_INFO:
                            startActivity(new Intent(BaseActivity.this, GeneralInfoActivity.class));
                            break;
                        case MainListAdapterClone.ACTION_STATISTIC: {
                            Intent intent = new Intent(BaseActivity.this, StatisticActivity.class);
                            startActivityCustom(BaseActivity.this, intent, true);
                            break;
                        }
                        case MainListAdapterClone.ACTION_STORE: {
                            WebHelper.openWebPage(BaseActivity.this, SearchURL.getPurchaseForum(BaseActivity.this));
                            break;
                        }
                    }
                    BaseActivity.this.drawerAction = null;
                }
            }
        };
        // For this variant the hamburger icon is replaced by a logo up-indicator, and the
        // navigation listener set further down opens the drawer instead.
        if (VariantsEnum.getVariantsEnum() == VariantsEnum.HAYNES) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(false);
            toggle.setHomeAsUpIndicator(R.drawable.haynes_logo_white_outline);
        }
        // syncState after attaching the listener makes the indicator match the drawer's current
        // open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        ListView listView = (ListView) navigationView.findViewById(R.id.main_list);

        // The header is added before setAdapter is called; older ListView versions reject
        // addHeaderView after an adapter is set.
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.header_view, null));

        carSpinner = (Spinner) findViewById(R.id.car_spinner);
        drawerImage = (ImageView) findViewById(R.id.iv_drawer);
        // Tapping the drawer image queues the general info screen and closes the drawer; the
        // screen starts from onDrawerClosed.
        drawerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerAction = new DrawerAction(ACTION_GENERAL_INFO);
                closeDrawer();
            }
        });

        adapterClone = new MainListAdapterClone(this, R.layout.start_activity_list_simple, true);
        listView.setAdapter(adapterClone);

        // Rows are read by their view tags rather than by position, so the header offset has no
        // effect. A row with no tag is ignored, and each tagged row must also hold a Boolean under
        // R.string.enable, or the unboxing cast throws.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (view.getTag() == null) {
                    return;
                }
                drawerAction = new DrawerAction((int) view.getTag(),
                        ((TextView) view.findViewById(R.id.main_text)).getText().toString(),
                        (boolean) view.getTag(R.string.enable));

                closeDrawer();

            }

        });

        // The adapter adds an extra entry at the bottom, and the last position acts as an add-car
        // entry. For example, with three cars the count is 4 and position 3 opens
        // CreateCarActivity. When the count is 1, position 0 is treated as a car.
        final CarAdapter carAdapter = new CarAdapter(this, ConvenientArrayAdapter.MODE_ADD_BOTTOM, new Car());
        carSpinner.setAdapter(carAdapter);
        carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == carAdapter.getCount() - 1 && position != 0) {
                    Intent intent = new Intent(BaseActivity.this, CreateCarActivity.class);
                    startActivityForResult(intent, CreateCarActivity.REQUEST_CODE_ADD_CAR);
                } else {
                    Car car = carAdapter.getData().get(position);
                    Car userCar = CarUtils.getCurrentCar();
                    // The current car is replaced only when the ids differ, so the selection that
                    // updateSpinner sets through setSelection does not store the same car again.
                    if (userCar == null || car.getId() != userCar.getId()) {
                        CarUtils.setCurrentCar(BaseActivity.this, car);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Opens the drawer from the logo indicator set above; if hasBackArrow is true, the
        // listener set below replaces this one, because a toolbar keeps only one navigation
        // listener.
        if (VariantsEnum.getVariantsEnum() == VariantsEnum.HAYNES) {
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.openDrawer(GravityCompat.START);
                }
            });
        }
        navigationView.setNavigationItemSelectedListener(this);
        // Screens that ask for a back arrow get an up button that behaves like the back key, which
        // closes an open drawer first.
        if (getSupportActionBar() != null && hasBackArrow()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The variant hook runs last, after every view and listener here is in place.
        VariantsHelper.getCurrentVariant().onSetContentView(this, getClass(), findViewById(R.id.drawer_layout));
    }

    /**
     * Closing the drawer fires onDrawerClosed, which runs any pending drawerAction.
     */
    protected void closeDrawer() {
        drawer.closeDrawer(Gravity.LEFT);
    }

    /**
     * Tints the overflow icon, the background of every toolbar child, and every ImageView child
     * through a color filter. Each drawable is wrapped and mutated so the tint does not spread to
     * other views that share it. Below Jelly Bean the deprecated setBackgroundDrawable is used,
     * because setBackground does not exist there.
     */
    public static void setOverflowButtonColor(final Toolbar toolbar, final int color) {
        Drawable drawable = toolbar.getOverflowIcon();
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable.mutate(), color);
            toolbar.setOverflowIcon(drawable);
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);
            drawable = v.getBackground();
            if (v instanceof ImageView) {
                ((ImageView) v).setColorFilter(color);
            }
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable.mutate(), color);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    toolbar.getChildAt(i).setBackground(drawable);
                else
                    toolbar.getChildAt(i).setBackgroundDrawable(drawable);
            }

        }
    }

    /**
     * Defaults to false, which keeps the car spinner disabled; subclasses return true to let the
     * user change cars.
     */
    protected boolean shouldInteractWithSpinner() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_ADD_CAR is the request code used when starting CreateCarActivity. The new car is saved,
        // made current, shown in the spinner and then synced to the server, in that order.
        if (requestCode == CreateCarActivity.REQUEST_CODE_ADD_CAR && resultCode == Activity.RESULT_OK) {
            // The result Intent must hold the new Car under "extra_car"; a null data Intent here
            // would throw.
            Car car = (Car) data.getSerializableExtra("extra_car");
            CarUtils.saveCar(this, car);
            CarUtils.setCurrentCar(this, car);
            updateSpinner();
            CarSyncService.startServerSynchronization(this);
        } else if (ImageUtils.onActivityResult(requestCode) && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            int navigationViewWidth = navigationView.getWidth();
            int width = Math.min(MAX_IMAGE_SIZE, navigationViewWidth);
            if (width <= 0) {
                width = MAX_IMAGE_SIZE;
            }
            try {
                File file = ImageUtils.saveScaledImage(this, imageUri, width);
                ImageUtils.saveDrawerImage(this, file.getPath());
                updateDrawerImage();
            } catch (Exception e) {
                showToast(R.string.err_bad_image);
            }
        }
        // super runs for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the saved drawer bitmap, or the default general info icon when none is stored.
     */
    private void updateDrawerImage() {
        Bitmap drawerBitmap = ImageUtils.getDrawerBitmap(this);
        if (drawerBitmap != null) {
            drawerImage.setImageBitmap(drawerBitmap);
        } else {
            drawerImage.setImageResource(R.drawable.general_info_icon);
        }
    }

    /**
     * Loads the user's active cars (a default car is included when the list is empty) and sets
     * them on the adapter only if the current car is among them, then selects it by index. If the
     * current car is missing or not found, the adapter keeps its old data.
     */
    protected void updateSpinner() {
        CarAdapter carAdapter = (CarAdapter) carSpinner.getAdapter();
        if (carAdapter != null) {
            Car userCar = CarUtils.getUserCar(this);
            Car currentCar = CarUtils.getCurrentCar();
            Log.i("car", "current user " + userCar);
            Log.i("car", "current context " + currentCar);
            if (currentCar != null) {
                List<Car> cars = DbPojoFetcher.fetchAllCars(this, DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY, Account.getInstance(this).getUserId());
                for (int i = 0; i < cars.size(); i++) {
                    if (cars.get(i).getId() == currentCar.getId()) {
                        carAdapter.setData(cars);
                        carSpinner.setSelection(i);
                        break;
                    }
                }
            }
            // The spinner is enabled only when the subclass allows it, the adapter has entries, a
            // current car exists and the connection is disconnected, so cars cannot be switched
            // while connected.
            carSpinner.setEnabled(shouldInteractWithSpinner() && carAdapter.getCount() > 0 && currentCar != null && ConnectionContext.getConnectionContext().isDisconnected());
        }

    }

    /**
     * Subclasses return true to show an up arrow that calls onBackPressed.
     */
    protected boolean hasBackArrow() {
        return false;
    }


    /**
     * The spinner and drawer image are refreshed each time the screen becomes visible, so changes
     * made on other screens show up.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateSpinner();
        updateDrawerImage();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Spinner getCarSpinner() {
        return carSpinner;
    }

    /**
     * Maps a drawer item type to a target screen; the drawer row text goes under "activityName".
     * An unmatched type returns without starting anything. HOME starts SplashActivity with no home
     * screen under it.
     */
    protected void startItem(int type, String text, boolean isEnabled) {
        Intent in = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("activityName", text);
        in.putExtras(extras);

        boolean isHomeRequirement = true; // Do we need to return to the main screen?


        if (type == Journal.FileType.GI.getType()) // general info
        {
            if (isEnabled)
                in.setClass(this, GeneralInfoActivity.class);
        } else if (type == Journal.FileType.WAY.getType()) // Simple diagnostic
        {
            if (isEnabled)
                in.setClass(this, ExpandableListMODE01Activity.class);
        } else if (type == Journal.FileType.TCODES.getType()) // Trouble codes
        {
            if (isEnabled)
                in.setClass(this, TroubleCodesActivity.class);
        } else if (type == Journal.FileType.ECONOMY.getType()) // Economy
        {
            if (isEnabled)
                in.setClass(this, EconomyActivity.class);
        } else if (type == -2) // rides history(mode01)
        {
            if (isEnabled)
                in.setClass(this, ExpandableListMODE01Activity.class);
        } else if (type == Journal.FileType.HISTORY.getType()) // histories
        {
            if (OBDCardoctorApplication.isNewHome(this)) {
                in.setClass(this, HistoryGroupActivity.class);
            } else {
                in.setClass(this, OBDDataHistoryFilesActivity.class);
            }
        } else if (type == Journal.FileType.HOME.getType()) // home
        {
            isHomeRequirement = false;
            in.setClass(this, SplashActivity.class);
        } else if (type == Journal.FileType.GOOGLE_SEARCH.getType()) // search
        {
            in.setClass(this, WebViewPortalMap.class);
        } else if (type == Journal.FileType.SETTINGS.getType()) // settings
        {
            in.setClass(this, SettingsActivity.class);
        } else if (type == Journal.FileType.CONSOL.getType()) // terminal
        {
            if (isEnabled)
                in.setClass(this, OBDConsoleActivity.class);
            else {
                in.putExtra("type", Journal.FileType.CONSOL.getBaseDir());
                in.setClass(this, OBDDataHistoryFilesActivity.class);
            }
        } else if (type == Journal.FileType.SWITCHER.getType()) // switcher
        {
            if (isEnabled)
                in.setClass(this, OBDSwitcherActivity.class);
            else {
                in.putExtra("type", Journal.FileType.SWITCHER.getBaseDir());
                in.setClass(this, OBDDataHistoryFilesActivity.class);
            }
        } else if (type == Journal.FileType.UNKNOWN.getType()) { // history
            if (!isEnabled) {
                in.putExtra("type", Journal.FileType.UNKNOWN.getBaseDir());
                in.setClass(this, OBDDataHistoryFilesActivity.class);
            }
        } else
            return;
        // A disabled item starts only its history files listing; an item without a screen starts
        // nothing.
        if ((isEnabled || in.hasExtra("type")) && in.getComponent() != null) {
            startActivityCustom(this, in, isHomeRequirement);
        }
    }

    /**
     * When isHomeRequirement is true, the home screen (HomeActivity or OBDCardoctorActivity,
     * depending on isNewHome) is placed first with NEW_TASK and CLEAR_TASK, so the current task is
     * replaced and back from the target returns to home. Otherwise only the target and its parent
     * stack are started.
     */
    private void startActivityCustom(Activity activity, Intent in, boolean isHomeRequirement) {
        Intent intent = new Intent();
        intent.setClass(activity, OBDCardoctorApplication.isNewHome(this) ? HomeActivity.class : OBDCardoctorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        TaskStackBuilder builder = TaskStackBuilder.create(this);
        if (isHomeRequirement) {
            builder.addNextIntentWithParentStack(intent);
        }
        builder.addNextIntentWithParentStack(in).startActivities();
    }

    /**
     * Root of the subclass layout that setContentView inflated from the stub; it is null before
     * that call.
     */
    protected View contextView() {
        return contextView;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Sets the global isActiveMainList flag from the connection state before notifying, so the
     * redrawn rows see the new value.
     */
    protected void updateAdapter() {
        OBDCardoctorApplication.isActiveMainList = ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED;
        if (adapterClone != null) {
            adapterClone.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer is looked up by id, so screens without the container layout skip straight to
        // the default back handling.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // exceptions from the default back handling are ignored
            try {
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports whether the drawer was open before any close that this call requests.
     */
    protected boolean isDrawerOpen(boolean shouldCloseIfOpen) {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            if (shouldCloseIfOpen) {
                drawer.closeDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }
    /**
     * Closes the drawer so it is not left open on return, and lets GPSTracker stop when it can.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        GPSTracker.getInstance(this).stopIfPossible();
    }

    /**
     * Each menu item has the same effect: the drawer closes and the event counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default preferences are cached for prefs(); they are null until onCreate runs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(changeCarReceiver, new IntentFilter("com.selletra.pro.action.broadcast.sync.change"));
    }

    protected abstract ServiceConnection getServiceConnection();

    @Override
    protected void onDestroy() {
        unregisterReceiver(changeCarReceiver);
        super.onDestroy();
    }

    protected abstract String getDescription();

    /**
     * Defaults to the class's simple name; openScreen reports it.
     */
    protected String getScreenName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Sends an "openScreen" event carrying screenName to the application's tag manager layer, then
     * logs the name.
     */
    protected void openScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("screenName", getScreenName());
        if (ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.CONNECTED) {
        }
        ((OBDCardoctorApplication) getApplication()).addDataToTagManagerLayer("openScreen", bundle);

        Logger.debug(this, "openScreen", "Name " + getScreenName());
    }

    /**
     * On each resume the drawer list is refreshed, the screen is reported, old-platform
     * backgrounds are tiled and a location update may start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateAdapter();
        openScreen();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (findViewById(android.R.id.content).getRootView() != null)
                fixBackgroundRepeat(findViewById(android.R.id.content).getRootView());
            else
                fixBackgroundRepeat(findViewById(android.R.id.content));
        }
        updateLocation();
    }

    /**
     * The first call gets through only with a fine or coarse location permission; it then clears
     * the static flag, so later calls always get through. Any exception from GPSTracker is printed
     * and ignored.
     */
    private void updateLocation() {
        if (!shouldRequestLocation ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                shouldRequestLocation = false;
                GPSTracker.getInstance(this).getLocation(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(
            int keyCode, KeyEvent event) {

        // The key-down is consumed on that brand so the menu opens only once, on key-up.
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            // the menu key on LG devices is handled in onKeyUp
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {

            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each gesture calls at most one scroll hook. The MOVE that locks a direction calls dispath,
     * and if the hook returns true the event is not passed to the views. Later MOVEs in the same
     * gesture go straight to super, and UP or CANCEL resets the state to REST.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean res = false;
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            res |= super.dispatchTouchEvent(ev);
            return res;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = x;
                mLastMotionY = y;
                mTouchState = TOUCH_STATE_REST;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mTouchState = TOUCH_STATE_REST;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTouchState == TOUCH_STATE_REST) {
                    checkStartScroll(x, y);
                }
                break;
            }
        }
        if (mTouchState != TOUCH_STATE_REST) {
            res |= dispath(mTouchState) || super.dispatchTouchEvent(ev);
        } else {
            res |= super.dispatchTouchEvent(ev);
        }
        return res;
    }

    /**
     * A direction locks when the larger axis moves more than 30 px and the other axis less than 20
     * px. For example, dx=+45, dy=10 gives RIGHT. dx=40, dy=25 stays REST and is checked again on
     * the next move. dx=dy=35 goes to the vertical branch and stays REST, because xDiff is not
     * below 20.
     */
    private void checkStartScroll(float x, float y) {
        final int xDiff = (int) Math.abs(x - mLastMotionX);
        final int yDiff = (int) Math.abs(y - mLastMotionY);

        boolean xMoved = Math.max(xDiff, yDiff) > 30;

        if (xMoved) {
            if (xDiff > yDiff) {
                if (yDiff < 20) {
                    if (x - mLastMotionX > 0) {
                        mTouchState = TOUCH_STATE_SCROLLING_RIGHT;
                    } else {
                        mTouchState = TOUCH_STATE_SCROLLING_LEFT;
                    }
                }
            } else {
                if (xDiff < 20) {
                    if (y - mLastMotionY > 0) {
                        mTouchState = TOUCH_STATE_SCROLLING_DOWN;
                    } else {
                        mTouchState = TOUCH_STATE_SCROLLING_UP;
                    }
                }
            }
        }
    }

    /**
     * Maps the locked state to its hook; REST or any other value returns false, so the event falls
     * through to super.
     */
    private boolean dispath(int touchState) {
        boolean res = false;
        switch (touchState) {
            case TOUCH_STATE_SCROLLING_RIGHT:// right
                res = ScrollRight();
                break;
            case TOUCH_STATE_SCROLLING_LEFT:// to left
                res = ScrollLeft();
                break;
            case TOUCH_STATE_SCROLLING_UP:
                res = ScrollUp();
                break;
            case TOUCH_STATE_SCROLLING_DOWN:
                res = ScrollDown();
                break;
            default:
                res = false;
        }
        return res;

    }

    /**
     * The scroll hooks return false by default; an override that returns true consumes the MOVE
     * event that locked the direction.
     */
    protected boolean ScrollRight() {
        return false;
    }

    protected boolean ScrollLeft() {
        return false;
    }

    protected boolean ScrollDown() {
        return false;
    }

    protected boolean ScrollUp() {
        return false;
    }

    /**
     * Every item already in the menu is made visible before the default handling runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Default shared preferences loaded in onCreate; null if called earlier.
     */
    public SharedPreferences prefs() {
        return prefs;
    }

    /**
     * Uses the activity context and a long duration; any exception from Toast is swallowed.
     */
    public void showToast(String msg) {
        try {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the string resource through the application context; an invalid id throws inside
     * makeText and is swallowed, so nothing is shown.
     */
    public void showToast(@StringRes int msg) {
        try {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * arg1 holds a string resource id and obj holds text. With both set, the two are joined, for
     * example the resource text followed by obj. With only obj, obj must be a String or the cast
     * throws. Nothing is shown while the application reports an uncaught exception.
     */
    public void showToast(Message msg) {
        if (!OBDCardoctorApplication.isUncaughtException) {
            // show message
            if (msg.arg1 > 0 && msg.obj != null) {
                // both string resId and string are there
                showToast(getString(msg.arg1) + msg.obj);
            } else if (msg.obj != null)
                // only string is there
                showToast((String) msg.obj);
            else
                // only string resId is there
                showToast(msg.arg1);
        }
    }

    /**
     * True until "isInitWizard" is stored as true; a missing key counts as needed.
     */
    protected boolean isNeedWizard() {
        return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isInitWizard", false);
    }

    /**
     * True until "isInitLanguage" is stored as true; a missing key counts as needed.
     */
    protected boolean isNeedLanguage() {
        return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isInitLanguage", false);
    }

    /**
     * Both keys default to true, so this is true unless either key has been stored as false.
     */
    protected boolean isNeedPolicyAgreement() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("agreedKey2", true) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("agreedKey3", true);
    }

    /**
     * Passes null as the last argument to SupportSenderMail.sendEmail.
     */
    public void createMail(String text, String subject) {
        SupportSenderMail.sendEmail(this, text, subject, null);

    }

    /**
     * setContentView reads this to decide whether the toolbar title views stay visible.
     */
    public boolean isTitleVisible() {
        return VariantsEnum.getVariantsEnum() == VariantsEnum.HAYNES;
    }

    public void showIntermediateProgressDialog(int titleStrResId, int msgStrResId) {
        showIntermediateProgressDialog(getString(titleStrResId), getString(msgStrResId));
    }

    /**
     * Only a determinate dialog is updated; it is ignored when no dialog exists or the spinner
     * style is shown.
     */
    public void updateProgressDialog(int progress, int max) {
        if (progressDialog != null && !progressDialog.isIndeterminate()) {
            progressDialog.setProgress(progress);
            progressDialog.setMax(max);
        }
    }

    public void showDeterminedProgressDialog(@StringRes int titleStr, @StringRes int msgStr) {
        showDeterminedProgressDialog(getString(titleStr), getString(msgStr));
    }

    /**
     * Any existing dialog is dismissed first so only one is tracked. Cancelling with back finishes
     * the activity, and touches outside do not cancel it.
     */
    public void showDeterminedProgressDialog(String titleStr, String msgStr) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(titleStr);
        progressDialog.setMessage(msgStr);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BaseActivity.this.finish();
            }
        });

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    /**
     * Skipped entirely while the application reports an uncaught exception. When the activity is
     * finishing, the dialog is built and stored but not shown.
     */
    public void showIntermediateProgressDialog(String titleStr, String msgStr) {
        if (!OBDCardoctorApplication.isUncaughtException) {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(titleStr);
            progressDialog.setMessage(msgStr);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    BaseActivity.this.finish();
                }
            });
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (!isFinishing()) // don't show the dialog while the activity is finishing
                progressDialog.show();
        }
    }

    /**
     * The field is always cleared, so updateProgressDialog does nothing until a new dialog is
     * shown.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Pending drawer choice. The one-argument form leaves text null and isEnabled false; it is
     * used for the general info tag, whose case in onDrawerClosed reads neither field.
     */
    private static class DrawerAction {
        private int tag;
        private String text;
        private boolean isEnabled;

        public DrawerAction(int tag, String text, boolean isEnabled) {
            this.tag = tag;
            this.text = text;
            this.isEnabled = isEnabled;
        }

        public DrawerAction(int tag) {
            this.tag = tag;
        }
    }
}
