/*
 * Shows a two-tab statistics screen. onCreate inflates the layout, gives the ViewPager a
 * FragmentStatePagerAdapter and links the TabLayout to that pager, so the tab labels come from
 * getPageTitle. Each page is a StatisticFragment built from a page index and an id string: week at
 * position 0, month at any other position.
 */
package com.selletra.pro.gui.statistics;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.BaseActivity;
import com.selletra.pro.gui.statistics.fragments.StatisticFragment;
import com.selletra.pro.gui.statistics.utils.StatisticIntervalHelper;

public class StatisticActivity extends BaseActivity {

    /**
     * Passed to StatisticFragment.getInstance with the page index: week goes with 0 and month with
     * 1.
     */
    private static final String FRAGMENT_ID_WEEK = "week";
    private static final String FRAGMENT_ID_MONTH = "month";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.statistic_activity);

        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.statistic_main_view_pager);
        // Once linked below, the TabLayout takes its tab labels from this adapter's getPageTitle.
        mViewPager.setAdapter(new TabStatisticAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mViewPager);


    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    private class TabStatisticAdapter extends FragmentStatePagerAdapter {
        /**
         * Indexed by page position. getPageTitle falls back to a generated label for positions
         * beyond this array.
         */
        private final String[] tabNames = new String[]{"Week", "Month"};

        public TabStatisticAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            StatisticFragment instance;
            // Every position other than 0 gives the month page. With getCount fixed at 2, that is
            // only position 1.
            switch (position) {
                case 0:
                    instance = StatisticFragment.getInstance(StatisticIntervalHelper.INTERVAL_WEEK, FRAGMENT_ID_WEEK);
                    break;
                default:
                    instance = StatisticFragment.getInstance(StatisticIntervalHelper.INTERVAL_MONTH, FRAGMENT_ID_MONTH);
                    break;

            }

            return instance;
        }

        @Override
        public int getCount() {
            // Kept equal to the length of tabNames. Raising it without new switch cases would make
            // each extra page another month page with a title like "OBJECT 3".
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gives "Week" and position 1 gives "Month". A position of 2 would give
            // "OBJECT 3".
            return position < tabNames.length ? tabNames[position] : "OBJECT " + (position + 1);
        }

    }
}
