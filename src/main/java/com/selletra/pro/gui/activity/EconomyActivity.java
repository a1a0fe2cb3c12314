/*
 * Runs the economy screen: a one-page pager holding an EconomyDynamicFragment that is fed OBD
 * command results from the command scheduler service. When the service connects, a Messenger to
 * the scheduler is stored and a callback Messenger backed by CallBackHandler is registered with an
 * "economy2" subscription; onStop unregisters it. CallBackHandler passes each result to every
 * fragment in fragmentSet that implements ICommandFragment, and finishes the activity on a close
 * signal. onCreate also records a favourite-command entry and saves the launch extras.
 */
package com.selletra.pro.gui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.fragment.dynamicOBD.EconomyDynamicFragment;
import com.selletra.pro.gui.fragment.dynamicOBD.ICommandFragment;
import com.selletra.pro.helper.Economy;
import com.selletra.pro.io.MessengerIO;
import com.selletra.pro.scheduler.CmdScheduler;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.car.CarUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Economy screen activity
 *
 */
public class EconomyActivity extends MyActivity
{

    /**
     * Used as the log tag, as the key passed to saveLastBundle and as the value of getDescription.
     */
    private static final String tag = "EconomyActivity";

    /**
     * Stays null until onServiceConnected wraps the service binder.
     */
    private Messenger       cmdShedulerMessenger        = null;

    /**
     * Scheduler command connection and control service
     */
    private final ServiceConnection cmdSchedulerConnection  = new ServiceConnection() {
        // UNBIND_LISTENER asks the scheduler to drop this activity's callback messenger.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // UNBIND_LISTENER: unregister callback
            MessengerIO.sendMsg(EconomyActivity.this, cmdShedulerMessenger, callBackMessenger,
                    CmdScheduler.UNBIND_LISTENER
            );
            Logger.debug(getApplicationContext(),tag, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // BIND_LISTENER registers the callback messenger together with the "economy2" subscription
            // bundle, so results start arriving only after binding succeeds.
            cmdShedulerMessenger = new Messenger(service);
            // BIND_LISTENER: register callback
            MessengerIO.sendMsg(EconomyActivity.this, cmdShedulerMessenger, callBackMessenger,
                    CmdScheduler.BIND_LISTENER, Economy.getInstance().subscribeBundle("economy2",null)
            );
            Logger.debug(EconomyActivity.this, tag, "onServiceConnected Bind listener for cmd");
        }
    };

    /**
     * Created in onCreate and passed as the reply target in every bind and unbind message, so the
     * scheduler can match this listener.
     */
    private Messenger callBackMessenger;

    private ActionBar bar;

    ViewPager mViewPager;

    /**
     * Holds fragments created by the adapter or registered through addFragmentToSet; being a set,
     * it keeps one entry per fragment, so a fragment added twice still gets each result once.
     */
    private Set<Fragment> fragmentSet = new HashSet<Fragment>();

    private static int tabsCount = 2;

    /**
     * Sized from tabsCount; onCreate fills both titles.
     */
    private String [] tabs = new String[tabsCount];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a favourite entry with type 3, the current car id and the current time each time
        // the screen is created.
        DBInterface.updateFavCommandInfo(this,
                "*/:<>?\\|+,.;=[]\n\rECONOMY",
                "*/:<>?\\|+,.;=[]\n\rECONOMY",
                3,
                CarUtils.getCurrentCarId(),
                System.currentTimeMillis());

        // While the app-wide unSleep flag is set, the window keeps the display on.
        if(OBDCardoctorApplication.unSleep) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.economy_layout);

        // The extras may be null; they are saved under this activity's tag.
        if(getIntent()!= null) {
            saveLastBundle(getIntent().getExtras(),tag);
        }
        getToolbar().setVisibility(View.GONE);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Backed by the support fragment manager, so fragments follow this activity's lifecycle.
        TabSupportedAdapter tabSupportedAdapter = new TabSupportedAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabSupportedAdapter);
        tabs[0] = getResources().getString(R.string.command);
        tabs[1] = getResources().getString(R.string.widgets_page);

        // The handler holds the activity only weakly, so queued messages do not keep a finished
        // screen alive.
        callBackMessenger = new Messenger(new CallBackHandler(this));
    }

    @Override
    protected void onStop() {
        // Unregistering here stops results once the screen is no longer visible.
        unbindListeners();
        super.onStop();
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.ECONOMY;
    }

    private void unbindListeners() {
        MessengerIO.sendMsg(this, cmdShedulerMessenger, callBackMessenger,
                CmdScheduler.UNBIND_LISTENER
        );
        Logger.debug(getApplicationContext(),tag, "unBind listener on onPause");
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        // Supplies the connection whose callbacks register and unregister this screen's listener.
        return cmdSchedulerConnection;
    }

    /**
     * Forwards command results to the fragments and closes the screen when the connection is lost
     */
    private static class CallBackHandler extends Handler {

        /**
         * Keeps the most recent response decoded from a result message.
         */
        private OBDResponse obdResponse;

        private WeakReference<EconomyActivity> economyActivityReference;

        public CallBackHandler(EconomyActivity economyActivity) {
            economyActivityReference = new WeakReference<EconomyActivity>(economyActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped without action.
            EconomyActivity economyActivity = economyActivityReference.get();
            try {
                if(economyActivity != null) {

                    switch (msg.what) {
                        // CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT carries an OBDResponse under the "OBDResponse" key; it goes to
                        // every known fragment that implements ICommandFragment.
                        case CmdScheduler.CALLBACK_HANDLE_LOAD_CMD_COMPLETE_RESULT: {
                            obdResponse = (OBDResponse) msg.getData().getSerializable("OBDResponse");
                            for(Fragment fragment : economyActivityReference.get().fragmentSet) {
                                if(fragment instanceof ICommandFragment) {
                                    ((ICommandFragment)fragment).handleResult(obdResponse);
                                }
                            }
                            break;
                        }
                        // CALLBACK_CLOSE_SELF means the connection closed: the global lost flag is set, a
                        // toast is shown and the screen finishes.
                        case CmdScheduler.CALLBACK_CLOSE_SELF: {
                            OBDCardoctorApplication.connectionLost = true;
                            economyActivityReference.get().showToast(R.string.connection_lost);
                            Logger.debug(economyActivityReference.get(),tag, "IOBDConnection.CALLBACK_CLOSE_SELF");
                            economyActivityReference.get().finish();
                            break;
                        }
                        default:
                            break;
                    }
                    // Reached only while the activity is still alive.
                    super.handleMessage(msg);
                }
            } catch (Throwable e) {
                // On any failure while handling a message, UNBIND_LISTENER is sent to the scheduler with
                // the same subscription bundle so it stops delivering to this activity.
                Logger.error(economyActivityReference.get(),tag, "!!!Warning!!!! crash application ", e);
                // The callback messenger is passed as null here, unlike the normal unbind path.
                MessengerIO.sendMsg(
                        economyActivityReference.get(), economyActivityReference.get().cmdShedulerMessenger, null, CmdScheduler.UNBIND_LISTENER,
                        Economy.getInstance().subscribeBundle("economy2", null)
                );
                Logger.error(economyActivityReference.get(),tag, e.getMessage(), e);
            }
        }
    }

    @Override
    protected String getDescription() {
        return tag;
    }

    private class TabSupportedAdapter extends FragmentPagerAdapter {

        @SuppressWarnings("deprecation")
        private final Display display =
                ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        public TabSupportedAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount reports one page, so only position 0 is requested and an
            // EconomyDynamicFragment is built.
            Fragment fragment = null;

            switch (position) {
               case 0 : {
                    fragment = new EconomyDynamicFragment();
                   break;
               }
            }
            // getItem runs only when the FragmentManager has no fragment for the position yet, so
            // restored fragments reach the set only through addFragmentToSet.
            fragmentSet.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 yields the title "OBJECT 1".
            return "OBJECT " + (position + 1);
        }
    }

    /**
     * Lets fragments register themselves so that CallBackHandler delivers results to them.
     */
    public void  addFragmentToSet(Fragment fragment) {
        fragmentSet.add(fragment);
    }
}
