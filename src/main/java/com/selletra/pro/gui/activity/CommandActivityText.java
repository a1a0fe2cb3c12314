/*
 * Shows the latest result of a scheduled OBD command as a list of frames keyed by header, fed by
 * the command scheduler service through a Messenger. onCreate reads the command name and list from
 * the intent extras, shows the first command's description, and keeps the extras as the bundle
 * sent with BIND_LISTENER once the service connects. Each result message replaces the list adapter
 * with a ResultListAdapter built from that response, and a close message marks the connection lost
 * and finishes the activity. UNBIND_LISTENER is sent on every pause, on disconnect and after any
 * failure in the handler.
 */
package com.selletra.pro.gui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.Journal;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommandActivityText extends MyActivity {

    private static final String tag = "gui CommandActivityText";
    /**
     * Same key strings as CommandActivity uses for its extras.
     */
    public static final String STR_LIST_COMMANDS = "strListCommands";
    public static final String STR_NAME_COMMANDS = "strNameCommands";
    public static final String IS_COMBINE = "isCombine";
    private Messenger cmdShedulerMessenger = null;
    private Messenger callBackMessenger;
    private MenuItem checkBox;

    private Bundle extras = null;
    private View commanddetails;
    private TextView commandname;
    private TextView commandres;
    private TextView cmdMeasureUnits;
    private String strNameCommands;
    private ArrayList<String> strListCommands;
    private Context curentContext;
    private Integer iterator = 0;
    private TextView time;
    private long oldTime;
    private long newTime;
    private String resultString;
    private boolean isCombine;
    private ArrayList<String> commandsName = new ArrayList<>();
    private HashMap<String, Integer> colors = new HashMap<>();

    /**
     * Stays null when the activity starts without intent extras, in which case BIND_LISTENER is
     * sent with a null bundle.
     */
    Bundle bundle;

    private boolean isRecordingEnabled = false;

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return com.selletra.pro.util.view_bundle.BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curentContext = getApplicationContext();

        setContentView(R.layout.command_text);

        Logger.debug(getApplicationContext(), tag, "onCreate");
        // The screen is kept on only when the application-wide unSleep flag is set at creation
        // time.
        if (OBDCardoctorApplication.unSleep) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (getIntent().getExtras() != null) {
            saveLastBundle(
                    getIntent().getExtras(),
                    "CommandActivityText"
            );
            bundle = getIntent().getExtras();
            strNameCommands = getIntent().getExtras().getString(STR_NAME_COMMANDS);
            strListCommands = getIntent().getExtras().getStringArrayList(STR_LIST_COMMANDS);

            // Requires a non-empty STR_LIST_COMMANDS, since element 0 is read without a check.
            // Only the first command's description is shown.
            Base cmd = (Base) StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(strListCommands.get(0));
            final TextView cmdName = (TextView) findViewById(R.id.cmdname);

            // When the command is not found or has no description, the title keeps the layout's
            // own text.
            if (cmd != null) {
                if (cmd.getDesc() != null)
                    cmdName.setText(cmd.getDesc());
            }

            isCombine = getIntent().getExtras().getBoolean(IS_COMBINE);

            extras = getIntent().getExtras();
        } else {
            // Without intent extras, the application's savedExtras are used, but strNameCommands
            // stays null, isCombine stays false and bundle stays null.
            extras = OBDCardoctorApplication.savedExtras;
        }
        // The check passes isCombine, which is read from the extras above.
        if (Journal.isSubscribeForRecording(strNameCommands, isCombine)) {
            isRecordingEnabled = true;
        }

        commandname = (TextView) findViewById(R.id.cmdname);
        commandres = (TextView) findViewById(R.id.cmdresponce);
        cmdMeasureUnits = (TextView) findViewById(R.id.cmdmeasure_units);
        commanddetails = findViewById(R.id.cmd_details);
        time = (TextView) findViewById(R.id.time);

        // A tap on the details area only resets oldTime to 0.
        commanddetails
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                oldTime = 0; // Reset value

                            }
                        });

        // Handler() binds to the looper of the thread running onCreate, so result messages are
        // handled on the main thread.
        callBackMessenger = new Messenger(new CallBackHandler());
    }

    @Override
    public void onPause() {
        Logger.debug(
                getApplicationContext(),
                tag,
                "onPause"
        );

        // Unregisters with UNBIND_LISTENER on every pause. The registration (BIND_LISTENER) is sent only from
        // onServiceConnected.
        unbindListeners();
        super.onPause();
    }

    private void unbindListeners() {
        MessengerIO.sendMsg(this,
                cmdShedulerMessenger,
                callBackMessenger,
                CmdScheduler.UNBIND_LISTENER);

        Logger.debug(getApplicationContext(),
                tag,
                "unBind listener on onPause"
        );
    }

    @Override
    public synchronized void onResume() {
        Logger.debug(
                getApplicationContext(),
                tag,
                "onResume"
        );

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        Logger.debug(
                getApplicationContext(),
                tag,
                "onDestroy"
        );

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return cmdSchedulerConnection;
    }

    @Override
    protected String getDescription() {
        return tag;
    }

    private final ServiceConnection cmdSchedulerConnection = new ServiceConnection() {

        // On an unexpected disconnect, UNBIND_LISTENER is still sent through the last Messenger
        // that was assigned.
        public void onServiceDisconnected(ComponentName name) {
            MessengerIO.sendMsg(CommandActivityText.this,
                    cmdShedulerMessenger,
                    callBackMessenger,
                    CmdScheduler.UNBIND_LISTENER);
            Logger.debug(getApplicationContext(),
                    tag,
                    "onServiceDisconnected"
            );

        }

        // BIND_LISTENER registers callBackMessenger with the command bundle.
        public void onServiceConnected(ComponentName name, IBinder service) {
            // active connection, we can query commands list from scheduler
            cmdShedulerMessenger = new Messenger(service);
            MessengerIO.sendMsg(CommandActivityText.this,
                    cmdShedulerMessenger,
                    callBackMessenger,
                    CmdScheduler.BIND_LISTENER,
                    bundle
            );

            Logger.debug(CommandActivityText.this,
                    tag,
                    "onServiceConnected"
            );
        }

    };

    private class CallBackHandler extends Handler {

        /**
         * Last response received; it is replaced by each result message.
         */
        private OBDResponse obdResponse;

        public CallBackHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case CmdScheduler.CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT:
                        obdResponse = (OBDResponse) msg.getData()
                                                       .getSerializable("OBDResponse");
                        // A null response leaves the previous list in place. Otherwise a new
                        // adapter is created for every message, which rebuilds all rows.
                        if (obdResponse != null) {
                            ((ListView) findViewById(R.id.r_list))
                                    .setAdapter(new ResultListAdapter(obdResponse));
                        }
                        break;

                    case CmdScheduler.CALLBACK_CLOSE_SELF:
                        OBDCardoctorApplication.connectionLost = true;
                        showToast(R.string.connection_lost);
                        Logger.debug(
                                CommandActivityText.this,
                                tag,
                                "IOBDConnection.CALLBACK_CLOSE_SELF"
                        );
                        finish();
                        break;
                    default:
                        break;
                }
                // If this block throws, the scheduler is told to drop the callback with UNBIND_LISTENER,
                // and no reply Messenger is given.
                super.handleMessage(msg);
            } catch (Throwable e) {
                // handle all exception
                Logger.error(
                        CommandActivityText.this,
                        tag,
                        "!!!Warning!!!! crash application ",
                        e
                );
                MessengerIO.sendMsg(
                        CommandActivityText.this,
                        cmdShedulerMessenger,
                        null,
                        CmdScheduler.UNBIND_LISTENER,
                        bundle
                );
                Logger.error(
                        CommandActivityText.this,
                        tag,
                        e.getMessage(),
                        e
                );
                Logger.error(
                        CommandActivityText.this,
                        tag,
                        "====================================="
                );
            }
        }
    }


    private void handleResults(OBDResponse resp) {
    }


    private class ResultListAdapter extends BaseAdapter {

        private final OBDResponse results;
        private final ArrayList<EcuFrame> frames = new ArrayList<>();
        private final ArrayList<String> framesHeaders = new ArrayList<>();
        private String rawValue = null;

        /**
         * When getTypeError is positive, only the transport's raw text is kept, as a single row.
         * Otherwise frames and their headers are copied in the map's iteration order into two
         * lists that share the same indexes.
         */
        private ResultListAdapter(OBDResponse results) {
            this.results = results;

            if (results.getTypeError() > 0) {
                rawValue = results.getRawValueTransport();
            } else {
                for (Map.Entry<String, EcuFrame> entry : results.getFrameByHeader()
                                                                .entrySet()) {
                    frames.add(entry.getValue());
                    framesHeaders.add(entry.getKey());
                }
            }
        }

        @Override
        public int getCount() {
            // One row in the error case. Otherwise the count reads the response map's size again
            // instead of frames.size().
            return rawValue != null
                   ? 1
                   : results.getFrameByHeader()
                            .size();
        }

        @Override
        public Object getItem(int i) {
            // In the frame case, a new list of the map values is built on each call and indexed by
            // i.
            return rawValue != null
                   ? rawValue
                   : new ArrayList<EcuFrame>(results.getFrameByHeader()
                                                    .values()).get(i);
        }

        @Override
        public long getItemId(int i) {
            // All rows report id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on each call; the recycled view passed in is never used.
            View v = getLayoutInflater().inflate(
                    R.layout.simple_list_header_item,
                    null
            );

            // if rawValue reports its value
            if (rawValue != null) {
                v.findViewById(R.id.title).setVisibility(View.GONE);
                TextView summary = (TextView) v.findViewById(R.id.summary);
                summary.setText(rawValue);

            } else {
                // otherwise, report the decoded frame result

                // header
                TextView header = (TextView) v.findViewById(R.id.title);
                // Headers that are null or at most one character long are hidden. For example, ""
                // is hidden, while "7E8" is shown.
                if (framesHeaders.get(i) == null || framesHeaders.get(i)
                                                                 .length() <= 1) {
                    header.setVisibility(View.GONE);
                } else {
                    header.setText(framesHeaders.get(i));
                }

                // result
                TextView summary = (TextView) v.findViewById(R.id.summary);
                // The row's summary is the result text of the frame at the same index as its
                // header.
                summary.setText(frames.get(i)
                                      .getResult());
            }
            return v;

        }
    }
}
