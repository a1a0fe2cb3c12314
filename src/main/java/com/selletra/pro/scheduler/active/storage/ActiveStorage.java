/*
 * Keeps the dynamic commands client Messengers subscribe to, gives the scheduler the command to
 * poll, and sends each parsed response to the subscribers of every command that consumes it. bind
 * and unBind update a SubscribersCollection and attach or detach a GPS location listener while a
 * "gps" key is subscribed. putValue parses and delivers a response, then asks the collection for
 * the following command, so polling advances one step per answer; location fixes pass through
 * putValue without advancing it.
 */
package com.selletra.pro.scheduler.active.storage;

import android.content.Context;
import android.location.Location;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.response.MessageWithResponse;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.command.sensors.DynamicBaseGPS;
import com.selletra.pro.listeners.GPSTracker;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActiveStorage implements IActiveStorage{

    private Context mContext;

    public ActiveStorage(Context ctx) { mContext = ctx.getApplicationContext();}

    private SubscribersCollection subcribers=new SubscribersCollection();

    /**
     * Command the scheduler polls next; null until a bind yields a primary command, then replaced
     * after each non-GPS putValue.
     */
    private OBDResponse next;

    public List<Messenger> getMessengers() {
        return messengers;
    }

    private int commandsCounter = 0;

    /**
     * Feeds every location fix through putValue so GPS subscribers get it like a polled response.
     */
    GPSTracker.LocationChangeLsn lsn = new GPSTracker.LocationChangeLsn() {
        @Override
        public void locationchange(Location location) {
            putLocation(location);
        }
    };

    /**
     * Gets one entry per bind call; unBind removes a single occurrence of the messenger.
     */
    List<Messenger> messengers = new ArrayList<>();

    @Override
    public synchronized void bind(List<IDynamicBaseCMD> cmd,Messenger sendTo) {
        messengers.add(sendTo);
        for(IDynamicBaseCMD base:cmd){
            subcribers.put(base,sendTo);
            // Seeds next only when nothing is pending, so binding more commands does not restart a
            // running cycle.
            if(next==null){
                if(subcribers.getList().size()>0){
                    next = new OBDResponse();
                    next.setCmd(subcribers.getList().get(0));
                }
            }
        }
        if(subcribers.getOtherList().contains("gps")) {
            GPSTracker.getInstance(mContext).addMessenger(lsn);
        }
    }

    @Override
    public synchronized void unBind(Messenger sendTo, List<String> cmd) {
        // A null cmd list unsubscribes the messenger from every command; commands left without
        // messengers are dropped.
        subcribers.remove(sendTo,cmd);
        messengers.remove(sendTo);

        if(!subcribers.getOtherList().contains("gps")) {
            GPSTracker.getInstance(mContext).removeCause(lsn);
        }

    }

    @Override
    public Set<Messenger> getSubscriber(IDynamicBaseCMD cmd) {
        return subcribers.getSet(cmd);
    }

    @Override
    public void remove(List<IDynamicBaseCMD> cmds) {
        // Drops the commands whatever their subscribers; next is left unchanged until the next
        // putValue.
        for(IDynamicBaseCMD cmd:cmds) {
            subcribers.remove(cmd);
        }
    }

    @Override
    public boolean isEmpty() {
        return subcribers.getList().isEmpty();
    }

    public void putLocation(Location location){
        DynamicBaseGPS bs = new DynamicBaseGPS();
        putValue(bs.putLocation(location));
    }
    @Override
    public void putValue(OBDResponse raw) {
        try {
            // A null raw throws here, is caught below, and still advances the queue.
            IDynamicBaseCMD base = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(raw.getCmd());
            if (raw.getCmd().equals(DynamicBaseGPS.cmdGPS)){
                base = new DynamicBaseGPS();
            }
            if(base==null) base = new Base(raw.getCmd());

            base.getResult(raw);

            if (!raw.isNumericReady()) Logger.debug(mContext, "ActiveStorage rav", raw.getCmd() + ":" + raw.getRawValueTransport() + ":" + ConnectionContext.getConnectionContext().getHeaders());

            // virtual commands
            MessageWithResponse result = new MessageWithResponse();
            ArrayList<Message> messagesToReturn = new ArrayList<>();

            // Each subscribed command whose key list includes this response's command parses it; a
            // null result sends nothing, otherwise one message goes to each of that command's
            // messengers.
            if (subcribers.getCmdParsers(raw.getCmd()) != null) {
                for (IDynamicBaseCMD cmd : subcribers.getCmdParsers(raw.getCmd())) {
                    OBDResponse local = cmd.getResult(raw);
                    if (local != null) {
                        for (Messenger sendTo : subcribers.getSet(cmd)) {
                            Message msg = Message.obtain();
                            msg.what = CmdScheduler.CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT;
                            msg.replyTo = sendTo;
                            msg.getData().putSerializable("OBDResponse", local);
                            messagesToReturn.add(msg);
                        }
                    }
                }
            }
            result.setReplyMessageList(messagesToReturn);
            // putValue takes no lock here, so parsing and delivery run outside the monitor that
            // bind, unBind and next use.
            sendMessageToSubscribers(result);
        }catch (Exception e) {e.printStackTrace();}
        // Runs even when parsing or sending threw, so one bad response cannot stall the polling
        // cycle.
        // Location updates are not answers to a polled command, so they leave the queue where it is.
        synchronized (this) {
            if (raw == null || !DynamicBaseGPS.cmdGPS.equals(raw.getCmd())) next = localNext();
        }
    }

    @Override
    public synchronized OBDResponse next(){

        // The same pending object is returned, re-tagged, on every call until putValue replaces
        // it.
        if (next != null)
            next.TAG_RESPONSE_TO = CmdScheduler.DYNAMIC_CMD_TAG;

        return next;
    }

    private void sendMessageToSubscribers(MessageWithResponse result) {
        for(Message m: result.getReplyMessage()){
            try {
                // A RemoteException is logged and the loop goes on to the remaining messengers.
                m.replyTo.send(m);
            } catch (RemoteException e) {
                Log.e("",""+e.getMessage());
            }
        }
    }
    private synchronized OBDResponse localNext(){
        return subcribers.getNextOBDResponse();
    }

}
