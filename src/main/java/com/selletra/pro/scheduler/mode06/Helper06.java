/*
 * Drives mode 06 polling as a command iterator. It first asks PidsHandler for the supported-id
 * requests, then builds one CanCommandParcer per supported test id. It sends these one at a time
 * and posts each parsed reply to TestResultStorage. The scheduler must alternate next and
 * putValue, since putValue advances currentCommandIndex and next returns the command at that
 * index. Unit names and scale factors come from an XML asset loaded once in the constructor.
 */
package com.selletra.pro.scheduler.mode06;

import android.content.Context;
import android.util.Log;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.scheduler.ICommandIterator;
import com.selletra.pro.scheduler.protocol.init.PidsHandler;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Helper06 implements ICommandIterator {
    private final int UPDATE_SUPPORTED_PIDS_STATE = 0;
    private final int READ_STATE = 1;
    private final int END_STATE = 2;
    /**
     * Used both as the mode PidsHandler queries and as the key for the supported-id list in
     * ConnectionContext.
     */
    private final String modeID = "0600";
    private final List<CommandParcer> listCmd = new ArrayList<>();
    Map<String, String> units = new HashMap<>();
    Map<String, Double> values = new HashMap<>();
    /**
     * Shared by next and putValue: it only moves forward after a reply is stored or a command is
     * skipped.
     */
    private int currentCommandIndex = 0;
    private int currentState = UPDATE_SUPPORTED_PIDS_STATE;
    private PidsHandler pidsHandler;

    public Helper06(Context context) {
        pidsHandler = new PidsHandler(new String[]{modeID});
        createPojos(context);
    }

    private void createPojos(Context context) {
        createUASID(context);
    }

    private void createUASID(Context context) {
        // If the asset cannot be read, the IOException is only printed and both maps stay empty,
        // so values are neither scaled nor given units.
        try (InputStream is = context.getAssets().open("values-en/mode06uasid.xml")) {
            String result = IOUtils.toString(is);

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
            Container container = gsonXml.fromXml(result, Container.class);
            // Each key fills both maps, so a repeated key keeps the last entry's name and scale.
            for (UASIDPojo u : container.uasidPojos) {
                units.put(u.getKey(), u.getString());
                values.put(u.getKey(), u.getReal());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void putValue(OBDResponse obdResponse) {
        // Replies arriving in END_STATE are ignored.
        switch (currentState) {
            case UPDATE_SUPPORTED_PIDS_STATE:
                pidsHandler.handleNext(obdResponse, null, null);
                break;
            case READ_STATE:
                // Requires TestResultStorage.init to have run first, as getInstance returns null
                // before that.
                TestResultStorage.getInstance().putValue(listCmd.get(currentCommandIndex).updateValue(obdResponse, units, values));
                currentCommandIndex++;
                break;
        }
    }


    private OBDResponse getLocalNext() {
        OBDResponse response = null;

        switch (currentState) {
            case UPDATE_SUPPORTED_PIDS_STATE:
                if (pidsHandler.next() != null) {
                    response = pidsHandler.next();
                    break;
                } else {
                    // This switches to READ_STATE before the fall-through, so the first test
                    // command is returned in the same call.
                    generrateCommands();
                }
                // falls through once the supported pids are known
            case READ_STATE:
                response = getNextCurrentCommand();
                break;
            case END_STATE:
                response = null;
                break;
        }
        return response;
    }

    @Override
    public OBDResponse next() {
        OBDResponse response = getLocalNext();
        if (response != null) {
            // Every outgoing request from this iterator is tagged TEST_SYSTEM_TAG.
            response.TAG_RESPONSE_TO = CmdScheduler.TEST_SYSTEM_TAG;
        }
        return response;
    }

    /**
     * Skips, recursively, any command ending in 00, 20, 40, 60, 80 or A0. Once the index passes
     * the list end it moves to END_STATE, so later calls return null.
     */
    OBDResponse getNextCurrentCommand() {
        if (currentCommandIndex < listCmd.size()) {
            OBDResponse cmd = listCmd.get(currentCommandIndex).getOBDCommand();
            if (cmd.getCmd().endsWith("00") || cmd.getCmd().endsWith("20") || cmd.getCmd().endsWith("40") || cmd.getCmd().endsWith("60") || cmd.getCmd().endsWith("80") || cmd.getCmd().endsWith("A0")) {
                Log.e("currentCommandIndex", cmd.getCmd());
                currentCommandIndex++;
                return getNextCurrentCommand();
            } else
                return cmd;
        } else {
            currentState = END_STATE;
            return null;
        }
    }

    /**
     * Array position is the test id: position 10 gives key a and command 060A. Position 32 gives
     * 0620, which is left out along with the other supported-id requests.
     */
    private void generrateCommands() {
        currentState = READ_STATE;
        boolean[] pidsList = ConnectionContext.getConnectionContext().getPIDsList(modeID);
        int a = 0;
        for (boolean supportThiss : pidsList) {
            String key = Integer.toString(a, 16);
            CanCommandParcer cmd = new CanCommandParcer(key);
            key = cmd.getOBDCommand().getCmd();
            // skip the supported-pids request commands
            if (supportThiss && !key.equalsIgnoreCase(modeID) && !key.equalsIgnoreCase("0620") && !key.equalsIgnoreCase("0640") && !key.equalsIgnoreCase("0660") && !key.equalsIgnoreCase("0680") && !key.equalsIgnoreCase("06A0")) {
                listCmd.add(cmd);
            }
            a++;
        }
        Log.e("generrateCommands", listCmd.toString());
    }
}
