/*
 * Displays test results as they arrive. While the activity is resumed, it is subscribed to the
 * shared TestResultStorage, and each resultUpdated call appends one response to a Mode06Adapter on
 * the UI thread. Row titles come from an English XML asset, parsed once in onCreate into a map
 * from command code to name. A ServiceConnection, exposed through getServiceConnection, notifies
 * the scheduler service over Messenger on connect and disconnect, passing callBackMessenger for
 * replies.
 */
package com.selletra.pro.gui.activity.diagnostic;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.selletra.pro.R;
import com.selletra.pro.command.response.OBD06Response;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.scheduler.mode06.Container2;
import com.selletra.pro.scheduler.mode06.Local06Pojo;
import com.selletra.pro.scheduler.mode06.TestResultStorage;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Mode06Activity extends MyActivity implements TestResultStorage.TestResultSubscriber {

    Mode06Adapter adapter;

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode06);


        RecyclerView list06 = (RecyclerView) findViewById(R.id.list06);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        list06.setLayoutManager(mLayoutManager);

        // Titles are set before any result arrives, because the adapter looks them up only when a
        // row is bound.
        adapter = new Mode06Adapter(this);
        adapter.setTitles(createLable(this));
        list06.setAdapter(adapter);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing here is paired with unsubscribing in onPause, so results arrive only while
        // the screen is in the foreground and the singleton does not keep a paused activity
        // subscribed.
        TestResultStorage.getInstance().subscribe(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TestResultStorage.getInstance().unsubscribe(this);
    }

    /**
     * Created by the field initializer, so a reply target exists before any service connection
     * does.
     */
    private Messenger callBackMessenger = new Messenger(new CallBackHandler(this));
    private Messenger cmdSchedulerMessenger = null;

    /**
     * Holds the activity through a WeakReference and runs on the main looper, so a queued message
     * neither keeps a finished activity alive nor runs off the UI thread.
     */
    private static class CallBackHandler extends Handler {
        WeakReference<Mode06Activity> context;

        public CallBackHandler(Mode06Activity activity) {
            super(Looper.getMainLooper());
            context = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Mode06Activity activity = context.get();
            if (activity != null) {
                switch (msg.what) {
                }
            }
        }
    }


    @Override
    protected ServiceConnection getServiceConnection() {
        return cmdSchedulerConnection;
    }

    private ServiceConnection cmdSchedulerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The disconnect notice (END_06_CODES) reuses the Messenger saved when the service connected.
            MessengerIO.sendMsg(Mode06Activity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.END_06_CODES);
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            cmdSchedulerMessenger = new Messenger(service);
            // Registers with the scheduler by sending message LEARN_06_CODES, with callBackMessenger as the
            // reply target.
            MessengerIO.sendMsg(Mode06Activity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.LEARN_06_CODES);
        }
    };


    @Override
    public void resultUpdated(OBD06Response obdResponse) {
        Log.e("resultUpdated", obdResponse.toString());
        // The adapter is touched only on the UI thread, whatever thread delivers the result.
        runOnUiThread(() -> {
            adapter.addItem(obdResponse);
        });
    }

    @Override
    public void setAllResults(List<OBD06Response> result) {

    }


    /**
     * Parses the asset into Container2 and keys each name by "06" plus the pojo key, so key "01"
     * becomes "0601" for lookup against a response's getCmd value. An IOException yields an empty
     * map, and rows then show raw command strings. A parser-creation failure is rethrown as a
     * RuntimeException and is not caught here.
     */
    private Map<String, String> createLable(Context context) {
        Map<String, String> titlesMap = null;
        try {
            InputStream xmlFile = context.getAssets().open("values-en/mode06LocaleCodes.xml");
            String mode06LocaleCodesXml;
            try {
                mode06LocaleCodesXml = IOUtils.toString(xmlFile);
            } finally {
                IOUtils.closeQuietly(xmlFile);
            }
            XmlParserCreator parserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            GsonXml gsonXml = new GsonXmlBuilder()
                    .setXmlParserCreator(parserCreator)
                    .setSameNameLists(true)
                    .create();

            Container2 container = gsonXml.fromXml(mode06LocaleCodesXml, Container2.class);
            titlesMap = new HashMap<>();
            for (Local06Pojo pojo : container.getLocal06Pojos()) {
                titlesMap.put("06" + pojo.getKey(), pojo.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
            titlesMap = new HashMap<>();
        }
        return titlesMap;
    }
}
