/*
 * Runs OBD protocol initialisation as a command iterator built on a state machine. Scope holds the
 * shared state: global stage, init mode, protocol, init string and attempts. The current
 * AbstractProtocolHandler reads each reply, edits Scope and returns the next command. When a
 * handler changes the global stage, putValue swaps in the handler for the new stage. Stages are
 * PRE_INIT, INIT, POST_INIT and POST_INIT_PIDS, and a null command in the last one marks the
 * connection CONNECTED. The constructor primes the first command, and the scheduler then
 * alternates next and putValue.
 */
package com.selletra.pro.scheduler.protocol.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.OBDContext.EcuConnectionType;
import com.selletra.pro.R;
import com.selletra.pro.command.Base;
import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.scheduler.ICommandIterator;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.car.Protocol;

/**
 * Protocol init
 * State handler could be found in {@link #handler}
 */
public class NewProtocolInit implements ICommandIterator {
    private static final String TAG = "ProtocolInit";
    public final static String NEW_PROTOCOL_INIT_PROTOCOL = "NewProtocolInit_protocol";
    public final static String NEW_PROTOCOL_INIT_MOD = "NewProtocolInit_mod";
    public final static String NEW_PROTOCOL_INIT_STRING = "NewProtocolInit_string";
    public final static String KEY_CUSTOM_INIT_PROTOCOL = "key_custom_init_protocol";
    private final Messenger replyTo;

    private final Scope scope;
    private Context context;
    /**
     * Pending command returned by next; putValue sets it from the handler, and it is null when the
     * handler has nothing more to send.
     */
    private OBDResponse next;
    String tempCurrProt = "";

    /**
     * Stage at which a null command ends initialisation in next.
     */
    private GlobalState lastState = GlobalState.POST_INIT_PIDS;

    private AbstractProtocolHandler handler;
    private String initString;
    private int mod;
    private int protocol;

    public NewProtocolInit(Messenger messenger, Context context) {
        handler = new ProtocolPreInit();
        this.context = context;
        ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.INIT_PROTOCOL, context, -1);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Failures while loading saved context are ignored, and init carries on.
            BaseContext.fillContextFromPrefs(context.getApplicationContext(), (OBDCardoctorApplication) context.getApplicationContext());
        } catch (Exception e) {
        }

        scope = new Scope();
        Protocol protocol = CarUtils.getProtocol();
        this.protocol = protocol.getDefaultProtocol();
        mod = 0;

        initString = "";
        // A negative default protocol means none is fixed. Then, unless the isobdprotocol
        // preference is false, a saved init protocol of 0 or more is used with its mode and init
        // string.
        if (this.protocol < 0) {
            if (sp.getBoolean("isobdprotocol", true)) {
                int prot = protocol.getInit();
                if (prot >= 0) {
                    this.protocol = protocol.getInit();
                    mod = protocol.getInitMode();
                    initString = protocol.getInitString();
                }
            }
        }
        // This also passes the starting protocol to addProtocolAttempts.
        scope.setProtocol(this.protocol);
        scope.setInitState(InitState.getInitState(mod));
        scope.setInitString(initString);
        replyTo = messenger;

        // External connections replace the pre-init handler while the stage stays PRE_INIT.
        if (ConnectionContext.getConnectionContext().getEcuConnType() == EcuConnectionType.EXTERNAL) {
            handler = new ExternalProtocolHandler();
        }
        // Asks the first handler for its opening command with no reply.
        putValue(null);
    }

    public String getMessage() {
        String result = "";
        switch (scope.getGlobalState()) {
            case PRE_INIT:
                result = context.getResources().getString(R.string.reset);
                break;
            case INIT:
                // This calls next, so its side effects happen on every message request, including
                // the CALLBACK_DONE message when nothing is pending. The protocol shown stays at
                // the last ATSP value, e.g. ATSP 6 shows 6.
                if (next() != null && next().getCmd() != null && next().getCmd().startsWith("ATSP")) {
                    tempCurrProt = next().getCmd().substring(4).trim();
                }
                result = context.getResources().getString(R.string.protocol) + " " + tempCurrProt;
                break;
            case POST_INIT:
                result = context.getResources().getString(R.string.general_information);
                break;
            case POST_INIT_PIDS:
                result = context.getResources().getString(R.string.supportedpids);
                break;
        }
        return result;
    }

    @Override
    public void putValue(OBDResponse obdResponse) {
        if (obdResponse != null) {
            // The reply is first given to the matching session command, or to a new Base for that
            // command, to process.
            IDynamicBaseCMD bs = StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getCmdById(obdResponse.getCmd());
            if (bs == null) {
                bs = new Base(obdResponse.getCmd());
            }
            bs.getResult(obdResponse);
        }
        if (obdResponse != null) {
            obdResponse.TAG_RESPONSE_TO = CmdScheduler.PROTOCOL_INIT_TAG;
        }
        // The stage is read before the handler runs, so a change made inside handleNext is what
        // triggers the swap below.
        GlobalState currentState = scope.getGlobalState();
        next = handler.handleNext(obdResponse, scope, context);
        if (currentState != scope.getGlobalState()) {
            //state was changed
            switch (scope.getGlobalState()) {
                case PRE_INIT:
                    handler = new ProtocolPreInit();
                    break;
                case INIT:
                    // A custom protocol string longer than two characters, with is_custom_init on,
                    // wins over the scope's protocol. Otherwise a negative protocol selects
                    // ProtocolInitHandler in INIT_FAST mode, and any other value selects the
                    // predefined handler.
                    String customInitProtocol = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CUSTOM_INIT_PROTOCOL, null);
                    Boolean isCustomInit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_custom_init", false);
                    if (customInitProtocol != null && isCustomInit && customInitProtocol.length() > 2) {
                        scope.setInitState(InitState.INIT_PREDEFINED);
                        handler = new PredefinedProtocolInitHandler(customInitProtocol);
                    } else if (scope.getProtocol() < 0) {
                        scope.setInitState(InitState.INIT_FAST);
                        handler = new ProtocolInitHandler();
                    } else {
                        scope.setInitState(InitState.INIT_PREDEFINED);
                        handler = new PredefinedProtocolInitHandler();
                    }
                    break;
                case POST_INIT:
                    // The found protocol, mode and init string are stored in ConnectionContext
                    // before post-init commands start.
                    setModAndProtocol();
                    handler = new ProtocolPostInit();
                    break;
                case POST_INIT_PIDS:
                    handler = new PidsHandler();
                    break;
            }
            // The new handler runs at once and is passed the old handler's returned command in
            // place of a reply.
            next = handler.handleNext(next, scope, context);
        }
    }

    private void setModAndProtocol() {
        ConnectionContext.getConnectionContext().updateProtocol(scope.getProtocol(), scope.getInitState().getId(), scope.getInitString());
    }

    @Override
    public OBDResponse next() {
        // Every null command notifies the messenger with CALLBACK_DONE.
        if (next == null && replyTo != null) {
            Message msg = Message.obtain();
            msg.what = CmdScheduler.CALLBACK_DONE;
            try {
                replyTo.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // The INIT_PROTOCOL check limits this to while that state is still set; the external
        // non-OBD path sets CONNECTED itself, so it skips this block.
        if (next == null && scope.getGlobalState() == lastState && ConnectionContext.getConnectionContext().getTypeState() == ConnectionContext.TypeState.INIT_PROTOCOL) {
            Logger.debug(context, TAG, "next == null");
            ConnectionContext.getConnectionContext().setTypeState(ConnectionContext.TypeState.CONNECTED, context, CmdScheduler.EVENT_DONE_INIT_PROTOCOL);
            int protocolNumberFromContext = ConnectionContext.getConnectionContext().getProtocolNumber();

            // The scope's protocol is copied only when the context still holds 0.
            if (protocolNumberFromContext == 0 && scope.getProtocol() != 0) ConnectionContext.getConnectionContext().setProtocolNumber(scope.getProtocol());
            RxBus.INSTANCE.sendEvent("DONE_INIT_PROTOCOL");
        }

        if (next != null) {
            next.TAG_RESPONSE_TO = CmdScheduler.PROTOCOL_INIT_TAG;
            next.setNeedRawLog(true);
        }
        return next;
    }

    /**
     * Shared state the handlers read and edit through handleNext; being an inner class, each Scope
     * belongs to one NewProtocolInit.
     */
    public class Scope {
        public int attempts = PredefinedProtocolInitHandler.MAX_REPEAT;
        private GlobalState globalState;
        private ProtocolPreInit.PreInitState preInitState;
        private InitState initState;
        private int protocol;

        public String getInitString() {
            return initString;
        }

        public void setInitString(String initString) {
            this.initString = initString;
        }

        private String initString;

        Scope() {
            globalState = GlobalState.PRE_INIT;
            preInitState = ProtocolPreInit.PreInitState.IN_PROGRESS;
            initState = InitState.INIT_PREDEFINED;
            protocol = 0;
        }

        public int getProtocol() {
            return protocol;
        }

        /**
         * Every call, including one repeating the same number, also passes the value to
         * addProtocolAttempts.
         */
        public void setProtocol(int prot) {
            ConnectionContext.getConnectionContext().addProtocolAttempts(prot);
            this.protocol = prot;
        }

        public InitState getInitState() {
            return initState;
        }

        public void setInitState(InitState initState) {
            this.initState = initState;
        }

        public GlobalState getGlobalState() {
            return globalState;
        }

        public void setGlobalState(GlobalState globalState) {
            this.globalState = globalState;
        }

        public ProtocolPreInit.PreInitState getPreInitState() {
            return preInitState;
        }

        public void setPreInitState(ProtocolPreInit.PreInitState preInitiated) {
            preInitState = preInitiated;
        }
    }

    /**
     * Stages of initialisation; each has its own handler, and POST_INIT_PIDS is where a null
     * command finishes init.
     */
    enum GlobalState {
        PRE_INIT, INIT, POST_INIT, POST_INIT_PIDS
    }


    /**
     * Ids 0 to 3 match the mode numbers saved with a protocol and passed to updateProtocol.
     */
    enum InitState {
        INIT_PREDEFINED(0), INIT_FAST(1), INIT_SLOW(2), INIT_SPECIAL(3);
        final int id;

        InitState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }


        /**
         * Unknown ids fall back to INIT_PREDEFINED, e.g. 5 gives INIT_PREDEFINED.
         */
        public static InitState getInitState(int id) {
            for (InitState value : InitState.values()) {
                if (value.getId() == id)
                    return value;
            }
            return INIT_PREDEFINED;
        }
    }


}
