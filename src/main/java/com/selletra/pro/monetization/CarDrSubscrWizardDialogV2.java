/*
 * Shows a full-screen dialog that cannot be cancelled, holding a five-page ViewPager whose pages
 * each have unlock, upgrade-later and restart buttons. Button clicks go through PageClickListener
 * to the host's WizardListener, which the host must implement or attaching fails. The current page
 * is saved in onSaveInstanceState and restored when the dialog is built again.
 */
package com.selletra.pro.monetization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.R;

public class CarDrSubscrWizardDialogV2 extends DialogFragment {
    private static final String TAG = "CarDrSubscrWizardDialogV2";
    private static final String ARGS_CURR_POS = "curr_pos";
    /**
     * Set in onAttach from the host context before the dialog is built.
     */
    private WizardListener wizardListener;
    private ViewPager vp;

    public interface PageClickListener {
        void onUnlockClicked();

        void onUpgrateLaterClicked();

        void onRestartSubscrClicked();
    }

    public static CarDrSubscrWizardDialogV2 newInstance() {
        Bundle args = new Bundle();
        CarDrSubscrWizardDialogV2 fragment = new CarDrSubscrWizardDialogV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            wizardListener = (WizardListener) context;
        } catch (ClassCastException e) {
            // Fails at attach time rather than at the first click if the host lacks the callbacks.
            throw new ClassCastException(context.toString()
                    + " must implement WizardListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks back-press dismissal at the fragment level; the builder below sets the same on
        // the dialog.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_car_dr_subscription_wizard, null);
        vp = (ViewPager) view.findViewById(R.id.vp_car_dr_wizard);
        // Unlock and restart both go to onSubscriptionClicked; upgrade-later goes to
        // onCancelWizard.
        SubscrWizardAdapter adapter = new SubscrWizardAdapter(getContext(), new PageClickListener() {
            @Override
            public void onUnlockClicked() {
                wizardListener.onSubscriptionClicked();
            }

            @Override
            public void onUpgrateLaterClicked() {
                wizardListener.onCancelWizard();
            }

            @Override
            public void onRestartSubscrClicked() {
                wizardListener.onSubscriptionClicked();
            }
        });
        vp.setAdapter(adapter);
        // Posted to run later on the main thread, after the adapter is set; false jumps to the
        // saved page without animation.
        vp.post(() -> {
            vp.setCurrentItem(getCurrentPosition(savedInstanceState), false);
        });

        return new AlertDialog.Builder(getActivity(),R.style.FullScreenDialogStyle)
                .setView(view)
                .setCancelable(false)
                .create();
    }

    /**
     * Returns page 0 on first creation, or when nothing was saved under ARGS_CURR_POS.
     */
    private int getCurrentPosition(Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            return savedInstanceState.getInt(ARGS_CURR_POS, 0);
        }else{
            return 0;
        }
    }

    /**
     * Pager adapter with a fixed count of five; each page is a newly inflated layout that also
     * serves as the page key.
     */
    public static class SubscrWizardAdapter extends PagerAdapter {
        private PageClickListener clickListener;
        private Context mContext;
        private int count = 5;

        public SubscrWizardAdapter(Context context, PageClickListener clickListener) {
            mContext = context;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Identity check works because instantiateItem returns the page layout itself.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            Log.d("SubscrWizardAdapter", "!!!!!!!instantiateItem: " + position);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated without attaching, then added by hand below; destroyItem removes the same
            // view.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_car_dr_subscr_wizard, collection, false);
            TextView tv = layout.findViewById(R.id.tv_item_car_dr_title);
            layout.findViewById(R.id.btn_item_car_dr_unlock).setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onUnlockClicked();
                }
            });
            layout.findViewById(R.id.iv_item_car_dr_upgrade_later).setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onUpgrateLaterClicked();
                }
            });
            layout.findViewById(R.id.iv_item_car_dr_restart).setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onRestartSubscrClicked();
                }
            });

            tv.setText(getPageTitle(position));
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            collection.removeView((View) view);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "pos " + position;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_CURR_POS, vp.getCurrentItem());
    }
}
