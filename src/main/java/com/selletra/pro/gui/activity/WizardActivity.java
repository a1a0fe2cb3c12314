/*
 * Runs a paged setup wizard whose screens come from a list of string tags passed in the launching
 * intent. The inner adapter turns each tag into a fragment through WizardScreenCreator and
 * remembers each instance by position. A page-change listener keeps the "n/total" indicator and
 * the navigation buttons current, and tells fragments when they are closed and opened. Skip stores
 * the units setting and records every tag as opened. Skip and confirm both end by saving the
 * wizard-done flag and handing over to SplashActivity.
 */
package com.selletra.pro.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selletra.pro.OBDContext.BaseContext;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.fragment.wizard.WizardFragment;
import com.selletra.pro.gui.fragment.wizard.WizardScreenCreator;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WizardActivity extends LocalizedActivity {

    public static final String ARG_WIZARD = "wizard";
    public static final String ARG_SHOW_CONFIRM_BUTTON = "show_confirm_button";
    /**
     * Read in onCreate with a default of false; when true, backing out of the first page finishes
     * the activity and a single-page wizard hides the skip button.
     */
    private static final String ARG_HAS_BACK_PRESS = "can_return_back_press";
    public static final String IS_INIT_WIZARD = "isInitWizard";
    private ViewPager viewPager;
    private ImageButton buttonPrev;
    private ImageButton buttonNext;
    private Button buttonConfirm;
    private TextView textIndicator;
    private View bottomPanel;
    private Button buttonSkip;

    private boolean shouldShowConfirmButton;
    private boolean hasBackPress;

    /**
     * Created with the activity but only registered with the pager inside the posted runnable in
     * initViews.
     */
    private MySimpleOnPageChangeListener listener = new MySimpleOnPageChangeListener();


    private WizardAdapter adapter;

    private Subscription doneSubscription;

    public static void start(Context context, ArrayList<String> tags, boolean shouldShowOkButton, boolean canReturnOnBackPress) {
        context.startActivity(getIntentForStart(context, tags, shouldShowOkButton, canReturnOnBackPress));
    }

    /**
     * Builds the intent that onCreate reads back; the tag list gives the pages in order, so
     * callers must supply it.
     */
    public static Intent getIntentForStart(Context context, ArrayList<String> tags, boolean shouldShowOkButton, boolean canReturnOnBackPress) {
        Intent intent = new Intent(context, WizardActivity.class);
        intent.putStringArrayListExtra(ARG_WIZARD, tags);
        intent.putExtra(ARG_SHOW_CONFIRM_BUTTON, shouldShowOkButton);
        intent.putExtra(ARG_HAS_BACK_PRESS, canReturnOnBackPress);
        return intent;
    }

    private ArrayList<String> tags;

    public ArrayList<String> getTags() {
        return tags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        final Intent intent = getIntent();
        tags = intent.getStringArrayListExtra(ARG_WIZARD);
        // When the extras are absent, the confirm button is allowed and backing out of the first
        // page is not.
        shouldShowConfirmButton = intent.getBooleanExtra(ARG_SHOW_CONFIRM_BUTTON, true);
        hasBackPress = intent.getBooleanExtra(ARG_HAS_BACK_PRESS, false);
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // A result with this request code always leads on to SplashActivity, whatever the
            // grant results are.
            case RuntimePermissionUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                nextToOBDCarDoctorActivity();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        toPrevPage();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        buttonPrev = (ImageButton) findViewById(R.id.button_prev);
        buttonNext = (ImageButton) findViewById(R.id.button_next);
        buttonConfirm = (Button) findViewById(R.id.button_confirm);
        buttonSkip = (Button) findViewById(R.id.button_skip);
        textIndicator = (TextView) findViewById(R.id.text_indicator);
        bottomPanel = findViewById(R.id.bottom_panel);

        buttonPrev.setOnClickListener(v -> toPrevPage());
        buttonNext.setOnClickListener(v -> toNextPage());
        buttonSkip.setOnClickListener(v -> skip());

        buttonConfirm.setOnClickListener(v -> leave());

        adapter = new WizardAdapter(this, tags);
        viewPager.setAdapter(adapter);
        // Deferred until after layout so the pager has instantiated its current fragment and the
        // adapter cache can return it. ViewPager does not call onPageSelected for the initial
        // item, so the first page is reported by hand.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.addOnPageChangeListener(listener);
                // With no tags there is no page to open, so only the buttons are laid out, which
                // shows the confirm state.
                if (adapter.getCount() > 0) {
                    listener.pageSelected(viewPager.getCurrentItem());
                } else {
                    updateButtons();
                }
            }
        });

        if (hasBackPress && adapter.getCount() <= 1)
            buttonSkip.setVisibility(View.GONE);

        // Whenever the "DONE_INIT_PROTOCOL" event arrives, the observer runs on the main thread
        // and swaps skip for confirm, whatever page is showing.
        doneSubscription = RxBus.INSTANCE.event("DONE_INIT_PROTOCOL")
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(buttonConfirmsetVisibility());
    }

    private Observer<? super String> buttonConfirmsetVisibility() {
        return new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(String s) {
                buttonConfirm.setVisibility(View.VISIBLE);
                buttonSkip.setVisibility(View.INVISIBLE);
            }
        };
    }

    /**
     * Each tag is recorded as opened through WizardScreenCreator.opened before leaving, including
     * pages that were never shown.
     */
    private void skip() {
        checkUnits();
        for (String tag : tags) {
            WizardScreenCreator.opened(this, tag);
        }
        leave();
    }

    /// saves the selected units, defaulting by language if none is stored
    private void checkUnits() {
        String[] units = getResources().getStringArray(R.array.units);
        // setting default value
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String unitItem = settings.getString("units", null);
        // For example, a stored value equal to units[2] gives index 2, and a stored value not in
        // the array stays at 0. With nothing stored, a localLanguage of "de" gives 1, while "en"
        // or no language gives 0.
        int positionSelection = 0;
        if (unitItem != null) {
            for (int i = 0; i < units.length; i++) {
                if (units[i].equals(unitItem)) {
                    positionSelection = i;
                    break;
                }
            }
        } else if (!settings.getString("localLanguage", "en").trim().equalsIgnoreCase("en")) {
            positionSelection = 1;
        }

        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("units", units[positionSelection]).apply();
        BaseContext.updateMetric(this);
    }

    /**
     * Past the last page nothing happens; setCurrentItem fires onPageSelected, which does the
     * close and open bookkeeping.
     */
    private void toNextPage() {
        int item = viewPager.getCurrentItem() + 1;
        if (item < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(item);
        }
    }

    private void toPrevPage() {
        int item = viewPager.getCurrentItem() - 1;
        if (item >= 0) {
            viewPager.setCurrentItem(item);
        } else if (hasBackPress) {
            finish();
        }
    }

    public void leave() {
        nextToOBDCarDoctorActivity();
    }

    private void nextToOBDCarDoctorActivity() {
        // commit writes synchronously, so the flag is stored before the splash screen starts and
        // this activity finishes.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(IS_INIT_WIZARD, true).commit();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (doneSubscription != null) {
            doneSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ordinary pauses, such as another app coming to the front, leave the page open. Only
        // finishing or a configuration change closes it, and the rotation case is passed on to the
        // fragment.
        if (isFinishing() || isChangingConfigurations()) {
            notifyPageClosed(viewPager.getCurrentItem(), isChangingConfigurations());
        }
        super.onPause();
    }

    /**
     * If the adapter has not cached a fragment for this position, nothing is recorded or opened.
     */
    private void notifyPageOpened(int position) {
        final WizardFragment newPage = adapter.getPage(position);
        if (newPage != null) {
            String tag = adapter.getTags().get(position);
            WizardScreenCreator.opened(this, tag);
            newPage.onOpen();
            Log.e("Wizard", "notifyPageOpened:" + position);
        }
    }

    /**
     * The listener's first call passes -1, which finds no cached page, so nothing is closed.
     */
    private void notifyPageClosed(int position, boolean isRotating) {
        final WizardFragment prevPage = adapter.getPage(position);
        if (prevPage != null) {
            Log.e("Wizard", "notifyPageClosed: " + position);
            prevPage.onClose(isRotating);
        }
    }

    private void updateButtons() {
        // With 3 pages and the pager on item 2, this is true; with an empty adapter, 0 == -1 is
        // false, so the empty case is tested separately below.
        final boolean isLastPage = viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1;
        final boolean hasNextButton = buttonNext.getVisibility() == View.VISIBLE;
        final boolean hasConfirmButton = buttonConfirm.getVisibility() == View.VISIBLE;
        final boolean hasPrevButton = viewPager.getCurrentItem() > 0;
        if (hasPrevButton) {
            buttonPrev.setVisibility(View.VISIBLE);
        } else {
            buttonPrev.setVisibility(View.INVISIBLE);
        }
        // On the last page or with no pages, confirm replaces next. Without the confirm flag it
        // appears only while ConnectionContext reports a connection, and skip is then hidden.
        if (isLastPage || adapter.getCount() == 0) {
            buttonNext.setVisibility(View.GONE);
            if (shouldShowConfirmButton)
                buttonConfirm.setVisibility(View.VISIBLE);
            else {
                buttonConfirm.setVisibility(View.INVISIBLE);
                if (ConnectionContext.getConnectionContext().isConnected()) {
                    buttonConfirm.setVisibility(View.VISIBLE);
                    buttonSkip.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            buttonNext.setVisibility(View.VISIBLE);
            buttonConfirm.setVisibility(View.GONE);
        }
        // A one-page wizard without the confirm flag hides the whole bottom panel.
        if (adapter.getCount() == 1 && !shouldShowConfirmButton) {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Jumps to the first page whose tag matches; an unknown tag leaves the pager where it is.
     */
    public void show(String tag) {
        List<String> tags = adapter.getTags();
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).equals(tag)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for a
     * position. Caching in instantiateItem therefore also captures fragments restored after
     * recreation.
     */
    private static class WizardAdapter extends FragmentPagerAdapter {
        /**
         * Entries are only added or overwritten, never removed, so a position keeps its fragment
         * after the pager drops its view.
         */
        private final Map<Integer, WizardFragment> fragments = new HashMap<>();
        private AppCompatActivity activity;
        private List<String> tags;

        WizardAdapter(AppCompatActivity activity, List<String> tags) {
            super(activity.getSupportFragmentManager());
            this.activity = activity;
            this.tags = tags;
        }

        public List<String> getTags() {
            return tags;
        }

        private WizardFragment getPage(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every fragment made by WizardScreenCreator for these tags to be a
            // WizardFragment.
            final WizardFragment fragment = (WizardFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            String tag = tags.get(position);
            return WizardScreenCreator.createInstance(activity, tag);
        }


        @Override
        public int getCount() {
            return tags.size();
        }

    }

    private class MySimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * -1 means no page has been reported yet.
         */
        private int prevPage = -1;


        @Override
        public void onPageSelected(final int position) {
            pageSelected(position);
        }

        /**
         * For position 0 of 3 pages the indicator reads "1/3". The old page is closed before the
         * new one opens, and reselecting the same position only refreshes the indicator and
         * buttons.
         */
        public void pageSelected(int position) {
            if (textIndicator != null) {
                textIndicator.setText((position + 1) + "/" + adapter.getCount());
            }
            updateButtons();
            if (prevPage != position) {
                //如果位置改变了
                notifyPageClosed(prevPage, false);
                notifyPageOpened(position);
            }
            prevPage = position;
        }
    }
}
