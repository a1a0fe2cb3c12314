/*
 * Runs a floating overlay that shows live OBD widgets over other apps while this app is in the
 * background. Messages arrive on a background HandlerThread through the Messenger returned by
 * onBind. A what of -1 hands over the scheduler's reply Messenger and builds the overlay, and
 * command results are pushed to every presenter. A runnable on the same thread checks every second
 * and shows or hides the panel, the edit view and all presenter windows based on foreground state
 * and settings. Tapping the draggable panel opens a list that adds or removes each presenter's
 * window and rebuilds the scheduler subscriptions to match.
 */
package com.selletra.pro.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.Language;
import com.selletra.pro.gui.activity.pendingClass;
import com.selletra.pro.gui.viewholder.EditWidgetViewHolder;
import com.selletra.pro.helper.ComboWidgetPresenter;
import com.selletra.pro.helper.EconomyPresenter;
import com.selletra.pro.helper.WidgetPresenter;
import com.selletra.pro.helper.WidgetPresenterImpl;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.BaseContextWrapper;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.WidgetUtils;
import com.selletra.pro.util.adapters.AddConvenientAdapter;
import com.selletra.pro.util.adapters.ComboWidget;
import com.selletra.pro.util.adapters.ConvenientArrayAdapter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the touch listener that drags the panel, and as the listener for the widget editor's
 * create and dispose events.
 */
public class LayoutManagerService extends MyService implements View.OnTouchListener, EditWidgetViewHolder.EditWidgetListener {
    private static final String TAG = LayoutManagerService.class.getName();
    public static final String ADD_TEXT = "+";
    /**
     * Period, in milliseconds, of the foreground check that toggles overlay visibility.
     */
    public static final int CHECK_DELAY_MILLIS = 1000;
    /**
     * Cap on the number of rows the ListView height is sized for; any further rows scroll.
     */
    public static final int MAX_ITEMS_VISIBLE = 5;
    /**
     * Static switch read by the visibility check; while false the overlay stays hidden even when
     * the app is in the background.
     */
    public static boolean isShow = true;
    WindowManager wmgr;
    LinearLayout boxView;
    /**
     * Zero-size window pinned at the top-left; its screen position is the origin used to turn raw
     * touch coordinates into overlay layout coordinates.
     */
    View topLeftView;
    /**
     * Draggable panel window; null until the scheduler sends the what -1 message that builds it.
     */
    @Nullable
    LinearLayout generalView;
    View fabView;
    /**
     * Last result of isAppIsInBackground, refreshed by the periodic check; command results are
     * ignored while it is false.
     */
    private boolean isInBackground;
    /**
     * Incoming messenger backed by the handler thread; it is also passed as the reply target in
     * subscription messages.
     */
    Messenger messenger;
    /**
     * Scheduler messenger taken from replyTo of the what -1 message; updateSubscriptions needs it
     * set.
     */
    Messenger cmdScheduler;
    private Handler handler;
    /**
     * Holds the presenters plus a trailing add row; it is null before the panel is built, and
     * getPresenters treats that as an empty list.
     */
    private ConvenientArrayAdapter<WidgetPresenter> adapter;
    private ListView listView;
    private SharedPreferences preferences;
    private String economyTag;
    /**
     * Non-null only while the widget editor is open; while it is set, the panel stays hidden.
     */
    @Nullable
    private EditWidgetViewHolder editWidgetViewHolder;

    @Override
    protected void attachBaseContext(Context base) {
        // Reads the chosen language, falling back to the device language, so resources loaded by
        // this service use that locale.
        String language = PreferenceManager.getDefaultSharedPreferences(base).getString("localLanguage", Locale.getDefault().getLanguage());
        Locale locale = Language.getLocale(language);
        super.attachBaseContext(BaseContextWrapper.wrap(base, locale));
    }

    @Override
    public void onCreate() {
        Logger.debug(getApplicationContext(), TAG, "onCreate");
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        economyTag = getString(R.string.economy);
        wmgr = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        clearAllView();
        // Message handling, the visibility check and teardown all run on this thread's looper, so
        // those paths run one at a time.
        HandlerThread thread = new HandlerThread("LayoutManagerServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        //создаем поток для обрбаботки сообщений
        IncomingThreadHandler mServiceHandler = new IncomingThreadHandler(thread.getLooper(), this);
        messenger = new Messenger(mServiceHandler);
        handler = new Handler(thread.getLooper());
        // Starts the self-rescheduling visibility check one second from now.
        handler.postDelayed(checkBackgroundRunnable, CHECK_DELAY_MILLIS);
    }

    @Override
    public void onDestroy() {
        // Stops the check first so it cannot reschedule itself. Clearing and quitting are then
        // queued in that order on the handler thread, so presenter windows are removed before the
        // looper stops.
        handler.removeCallbacks(checkBackgroundRunnable);
        handler.post(this::clearAllView);
        handler.post(() -> handler.getLooper().quit());
        WindowManager windowManager = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE));
        // The panel windows are removed directly; if either was never added, the exception is
        // logged and super.onDestroy still runs.
        try {
            windowManager.removeView(generalView);
            windowManager.removeView(topLeftView);
        } catch (Exception e) {
            Logger.error(this, TAG, "remove view", e);
        }
        super.onDestroy();
    }

    /**
     * Shows the overlay only when the app is in the background, isShow is true and the overlay
     * preference (default true) is on; otherwise it hides the panel, the editor and every
     * presenter window. The panel is not made visible while the editor is open.
     */
    private Runnable checkBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            isInBackground = isAppIsInBackground(LayoutManagerService.this);
            if (isInBackground() && isShow && preferences.getBoolean("overlay_preference", true)) {
                if (generalView != null && editWidgetViewHolder==null) {
                    generalView.setVisibility(View.VISIBLE);
                }
                if (editWidgetViewHolder !=null){
                    editWidgetViewHolder.show();
                }
                for (WidgetPresenter widgetPresenter : getPresenters()) {
                    widgetPresenter.show();
                }
            } else {
                if (generalView != null) {
                    generalView.setVisibility(View.GONE);
                }
                if (editWidgetViewHolder !=null){
                    editWidgetViewHolder.hide();
                }
                for (WidgetPresenter widgetPresenter : getPresenters()) {
                    widgetPresenter.hide();
                }
            }
            // Reposts itself, so the check keeps running until onDestroy removes it.
            handler.postDelayed(checkBackgroundRunnable, CHECK_DELAY_MILLIS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through this Messenger, and their messages are handled on
        // the background thread.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onWidgetCreated(ComboWidget comboWidget) {
        // Called by the editor when a widget is saved; the new presenter has no window until its
        // row is tapped.
        adapter.add(generatePresenterByWidget(comboWidget));
        updateListViewHeight();
    }

    @Override
    public void onDisposed() {
        // Clearing the holder lets the next addEditWidgetView create a fresh editor and lets the
        // periodic check show the panel again.
        editWidgetViewHolder = null;
        if (generalView!=null){
            generalView.setVisibility(View.VISIBLE);
        }
    }

    private WidgetPresenter generatePresenterByWidget(ComboWidget comboWidget){
        return new ComboWidgetPresenter(comboWidget);
    }
    /**
     * Holds the service weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped.
     */
    private static class IncomingThreadHandler extends Handler {
        WeakReference<LayoutManagerService> weakReference = new WeakReference<>(null);

        IncomingThreadHandler(Looper looper, LayoutManagerService layoutManagerService) {
            super(looper);
            weakReference = new WeakReference<>(layoutManagerService);
        }

        @Override
        public void handleMessage(Message msg) {
            LayoutManagerService layoutManagerService = weakReference.get();
            if (layoutManagerService != null) {
                switch (msg.what) {
                    case -1://прогружаем подписки
                        // This message must arrive before any results: until it builds the panel
                        // the adapter is null, so getPresenters returns an empty list and results
                        // reach no presenter.
                        layoutManagerService.cmdScheduler = msg.replyTo;
                        layoutManagerService.createGeneralView();
                        break;
                    case CmdScheduler.CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT: {
                        // Results are applied only while the app is in the background; every
                        // presenter receives each response.
                        if (layoutManagerService.isInBackground()) {
                            OBDResponse obdResponse = (OBDResponse) msg.getData().getSerializable("OBDResponse");
                            Log.e("LAyoutManagerService", "cmd " + obdResponse.getCmd());
                            for (WidgetPresenter widgetPresenter : layoutManagerService.getPresenters()) {
                                widgetPresenter.fillValues(layoutManagerService, obdResponse);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Returns the adapter's backing list, or a new empty list before the panel exists, so callers
     * can iterate without a null check.
     */
    private List<WidgetPresenter> getPresenters(){
        return adapter != null ? adapter.getData() : new ArrayList<>();
    }

    private boolean isInBackground() {
        return isInBackground;
    }

    private void updateSubscriptions() {
        //Обновляем подписки
        MessengerIO.sendMsg(this, cmdScheduler, messenger, CmdScheduler.UNBIND_LISTENER);
        for (WidgetPresenter widgetPresenter : getPresenters()) {
            if (widgetPresenter.getView()!=null){
                MessengerIO.sendMsg(this, cmdScheduler, messenger, CmdScheduler.BIND_LISTENER, widgetPresenter.getBundle());
            }
        }
    }

    /**
     * Closes the editor if it is open and removes each presenter's window; the presenters stay in
     * the list.
     */
    private void clearAllView() {
        if (editWidgetViewHolder !=null){
            editWidgetViewHolder.dispose();
        }
        for (WidgetPresenter widgetPresenter : getPresenters()) {
            removeView(widgetPresenter);
        }
    }
    /**
     * Returns true unless the ActivityManager reports this package in the foreground. Example: on
     * API 21 and later, a foreground-importance process whose pkgList contains this package gives
     * false, and no such process gives true. A missing ActivityManager or a null process list
     * gives false, which keeps the overlay hidden.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean ret = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
                if (runningProcesses == null) {
                    return ret;
                }
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                ret = false;
                                return ret;
                            }
                        }
                    }
                }
            } else {
                // Below API 21 the top activity of the most recent task decides; this package on
                // top gives false.
                List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    ret = false;
                    return ret;
                }
            }
            ret = true;
        }
        return ret;
    }

    private void createGeneralView() {
        // Builds the panel once; later -1 messages leave the existing views in place.
        if (generalView == null) {
            int windowType;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0 (API level 26).
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            topLeftView = new View(this);
            // The anchor is zero-sized, not focusable and placed at 0,0 with top-left gravity, so
            // its location on screen shows where overlay coordinate 0,0 falls.
            WindowManager.LayoutParams topLeftParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            topLeftParams.gravity = Gravity.TOP | Gravity.LEFT;
            topLeftParams.x = 0;
            topLeftParams.y = 0;
            topLeftParams.width = 0;
            topLeftParams.height = 0;
            // The panel uses TYPE_PHONE below API 26, while the anchor uses TYPE_SYSTEM_ALERT;
            // from API 26 both use the application overlay type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0 (API level 26).
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            }

            generalView = (LinearLayout) View.inflate(this, R.layout.layout_manager_view, null);
            // Starts hidden; the periodic check shows it once the app is in the background.
            generalView.setVisibility(View.GONE);
            // Not focusable and not touch-modal, so touches outside the panel reach the app
            // beneath it.
            int MY_LAYOUT_PARAM_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    windowType,
                    MY_LAYOUT_PARAM_FLAGS,
                    PixelFormat.TRANSLUCENT);
            param.format = PixelFormat.RGBA_8888;
            param.gravity = Gravity.TOP | Gravity.LEFT;
            // Initial position is 150 px right of and below the top-left origin.
            param.x = 150;
            param.y = 150;
            wmgr.addView(generalView, param);
            wmgr.addView(topLeftView, topLeftParams);
            boxView = (LinearLayout) generalView.findViewById(R.id.layout_manager_box);
            fabView = generalView.findViewById(R.id.layout_manager_fab);
            TextView tvCarDoc = (TextView) boxView.findViewById(R.id.tv_cardoc);
            // The label collapses the box and opens an activity; FLAG_ACTIVITY_NEW_TASK is
            // required when starting an activity from a service context.
            tvCarDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFABClick();
                    Intent i = new Intent(LayoutManagerService.this, pendingClass.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
            generalView.setOnTouchListener(this);
            listView = (ListView) boxView.findViewById(R.id.lv_widgets);
            ArrayList<WidgetPresenter> presenters = new ArrayList<>();
            // The economy presenter always comes first, followed by the saved combo widgets in
            // stored order; if reading them fails, only the economy row is listed.
            presenters.add(new EconomyPresenter(economyTag));
            try {
                List<ComboWidget> widgets = WidgetUtils.getWidgets(this);
                for (ComboWidget widget : widgets) {
                    presenters.add(generatePresenterByWidget(widget));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The adapter appends an add row built from ADD_TEXT after the presenters, so the last
            // position is that row.
            adapter = new AddConvenientAdapter<WidgetPresenter>(this, R.layout.widget_item_checkable, presenters, new WidgetPresenterImpl(ADD_TEXT)) {
                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (view instanceof CheckedTextView) {
                        // A row is checked when its presenter currently has a window.
                        boolean isShow = getPresenters().get(position).getView() != null;
                        ((CheckedTextView) view).setChecked(isShow);
                    }
                    view.setOnClickListener(view1 -> {
                        // The last position is the add row, so it opens the editor instead of
                        // toggling a window.
                        if (position == (adapter.getCount() - 1)) {//+
                            addEditWidgetView();
                        } else {
                            WidgetPresenter widgetPresenter = getPresenters().get(position);
                            if (widgetPresenter.getView() == null) {
                                addView(widgetPresenter);
                            } else {
                                removeView(widgetPresenter);
                            }
                            // Resubscribes after every toggle so the scheduler sends only the
                            // commands that visible widgets need.
                            updateSubscriptions();
                        }
                        adapter.notifyDataSetChanged();
                    });
                    return view;
                }
            };
            listView.setAdapter(adapter);
            // Sizes the list for the initial rows, then hides the box so the list stays collapsed
            // until the panel is tapped.
            updateListViewHeight();
            boxView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the presenter from its window and removes that window; for the economy presenter a
     * screen event of none is recorded first. Errors from the window manager are ignored, and the
     * presenter is already unbound.
     */
    private void removeView(WidgetPresenter widgetPresenter) {
        View view = widgetPresenter.unbind();
        if (view != null) {
            try {
                if (widgetPresenter instanceof EconomyPresenter){
                    openEconomyScreen(false);
                }
                wmgr.removeView(view);
            } catch (Exception ignored) {
            }
        }
    }

    private void addView(WidgetPresenter widgetPresenter) {
        View view = null;
        if (widgetPresenter instanceof EconomyPresenter){
            // The economy layout starts hidden, has every TextView forced to white, and reports
            // the economy screen as open.
            view = View.inflate(this, R.layout.fragment_economy_dynamic_transparent, null);
            if (view instanceof ViewGroup){
                setTextColor((ViewGroup) view);
            }
            view.setVisibility(View.GONE);
            openEconomyScreen(true);
        } else if (widgetPresenter instanceof ComboWidgetPresenter){
            view = ComboWidgetPresenter.generateView(this);
        }
        if (view!=null){
            int windowType;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0 (API level 26).
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
            WindowManager.LayoutParams param = new WindowManager.LayoutParams();
            param.format = PixelFormat.RGBA_8888;
            param.type = windowType;
            param.gravity = Gravity.TOP | Gravity.LEFT;
            // Not focusable and not touchable, so widget windows never take input and touches pass
            // to whatever lies below.
            param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            WindowManager windowManager = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE));
            windowManager.addView(view, param);
            // Binding after addView makes getView non-null, which drives the checked state and the
            // subscriptions.
            widgetPresenter.bind(view);
        }
    }

    private void updateListViewHeight() {
        // Height is the row height times the row count, capped at five rows. Example: a 48 px row
        // and 8 rows give 48 * 5 = 240 px; 3 rows give 144 px.
        listView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.widget_item_height)*Math.min(adapter.getCount(), MAX_ITEMS_VISIBLE);
    }


    /**
     * Reports to the application's tag manager layer which screen is open: economy when shown,
     * none when removed.
     */
    private void openEconomyScreen(boolean show) {
        Bundle bundle = new Bundle();
        bundle.putString("screenName", show ? "economy" : "none");
        ((OBDCardoctorApplication) getApplication()).addDataToTagManagerLayer("openScreen", bundle);
    }


    /**
     * Walks the view tree depth first and colors every TextView white, including nested ones.
     */
    private void setTextColor(ViewGroup group){
        for (int i=0; i<group.getChildCount(); i++){
            View view = group.getChildAt(i);
            if (view instanceof TextView){
                ((TextView) view).setTextColor(Color.WHITE);
            } else if (view instanceof ViewGroup){
                setTextColor((ViewGroup) view);
            }
        }
    }

    private class PropertyLayout {
        PropertyLayout(int height, int width, int left, int top) {
            this.height = height;
            this.width = width;
            this.left = left;
            this.top = top;
        }
        public int height;
        public int width;
        public int left;
        public int top;
    }

    /**
     * Opens the editor only if none is open and hides the panel while it is; onDisposed reverses
     * this.
     */
    private void addEditWidgetView(){
        if (editWidgetViewHolder==null){
            editWidgetViewHolder = new EditWidgetViewHolder(this, wmgr);
            editWidgetViewHolder.setListener(this);
            if (generalView!=null){
                generalView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles the list box; while open, the panel gets the customize background, and on close the
     * background is cleared.
     */
    private void onFABClick(){
        if (boxView.getVisibility() == View.VISIBLE) {
            boxView.setVisibility(View.GONE);
            generalView.setBackgroundDrawable(null);
        } else {
            generalView.setBackgroundColor(ResourcesUtils.getColor(this, R.color.bg_customize_widget));
            boxView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drag state: offsets from the touch point to the panel corner, the corner at touch-down,
     * whether the drag threshold was crossed, and the anchor's screen location.
     */
    private float offsetX;
    private float offsetY;
    private int originalXPos;
    private int originalYPos;
    private boolean moving;
    int[] topLeftLocationOnScreen = new int[2];

    /**
     * Example: a touch at raw (400, 300) with the panel corner at (150, 150) gives offsets (-250,
     * -150). A move to (430, 320) gives (180, 170), only 30 and 20 px away, so nothing moves. A
     * move to (460, 300) gives x 210, 60 px away, so the panel follows. Subtracting the anchor
     * location converts to layout coordinates. An up event without movement counts as a tap.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            // Captured on each touch-down, so moves use the current origin.
            topLeftView.getLocationOnScreen(topLeftLocationOnScreen);
            moving = false;
            int[] location = new int[2];
            generalView.getLocationOnScreen(location);
            originalXPos = location[0];
            originalYPos = location[1];
            offsetX = originalXPos - x;
            offsetY = originalYPos - y;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            System.out.println("topLeftY=" +topLeftLocationOnScreen[1]);
            System.out.println("originalY="+originalYPos);

            float x = event.getRawX();
            float y = event.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) generalView.getLayoutParams();
            int newX = (int) (offsetX + x);
            int newY = (int) (offsetY + y);
            Log.e("move", Math.abs(newX - originalXPos) + ":" + Math.abs(newY - originalYPos));
            // A 50 px threshold separates a drag from a tap; once moving is set, every later small
            // move is applied too.
            if (Math.abs(newX - originalXPos) >= 50 || Math.abs(newY - originalYPos) >= 50 || moving) {
                params.x = newX - topLeftLocationOnScreen[0];
                params.y = newY - topLeftLocationOnScreen[1];
                wmgr.updateViewLayout(generalView, params);
                moving = true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!moving) {
                onFABClick();
            }
            // Only the up event is reported as consumed; down and move return false.
            result = true;
        }
        return result;
    }
}
