/*
 * Builds a screen of buttons, one per entry in the SwitchHelper singleton, and turns taps into OBD
 * commands sent to a bound command scheduler service over a Messenger with CONSOLE_REQUEST.
 * Scheduler answers come back as CALLBACK_CONSOLE_RESPONSE to CallBackHandler, which appends them to strBuffer and refreshes
 * every button whose command set contains the answered command. mapKey and mapSet link each button
 * to its item key and command set, and onCreate fills them before any answer can be matched. The
 * options menu opens the forum or wiki page, saves the collected log (CREATE_LOG) or passes it to
 * createMail.
 */
package com.selletra.pro.gui.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.SwitchHelper;
import com.selletra.pro.util.SwitchItem;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OBDSwitcherActivity extends MyActivity {

    /**
     * Taken from the launching intent's "activityName" extra, or "Switch" when there are no
     * extras; used in the journal header, the saved TextLog and the createMail call.
     */
    String activityName;
    /**
     * Stays null until onServiceConnected runs, so the first click listener checks it and drops
     * taps made before the bind completes.
     */
    private Messenger cmdSchedulerMessenger = null;

    /**
     * Sent as the reply-to with every command so the scheduler's answers reach CallBackHandler on
     * this activity.
     */
    private Messenger callBackMessenger;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getWidthScreenAPI13AndAbove() {

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();

        display.getSize(size);

        return size.x;
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.LOGBOOK;
    }


    /**
     * Fallback for API 12 and below, where Display.getSize is not available.
     */
    public int getWidthScreenBelowAPI13() {
        DisplayMetrics dp = this.getResources().getDisplayMetrics();
        return dp.widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ViewGroup root = ((ViewGroup) findViewById(R.id.root));

        if (getIntent().getExtras() != null)
            activityName = getIntent().getExtras().getString("activityName");
        else
            activityName = "Switch";

        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must exist before CallBackHandler is built, because the handler keeps a weak reference
        // to this same buffer and appends answers to it.
        strBuffer = new StringBuffer();

        callBackMessenger = new Messenger(new CallBackHandler(strBuffer, this));

        int width = 0;
        // SDK_INT > HONEYCOMB_MR1 means API 13 or later, matching the annotation on
        // getWidthScreenAPI13AndAbove.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            width = getWidthScreenAPI13AndAbove();
        } else {
            width = getWidthScreenBelowAPI13();
        }

        // One button per switch item, placed on a grid of SwitchItem.getMaxColumns() columns
        for (final Integer key : SwitchHelper.getInstance().getElements().keySet()) {
            final SwitchItem switchItem = SwitchHelper.getInstance().getElements().get(key);
            Button tv = (Button) getLayoutInflater().inflate(R.layout.text_view_switcher, null);
            // Clears the item's tint on press; returning false lets the click still fire. The tint
            // only comes back when an answer refreshes the button.
            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                    return false;
                }
            });
            tv.setText(switchItem.getCurrentName());
            tv.getBackground().setColorFilter(switchItem.getCurrentColor(), PorterDuff.Mode.MULTIPLY);
            tv.setTextColor(switchItem.getCurrentColorText());
            // Width spans columnsStart..columnsEnd inclusive, less 20 px; e.g. start 1, end 2, 4
            // max columns, 1080 px wide: (2+1-1)*1080/4-20 = 520. Multiplying before dividing
            // keeps integer rounding small.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ((switchItem.getColumnsEnd() + 1 - switchItem.getColumnsStart()) * width / SwitchItem.getMaxColumns()) - 20,
                    SwitchItem.getHeight() - 20);


            // The 10 px left and top margins center the 20 px shrink; e.g. start 1 on 1080 px with
            // 4 columns gives left 1*1080/4+10 = 280, and top is line*height+10.
            lp.setMargins(switchItem.getColumnsStart() * width / SwitchItem.getMaxColumns() + 10, SwitchItem.getHeight() * switchItem.getLine() + 10, 0, 0);

            tv.setLayoutParams(lp);
            tv.setTextSize(SwitchItem.getTextSize());
            // Both maps are keyed by the button so CallBackHandler can go from a child view back
            // to its item and commands.
            mapKey.put(tv, key);
            mapSet.put(tv, switchItem.getCMDSet());
            root.addView(tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cmdSchedulerMessenger != null) {
                        // getCurrentCMD is read at click time, so the command follows the item's
                        // current state.
                        MessengerIO.sendMsg(OBDSwitcherActivity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.CONSOLE_REQUEST, switchItem.getCurrentCMD());
                    }
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CONSOLE_TERMINATE_REQUEST is sent with no reply-to when the screen is destroyed.
        MessengerIO.sendMsg(this, cmdSchedulerMessenger, null, CmdScheduler.CONSOLE_TERMINATE_REQUEST);
    }

    /**
     * Passed as the source to both the journal header and the saved TextLog.
     */
    private final String mFileSource = "adapter";

    /**
     * Journal header for the current car followed by every answer collected in strBuffer.
     */
    private String prepareMessage() {
        StringBuilder text = new StringBuilder();
        text.append(Journal.getHead(this, activityName, Journal.FileType.CONSOL, CarUtils.getCurrentCar(), mFileSource));
        text.append(strBuffer);
        return text.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.forum:
                String url = getResources().getString(R.string.url_console_forum);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.menu_send_console_mail:
                String url_wiki = getResources().getString(R.string.url_console_wiki);
                Intent i_wiki = new Intent(Intent.ACTION_VIEW);
                i_wiki.setData(Uri.parse(url_wiki));
                startActivity(i_wiki);
                break;
            case R.id.menu_save_console:
                // CREATE_LOG carries the full log as a TextLog; no reply-to is given.
                MessengerIO.sendMsg(this, cmdSchedulerMessenger, null, CmdScheduler.CREATE_LOG, new Journal.TextLog(activityName, prepareMessage(), Journal.FileType.CONSOL, CarUtils.getCurrentCar(), mFileSource));
                break;

            case R.id.wiki:
                createMail(prepareMessage(), activityName);
                break;
        }
        // Every item counts as handled, even an id not matched above.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.console_menu, menu);
        return true;
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return cmdSchedulerConnection;
    }

    /**
     * Returned through getServiceConnection for the base activity's bind; it only keeps or
     * releases the scheduler Messenger.
     */
    private ServiceConnection cmdSchedulerConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // Sends CONSOLE_TERMINATE_REQUEST through the last known scheduler Messenger when the service drops.
            MessengerIO.sendMsg(OBDSwitcherActivity.this, cmdSchedulerMessenger, null, CmdScheduler.CONSOLE_TERMINATE_REQUEST);
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cmdSchedulerMessenger = new Messenger(service);
        }
    };

    @Override
    protected String getDescription() {
        return "switcher";
    }

    /**
     * Holds weak references so a queued message does not keep the activity or its buffer alive.
     */
    private static class CallBackHandler extends Handler {

        private WeakReference<StringBuffer> sbuff;
        private WeakReference<OBDSwitcherActivity> context;

        public CallBackHandler(StringBuffer sb, OBDSwitcherActivity con) {
            sbuff = new WeakReference<>(sb);
            context = new WeakReference<>(con);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the buffer is gone are ignored.
            if (sbuff.get() != null)
                switch (msg.what) {
                    case CmdScheduler.CALLBACK_CONSOLE_RESPONSE:
                        // Appends the string form of the whole Bundle, then reads the OBDResponse
                        // stored under "response".
                        sbuff.get().append("\n").append(msg.obj);
                        final OBDResponse result = (OBDResponse) ((Bundle) msg.obj).get("response");
                        ViewGroup root = ((ViewGroup) context.get().findViewById(R.id.root));
                        Log.e("setResult", result.getCmd());
                        // Update every button whose command set contains the answered command
                        for (int i = 0; i < root.getChildCount(); i++) {
                            TextView curV = (TextView) root.getChildAt(i);
                            Log.e("setResult", context.get().mapSet.get(curV).toString());
                            // A button updates only when its command set holds the answered
                            // command; one answer can update several buttons.
                            if (context.get().mapSet.get(curV).contains(result.getCmd())) {
                                final SwitchItem item = SwitchHelper.getInstance().getElements().get(context.get().mapKey.get(curV));
                                // The item stores the raw value, then the name, tint and text
                                // color are reread from its new state.
                                item.setResult(result.getCmd(), result.getRawValueTransport());
                                curV.setText(item.getCurrentName());
                                curV.getBackground().setColorFilter(item.getCurrentColor(), PorterDuff.Mode.MULTIPLY);
                                curV.setTextColor(item.getCurrentColorText());
                                // Replaces the click listener from onCreate with one that looks
                                // the item up by key and sends through the activity's current
                                // Messenger.
                                curV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MessengerIO.sendMsg(context.get(), context.get().cmdSchedulerMessenger, context.get().callBackMessenger, CmdScheduler.CONSOLE_REQUEST, item.getCurrentCMD());
                                    }
                                });
                            }
                        }
                        break;
                }
            super.handleMessage(msg);
        }
    }

    /**
     * Button to SwitchHelper key, filled once per button in onCreate.
     */
    Map<View, Integer> mapKey = new HashMap<>();
    /**
     * Button to the commands that button reacts to, from getCMDSet at creation time.
     */
    Map<View, Set<String>> mapSet = new HashMap<>();
    private StringBuffer strBuffer;
}
