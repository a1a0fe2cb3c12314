/*
 * Shows general car and connection information, either live from a bound scheduler service or read
 * back from a saved history file, and lets the user email it, save it, or upload it. In live mode
 * onCreate binds the scheduler. Once it connects, the activity asks for a general info update.
 * Each CALLBACK_DONE reaching CallBackHandler refills three text views from a worker thread and
 * stores the connection context as JSON in preferences. In history mode the file text is split
 * into title:value lines and padded with spaces to the view width. lastSavedGenInfoFileName is
 * shared state: its setter retitles the save item in both menus, and whether it is set decides
 * whether a server send uploads the existing file or first asks the service to save a new one.
 */
package com.selletra.pro.gui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.preferences.SettingsActivity;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.Journal;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.SupportSenderMail;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This activity shows car and engine general info where
 * user also can choose what action would be an output:
 * save to history, and create email or Service email.
 * Emails will contain all data and attached Logs files.
 */
public class GeneralInfoActivity extends MyActivity {
    /**
     * Intent extra key. When true, the activity shows a stored file instead of live data, hides
     * the save menu item, skips the broadcast receiver and the service binding, and shows a back
     * arrow.
     */
    public static final String IS_HISTORY = "isHistory";
    // Request code used to invoke sign in user interactions.
    private static final int SIGN_IN_REQUEST_CODE = 3;
    /**
     * Request code for the settings screen. Its result re-runs fillGeneralInfo so the text
     * reflects the new configuration.
     */
    private static final int REQUEST_CONFIGURATION = 100;

    private static final String TAG = "GeneralInfoActivity";
    private static final String FILE_EXTENSION = ".csv";
    /**
     * Blank-line separator placed between the upper, middle and lower text blocks when
     * prepareMessage builds the mail body.
     */
    private static final String INFO_SEPARATOR = "\n \n";
    /**
     * Sent along with the update request so that scheduler callbacks such as CALLBACK_DONE and
     * CALLBACK_CLOSE_SELF reach CallBackHandler on this activity.
     */
    Messenger callBackMessenger = new Messenger(new CallBackHandler(this));
    private boolean isHistory;
    private String activityName;
    private Button btnMail;
    private Menu mMenu = null;
    private Menu mMenuContext = null;
    /**
     * Name of the saved file for the current info; null means nothing has been saved yet. In
     * history mode it holds the part of the history file name after "__".
     */
    private String lastSavedGenInfoFileName = null;
    /**
     * Assigned only in onServiceConnected; saveFileAndSend returns at once while it is still null.
     */
    private Messenger cmdSchedulerMessenger = null;
    private final ServiceConnection cmdSchedulerConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {

        }

        // The progress dialog opened here is closed by fillGeneralInfo once the upper text is set,
        // which happens when CallBackHandler receives CALLBACK_DONE.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Messenger is only non-null after the bind completes; saveFileAndSend relies on it,
            // so save and send actions issued before this point are ignored.
            cmdSchedulerMessenger = new Messenger(service);
            showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_general_info);
            MessengerIO.sendMsg(GeneralInfoActivity.this, cmdSchedulerMessenger, callBackMessenger, CmdScheduler.UPDATE_GENERAL_INFO);
        }
    };

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }


    /**
     * Method will handle Car configuration if needed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the sign-in screen only RESULT_OK continues, calling sendGeneralInfoToServer again,
        // which re-checks the account; any other result does nothing.
        switch (requestCode) {

            case SIGN_IN_REQUEST_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    //user not signed in
                } else {
                    //user signed successfully
                    sendGeneralInfoToServer();
                }
                break;
            case REQUEST_CONFIGURATION:
                fillGeneralInfo();
                break;
        }
    }

    @Override
    protected boolean hasBackArrow() {
        // Reads the extra directly rather than the isHistory field, so the back arrow appears only
        // in history mode.
        return getIntent().getBooleanExtra(IS_HISTORY, false);
    }

    /**
     * Method defines whether this class is opened as History reached
     * In case not it will register all View listeners and BroadcastReceiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that overrides reading it, such as
        // createAndRegisterReceiver, see the right mode if the base class calls them during
        // creation.
        isHistory = getIntent().getBooleanExtra(IS_HISTORY, false);
        super.onCreate(savedInstanceState);
        // activityName becomes the mail subject argument and the title in the saved log. If extras
        // exist without the "activityName" key, it ends up null rather than the default.
        if (getIntent().getExtras() != null) {
            activityName = getIntent().getExtras().getString(
                    "activityName");
        } else {
            activityName = "General Info";
        }
        setContentView(R.layout.generalinfo);
        if (isHistory) {
            initAsHistory();
        } else {
            // Only live mode gets the send button. A click opens the context menu, which offers
            // the same actions as the options menu.
            btnMail = findViewById(R.id.btn_send);
            btnMail.setVisibility(View.VISIBLE);
            btnMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Registration happens on click, and openContextMenu then shows the menu
                        // built in onCreateContextMenu.
                        registerForContextMenu(btnMail);
                        openContextMenu(btnMail);

                    } catch (Error e) {
                        Log.e("", e.getMessage());
                    }
                }
            });
            // Binds Service in order to bring brand, model, year
            // as soon as it will be available
            bindService(new Intent(this, CmdScheduler.class), cmdSchedulerConnection, Context.BIND_NOT_FOREGROUND);
        }
    }

    /**
     * Opens the car settings screen by explicit component name. Its result arrives as
     * REQUEST_CONFIGURATION and triggers fillGeneralInfo.
     */
    private void redirectToCarPrefs() {
        Intent i = new Intent();
        i.setAction("com.selletra.pro.gui.preferences.PREFS_CAR");
        i.setComponent(new ComponentName("com.selletra.pro", "com.selletra.pro.gui.preferences.CarSettingsActivity"));
        startActivityForResult(i, REQUEST_CONFIGURATION);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void createAndRegisterReceiver() {
        // History mode reads its data from a file, so no broadcast receiver is registered there.
        if (!isHistory) {
            super.createAndRegisterReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Unbinding only in live mode matches onCreate, which binds only in that mode; Android
        // throws when unbinding a connection that was never bound.
        if (!isHistory) {
            unbindService(cmdSchedulerConnection);
        }

        super.onDestroy();
    }


    /**
     * Method initiates GeneralInfoActivity in case it is opened as History.
     */

    private void initAsHistory() {
        // Stays null if reading fails, in which case the exception is logged and the upper view is
        // left empty.
        String stringBundle = null;

        try {
            // getLastFileName runs only after a successful read, so a failed read leaves the
            // saved-name state untouched.
            stringBundle = FileManager.readHistoryFileV2(getApplicationContext(),
                    getIntent().getStringExtra("com.selletra.pro.histortyFileName"));

            getLastFileName();

        } catch (Exception e) {
            Logger.error(this, TAG, e.getMessage(), e);
        }

        if (stringBundle != null) {
            int width;
            // Versions above HONEYCOMB_MR1, that is API 13 and up, use Display.getSize; older ones
            // fall back to display metrics.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                width = getWidthScreenAPI13AndAbove();
            } else {
                width = getWidthScreenBelowAPI13();
            }
            TextView lowerInfo = (TextView) findViewById(R.id.lowerInfo);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lowerInfo.getLayoutParams();
            // Usable text width is the screen width minus lowerInfo's margins and padding; for
            // example 1080 - 16 - 16 - 8 - 8 = 1032 px. lowerInfo's paint and width are also used
            // to format upperInfo.
            width = width - marginLayoutParams.leftMargin - marginLayoutParams.rightMargin - lowerInfo.getPaddingLeft() - lowerInfo.getPaddingRight();

            ((TextView) findViewById(R.id.upperInfo)).setText(formatGeneralInfoString(stringBundle, lowerInfo.getPaint(), width));
        }
    }

    private void getLastFileName() {
        String fileName = getIntent().getStringExtra("com.selletra.pro.histortyFileName");
        // Takes the second "__"-separated segment, for example "gi__123.csv" gives "123.csv".
        // Going through the setter also refreshes the save item state in any menu already created.
        if (fileName != null && fileName.contains("__")) {
            setLastSavedGenInfoFileName(fileName.split("__")[1]);
        } else {
            setLastSavedGenInfoFileName(null);
        }
    }

    /**
     * Method formats every part of GeneralInfo String
     * into justified text part Title-value
     */
    private SpannableStringBuilder formatGeneralInfoString(String infoPart, TextPaint paint, int width) {
        // Each line is split at every ':'. Only lines with exactly one colon become a title/value
        // pair. A line such as "Time: 12:30" gives three parts and is appended whole as a title
        // with an empty value.
        String[] infoPartLines = infoPart.trim().split("\n");
        SpannableStringBuilder sb = new SpannableStringBuilder();

        for (int i = 0; i < infoPartLines.length; i++) {
            String[] titleAndValue = infoPartLines[i].trim().split(":");
            if (titleAndValue.length == 2) {
                appendToSpanStrBuilder(sb, titleAndValue[0].trim(), titleAndValue[1].trim(), paint, width);
            } else {
                appendToSpanStrBuilder(sb, infoPartLines[i], null, paint, width);
            }
        }
        return sb;
    }

    /**
     * Right-aligns the value by padding with spaces between the title and the value until the line
     * fills width. A pair whose measured title plus value is not narrower than width is not
     * appended at all.
     */
    private void appendToSpanStrBuilder(SpannableStringBuilder spStrBuilder, String title, String value, TextPaint paint, int width) {
        boolean styleIsActive = false;
        if (value == null) {
            value = "";
        }
        if (!styleIsActive) {
            float titleWidth = paint.measureText(title);
            float valueWidth = paint.measureText(value);

            if (titleWidth + valueWidth < width) {
                // The newline goes only between entries, so the text never starts with a blank
                // line.
                if (spStrBuilder.length() > 0) {
                    spStrBuilder.append("\n");
                }
                spStrBuilder.append(title);
                // Example: width 300, title 100 px, value 80 px gives spaceWidth 120. With a 10 px
                // space, the loop appends while (k+1)*10 < 120, stopping at 11 spaces (110 px),
                // for a total line of 290 px.
                float spaceWidth = width - titleWidth - valueWidth;
                StringBuilder strBuilder = new StringBuilder();
                while (paint.measureText(strBuilder.toString() + " ") < spaceWidth) {
                    strBuilder.append(" ");
                }
                spStrBuilder.append(strBuilder.toString());
                spStrBuilder.append(value);
            }
        }
        paint.measureText(title);
    }

    /**
     * Method will bring all filled information like car owner,
     * and adapter configuration to the user.
     */
    private void fillGeneralInfo() {
        // Width is measured on the UI thread. The three text blocks are then built on a worker
        // thread and each is posted back as soon as it is ready, so the upper block and the dialog
        // dismissal do not wait for the other two.
        int width;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            width = getWidthScreenAPI13AndAbove();
        } else {
            width = getWidthScreenBelowAPI13();
        }
        TextView lowerInfo = (TextView) findViewById(R.id.lowerInfo);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lowerInfo.getLayoutParams();
        width = width - marginLayoutParams.leftMargin - marginLayoutParams.rightMargin - lowerInfo.getPaddingLeft() - lowerInfo.getPaddingRight();

        // A separate final copy is needed because width is reassigned above, and the anonymous
        // Runnable can capture only effectively final locals.
        final int finalWidth = width;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CharSequence connectionText = ConnectionContext.getConnectionContext().getConnFormattedText(getResources(), lowerInfo.getPaint(), finalWidth);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates are skipped once the activity is finishing, and any exception
                        // while setting the text is ignored.
                        if (!isFinishing()) {
                            try {
                                ((TextView) findViewById(R.id.upperInfo)).setText(connectionText);
                            } catch (Exception e) {
                            }
                            try {
                                // Closes the loading dialog opened in onServiceConnected.
                                dismissProgressDialog();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                final CharSequence finalMiddle = ConnectionContext.getConnectionContext().getBaseFormattedText(getResources(), lowerInfo.getPaint(), finalWidth);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            try {
                                ((TextView) findViewById(R.id.middleInfo)).setText(finalMiddle);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                final CharSequence finalLower = ConnectionContext.getConnectionContext().getUserFormattedText(getResources(), lowerInfo.getPaint(), finalWidth);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            try {
                                lowerInfo.setText(finalLower);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }, "GeneralInfo").start();
        // Runs on the UI thread right away without waiting for the worker. It shows either the
        // configuration request prompt or lowerInfo, depending on whether brand, model, year and
        // displacement are all empty; both branches enable the send button.
        TextView request = (TextView) findViewById(R.id.request);
        if (isUserContextEmpty()) {
            lowerInfo.setVisibility(View.GONE);
            request.setVisibility(View.VISIBLE);
            if (btnMail != null) {
                btnMail.setEnabled(true);
            }
        } else {
            request.setVisibility(View.GONE);
            lowerInfo.setVisibility(View.VISIBLE);
            if (btnMail != null) {
                btnMail.setEnabled(true);
            }

        }

    }

    /**
     * True only when all four values are empty strings; any single non-empty value makes it false.
     */
    private boolean isUserContextEmpty() {
        if ((ConnectionContext.getConnectionContext().getBrand().length() == 0) &&
                (ConnectionContext.getConnectionContext().getModel().length() == 0) &&
                (ConnectionContext.getConnectionContext().getYear().length() == 0) &&
                (ConnectionContext.getConnectionContext().getDisplacement().length() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the mail body from what is currently displayed, padding spaces included. The lower
     * block is added only when the user context is non-empty, matching the visibility chosen in
     * fillGeneralInfo.
     */
    private String prepareMessage() {
        StringBuilder text = new StringBuilder();
        text.append((((TextView) findViewById(R.id.upperInfo)).getText().toString())).append(INFO_SEPARATOR);
        text.append(((TextView) findViewById(R.id.middleInfo)).getText().toString());

        if (!isUserContextEmpty()) {
            text.append(INFO_SEPARATOR);
            text.append(((TextView) findViewById(R.id.lowerInfo)).getText().toString());
        }
        return text.toString();
    }


    /**
     * Method navigate to Configuration form in case
     * connected Car Parameters are not totally filled.
     */
    private void configuration() {

        // Opens the general settings screen. Its REQUEST_CONFIGURATION result re-renders the
        // information on return.
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivityForResult(intent, REQUEST_CONFIGURATION);
    }


    ///PREPARING MAIL AND SAVING IN HISTORY

    /**
     * Method creates contextual menu where user can specify what action should be taken
     * SaveHistory or Create an email.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated afresh on every open and kept in mMenuContext so onFileNameChanged
        // can update it. If a file is already saved, the save item opens disabled with the saved
        // title.
        super.onCreateContextMenu(menu, v, menuInfo);
        mMenuContext = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.generalinfo_menu, mMenuContext);

        if (getLastSavedGenInfoFileName() != null) {
            changeSaveMenuItemState(mMenuContext, false);
        }
    }


    /**
     * * Method creates option menu where user can specify what action should be taken
     * * SaveHistory or Create an email.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Kept so onFileNameChanged can toggle the save item later. In history mode the save item
        // is hidden instead.
        mMenu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.generalinfo_menu, menu);
        if (isHistory) {
            MenuItem save = menu.findItem(R.id.menu_save_general_info);
            save.setVisible(false);
        }
        return true;
    }

    /**
     * With a null connection the base class has no adapter service to bind; this activity binds
     * CmdScheduler itself in onCreate.
     */
    @Override
    protected ServiceConnection getServiceConnection() {
        // We do not use adapter in GI Class
        return null;
    }


    @Override
    public void createMail(String mailBody, String activityName) {
        try {
            // Every log file returned by Logger is attached. On IOException the error is logged
            // and no mail is started.
            ArrayList<Uri> arrayOfUri = (ArrayList<Uri>) Logger.getAll(getApplicationContext());
            SupportSenderMail.sendEmail(this, mailBody, activityName, arrayOfUri);

        } catch (IOException e) {
            Logger.error(this, TAG, e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode and the grant arrays are not examined; storage permission is checked
        // directly. When it is granted, the info is saved without sending.
        if (!RuntimePermissionUtils.hasStoragePermission(this)) {
            Toast.makeText(this, getResources().getString(R.string.limited_functionality_save),
                    Toast.LENGTH_LONG).show();
        } else {
            saveFileAndSend(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return handleMenuClick(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuClick(item);
    }

    /**
     * Both the options menu and the context menu route here. Unknown ids return false so the
     * framework can handle them; the leading default does not stop the specific cases from
     * matching.
     */
    private boolean handleMenuClick(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            default:
                break;
            case R.id.menu_send_general_info_mail:
                //Create email
                final String mailBody = prepareMessage();
                createMail(mailBody, activityName);
                handled = true;
                break;
            case R.id.menu_send_general_info_service:
                sendGeneralInfoToServer();
                handled = true;
                break;
            case R.id.menu_save_general_info:
                //Save general info file
                saveFileAndSend(false);
                handled = true;
                break;
            case R.id.menu_configuration:
                configuration();
                handled = true;
                break;
        }
        return handled;
    }


    private String getNewFileName() {
        // Current time in milliseconds plus ".csv"; for example a call at 123456 ms gives
        // "123456.csv".
        return String.valueOf(System.currentTimeMillis()) + FILE_EXTENSION;
    }


    private void sendGeneralInfoToServer() {
        // If the user is not signed in, the sign-in screen opens and an OK result comes back here
        // through onActivityResult. If signed in, an already saved file is uploaded directly;
        // otherwise a save is requested with the send flag.
        if (!getAccount().isSignedIn()) {
            startActivityForResult(new Intent(this, ServiceActivity.class), SIGN_IN_REQUEST_CODE);
        } else {
            if (getLastSavedGenInfoFileName() != null) {
                getFileAndSendToServer();
            } else {
                saveFileAndSend(true);
            }
        }
    }

    private void saveFileAndSend(boolean isSend) {
        // Ignored until the service is bound. The new name is set before the message is built, so
        // the menus switch to saved at once, and the same name goes into the TextLog argument.
        if (cmdSchedulerMessenger == null) {
            return;
        }
        setLastSavedGenInfoFileName(getNewFileName());

        // Saving is delegated to the scheduler service; SENT_TO_SERVER additionally requests sending
        MessengerIO.sendMsg(this, cmdSchedulerMessenger, null, CmdScheduler.CREATE_LOG, 0, isSend ? Journal.SENT_TO_SERVER : 0, new Journal.TextLog(activityName, prepareMessage(), getLastSavedGenInfoFileName(), null, Journal.FileType.GI, CarUtils.getCurrentCar(), "adapter"));

    }


    private void getFileAndSendToServer() {
        try {
            // The folder path is the log directory, the GI base directory, "#", and the localized
            // general information string. The service writes the file after receiving a message,
            // so the file may not exist yet right after a save.
            final File folder = new File(FileManager.getLogDirNames(this) + "/" + Journal.FileType.GI.getBaseDir() + "#" + getString(R.string.general_information));
            File lastGenInfo = new File(folder, getLastSavedGenInfoFileName());
            if (lastGenInfo.exists()) {
                // The upload runs on its own thread so the UI thread is not blocked while the file
                // is sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SupportSendHTTPMess.sendFile(lastGenInfo, GeneralInfoActivity.this, TAG);
                    }
                }, "GeneralInfo send").start();

            } else {
                showUnFoundFileError();
            }
        } catch (IOException e) {
            e.printStackTrace();
            showUnFoundFileError();
        }
    }

    private void showUnFoundFileError() {
        Toast.makeText(this, getString(R.string.file_not_available), Toast.LENGTH_SHORT).show();
    }


    public String getLastSavedGenInfoFileName() {
        return lastSavedGenInfoFileName;
    }

    /**
     * Every change also refreshes the save item state in both menus through onFileNameChanged.
     */
    public void setLastSavedGenInfoFileName(String lastSavedGenInfoFileName) {
        this.lastSavedGenInfoFileName = lastSavedGenInfoFileName;
        onFileNameChanged();
    }

    /**
     * A non-null name disables the save item and gives it the saved title; null re-enables it.
     * Menus not yet created are skipped inside changeSaveMenuItemState.
     */
    private void onFileNameChanged() {
        if (getLastSavedGenInfoFileName() != null) {
            changeSaveMenuItemState(mMenu, false);
            changeSaveMenuItemState(mMenuContext, false);
        } else {
            changeSaveMenuItemState(mMenu, true);
            changeSaveMenuItemState(mMenuContext, true);
        }
    }

    private void changeSaveMenuItemState(Menu menu, boolean isAvailable) {
        if (menu != null) {
            // When available, the item is titled with send_records_service; otherwise it shows the
            // saved string.
            menu.findItem(R.id.menu_save_general_info).setEnabled(isAvailable).setTitle(isAvailable ? getString(R.string.send_records_service) : getString(R.string.saved));
        }
    }

    protected String getDescription() {
        return TAG;
    }

    /**
     * Display.getSize requires API 13. The annotation covers lint, and callers invoke this method
     * only after their SDK check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getWidthScreenAPI13AndAbove() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Fallback for older versions, using the display metrics width in pixels.
     */
    public int getWidthScreenBelowAPI13() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Android calls this only for configuration changes the activity handles itself. History mode
     * re-lays out the file text for the new width; live mode wires up the send button again and
     * binds the scheduler again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isHistory) {
            initAsHistory();
        } else {
            btnMail = (Button) findViewById(R.id.btn_send);
            btnMail.setVisibility(View.VISIBLE);
            btnMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        registerForContextMenu(btnMail);
                        openContextMenu(btnMail);

                    } catch (Error e) {
                        Log.e("", e.getMessage());
                    }
                }
            });

            // Binds Service in order to bring brand, model, year
            // as soon as it will be available
            bindService(new Intent(this, CmdScheduler.class), cmdSchedulerConnection, Context.BIND_NOT_FOREGROUND);
        }
    }

    /**
     * Static, and holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity in memory.
     */
    private static class CallBackHandler extends Handler {
        /**
         * Time of the last handled refresh. A CALLBACK_DONE arriving less than 200 ms later is
         * dropped; for example, if one is handled at 1000, another at 1150 is skipped and one at
         * 1210 is handled.
         */
        private long time = 0;

        WeakReference<GeneralInfoActivity> context;

        public CallBackHandler(GeneralInfoActivity activity) {
            context = new WeakReference<GeneralInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GeneralInfoActivity contextHardLink = context.get();
            // If the activity has already been collected, the message is ignored.
            if (context.get() != null) {
                switch (msg.what) {
                    case CmdScheduler.CALLBACK_DONE:
                        if (System.currentTimeMillis() >= time + 200) {
                            time = System.currentTimeMillis();
                            contextHardLink.fillGeneralInfo();
                            // Saves the time on ConnectionContext, then serializes the whole
                            // context with Gson into the "last_good_connection" preference with a
                            // synchronous commit. Serialization failures are reported to Firebase
                            // Crash rather than thrown.
                            ConnectionContext.getConnectionContext().saveTime();
                            Gson gson = new Gson();
                            try {
                                FirebaseCrash.log("toJson GeneralInfoActivity");
                                PreferenceManager.getDefaultSharedPreferences(contextHardLink).edit().putString("last_good_connection", gson.toJson(ConnectionContext.getConnectionContext())).commit();
                                FirebaseCrash.log("toJson GeneralInfoActivity 2");
                            } catch (Exception e) {
                                FirebaseCrash.report(new Exception("GI gson.toJson"));
                            }

                        }
                        break;
                    case CmdScheduler.CALLBACK_CLOSE_SELF:
                        // Marks the connection as lost application-wide, tells the user, logs the
                        // event and closes the activity.
                        OBDCardoctorApplication.connectionLost = true;
                        contextHardLink.showToast(R.string.connection_lost);
                        Logger.debug(contextHardLink, TAG, "CmdScheduler.CALLBACK_CLOSE_SELF");
                        contextHardLink.finish();
                        break;

                }
            }
        }
    }
}
