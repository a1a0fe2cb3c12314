/*
 * Runs a short, fixed list of identification queries and stores the answers in the shared
 * ConnectionContext. The constructor builds the list: adapter voltage ("ATRV") always, then 011C,
 * 0101 and 0902 only when the supported-PID bitmaps already in ConnectionContext allow them. It
 * also primes the first command. Each putValue decodes the reply, stores it through the matching
 * setter, writes a cleanly parsed VIN to the current car's database record, and moves to the next
 * command. next tags each command for this iterator and sends CALLBACK_DONE to replyTo once the
 * list is used up.
 */
package com.selletra.pro.scheduler;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.IBaseCMD;
import com.selletra.pro.command.VehicleIdentificationNumber;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.scheduler.protocol.init.PidsHandler;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.VinCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Run general info.
 */
public class GeneralInfo implements ICommandIterator {
    private static final String TAG = "GeneralInfo";
    OBDResponse next;
    Messenger replyTo;

    private Context context;

    final List<String> cmd;
    int cmdIndex;

    public GeneralInfo(Context context, Messenger value) {
        this.context = context;
        replyTo = value;
        next = new OBDResponse();
        cmdIndex = 0;

        cmd = new ArrayList<>();
        cmd.add("ATRV");

        // Bitmaps stored by PIdsScheduler under each start command, where index n true means PID n
        // is supported. The length checks keep the indexing inside short arrays.
        boolean[] mPids1to20 = ConnectionContext.getConnectionContext().getPIDsList(PidsHandler.pidsStartCMD[0]);
        boolean[] mode09Pids = ConnectionContext.getConnectionContext().getPIDsList(PidsHandler.pidsStartCMD[1]);
        if (mPids1to20 != null) {
            if ((mPids1to20.length > 28) && mPids1to20[0x1C]) {
                cmd.add("011C");
            }

            if ((mPids1to20.length > 1) && mPids1to20[0x01]) {
                cmd.add("0101");
            }

            // This test is nested under the first bitmap, so the VIN is requested only when that
            // bitmap exists.
            if ((mode09Pids != null) && (mode09Pids.length > 2) && mode09Pids[2]) {
                cmd.add("0902");
            }
        }

        // "ATRV" is always added first, so index 0 always exists.
        next.setCmd(cmd.get(cmdIndex));
    }
    @Override
    public void putValue(OBDResponse response) {
        // The decoder is taken from session storage by command id. 0902 always gets a VIN decoder,
        // and any other id without one falls back to Base. getResult fills the response's frames.
        IBaseCMD conv = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(response.getCmd());
        if (response.getCmd().equals("0902")) {
            conv = new VehicleIdentificationNumber();
        }
        if(conv==null) {
            conv = new Base(response.getCmd());
        }
        conv.getResult(response);

        try {
            switch (response.getCmd()) {
            case "0101": {
                String dtc = getResult(response);
                ConnectionContext.getConnectionContext().setDtc(dtc);
                break;
            }
            case "011C": {
                String obdStandar = getResult(response);
                ConnectionContext.getConnectionContext().setObdStandard(obdStandar);
                break;
            }
            case "ATRV": {
                ConnectionContext.getConnectionContext().setVoltage(response.getRawValueTransport());
                break;
            }
            case "0902": {
                // The VIN decoder is run a second time here, and its returned response is the one
                // read.
                OBDResponse vinResponse = conv.getResult(response);
                String str = getResult(vinResponse);
                // The VIN counts as parsed only when the frames collapsed to one value without ';'
                // and no frame reports a parse error. ConnectionContext receives the string either
                // way.
                boolean vinParsed = !str.contains(";");
                for (EcuFrame frame : vinResponse.getFrameByHeader().values()) {
                    if (frame.getTypeErrorParse() != null && frame.getTypeErrorParse() != EcuFrame.TypeErrorParse.SUCCESS.getId()) {
                        vinParsed = false;
                    }
                }

                //Write VIN-code to the current car:
                Car car = CarUtils.getCurrentCar();
                if (car != null && vinParsed) {
                    DBInterface.updateCarVinCode(context, car, new VinCode(str, false));
                }

                ConnectionContext.getConnectionContext().setVin(str);
                break;
            }
            default: break;
            }
        }catch (Exception ignore){

        }

        next = getNext();
    }

    /**
     * Joins the result of each ECU frame with ';'. It uses the decoded result, or the raw one if
     * that is null, or the error message for a frame that failed to parse. After each frame, if
     * the first two parts are equal, the string collapses to the first part. So frames "A","A"
     * give "A", while "A","B" give "A;B".
     */
    public static String getResult(OBDResponse response) {
        String str = "";
        for(EcuFrame frame : response.getFrameByHeader().values()) {
            if(str.length() != 0) {
                str += ";";
            }

            if(frame.getTypeErrorParse()== null || frame.getTypeErrorParse() == EcuFrame.TypeErrorParse.SUCCESS.getId()) {
                str += frame.getResult() != null ? frame.getResult() : frame.getRawResult();
            } else {
                str += frame.getErrorMessageParse();
            }

            if(str.contains(";")){
                String[] resArray = str.split(";", -1);
                if(resArray[0].equals(resArray[1])){
                    str = resArray[0];
                }
            }
        }
        return str;
    }

    /**
     * Returns null once the index passes the last command. next() then reports completion.
     */
    private OBDResponse getNext() {
        cmdIndex++;

        if(cmdIndex >= cmd.size()) {
            return null;
        }

        OBDResponse answer = new OBDResponse();
        answer.setCmd(cmd.get(cmdIndex));

        return answer;
    }

    @Override
    public OBDResponse next() {
        // GENERAL_INFO_TAG routes replies here. A null next means the list is done, and the client gets
        // CALLBACK_DONE.
        if (next != null) {
            next.TAG_RESPONSE_TO = CmdScheduler.GENERAL_INFO_TAG;
            next.setNeedRawLog(true);
        } else {
            Message msg = Message.obtain();
            msg.what = CmdScheduler.CALLBACK_DONE;
            try {
                replyTo.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(),e);
            }
        }
        return  next;
    }
}
