/*
 * Shows a car's diagnostic trouble codes in an expandable list, with a general-info header and a
 * comment footer. The codes come either live from the command scheduler service or from a saved
 * history file. In live mode the activity binds the scheduler and subscribes callBackMessenger to
 * HelperTroubleCodes. CallBackHandler then reloads the adapter from the shared HelperTroubleCodes
 * map as each request stage reports back. In history mode the file's tagged header lines and
 * embedded JSON block fill that same map, and files whose source is custom are handed to
 * CustomTroubleCodeActivity. Saving, mailing, uploading, clearing, sharing, web lookups and forum
 * posting all read the codes from HelperTroubleCodes.
 */
package com.selletra.pro.gui.activity.diagnostic;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.R;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.ForumActivity;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.gui.activity.ServiceActivity;
import com.selletra.pro.gui.dialog.AboutDialog;
import com.selletra.pro.gui.preferences.IgnoreCMDListActivity;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.io.connector.ConnectionManagerService;
import com.selletra.pro.monetization.ADView;
import com.selletra.pro.monetization.AdHelper;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.monetization.views.UAAdView;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.scheduler.HelperTroubleCodes;
import com.selletra.pro.scheduler.troublecodes.TroubleCodePojo;
import com.selletra.pro.service.CarSyncService;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.share.socialNetworks.ShareViaNetworkHelper;
import com.selletra.pro.util.ConfirmDialogFragment;
import com.selletra.pro.util.Connectivity;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.FloatingGroupExpandableListView;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.ScreenShotHelper;
import com.selletra.pro.util.SharedPreferencesManager;
import com.selletra.pro.util.WrapperExpandableListAdapter;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.diagnostic.AdapterItem;
import com.selletra.pro.util.diagnostic.NewTroubleCodesExpandableListAdapter;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.selletra.pro.util.web_browsing.WebHelper;
import com.selletra.pro.util.web_browsing.pages.SearchDTCAutoell;
import com.selletra.pro.util.web_browsing.pages.SearchDTCObdCodes;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies MyActivity with its service connection, description, view type and receiver hook. Every
 * mode decision below branches on isHistory, which is set once in onCreate.
 */
public class TroubleCodesActivity extends MyActivity {

    /**
     * Also returned by getDescription and passed as the tag when uploading a file.
     */
    private static String TAG = "TroubleCodesActivity";
    /**
     * Defaults to true, so the hashtag notice appears before sharing until the user ticks the box
     * in that dialog.
     */
    private static final String PREF_SHOW_FB_DIALOG = "pref_show_fb_dialog";
    private static final String DIALOG_FRAGMENT_TAG = "DIALOG_FRAGMENT_TAG";
    private static final String DTC_CLIPBOARD_LABEL = "DTC_CLIPBOARD_LABEL";

    /**
     * These three values are the item positions in the onPressSaveCodes dialog and the type
     * argument of updateTypeBtn, so the items array must stay in this order.
     */
    private static final int SEND_TO_EMAIL_FILE = 0;
    private static final int SEND_TO_SERV_FILE = 1;
    private static final int SAVE_LOCAL_FILE = 2;

    /**
     * Shows, in order, the general-info header, the adapter's groups, the optional ad footer and
     * then the comment footer.
     */
    private FloatingGroupExpandableListView lstTroubleCodes = null;
    private NewTroubleCodesExpandableListAdapter troubleCodesAdapter = null;
    private View header;
    private View generalInformation;
    private TextInputEditText editComment;
    private View retry;
    private View warning;
    private Button btnClear = null;
    private Button btnSave = null;

    private String activityName;

    /**
     * True only between onResume and onPause.
     */
    public static boolean alive = false;
    /**
     * Stays null until onServiceConnected hands over the scheduler's binder.
     */
    private Messenger cmdSchedulerMessenger = null;
    /**
     * Receives both scheduler replies and HelperTroubleCodes change notifications; CallBackHandler
     * runs them on the main looper.
     */
    private Messenger callBackMessenger = new Messenger(new CallBackHandler(this));

    /**
     * Counts freeze-frame events (message 13) for the header progress text; clearing and message 9
     * reset it to 0.
     */
    private int currentFF = 0;
    /**
     * Kept equal to editComment's text by the TextWatcher in live mode, or loaded from the file's
     * comment tag in history mode. Used in saved files and in the mail header.
     */
    private String comment = "";
    /**
     * Selects the init path, the options menu, whether the receiver is registered and whether
     * onStop and onServiceConnected talk to the scheduler.
     */
    private boolean isHistory = false;
    /**
     * Guards the car receiver so it is registered and unregistered at most once per cycle.
     */
    private boolean isRegistered;


    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.TROUBLE_CODES;
    }

    @Override
    protected boolean hasBackArrow() {
        // Reads the same isHistory extra that onCreate uses, so history screens get a back arrow.
        return getIntent().getBooleanExtra("isHistory", false);
    }

    /**
     * Attaches every Logger file and, when a history file is shown, that file's log URI. The body
     * is the header built from comment followed by HelperTroubleCodes' text form of the codes. On
     * IOException the error is logged and no mail is started.
     */
    private void sendEmail() {
        try {
            ArrayList<Uri> attList = (ArrayList<Uri>) Logger.getAll(getApplicationContext());
            if(troubleCodesFileName != null){
                attList.add(OBDCardoctorApplication.getCmdLogUri(troubleCodesFileName, this.getApplicationContext()));

            }
            SupportSenderMail.sendEmail(TroubleCodesActivity.this,
                    HelperTroubleCodes.getHeaderForLogFileCurrent(this, comment) + "\n\n"
                        + HelperTroubleCodes.getInstance(this).toString(), "inCarDoc Trouble Codes Log", attList);
        } catch (IOException e) {
            Logger.error(this, TAG, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 only dismisses the progress dialog, and any exception from that is
        // swallowed. Every result is then forwarded to ShareViaNetworkHelper so its share flows
        // can finish.
        if(requestCode == 1){
            try {
                dismissProgressDialog();
            } catch (Exception e){
                //nothing to do
            }
        }
        ShareViaNetworkHelper.getInstance().invokeWhenOnActivityResult(requestCode, resultCode, data);
    }

    private String getGsonStringFromHistoryFile(String historyFileName) {
        StringBuilder result = new StringBuilder("");
        try {
            String logDir = FileManager.getLogDirNames(getApplicationContext());
            String fromHour = historyFileName.split("__")[0];
            String nameFile = historyFileName.split("__")[1];
            String filePath = logDir +"/"+fromHour+ "/"+nameFile;
            FileInputStream fis = new FileInputStream(filePath);
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
            try {
                String s;
                for (;;) {
                    s = lnr.readLine();
                    if (s != null) {
                        result.append(s);
                        result.append("\n");
                    } else {
                        break;
                    }
                }
            } finally {
                lnr.close();
            }
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return result.toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on only when the application-wide unSleep flag is set.
        if (OBDCardoctorApplication.unSleep){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        // With extras, activityName comes from the extra or falls back to the TCODES journal name.
        // With no extras it is "TroubleCodes". It names the saved files.
        if (getIntent().getExtras() != null){
            this.isHistory = getIntent().getExtras().getBoolean("isHistory");
            activityName = getIntent().getExtras().getString("activityName");
            if (activityName == null){
                activityName = getString(Journal.FileType.TCODES.getStrID());
            }
        } else{
            activityName = "TroubleCodes";
        }
        setContentView(R.layout.troublecodes);

        retry = findViewById(R.id.retry);
        warning = findViewById(R.id.warning);
        // The warning appears only when "03" is in the ignored command list.
        if (ConnectionManagerService.getIgnoredList().contains("03")) {
            warning.setVisibility(View.VISIBLE);
            // Retry removes "03", rewrites the preference as a semicolon-joined list, e.g.
            // ["0902","0120"] becomes "0902;0120;". It then resets the helper's subscribers and
            // state and recreates the screen so the codes are fetched again.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectionManagerService.removeKeyIgnoredList("03");
                    List<String> ignore = new ArrayList<>(ConnectionManagerService.getIgnoredList());
                    String result = "";
                    for (String string : ignore) result += string + ";";
                    PreferenceManager.getDefaultSharedPreferences(TroubleCodesActivity.this).edit()
                            .putString(IgnoreCMDListActivity.IGNORED_COMMAND_KEY, result).commit();
                    HelperTroubleCodes.getInstance(TroubleCodesActivity.this).removeAllSubscriber();
                    HelperTroubleCodes.getInstance(TroubleCodesActivity.this).clearCurrentState();
                    recreate();
                }
            });
        }

        lstTroubleCodes = (FloatingGroupExpandableListView) findViewById(R.id.troublecodes_list);
        boolean isAds = VariantsHelper.getCurrentVariant().isAds();

        // Ad variants use the UAAdView, 90dp tall, only when the internet is reachable, the flag
        // is set and the ad source is non-empty. Otherwise they inflate the simple ad layout keyed
        // for this screen.
        if (isAds) {

            boolean isUkraine = SharedPreferencesManager.isUkraune(getApplicationContext());
            String src = SharedPreferencesManager.getSrcAds(getApplicationContext());
            if (OBDCardoctorApplication.checkInternet(getApplicationContext()) && (isUkraine && !src.equals(""))) {

                UAAdView adView = new UAAdView(getApplicationContext(), src);
                adView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourcesUtils.dpToPx(getApplicationContext(), 90)));
                lstTroubleCodes.addFooterView(adView);

            } else {

                View view = LayoutInflater.from(this).inflate(R.layout.ad_simple, null);
                int top = (int) getResources().getDimension(R.dimen.ad_top_padding_trouble);
                view.setPadding(0, top, 0, 0);
                ADView adContainerView = (ADView) view.findViewById(R.id.ad_simple);
                lstTroubleCodes.addFooterView(view);
                adContainerView.setAdvertising(AdHelper.getInstance().getAdvertisingKeys("troubleCodesScreen"));
            }

        }

        // Added after the ad footer, so the comment input sits below any ad.
        View inputLayoutComment = getLayoutInflater().inflate(R.layout.layout_input_comment, lstTroubleCodes, false);
        editComment = (TextInputEditText) inputLayoutComment.findViewById(R.id.editT_input_comment);
        lstTroubleCodes.addFooterView(inputLayoutComment);


        header = getLayoutInflater().inflate(R.layout.sample_activity_list_header, lstTroubleCodes, false);
        generalInformation = header.findViewById(R.id.general_info);
        // The header is added before setAdapter, as ListView requires on older platform versions.
        lstTroubleCodes.addHeaderView(header);

        btnClear = (Button) findViewById(R.id.btn_clear_trouble_codes);
        btnSave = (Button) findViewById(R.id.btn_save_trouble_codes);
        troubleCodesAdapter = new NewTroubleCodesExpandableListAdapter(this);

        // The context menu later looks up groups by id in troubleCodesAdapter itself, not in this
        // wrapper.
        lstTroubleCodes.setAdapter(new WrapperExpandableListAdapter(troubleCodesAdapter));

        // Both paths must run after the header, footers and buttons above exist, because they fill
        // them.
        if (!isHistory) {
            initFromDiagnostic();
        } else {
            initFromHistory();
        }
        // register context menu
        registerForContextMenu(lstTroubleCodes);
    }

    /**
     * The progress dialog shown here stays until a scheduler or helper message arrives, since
     * CallBackHandler dismisses it on every message.
     */
    private void initFromDiagnostic() {

        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                comment = editable.toString();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressClearCodes();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressSaveCodes();
            }
        });

        showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_trouble_codes);

    }

    @Override
    protected void createAndRegisterReceiver() {
        if (!isHistory) {
            super.createAndRegisterReceiver();
        }
    }

    /**
     * Turns the comment field read-only and reuses btnClear as a send button. The dialog's
     * positive button uploads to the service, sending the user to ServiceActivity first if signed
     * out, and the negative button mails. A file whose source is custom opens
     * CustomTroubleCodeActivity and finishes this screen. A parse failure yields null codes and
     * leaves the list unfilled.
     */
    private void initFromHistory() {

        editComment.setText(getString(R.string.comments));
        editComment.setEnabled(false);

        btnClear.setText(R.string.send_to_serv_file);

        btnSave.setVisibility(View.GONE);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TroubleCodesActivity.this);
                builder.setPositiveButton(R.string.send_records_service, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!getAccount().isSignedIn()) {
                            dialog.cancel();
                            startActivity(new Intent(getBaseContext(), ServiceActivity.class));
                        } else {
                            updateTypeBtn(SEND_TO_SERV_FILE);
                        }
                    }
                });

                builder.setNegativeButton(R.string.send_records_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateTypeBtn(SEND_TO_EMAIL_FILE);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        String historyFileName = getIntent().getStringExtra("com.selletra.pro.histortyFileName");
        // Setting the file name makes sendEmail attach this file and sendToService upload it
        // instead of saving a new one.
        troubleCodesFileName = historyFileName;
            Map<String, TroubleCodePojo> codes = null;
            try {
                codes = getsMapWithCodesFromFile(historyFileName);
            } catch (CustomTroubleCodeException e) {
                Intent intent = new Intent(this, CustomTroubleCodeActivity.class);
                intent.putExtra("arg_file_content", e.getTcJson());
                startActivity(intent);
                finish();
                return;
            }
            if(codes != null)
            {
                HelperTroubleCodes.getInstance(TroubleCodesActivity.this).setPojosCodes(codes);
                updateCodesInfo();
            }

        header.findViewById(R.id.freeze_frame);


    }

    private String troubleCodesFileName = null;

    /**
     * Reads the whole file, checks the source tag, loads the header values and then parses the
     * JSON block. The custom-source exception is rethrown for initFromHistory to handle; any other
     * exception is logged and null is returned.
     */
    private Map<String, TroubleCodePojo> getsMapWithCodesFromFile(String historyFileName) throws CustomTroubleCodeException {
        Map<String, TroubleCodePojo> codesFromHistory = null;
        try {
            String gsonWithCodesRaw = getGsonStringFromHistoryFile(historyFileName);
            String source = getValueFromFileByTag("source:", gsonWithCodesRaw);
            if ("custom".equals(source))
            {
                throw new CustomTroubleCodeException(gsonWithCodesRaw);
            }

            updateInfoFromFile(gsonWithCodesRaw);

            codesFromHistory = fetchTroubleCodes(gsonWithCodesRaw);

            Log.e("gsonWithCodes 1", "codesFromHistory " + codesFromHistory);
        } catch (CustomTroubleCodeException e) {
            throw e;
        } catch (Exception e) {
            Log.e(TAG,"Error parsing GSON:"+e.getMessage());
            Logger.error(TroubleCodesActivity.this, TAG, "Error parsing GSON:"+e.getMessage());
        }
        return codesFromHistory;
    }

    /**
     * carIdLocal stays 0 when the tag is missing, since parsing "" fails. The JSON is the text
     * between the first and last "***GSON***" markers, trimmed, e.g.
     * "x\n***GSON***\n{..}\n***GSON***" gives "{..}". Every parsed code gets carIdLocal so
     * postToForum can find its car.
     */
    public static Map<String, TroubleCodePojo> fetchTroubleCodes(String gsonWithCodesRaw) {
        int carIdLocal = 0;
        Map<String, TroubleCodePojo> result;
        try {
            carIdLocal = Integer.parseInt(TroubleCodesActivity.getValueFromFileByTag("carIdLocal:", gsonWithCodesRaw));
        } catch (NumberFormatException e) {
            //nothing to do
        }

        String gsonKey = "***GSON***";
        String gsonWithCodes = gsonWithCodesRaw.substring(gsonWithCodesRaw.indexOf(gsonKey) + gsonKey.length(), gsonWithCodesRaw.lastIndexOf(gsonKey)).trim();
        try {
            Type type = new TypeToken<Map<String, TroubleCodePojo>>() {
            }.getType();
            // First tries the map form keyed by code name.
            result = new Gson().fromJson(gsonWithCodes, type);
            for (TroubleCodePojo pojo : result.values()) {
                pojo.setCarId(carIdLocal);
            }
        } catch (JsonSyntaxException exc) {
            // Only version 5 falls back to the collection form, re-keyed by getName, so a
            // duplicate name keeps the last entry. Other versions rethrow the syntax error.
            if (getFileVersion(gsonWithCodesRaw) == 5) {
                // version 5 files store the codes as a plain collection
                Type listType = new TypeToken<Collection<TroubleCodePojo>>(){}.getType();
                Collection<TroubleCodePojo> troubleCodes = new Gson().fromJson(gsonWithCodes, listType);
                Map<String, TroubleCodePojo> map = new HashMap<>();
                for (TroubleCodePojo pojo : troubleCodes) {
                    pojo.setCarId(carIdLocal);
                    map.put(pojo.getName(), pojo);
                }
                result = map;
            } else {
                throw exc;
            }
        }
        return result;
    }

    /**
     * A file version of 5 or more sets isAutoDetect, which is passed to the 0131, 0130 and 0121
     * setters. A missing tag passes "". The comment field is filled, and the header is refreshed
     * last so it shows the values just set.
     */
    private void updateInfoFromFile(String fileLines) {

        comment = getValueFromFileByTag("comment:", fileLines);

        boolean isAutoDetect = (getFileVersion(fileLines) >= 5 ? true : false);

        HelperTroubleCodes.setStringCMD014E(getValueFromFileByTag("014E:", fileLines));
        HelperTroubleCodes.setStringCMD0101(getValueFromFileByTag("0101:", fileLines));
        HelperTroubleCodes.setStringCMD014D(getValueFromFileByTag("014D:", fileLines));

        HelperTroubleCodes.setStringCMD0131(getValueFromFileByTag("0131:", fileLines), isAutoDetect);
        HelperTroubleCodes.setStringCMD0130(getValueFromFileByTag("0130:", fileLines), isAutoDetect);
        HelperTroubleCodes.setStringCMD0121(getValueFromFileByTag("0121:", fileLines), isAutoDetect);

        editComment.setText(comment);

        updateGeneralInfo();

    }

    /**
     * Returns the text from just after the first occurrence of tag up to the next "\n", untrimmed.
     * For example "source:custom\n" with tag "source:" gives "custom". A missing tag gives "".
     */
    public static String getValueFromFileByTag(String tag, String fileLines) {
        int indexStartValue = fileLines.indexOf(tag);
        String value = "";
        if (indexStartValue != -1) {
            value = fileLines.substring(indexStartValue + tag.length(), fileLines.indexOf("\n", indexStartValue));
        }
        return value;
    }

    /**
     * "file version:5\n" gives 5. A null input, a missing tag or text Integer.valueOf rejects,
     * such as " 5" with a space, gives 0.
     */
    private static int getFileVersion(String fileLines) {
        int fileVersion = 0;

        if (fileLines != null) {
            String fileV = "0";
            String fileVersionKey = "file version:";
            int indexFVer = fileLines.indexOf(fileVersionKey);
            if (indexFVer != -1) {

                fileV = fileLines.substring(indexFVer + fileVersionKey.length(),
                        fileLines.indexOf("\n", indexFVer));
            }
            try {
                fileVersion = Integer.valueOf(fileV);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return fileVersion;
    }

    @Override
    protected void onStop() {
        // Only live mode sends END_TROUBLE_CODES to the scheduler and unsubscribes, and it does so before the
        // base onStop runs.
        if (!isHistory) {
            MessengerIO.sendMsg(this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.END_TROUBLE_CODES, 5, 0);
            HelperTroubleCodes.getInstance(this).removeSubscriber(callBackMessenger);
        }

        super.onStop();
    }

    /**
     * Returned by getServiceConnection. On connect it wraps the binder and, in live mode, sends
     * LEARN_TROUBLE_CODES. On disconnect it sends END_TROUBLE_CODES and unsubscribes from the helper.
     */
    ServiceConnection cmdSchedulerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            MessengerIO.sendMsg(TroubleCodesActivity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.END_TROUBLE_CODES);
            HelperTroubleCodes.getInstance(TroubleCodesActivity.this).removeSubscriber(callBackMessenger);
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            cmdSchedulerMessenger = new Messenger(binder);
            if (!isHistory) {
                MessengerIO.sendMsg(TroubleCodesActivity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.LEARN_TROUBLE_CODES);
            }
        }
    };

    /**
     * Only the OK button reaches doClearCodes; cancel does nothing.
     */
    private void onPressClearCodes() {
        String message = (getString(R.string.clear_note));

        new AlertDialog.Builder(this).setMessage(message).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                doClearCodes();
            }
        }).show();

    }

    /**
     * Ignores requestCode and the grant arrays and checks storage permission directly. It saves
     * with the current time when permission is held, and otherwise shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(!RuntimePermissionUtils.hasStoragePermission(this)) {
            Toast.makeText(this, getResources().getString(R.string.limited_functionality_save), Toast.LENGTH_LONG).show();
        }else{
            HelperTroubleCodes.saveTroubleCodesLocal(this, comment, activityName, System.currentTimeMillis());
        }
    }

    /**
     * Position 0 is pre-checked, so OK always has a selection. The checked position is matched
     * against the three type constants.
     */
    private void onPressSaveCodes() {
        String[] items = {getResources().getString(R.string.send_records_email), getResources().getString(R.string.send_records_service),
                getResources().getString(R.string.action_save)};

        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, 0, null)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        switch (selectedPosition) {
                            case SEND_TO_EMAIL_FILE: {
                                sendTroubleCodesMail(false);
                                break;
                            }
                            case SEND_TO_SERV_FILE: {
                                sendToService();
                                break;
                            }
                            case SAVE_LOCAL_FILE: {
                                HelperTroubleCodes.saveTroubleCodesLocal(TroubleCodesActivity.this, comment, activityName, System.currentTimeMillis());
                                break;
                            }
                        }
                    }
                }).show();
    }

    /**
     * Sends code 6 to the scheduler; the outcome comes back as message 10. The adapter is reloaded
     * with isObtainedValues false so the progress state shows while the codes are cleared.
     */
    private void doClearCodes() {
        currentFF=0;

        showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_clearing_codes);
        MessengerIO.sendMsg(this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.CTRL_CLEAR_CODES, 6, 0);

        if (troubleCodesAdapter != null) {
            troubleCodesAdapter.isObtainedValues = false; // flag = true if obtained values to prevent show "No trouble codes" during fetch and clear trouble codes
            troubleCodesAdapter.setMap(HelperTroubleCodes.getInstance(this).getPojosCodes());
            troubleCodesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param doClear true to send mail and clear trouble codes list,
     *                false to ONLY send mail.
     */
    private void sendTroubleCodesMail(boolean doClear) {
        sendEmail();
        if (doClear) doClearCodes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ones, is reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.send: {
                Logger.debug(this, TAG, "send");

                updateTypeBtn(SEND_TO_EMAIL_FILE);
                break;
            }
            case R.id.send_service: {
                Logger.debug(this, TAG, "send_service");
                // Signed-out users are sent to ServiceActivity instead of uploading.
                if (!getAccount().isSignedIn()) {
                    startActivity(new Intent(this, ServiceActivity.class));
                } else {
                    updateTypeBtn(SEND_TO_SERV_FILE);
                }
                break;
            }
            case R.id.clear_trouble_codes: {
                Logger.debug(this, TAG, "clear_trouble_codes");
                onPressClearCodes();
                break;
            }
            case R.id.send_trouble_codes_mail: {
                Logger.debug(this, TAG, "send_trouble_codes_mail");
                sendTroubleCodesMail(false);
                break;
            }
            case R.id.menu_save_trouble_codes: {
                HelperTroubleCodes.saveTroubleCodesLocal(TroubleCodesActivity.this, comment, activityName, System.currentTimeMillis());
                break;
            }
            case R.id.menu_share_tr_c_facebook: {
                // Shows the hashtag notice first unless the user has turned it off.
                boolean showDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_SHOW_FB_DIALOG, true);
                if(showDialog)
                    showAttentionFBDialog();
                else
                    handleShareViaFacebook();

                break;
            }
            case R.id.menu_share_tr_c_twitter:{
                handleShareViaTwitter();
                break;
            }
            case R.id.menu_mode_06:{
                startActivity(new Intent(this, Mode06Activity.class));
                break;
            }
            default:

                break;
        }
        return true;
    }

    /**
     * With writable external storage a screenshot is shared together with the tags; otherwise only
     * the tags are shared.
     */
    private void handleShareViaTwitter() {
        if (ScreenShotHelper.isExternalStorageWritable()) {
            File screenShot = ScreenShotHelper.saveScreenshotToSD(this);

            ShareViaNetworkHelper.getInstance().shareViaTwitter(this, screenShot, getTagsFromListView(), true, null);
        } else {
            ShareViaNetworkHelper.getInstance().shareViaTwitter(this, getTagsFromListView());
        }
    }

    /**
     * The hashtags are copied to the clipboard before sharing so the user can paste them. Without
     * writable storage only the copy happens and nothing is shared.
     */
    private void handleShareViaFacebook() {
        //copy hashtags to clipboard
        String hashtags =  ShareViaNetworkHelper.getInstance().prepareTagsForPublish(getTagsFromListView(), 0, false);
        ShareViaNetworkHelper.getInstance().copyTextToClipboard(getApplicationContext(), "TROUBLECODE", hashtags, false);

        if (ScreenShotHelper.isExternalStorageWritable()) {
            File screenShot = ScreenShotHelper.saveScreenshotToSD(this);
            ShareViaNetworkHelper.getInstance().shareDTCViaFacebook(this, screenShot, "#TROUBLECODE");
        }
    }

    /**
     * Ticking the dialog's checkbox stores false under PREF_SHOW_FB_DIALOG, so later shares skip
     * this dialog. apply writes the value asynchronously.
     */
    private void showAttentionFBDialog() {
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        dialogFragment.setTitleText(getString(R.string.dialog_name));
        dialogFragment.setMessageText(getString(R.string.mess_hashtags_copy_clipboard));
        dialogFragment.setYesText(getString(R.string.ok));
        dialogFragment.setYesListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                handleShareViaFacebook();
            }
        });
        dialogFragment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sp.edit().putBoolean(PREF_SHOW_FB_DIALOG, !b).apply();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    /**
     * Makes btnClear visible again before sending. Types other than email and service are ignored.
     */
    private void updateTypeBtn(int type) {
        btnClear.setVisibility(View.VISIBLE);
        switch (type) {
            case SEND_TO_EMAIL_FILE: {
                sendEmail();
                break;
            }
            case SEND_TO_SERV_FILE: {
                sendToService();
                break;
            }
        }
    }

    /**
     * Runs on a background thread named "TC sendToService". Live mode first saves a fresh file
     * stamped with the current time. History mode rebuilds the path the same way
     * getGsonStringFromHistoryFile does. Only an existing file is uploaded; a missing one is
     * logged. Signed-out users go to ServiceActivity instead.
     */
    private void sendToService() {
        try {
            if (Account.getInstance(this).isSignedIn()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File troubleFile = null;
                        if(troubleCodesFileName == null){
                            troubleFile = HelperTroubleCodes.saveTroubleCodesLocal(TroubleCodesActivity.this, comment, activityName, System.currentTimeMillis());
                        } else{
                            try {
                                String logDir = FileManager.getLogDirNames(getApplicationContext());
                                String fromHour = troubleCodesFileName.split("__")[0];
                                String nameFile = troubleCodesFileName.split("__")[1];
                                String filePath = logDir + "/" + fromHour + "/" + nameFile;
                                troubleFile = new File(filePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if((troubleFile != null) && (troubleFile.exists())) {
                            SupportSendHTTPMess.sendFile(troubleFile, TroubleCodesActivity.this, TAG);
                        }else {
                            if (troubleFile != null) {
                                Log.e(TAG, "troubleFile.exists() == true " + troubleCodesFileName + " " + troubleFile.getAbsolutePath());
                            }
                        } }
                }, "TC sendToService").start();
            } else {
                startActivity(new Intent(this, ServiceActivity.class));
            }

        } catch (Exception e) {
            Logger.error(this, TAG, "error with sendToService", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Live and history screens each inflate their own menu resource.
        if(!isHistory) {
            inflater.inflate(R.menu.trouble_codes_menu, menu);
        }else{
            inflater.inflate(R.menu.trouble_codes_history_menu, menu);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is offered only for items of the expandable list.
        if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.context_menu_trouble_codes, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            // Uses the packed group position in troubleCodesAdapter; rows outside the groups go
            // to the base handler. A group without a pojo is replaced by an empty placeholder,
            // making the name "".
            if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                return super.onContextItemSelected(item);
            }
            int position = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            TroubleCodePojo codePojo = ((AdapterItem) troubleCodesAdapter.getGroup(position)).getTroubleCodePojo();
            codePojo = (codePojo != null) ? codePojo : new TroubleCodePojo("", "", "", 0L);
            String troubleCodeName = codePojo.getName();

            switch (item.getItemId()) {
                case R.id.context_menu_copy_to_clipboard:
                    copyTextToClipboard(this, troubleCodeName);
                    break;
                case R.id.context_menu_search_in_web:
                    WebHelper.searchInWeb(this, troubleCodeName);
                    break;
                case R.id.context_menu_search_in_odb_codes:
                    WebHelper.openWebPage(this, new SearchDTCObdCodes(troubleCodeName));
                    break;
                case R.id.context_menu_search_in_autoell:
                    WebHelper.openWebPage(this, new SearchDTCAutoell(troubleCodeName));
                    break;
                case R.id.context_menu_post_to_forum:
                    // Forum posting needs a live connection; otherwise only a toast is shown.
                    if (Connectivity.isConnected(this)) {
                        postToForum(codePojo);
                    } else {
                        showToast(R.string.no_connection_error);
                    }
                    break;
            }

        }
        // The base handler runs after every selection, whether or not this method acted on it.
        return super.onContextItemSelected(item);
    }

    /**
     * The car is looked up by the code's carId, which is 0 when a history file had no carIdLocal
     * tag. A car with a remote id above 0 opens the forum at once. Otherwise the receiver is
     * registered and a server sync is started, and CarBroadcastReceiver opens the forum when the
     * sync succeeds.
     */
    public void postToForum(TroubleCodePojo codePojo) {
        if (!getAccount().isSignedIn()) {
            startActivity(new Intent(this, ServiceActivity.class));
        } else {
            Car car = DbPojoFetcher.fetchCar(this, codePojo.getCarId());
            if (car != null) {
                if (car.getRemoteId() > 0L) {
                    // the car is already synchronized
                    ForumActivity.launch(this, codePojo.getName(), car);
                } else {
                    // start car synchronization
                    registerCarReceiver(car, codePojo.getName());
                    CarSyncService.startServerSynchronization(this);
                }
            } else {
                showToast(R.string.err_no_car_for_trouble_code);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissing and unregistering here keeps the dialog and receiver from outliving the
        // activity.
        dismissProgressDialog();
        unregisterCarReceiver();
        super.onDestroy();
    }

    private void unregisterCarReceiver() {
        if (isRegistered) {
            unregisterReceiver(registerCarReceiver);
            isRegistered = false;
        }
    }

    /**
     * While already registered, a second call changes nothing, so the first car and code are kept.
     * setData runs before registration so the first broadcast sees the data.
     */
    private void registerCarReceiver(Car car, String troubleCode) {
        if( ! isRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.selletra.pro.action.broadcast.sync.start");
            intentFilter.addAction("com.selletra.pro.action.broadcast.sync.success");
            intentFilter.addAction("com.selletra.pro.action.broadcast.sync.fail");
            intentFilter.addAction("com.selletra.pro.action.broadcast.sync.already");
            registerCarReceiver.setData(car, troubleCode);
            registerReceiver(registerCarReceiver, intentFilter);
            isRegistered = true;
        }
    }

    /**
     * Replaces the primary clip with the plain code name under DTC_CLIPBOARD_LABEL.
     */
    public void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(DTC_CLIPBOARD_LABEL, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive. Messages are dropped when the activity is gone or its header is not yet
     * inflated. Every message dismisses the progress dialog first.
     */
    private static class CallBackHandler extends Handler {
        WeakReference<TroubleCodesActivity> context;

        public CallBackHandler(TroubleCodesActivity activity) {
            super(Looper.getMainLooper());
            context = new WeakReference<TroubleCodesActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TroubleCodesActivity codesActivity = context.get();
            if ((codesActivity == null) || (codesActivity.header == null)) return;
            try {
                codesActivity.dismissProgressDialog();
            } catch (Exception e) {
                //nothing
            }
            switch (msg.what) {
                case CmdScheduler.EVENT_DONE_03: // trouble codes (03) received
                    Logger.debug(codesActivity, TAG, "EVENT_DONE_03 ");
                    codesActivity.updateCodesInfo();
                    break;
                case CmdScheduler.EVENT_DONE_FF: // freeze frame received
                    Logger.debug(codesActivity, TAG, "EVENT_DONE_FF ");
                    // After the third freeze frame, for example, the header reads the loading text
                    // followed by " 3".
                    codesActivity.currentFF++;
                    TextView freezeFrame = (TextView) codesActivity.header.findViewById(R.id.freeze_frame);
                    if (freezeFrame != null)
                        freezeFrame.setText(codesActivity.getResources().getString(R.string.loading_freeze_frame) + " " + codesActivity.currentFF);
                    codesActivity.updateCodesInfo();
                    break;
                case CmdScheduler.EVENT_DONE_07: // pending codes (07) received
                    Logger.debug(codesActivity, TAG, "EVENT_DONE_07 ");
                    codesActivity.updateCodesInfo();
                    // Codes EVENT_DONE_07 and EVENT_DONE_0A also report every current code to the tag manager, so codes
                    // already reported are sent again.
                    codesActivity.codeReceived();
                    break;

                case CmdScheduler.EVENT_DONE_0A: // permanent codes (0A) received
                    Logger.debug(codesActivity, TAG, "EVENT_DONE_0A ");
                    codesActivity.updateCodesInfo();
                    codesActivity.codeReceived();
                    break;

                case CmdScheduler.EVENT_DONE: // all requests done

                    Logger.debug(codesActivity, TAG, "EVENT_DONE ");
                    codesActivity.currentFF = 0;
                    TextView textView = (TextView) codesActivity.header.findViewById(R.id.freeze_frame);
                    if (textView != null) textView.setVisibility(View.GONE);

                    codesActivity.updateCodesInfo();
                    codesActivity.updateGeneralInfo();
                    break;

                case CmdScheduler.EVENT_DONE_CLEAR_CODES: // clearing codes done

                    Logger.debug(codesActivity, TAG, "EVENT_DONE_CLEAR_CODES ");
                    codesActivity.currentFF = 0;
                    // The "isClear" extra decides the outcome. On true the cleared flag is saved
                    // in LiveContext; on false the CLEAR_FAIL dialog is shown and any exception
                    // from it is swallowed.
                    if(msg.getData().getBoolean("isClear")) {
                        Toast.makeText(codesActivity.getBaseContext(), "CLEAR SUCCESS", Toast.LENGTH_LONG).show();
                                 LiveContext.getInstance().setClearedTC(true);
                                 LiveContext.getInstance().saveContext(codesActivity);
                    }else {
                        try {
                            AboutDialog about = new AboutDialog(codesActivity, "", AboutDialog.Type.CLEAR_FAIL);
                            about.show();
                        } catch (Exception e) { }
                    }
                    break;

                case CmdScheduler.EVENT_GENERAL_INFO_UPDATE: { // general info updated
                    codesActivity.updateGeneralInfo();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sets isObtainedValues to true so the adapter may show the "no codes" state, then hands it
     * the helper's current map.
     */
    private void updateCodesInfo() {
        dismissProgressDialog();
        if (troubleCodesAdapter != null) {
            troubleCodesAdapter.isObtainedValues = true; // flag = true if obtained values to prevent show "No trouble codes" during fetch and clear trouble codes

            Logger.debug(TroubleCodesActivity.this, TAG, "senupdateCodesInfo " + HelperTroubleCodes.getInstance(this).getPojosCodes());
            troubleCodesAdapter.setMap(HelperTroubleCodes.getInstance(this).getPojosCodes());
            troubleCodesAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected ServiceConnection getServiceConnection() {
        return cmdSchedulerConnection;
    }

    @Override
    protected String getDescription() {
        return TAG;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The subscription is active only while the screen is resumed; onPause removes it again.
        alive = true;

        HelperTroubleCodes.getInstance(this).addSubscriber(callBackMessenger);      //be notified when something changes in the codes
    }

    @Override
    protected void onPause() {
        super.onPause();
        alive = false;
        HelperTroubleCodes.getInstance(this).removeSubscriber(callBackMessenger);
    }

    private void updateGeneralInfo() {
        HelperTroubleCodes.updateHeaderView(generalInformation);
    }


    /**
     * Sends one tag manager event per code, classified by the prefix of its base command. A prefix
     * of "07" gives "P", "03" gives "E", and anything else gives "FF".
     */
    private void codeReceived() {
        Map<String, TroubleCodePojo> codePojoMap = HelperTroubleCodes.getInstance(this).getPojosCodes();
        Set<String> set = codePojoMap.keySet();

        for (String key : set) {
            Bundle bundle = new Bundle();

            String type;
            if (codePojoMap.get(key).getBaseCodeCmd().startsWith("07")) {
                type = "P";
            } else {
                if (codePojoMap.get(key).getBaseCodeCmd().startsWith("03")) {
                    type = "E";
                } else {
                    type = "FF";
                }
            }
            bundle.putString("codeID", key);
            bundle.putString("codeType", type);
            ((OBDCardoctorApplication) getApplication()).addDataToTagManagerLayer("troubleCode", bundle);

        }
    }

    /**
     * Each tag is the name and description joined by a space; name "P0100" with description "X"
     * gives "P0100 X". The order follows the map's iteration order.
     */
    private ArrayList<String> getTagsFromListView() {
        //create some names for reports
        ArrayList<String> tags = new ArrayList<String>();

        Map<String, TroubleCodePojo> codePojoMap = HelperTroubleCodes.getInstance(this).getPojosCodes();
        for (TroubleCodePojo pojo : codePojoMap.values()) {

            String filteredKey = pojo.getName() + " " + pojo.getDescription();
            tags.add(filteredKey);
        }

        Log.d(TAG, "getTagsFromListView: " + tags.toString());
        return tags;
    }

    /**
     * One instance is reused for every sync; setData refreshes its car and code before each
     * registration.
     */
    private CarBroadcastReceiver registerCarReceiver = new CarBroadcastReceiver();

    /**
     * Start and already-synced broadcasts show the progress dialog. Success dismisses it,
     * unregisters and reloads the car by id, and opens the forum only if the car now has a remote
     * id above 0. Fail shows a toast, dismisses the dialog and unregisters.
     */
    public class CarBroadcastReceiver extends BroadcastReceiver {

        @Nullable
        private Car car;
        private String troubleCode;

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.selletra.pro.action.broadcast.sync.start":
                case "com.selletra.pro.action.broadcast.sync.already":
                    showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_msg);
                    break;
                case "com.selletra.pro.action.broadcast.sync.success":
                    dismissProgressDialog();
                    unregisterCarReceiver();
                    if (car != null) {
                        Car carReloaded = DbPojoFetcher.fetchCar(context, car.getId());
                        if (carReloaded != null && carReloaded.getRemoteId() > 0L) {
                            ForumActivity.launch(TroubleCodesActivity.this, troubleCode, carReloaded);
                        }
                    }
                    break;
                case "com.selletra.pro.action.broadcast.sync.fail":
                    showToast(R.string.err_fail_to_register_car);
                    dismissProgressDialog();
                    unregisterCarReceiver();
                    break;
            }
        }

        /**
         * Must be called before registration; registerCarReceiver does this inside its guard.
         */
        public void setData(Car car, String troubleCode) {
            this.car = car;
            this.troubleCode = troubleCode;
        }
    }

}
