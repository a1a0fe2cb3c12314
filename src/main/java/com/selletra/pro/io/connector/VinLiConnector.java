/*
 * Answers an OBD-style command and reply flow from a Vinli device. connect seeds VinliHelper's
 * reply table with fixed answers and subscribes to the device's stream. The stream's "pub"
 * messages are converted into hex reply strings and stored under command keys. write records the
 * latest requested command in the shared volatile currentResp, and for "03" first removes the
 * stored trouble codes and starts fetching fresh ones. The ConnectedThread started by
 * listenConnection polls currentResp every 100 ms, looks up its reply in VinliHelper and hands it
 * to handleRawLog. listenConnection does nothing until connect has run; disconnect tears down the
 * thread and the subscriptions.
 */
package com.selletra.pro.io.connector;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.util.Logger;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Field;

import li.vin.net.Device;
import li.vin.net.Dtc;
import li.vin.net.StreamMessage;
import li.vin.net.TimeSeries;
import li.vin.net.Vehicle;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public final class VinLiConnector extends  Connector {

    public static final int CONNECTOR_ID = 3;
    private static final String TAG = "VinLiConnector";

    /**
     * Single shared connector, created lazily under the class lock by getInstance; the Context of
     * the first creating call is the one kept.
     */
    private static VinLiConnector instance;
    private ConnectedThread mmConnectedThread;
    private Context context;
    private CompositeSubscription subscription;
    private CompositeSubscription dtcSubscription;
    private boolean isConnected;
    /**
     * Sentinel passed as the default to StreamMessage.intVal, so a field absent from a message
     * reads back as Integer.MIN_VALUE and its conversion is skipped.
     */
    int DEF_VALUE = Integer.MIN_VALUE;
    /**
     * Command waiting to be answered, set by write and cleared by the listener thread; volatile so
     * the thread sees each new command, with the set and the clear both made under the
     * VinLiConnector.class lock.
     */
    private static volatile OBDResponse currentResp;
    /**
     * Set false by each subscribeDevice and true on the first stream message, so DONE is reported
     * once per connection.
     */
    private static volatile boolean isDOne;
    /**
     * Live stream subscription; disconnect cancels it through cleanupSubscription, and stopListen
     * cancels it without dropping the reference.
     */
    private Subscription streamSubscription;

    private VinLiConnector(final Context context) {
        super(context, TAG);
        this.context = context;
    }

    public static @NonNull
    VinLiConnector getInstance(final Context context) {
        // Always creates the instance when missing, so unlike the two-argument form this never
        // returns null.
        return getInstance(context, true);
    }

    public static synchronized @Nullable
    VinLiConnector getInstance(final Context context, final boolean isAutoCreate) {

        // With isAutoCreate false and no instance yet, returns null, so a caller can look for a
        // connector without creating one.
        if(instance == null && isAutoCreate) {
            instance = new VinLiConnector(context);
        }

        return instance;
    }

    @Override
    public void disconnect() {
        // Cleared first so connect can run its setup again and listenConnection will not start a
        // new thread.
        isConnected = false;
        Logger.debug(context, TAG, "disconnect");
        if(mmConnectedThread !=null){
            // The interrupt stops the listener at its next sleep; if it is blocked in
            // VinliHelper.getValue, that call returns early and keeps the flag set so the loop
            // ends.
            mmConnectedThread.interrupt();
        }
        mmConnectedThread=null;
        cleanupSubscription();
        // Dropping the pending command means a reconnect does not answer a command left from the
        // previous session.
        currentResp = null;
    }

    private void cleanupSubscription() {
        // Each subscription is cancelled only if still live and then nulled, so calling this
        // twice, or with nothing subscribed, does nothing.
        if(subscription != null) {
            if (!subscription.isUnsubscribed()) {

                subscription.unsubscribe();
            }
            subscription = null;
        }
        if(streamSubscription !=null){
            if (!streamSubscription.isUnsubscribed()) {
                streamSubscription.unsubscribe();
            }
            streamSubscription = null;
        }
    }

    private void sendBC(final String msg, final Integer stateConnected) {

        Intent intent = new Intent("com.selletra.pro.connection");
        intent.putExtra("value", msg);
        intent.putExtra("state", stateConnected);
        context.sendBroadcast(intent);
    }

    @Override
    public int getConnectorId() {
        return CONNECTOR_ID;
    }

    @Override
    public void write(final Message msg) throws Exception {
        // The message bundle must carry an OBDResponse under "OBDResponse"; the cast fails on
        // another type.
        OBDResponse cmd = (OBDResponse)msg.getData().getSerializable("OBDResponse");
        String cmdString = cmd.getCmd();
        Log.e("write_1", cmdString);
        // Trouble codes are cleared and refetched before currentResp is set, so the listener
        // cannot pick up the command and read the old "03" value; it waits in getValue until the
        // fetch stores a new one.
        if("03".equals(cmdString)){
            readTroubleCodes();
        }
        // Shares the lock with the listener's compare-and-clear, so a newer command set here is
        // never wiped when the older one is cleared.
        synchronized (VinLiConnector.class) {
            currentResp = cmd;
        }
    }

    @Override
    public synchronized boolean connect(final Message msg) throws ConnectorBusyException, ConnectionFailException {

        Logger.debug(context, TAG, "Start connecting to device");
        // Repeated calls while connected do nothing, so the table is not reseeded and no second
        // stream subscription opens.
        if(!isConnected) {
            isConnected = true;
            currentResp = null;
            // Seeded before the listener can start, so setup commands find a reply at once instead
            // of waiting out getValue's polling budget.
            fillFake();
            // Requires VinliHelper's device to have been set, since subscribeDevice reads its id
            // at once.
            subscribeDevice(VinliHelper.getInstance().getDevice(), msg.replyTo);
            ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.DEVICE_CONNECTING, context, null);
            handleStateChanged(msg.replyTo, ConnectionManagerService.State.CONNECTING, "");
        }

        return false;
    }

    private void readTroubleCodes() {
        // Clear values
        VinliHelper.getInstance().clearTroubleCodes();
        VinliHelper.getInstance().getDevice().latestVehicle().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Vehicle>() {
                    // Shared by every page of the DTC series for this vehicle, so codes from all
                    // pages are joined into one string without separators.
                    String result ="";
                    @Override public void onCompleted() {
                    }

                    // If the vehicle lookup fails, "03" and "07" stay absent and a waiting
                    // getValue returns "NO DATA" after its 30-second budget.
                    @Override public void onError(Throwable e) {



                    }

                    @Override public void onNext(final Vehicle vehicle) {
                        vehicle.dtcs(null, null, 100, null).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<TimeSeries<Dtc>>() {
                                    @Override public void onCompleted() {
                                        Log.e("TimeSeries<Dtc> ", "onCompleted");
                                        // Stored only on completion, so a listener waiting in
                                        // getValue sees the whole joined list rather than part of
                                        // it; "07" is set to empty at the same time.
                                        VinliHelper.getInstance().putValue("03", result);
                                        VinliHelper.getInstance().putValue("07", "");
                                    }

                                    @Override public void onError(Throwable e) {
                                        Log.e("TimeSeries<Dtc> ", "onError", e);
                                    }

                                    @Override public void onNext(TimeSeries<Dtc> dtcTimeSeries) {
                                        for (Dtc dtc : dtcTimeSeries.getItems()) {
                                            // Only codes whose stop() is null are kept; for
                                            // "P0300" with no stop and "P0171" with one, result
                                            // becomes "P0300".
                                            if (dtc.stop() == null) {
                                                result += (dtc.number());
                                            }
                                            Log.e("TimeSeries<Dtc> ", dtc.number() + ":" + dtc.stop());
                                        }
                                    }
                                });
                    }
                });

    }

    private void subscribeDevice(Device device, final Messenger callback) {
        isDOne = false;
        Log.e("device ", " device = "+device.id());
        // History query whose items are only logged.
        device.messages(null, null, 100, null).subscribe(new Subscriber<TimeSeries<li.vin.net.Message>>() {


            @Override public void onCompleted() {
                Log.d("HISTORY", "onCompleted");

            }

            @Override public void onError(Throwable e) {

                e.printStackTrace();


            }

            @Override public void onNext(TimeSeries<li.vin.net.Message> messageTimeSeries) {

                try {
                    for (li.vin.net.Message item : messageTimeSeries.getItems()) {

                        // The message's private "data" field is read by reflection to log its raw
                        // map; any failure ends logging for the rest of this page and is printed.
                        Field dataField = item.getClass().getDeclaredField("data");
                        dataField.setAccessible(true);

                        LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>)dataField.get(item);
                        Log.d("HISTORY", "" + item.timestamp + " id = " + item.id() + " \nvalue" + map.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
        // Observed on the main thread, so every conversion below and its writes to VinliHelper run
        // there.
        streamSubscription = device.stream().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StreamMessage>() {
                    @Override public void onCompleted() {
                        Log.e("subscribeDevice", "onCompleted");
                    }

                    @Override public void onError(Throwable e) {
                        Log.e("subscribeDevice", "Error getting messages from stream: " + e.getMessage());
                    }

                    @Override public void onNext(StreamMessage streamMessage) {
                        // The first message of any type completes the connection, even if it
                        // carries no readings.
                        if(!isDOne){
                            handleStateChanged(callback, ConnectionManagerService.State.DONE, "");
                            isDOne = true;
                        }
                        Log.e("onNext", streamMessage.toString());
                        // Only "pub" messages are converted; others are logged and ignored.
                        if(streamMessage.getType()!=null&&streamMessage.getType().equals("pub")){
                            Log.e("onNext", "pub");
                            try {
                                // Reflection reaches the private payload map only for logging; a
                                // failure here is printed and the conversions below still run.
                                Field payloadField = streamMessage.getClass().getDeclaredField("payload");
                                payloadField.setAccessible(true);

                                Object payload = payloadField.get(streamMessage);
                                Field dataField = payload.getClass().getDeclaredField("data");
                                dataField.setAccessible(true);
                                LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>)dataField.get(payload);
                                Log.d("REALTIME", "" + streamMessage.timestamp()+ "\n result "+map.toString());
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (Exception e){
                                e.printStackTrace();
                            }


                            // Each reading found is encoded as fixed-width uppercase hex and
                            // stored as a reply prefix plus digits; RPM 1000 gives 4000, "0FA0",
                            // stored as "410C0FA0" under "010C".
                            int RPM = streamMessage.intVal(StreamMessage.DataType.RPM, DEF_VALUE);
                            if (RPM != DEF_VALUE) {
                                String result = String.format("%04X", (RPM * 4) & 0xffff);// RPM
                                Logger.debug(context, TAG, "rpm = " + result);
                                VinliHelper.getInstance().putValue("010C", "410C"+result);
                            }

                            int VEHICLE_SPEED = streamMessage.intVal(StreamMessage.DataType.VEHICLE_SPEED, DEF_VALUE);
                            if (VEHICLE_SPEED != DEF_VALUE) {

                                // Masked to one byte, so 60 gives "3C" but 300 wraps to 44, "2C".
                                String result = String.format("%02X", VEHICLE_SPEED & 0xff);//VEHICLE_SPEED
                                Logger.debug(context, TAG, "VEHICLE_SPEED = " + result);
                                VinliHelper.getInstance().putValue("010D", "410D"+result);
                            }

                            int MASS_AIRFLOW = streamMessage.intVal(StreamMessage.DataType.MASS_AIRFLOW, DEF_VALUE);
                            if (MASS_AIRFLOW != DEF_VALUE) {

                                // 5 becomes 500, "01F4"; the mask keeps four digits.
                                String result = String.format("%04X", (MASS_AIRFLOW * 100) & 0xffff);//MASS_AIRFLOW
                                Logger.debug(context, TAG, "MASS_AIRFLOW = " + result);
                                VinliHelper.getInstance().putValue("0110", "4110"+result);
                            }

                            int CALCULATED_ENGINE_LOAD = streamMessage.intVal(StreamMessage.DataType.CALCULATED_ENGINE_LOAD, DEF_VALUE);
                            if (CALCULATED_ENGINE_LOAD != DEF_VALUE) {

                                // The product is truncated before masking, so 50 gives 127.5, then
                                // 127, "7F"; throttle position is encoded the same way.
                                String result = String.format("%02X", ((int)(CALCULATED_ENGINE_LOAD * 2.55)) & 0xff);//CALCULATED_ENGINE_LOAD
                                Logger.debug(context, TAG, "CALCULATED_ENGINE_LOAD = " + result);
                                VinliHelper.getInstance().putValue("0104", "4104"+result);
                            }

                            int ENGINE_COOLANT_TEMP = streamMessage.intVal(StreamMessage.DataType.ENGINE_COOLANT_TEMP, DEF_VALUE);
                            if (ENGINE_COOLANT_TEMP != DEF_VALUE) {

                                // 90 gives 130, "82"; readings below -40 wrap through the mask.
                                String result = String.format("%02X", (ENGINE_COOLANT_TEMP+40) & 0xff);//ENGINE_COOLANT_TEMP
                                Logger.debug(context, TAG, "ENGINE_COOLANT_TEMP = " + result);
                                VinliHelper.getInstance().putValue("0105", "4105"+result);
                            }

                            int THROTTLE_POSITION = streamMessage.intVal(StreamMessage.DataType.THROTTLE_POSITION, DEF_VALUE);
                            if (THROTTLE_POSITION != DEF_VALUE) {

                                String result = String.format("%02X", ((int)(THROTTLE_POSITION * 2.55)) & 0xff);//THROTTLE_POSITION
                                Logger.debug(context, TAG, "THROTTLE_POSITION = " + result);
                                VinliHelper.getInstance().putValue("0111", "4111"+result);
                            }

                            int TIME_SINCE_ENGINE_START = streamMessage.intVal(StreamMessage.DataType.TIME_SINCE_ENGINE_START, DEF_VALUE);
                            if (TIME_SINCE_ENGINE_START != DEF_VALUE) {

                                // 3600 gives "0E10"; values above 65535 wrap.
                                String result = String.format("%04X", (TIME_SINCE_ENGINE_START) & 0xffff);//TIME_SINCE_ENGINE_START
                                Logger.debug(context, TAG, "TIME_SINCE_ENGINE_START = " + result);
                                VinliHelper.getInstance().putValue("011F", "411F"+result);
                            }

                            int FUEL_PRESSURE = streamMessage.intVal(StreamMessage.DataType.FUEL_PRESSURE, DEF_VALUE);
                            if (FUEL_PRESSURE != DEF_VALUE) {

                                // Integer division truncates: 300 gives 100, "64", and 301 also
                                // gives "64".
                                String result = String.format("%02X", (FUEL_PRESSURE/3) & 0xff);// Fuel_Pressure
                                Logger.debug(context, TAG, "FUEL_PRESSURE = " + result);
                                VinliHelper.getInstance().putValue("010A", "410A"+result);
                            }

                            int INTAKE_AIR_TEMP = streamMessage.intVal(StreamMessage.DataType.INTAKE_AIR_TEMP, DEF_VALUE);
                            if (INTAKE_AIR_TEMP != DEF_VALUE) {

                                // 25 gives 65, "41".
                                String result = String.format("%02X", (INTAKE_AIR_TEMP+40)& 0xff);// INTAKE_AIR_TEMP
                                Logger.debug(context, TAG, "INTAKE_AIR_TEMP = " + result);
                                VinliHelper.getInstance().putValue("010F", "410F"+result);
                            }
                            int INTAKE_MANIFOLD_PRESSURE = streamMessage.intVal(StreamMessage.DataType.INTAKE_MANIFOLD_PRESSURE, DEF_VALUE);
                            // Only logged; no entry is stored for this reading.
                            if (INTAKE_MANIFOLD_PRESSURE != DEF_VALUE) {
                               Log.i("onNext", "INTAKE_MANIFOLD_PRESSURE: " + INTAKE_MANIFOLD_PRESSURE);

                            }
                            int TIMING_ADVANCE = streamMessage.intVal(StreamMessage.DataType.TIMING_ADVANCE, DEF_VALUE);
                            if (TIMING_ADVANCE != DEF_VALUE) {

                                // 10 gives 148, "94"; -5 gives 118, "76".
                                String result = String.format("%02X", ((TIMING_ADVANCE+64)*2)& 0xff);// TIMING_ADVANCE
                                Logger.debug(context, TAG, "TIMING_ADVANCE = " + result);
                                VinliHelper.getInstance().putValue("010E", "410E"+result);
                            }

                            int FUEL_RAIL_PRESSURE = streamMessage.intVal(StreamMessage.DataType.FUEL_RAIL_PRESSURE, DEF_VALUE);
                            if (FUEL_RAIL_PRESSURE != DEF_VALUE) {

                                // 100 divided by 0.079 is about 1265.8, truncated to 1265, "04F1".
                                String result = String.format("%04X", ((int)(FUEL_RAIL_PRESSURE / 0.079)) & 0xffff);// FUEL_RAIL_PRESSURE
                                Logger.debug(context, TAG, "FUEL_RAIL_PRESSURE = " + result);
                                VinliHelper.getInstance().putValue("0122", "4122"+result);
                            }

                        }

                    }
                });
    }

    /**
     * Fixed replies for adapter setup and capability commands, so these are answered at once
     * instead of waiting out getValue's budget and getting "NO DATA"; "03" and "07" start empty.
     */
    private void fillFake() {
        Logger.debug(context, TAG, "fillFake");
            VinliHelper.getInstance().putValue("0100","41000C7F8000");
            VinliHelper.getInstance().putValue("0120","412000000000");
            VinliHelper.getInstance().putValue("ATZ","ELM327");
            VinliHelper.getInstance().putValue("ATD","OK");
            VinliHelper.getInstance().putValue("ATRV","11.1V");
            VinliHelper.getInstance().putValue("ATSP7","OK");
            VinliHelper.getInstance().putValue("ATSP6","OK");
            VinliHelper.getInstance().putValue("ATSP4","OK");
            VinliHelper.getInstance().putValue("ATSP5","OK");
            VinliHelper.getInstance().putValue("ATDPN","1");
            VinliHelper.getInstance().putValue("ATDP","11");
            VinliHelper.getInstance().putValue("03","");
            VinliHelper.getInstance().putValue("07","");
            VinliHelper.getInstance().putValue("0900","4900 000000000000000000");
            VinliHelper.getInstance().putValue("ATH1","OK");
            VinliHelper.getInstance().putValue("ATH0","OK");
            VinliHelper.getInstance().putValue("ATE0","OK");
            VinliHelper.getInstance().putValue("ATST FF","OK");

    }

    @Override
    public void listenConnection(final Message msg, OBDResponse response) throws ConnectorBusyException {
        Logger.debug(context, TAG, "listenConnection");
        // Starts at most one listener, and only after connect; a call while one runs changes
        // nothing and sends no LISTEN state.
        if(isConnected) {
            if (mmConnectedThread == null) {
                Logger.debug(context, TAG, "listenConnection start");
                mmConnectedThread = new ConnectedThread(msg, response);
                mmConnectedThread.start();
                handleStateChanged(msg.replyTo, ConnectionManagerService.State.LISTEN, "");
            }
        }
    }

    @Override
    public void stopListen() {
        // The reference is kept, so a later cleanupSubscription finds it already unsubscribed and
        // only clears it.
        if (streamSubscription != null) {
            streamSubscription.unsubscribe();
        }
        if ( mmConnectedThread != null && mmConnectedThread.isAlive() ){
            try {
                mmConnectedThread.cancel();
                mmConnectedThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Nulling lets listenConnection start a fresh listener on its next call.
        mmConnectedThread = null;


    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Polling loop that answers the pending command from VinliHelper's table, one command per
     * pass.
     */
    private class ConnectedThread extends Thread {

        private int bytes;
        private OBDResponse response;
        private Messenger replyTo;
        final long MAX_RESPONCE_TIME = 10000;
        long listenStartTime = -1;
        private boolean isRun = true;

        private ConnectedThread(Message msg, OBDResponse response) {
            super("ConnectedThread vinli");
            this.replyTo = msg.replyTo;
            this.response = new OBDResponse();
        }

        public void run() {
            while (isRun && !isInterrupted()) {
                try{
                    listenStartTime = System.currentTimeMillis();
                    response = new OBDResponse();
                    response.setVinli(true);
                    // The volatile is read once so the lookup, the reply and the compare-and-clear
                    // below all use the same command.
                    OBDResponse pending = currentResp;
                    if(pending!=null) {
                        // May block for about 300 ms for most commands, and up to 30 s for "03"
                        // while trouble codes are fetched; a missing reply comes back as "NO
                        // DATA".
                        String objectInResponse = VinliHelper.getInstance().getValue(pending.getCmd());
                        // Stored replies that contain spaces are passed on without them.
                        objectInResponse = objectInResponse.replaceAll(" ", "");
                        VinLiConnector.this.handleRawLog(objectInResponse, response, pending, replyTo);
                        // The command is cleared only after it has been answered, and only if no
                        // write has replaced it meanwhile.
                        synchronized (VinLiConnector.class) {
                            if (currentResp == pending) currentResp = null;
                        }
                    }

                }catch(Exception ioe){  Log.e("ioe2", "Error="+ioe.getMessage());
                    Logger.debug(context,TAG, "IOError listen thread" + ioe.getMessage());
                    handleStateChanged(replyTo, ConnectionManagerService.State.DISCONNECTED, "Listen connection unexpectedly snapped: " + ioe.getMessage());
                    break;
                }
                try {
                    // The 100 ms pause bounds how soon a new command is picked up; an interrupt
                    // here, including one left set by getValue, stops the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    isRun = false;
                }
            }
            cancel();
        }

        public void cancel() {

        }
    }
}
