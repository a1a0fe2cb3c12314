/*
 * An OBD command console screen. The send button posts the typed text with CONSOLE_REQUEST to a bound
 * service through a Messenger, then disables itself until a reply comes. Replies reach a static
 * handler, which re-enables the button on CALLBACK_DONE and adds result text to the transcript on
 * CALLBACK_CONSOLE_RESPONSE. One buffer holds the whole session transcript. With a journal header in front, it can be
 * mailed, or sent to the service for saving with CREATE_LOG. CONSOLE_TERMINATE_REQUEST is sent when the screen is
 * destroyed or the service disconnects.
 */
package com.selletra.pro.gui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.google.firebase.crash.FirebaseCrash;

import java.lang.ref.WeakReference;

public class OBDConsoleActivity extends MyActivity {
    private TextView tv;
    private Button bt;
    private EditText et;
    /**
     * Session transcript shared with the handler, which appends every result line to it, and read
     * by prepareMessage; it is never cleared while the activity lives.
     */
    private StringBuffer strBuffer;
    /**
     * Stays null until onServiceConnected wraps the service binder.
     */
    private Messenger cmdSchedulerMessenger = null;
    private Messenger callBackMessenger;
    /**
     * Set by the handler once any reply carries an OBDResponse, and read in onPause; no shown code
     * resets it.
     */
    private boolean isHaveResponse = false;
    private String activityName;


    /**
     * Static, with weak references only, so messages still queued on it do not keep the activity
     * or its views alive.
     */
    private static class CallBackHandler extends Handler {
        private WeakReference<TextView> tveiew;
        private WeakReference<StringBuffer> sbuff;
        private WeakReference<OBDConsoleActivity> context;
        private WeakReference<Button> btn;

        public CallBackHandler(TextView tv, Button btn, StringBuffer sb, OBDConsoleActivity con) {
            tveiew = new WeakReference<>(tv);
            sbuff = new WeakReference<>(sb);
            context = new WeakReference<>(con);
            this.btn = new WeakReference<>(btn);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the text view reference is checked; when it has been cleared, the message is
            // ignored.
            if (tveiew.get() != null) {
                switch (msg.what) {
                    // CALLBACK_DONE re-enables the send button that the click handler disabled.
                    case CmdScheduler.CALLBACK_DONE:
                        btn.get().setEnabled(true);
                        break;
                    case CmdScheduler.CALLBACK_CONSOLE_RESPONSE:
                        // msg.obj is expected to be a Bundle holding a serializable "response" and
                        // a string "result".
                        OBDResponse response = (OBDResponse) ((Bundle) msg.obj).getSerializable("response");
                        if (response != null) {
                            context.get().isHaveResponse = true;
                            FirebaseCrash.log(response.getCmd() + "->" + response.getRawValueTransport());
                        }
                        // The result is appended even when no OBDResponse came with it. The view
                        // is then reset to the whole buffer, so each update costs the transcript's
                        // full length.
                        sbuff.get().append("\n").append(((Bundle) msg.obj).getString("result"));
                        tveiew.get().setText(sbuff.get().toString());
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.console);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Extras give the name used as the mail subject and log name; without extras, the fixed
        // name below is used.
        if (getIntent().getExtras() != null) {
            this.activityName = getIntent().getExtras().getString("activityName");
        } else {
            this.activityName = "Consol";
        }
        strBuffer = new StringBuffer();
        this.et = (EditText) findViewById(R.id.sendCommand);
        this.bt = (Button) findViewById(R.id.btSendCommand);
        this.tv = (TextView) findViewById(R.id.chattext);

        findViewById(R.id.manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String url = getResources().getString(R.string.url_console_wiki);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        findViewById(R.id.forum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String url = getResources().getString(R.string.url_console_forum);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // The handler gets the same buffer object, so replies it appends are seen by
        // prepareMessage.
        this.callBackMessenger = new Messenger(new CallBackHandler(tv, bt, strBuffer, this));
        this.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // CONSOLE_REQUEST carries the typed command, and callBackMessenger tells the service where
                // to send its replies.
                MessengerIO.sendMsg(OBDConsoleActivity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.CONSOLE_REQUEST, et.getText().toString());
                // The button stays disabled until a CALLBACK_DONE message arrives.
                bt.setEnabled(false);
                et.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends CONSOLE_TERMINATE_REQUEST to the service when the screen is torn down, the same code sent on
        // disconnect.
        MessengerIO.sendMsg(this, cmdSchedulerMessenger, null, CmdScheduler.CONSOLE_TERMINATE_REQUEST);

    }

    private static StringBuffer strMarkeredBuffer;

    private String prepareMessage() {
        StringBuilder text = new StringBuilder();
        // The journal header comes first, then the raw transcript, e.g. header followed by one
        // line per result.
        text.append(Journal.getHead(this, "Console", Journal.FileType.CONSOL, CarUtils.getCurrentCar(), mFileSource));
        text.append(strBuffer);
        return text.toString();
    }

    private ServiceConnection cmdSchedulerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            MessengerIO.sendMsg(OBDConsoleActivity.this, cmdSchedulerMessenger, null, CmdScheduler.CONSOLE_TERMINATE_REQUEST);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on, clicks and menu actions address this Messenger.
            cmdSchedulerMessenger = new Messenger(service);
        }
    };

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return cmdSchedulerConnection;
    }

    @Override
    protected String getDescription() {
        return "consol";
    }

    /**
     * Passed as the source both to the journal header and to the saved text log.
     */
    private final String mFileSource = "adapter";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_send_console_mail:
                createMail(prepareMessage(), this.activityName);
                break;
            case R.id.menu_save_console:
                // CREATE_LOG hands the service a TextLog built from the same text that mailing uses.
                MessengerIO.sendMsg(OBDConsoleActivity.this, cmdSchedulerMessenger, null,
                        CmdScheduler.CREATE_LOG, new Journal.TextLog(this.activityName, prepareMessage(), Journal.FileType.CONSOL, CarUtils.getCurrentCar(), mFileSource));
                break;
            case R.id.wiki:
                String wiki = getResources().getString(R.string.url_console_wiki);
                Intent i_wiki = new Intent(Intent.ACTION_VIEW);
                i_wiki.setData(Uri.parse(wiki));
                startActivity(i_wiki);
                break;
            case R.id.forum:
                String url = getResources().getString(R.string.url_console_forum);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.console_menu, menu);
        return true;
    }

    /**
     * Used only as a marker passed to the crash reporter; it is never thrown.
     */
    public class ConsoleSniffer extends Exception {
        public ConsoleSniffer() {
            super("ConsoleSniffer");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // report console use once a response has been received
        if (isHaveResponse) {
            // Because the flag is never cleared, a report is sent on every pause after the first
            // response.
            FirebaseCrash.report(new ConsoleSniffer());

        }
    }


}
