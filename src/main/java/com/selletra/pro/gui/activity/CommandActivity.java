/*
 * Shows a set of OBD commands in a tabbed pager of up to two pages and passes live results from
 * the command scheduler service to the page that is currently visible. On a fresh start, onCreate
 * rewrites the intent extras so the command list keeps only the text before the first ";" of each
 * entry, with the full entries stored under a second key. It then keeps those extras as the bundle
 * sent to the scheduler. The service connection registers a Messenger-backed CallBackHandler with
 * BIND_LISTENER, and onStop or a disconnect sends UNBIND_LISTENER. The options menu toggles
 * recording through START_RECORDING/STOP_RECORDING and saves the state in shared preferences,
 * while RxBus events refresh that state or close the screen.
 */
package com.selletra.pro.gui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.dialog.AboutDialog;
import com.selletra.pro.gui.fragment.dynamicOBD.CombinedCommandsFragment;
import com.selletra.pro.gui.fragment.dynamicOBD.ComboWidgetFragment;
import com.selletra.pro.gui.fragment.dynamicOBD.ICommandFragment;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.monetization.variants.VariantsEnum;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class CommandActivity extends MyActivity {

    /**
     * Log tag, also returned by getDescription for the base activity.
     */
    private static final String tag = "gui CommandActivity";
    public static final String STR_LIST_COMMANDS = "strListCommands";
    /**
     * Key under which prepareBundle stores the untrimmed command entries, copied from
     * STR_LIST_COMMANDS before that key is overwritten with the trimmed list.
     */
    public static final String STR_LIST_COMMANDS_CUSTOMIZED = "strListCommandsCustomized";
    public static final String STR_NAME_COMMANDS = "strNameCommands";
    public static final String IS_COMBINE = "isCombine";
    TabSupportedAdapter adapter;
    /**
     * Number of commands in the trimmed list. It stays 0 when the list is missing, and the
     * recording menu is only inflated when it is above zero.
     */
    private int numberGraph;
    /**
     * Null until onServiceConnected wraps the service binder; every send to the scheduler uses
     * whatever value it holds at the time.
     */
    private Messenger cmdShedulerMessenger = null;
    private Messenger callBackMessenger;
    private String strNameCommands;
    private static int tabsCount = 2;
    ViewPager mViewPager;
    private Bundle bundle;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Whether recording is on for this command set. Only the Journal checks set it to true, and
     * only stopRecording sets it back to false.
     */
    private boolean isRecordingEnabled = false;

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return com.selletra.pro.util.view_bundle.BundleViewHelper.BundleViewEnum.COMBY_COMMANDS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout);
        Bundle extras = getIntent().getExtras();
        // The command list is rewritten only when there is no saved state. After prepareBundle,
        // extras is read again so the rest of onCreate sees the rewritten bundle rather than the
        // original.
        if (savedInstanceState == null && extras != null) {
            prepareBundle();
            extras = getIntent().getExtras();
        }
        mViewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        // The widget tab is shown unless the preference has been set to false; a missing
        // preference counts as true.
        boolean isEnableCombyWidget = prefs().getBoolean("isEnableCombyWidget",true);
        adapter = new TabSupportedAdapter(getSupportFragmentManager(), isEnableCombyWidget);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(adapter);

        // Without extras there is nothing to show, so the activity finishes. The RxBus
        // subscriptions below are still added and are cleared in onDestroy.
        if (extras != null) {
            saveLastBundle(
                    extras,
                    "CommandActivity"
            );
            ArrayList<String> strListCommands = extras.getStringArrayList(STR_LIST_COMMANDS);
            strNameCommands = extras.getString(STR_NAME_COMMANDS);

            if (strListCommands != null)
                numberGraph = strListCommands.size();

            // This bundle is what goes to the scheduler on bind (BIND_LISTENER) and with record start and
            // stop (START_RECORDING and STOP_RECORDING).
            bundle = extras;

            isCombine = extras.getBoolean(IS_COMBINE);

            // The starting recording state comes from the Journal's subscriptions for this command
            // name and combine flag.
            if (Journal.isSubscribeForRecording(strNameCommands, isCombine)) {
                isRecordingEnabled = true;
            }

            callBackMessenger = new Messenger(new CallBackHandler(this));
        } else {
            finish();
        }

        // The Journal's recording subscribers can finish loading after onCreate, so this event
        // re-checks them. If the menu already exists, its checkbox is updated. The event can only
        // turn recording on, never off.
        subscriptions.add(RxBus.INSTANCE
                                    .asyncEvent("SUBSCRIBERS_FOR_RECORDING_DONE")
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            (s) -> {
                                                if (Journal.isSubscribeForRecording(strNameCommands, isCombine)) {
                                                    isRecordingEnabled = true;
                                                    if (checkBox != null) {
                                                        refreshCheckboxInMenu(checkBox);
                                                    }
                                                }
                                            }
                                    )
        );

        // A RECONNECT event closes this screen.
        subscriptions.add(RxBus.INSTANCE
                                  .event("RECONNECT")
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe((b) -> finish())
        );
    }

    /**
     * Example: an entry "A;B;C" becomes "A" in STR_LIST_COMMANDS, while
     * STR_LIST_COMMANDS_CUSTOMIZED keeps "A;B;C". An entry without ";" is kept whole.
     */
    private void prepareBundle() {
        // Works on a copy of the extras, so the original list reference can be stored under the
        // customized key before the trimmed list replaces it.
        Bundle newExtra = new Bundle(getIntent().getExtras());

        ArrayList<String> cmdCustomized = newExtra.getStringArrayList(STR_LIST_COMMANDS);
        newExtra.putStringArrayList(STR_LIST_COMMANDS_CUSTOMIZED,cmdCustomized);


        if (cmdCustomized != null){
            ArrayList<String> cmd = new ArrayList<>();
            for (String s : cmdCustomized) {
                cmd.add(s.split(";")[0]);
            }
            newExtra.putStringArrayList(STR_LIST_COMMANDS,cmd);
        }

        // putExtras merges the copy back into the intent, which overwrites both list keys.
        getIntent().putExtras(newExtra);
    }

    @Override
    protected void onStop() {
        // Sends UNBIND_LISTENER so the scheduler drops this callback when the screen is no longer visible.
        unbindListeners();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops all current RxBus subscriptions, then marks the composite as unsubscribed, so no
        // event handler runs after the activity is destroyed.
        subscriptions.clear();
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    private void unbindListeners() {
        MessengerIO.sendMsg(this,
                cmdShedulerMessenger, callBackMessenger,
                CmdScheduler.UNBIND_LISTENER);

        Logger.debug(
                getApplicationContext(),
                tag,
                "unBind listener on onPause"
        );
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
            MessengerIO.sendMsg(CommandActivity.this,
                    cmdShedulerMessenger,
                    callBackMessenger,
                    CmdScheduler.UNBIND_LISTENER);
            Logger.debug(
                    getApplicationContext(),
                    tag,
                    "onServiceDisconnected"
            );

        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The Messenger has to exist before the message below is sent. BIND_LISTENER registers
            // callBackMessenger together with the command bundle.
            cmdShedulerMessenger = new Messenger(service);
            MessengerIO.sendMsg(CommandActivity.this,
                    cmdShedulerMessenger,
                    callBackMessenger,
                    CmdScheduler.BIND_LISTENER,
                    bundle);

            Logger.debug(
                    CommandActivity.this,
                    tag,
                    "onServiceConnected Bind listener for cmd"
            );
        }

    };

    /**
     * Static, so the handler does not hold an implicit reference to the activity. CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT carries
     * a response for the visible fragment, and CALLBACK_CLOSE_SELF means the connection is lost.
     */
    private static class CallBackHandler extends Handler {

        /**
         * Weak so that a pending message does not keep a finished activity alive. When the
         * reference is cleared, the message is ignored.
         */
        private WeakReference<CommandActivity> commandActivityReference;
        /**
         * Last response received; it is overwritten by each result message.
         */
        private OBDResponse obdResponse;

        public CallBackHandler(CommandActivity activity) {
            commandActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, every case is skipped, including
            // super.handleMessage.
            Object o = commandActivityReference.get();
            try {
                if (o != null) {
                    switch (msg.what) {
                        case CmdScheduler.CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT:

                            obdResponse = (OBDResponse) msg.getData()
                                                           .getSerializable("OBDResponse");
                            // The result goes only to the fragment the pager instantiated at its
                            // current position. Pages that do not implement ICommandFragment, or a
                            // position not yet instantiated, simply drop it.
                            Fragment fragment
                                    = commandActivityReference.get().getCurrentFragment();
                            if (fragment instanceof ICommandFragment) {
                                ((ICommandFragment) fragment).handleResult(obdResponse);
                            }
                            break;

                        case CmdScheduler.CALLBACK_CLOSE_SELF:
                            // Sets the application-wide connectionLost flag before showing the
                            // toast and finishing.
                            OBDCardoctorApplication.connectionLost = true;
                            commandActivityReference.get().showToast(R.string.connection_lost);
                            Logger.debug(
                                    commandActivityReference.get(),
                                    tag,
                                    "IOBDConnection.CALLBACK_CLOSE_SELF"
                            );
                            commandActivityReference.get().finish();
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            } catch (Throwable e) {
                // For a result message the raw msg.obj is logged first. Then, for any failure, the
                // scheduler gets UNBIND_LISTENER with the command bundle and no reply Messenger.
                if (msg.what == CmdScheduler.CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT)
                    Logger.error(
                            commandActivityReference.get(),
                            tag,
                            "" + msg.obj
                    );
                Logger.error(
                        commandActivityReference.get(),
                        tag,
                        "Command activity ",
                        e
                );
                MessengerIO.sendMsg(commandActivityReference.get(),
                        commandActivityReference.get().cmdShedulerMessenger,
                        null,
                        CmdScheduler.UNBIND_LISTENER,
                        commandActivityReference.get().bundle
                );
                Logger.error(
                        commandActivityReference.get(),
                        tag,
                        e.getMessage(),
                        e
                );
            }
        }
    }

    private class TabSupportedAdapter extends FragmentPagerAdapter {

        private final Display display
                = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        /**
         * Default tab order puts the graph page first; the HAYNES variant swaps it in the
         * constructor.
         */
        private String[] tabNames ={getString(R.string.tab_graph),
                                    getString(R.string.tab_dynamical_widget)};
        private final List<Fragment> fragments = new ArrayList<>();

        /**
         * Filled by instantiateItem, so it holds the fragment the FragmentManager actually
         * attached. After recreation, that can be a restored instance rather than the one in
         * fragments.
         */
        private final Map<Integer, Fragment> fragmentMap = new HashMap<>();

        public TabSupportedAdapter(FragmentManager fm, boolean hasWidget) {
            super(fm);
            // The HAYNES variant places the widget page first. In both orders, the widget page is
            // added only when hasWidget is true, so the pager can have one page.
            if (VariantsEnum.getVariantsEnum() == VariantsEnum.HAYNES) {
                tabNames = new String[]{
                        getString(R.string.tab_dynamical_widget),
                        getString(R.string.tab_graph)
                };
                if (hasWidget) {
                    fragments.add(new ComboWidgetFragment());
                }
                fragments.add(new CombinedCommandsFragment());
            } else {
                fragments.add(new CombinedCommandsFragment());
                if (hasWidget) {
                    fragments.add(new ComboWidgetFragment());
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with this position's tag
            // exists yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions beyond tabNames get a generic title; for example, position 2 gives "OBJECT
            // 3".
            return position < tabNames.length ? tabNames[position] : "OBJECT " + (position + 1);
        }
    }

    private boolean isCombine = false;
    /**
     * Null until onCreateOptionsMenu inflates the recording menu, and it stays null when the menu
     * is not inflated.
     */
    private MenuItem checkBox;

    /**
     * Clears the flag and unchecks the menu item. setCheckedMenuItem also saves false under
     * "is_need_records".
     */
    private void stopRecording() {
        MessengerIO.sendMsg(getApplicationContext(),
                cmdShedulerMessenger,
                callBackMessenger,
                CmdScheduler.STOP_RECORDING,
                bundle
        );
        isRecordingEnabled = false;

        setCheckedMenuItem(checkBox, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the records feature available, a click flips the checked state first and then
        // starts or stops recording based on the new state. Without the feature, only the
        // paid-functionality dialog is shown and the item is left unchanged.
        if (VariantsHelper.getCurrentVariant().isHaveRecords()) {
            boolean b = !item.isChecked();
            setCheckedMenuItem(item, b);
            if (b) {
                startRecording();
            } else {
                stopRecording();
            }
        } else {
            AboutDialog ad = new AboutDialog(this, "", AboutDialog.Type.PAID_FUNCTIONALITY);
            ad.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides updating the item, saves the state under "is_need_records"; commit writes it
     * synchronously before returning.
     */
    private void setCheckedMenuItem(MenuItem item, boolean checked) {
        item.setChecked(checked);
        item.setIcon(checked
                             ? R.drawable.rec_1
                             : R.drawable.rec_2);
        item.setTitle(checked
                              ? R.string.stop_logging
                              : R.string.enable_logging);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pref.edit()
            .putBoolean(
                    "is_need_records",
                    checked
            )
            .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The recording toggle appears only outside the HAYNES variant and only when at least one
        // command was passed. The first item of the inflated menu is used as the toggle.
        if (VariantsEnum.getVariantsEnum() != VariantsEnum.HAYNES && numberGraph > 0) {
            getMenuInflater().inflate(R.menu.command_activity, menu);
            checkBox = menu.getItem(0);
            refreshCheckboxInMenu(checkBox);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unlike stopRecording, this does not set isRecordingEnabled; the flag turns on only through
     * the Journal checks.
     */
    private void startRecording() {
        MessengerIO.sendMsg(
                this,
                cmdShedulerMessenger,
                callBackMessenger,
                CmdScheduler.START_RECORDING,
                bundle
        );
    }


    /**
     * Shows isRecordingEnabled on the item without writing preferences, unlike setCheckedMenuItem.
     */
    private void refreshCheckboxInMenu(MenuItem checkBox) {
        checkBox.setChecked(isRecordingEnabled);
        checkBox.setIcon(isRecordingEnabled
                                 ? R.drawable.rec_1
                                 : R.drawable.rec_2);
        checkBox.setTitle(isRecordingEnabled
                                  ? R.string.stop_logging
                                  : R.string.enable_logging);
    }

    /**
     * Returns null if the pager has not yet instantiated the page at the current position.
     */
    private Fragment getCurrentFragment() {
        return adapter.fragmentMap.get(mViewPager.getCurrentItem());
    }

}
