/*
 * Builds a vertical purchase screen from the purchase_view layout, with an optional logo drawable
 * taken from a styled attribute and three buttons whose clicks are forwarded to a handler.
 * Features are shown as an endless carousel: ViewPagerAdapter builds its pages through
 * FeatureHolderViewHolder, and ViewPagerIndicator draws one dot per feature and advances the pages
 * on a timer. The feature list is a static field shared by every instance and is read only inside
 * init. setFeatures must therefore be called before a view is constructed or inflated for that
 * view to use the list.
 */
package com.selletra.pro.monetization.views.purchase_descr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selletra.pro.R;

import java.util.ArrayList;

public class PurchaseView extends LinearLayout implements View.OnClickListener {

    private static ArrayList<FeatureHolder> features = new ArrayList<>();
    private ViewPagerIndicator indicator;
    private PurchaseViewClickHandler clickHandler;

    public void setClickHandler(PurchaseViewClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Replaces the list for all instances; views already built keep the adapter created from the
     * earlier list, because the adapter copies its data.
     */
    public void setFeatures(ArrayList<FeatureHolder> features) {
        PurchaseView.features = features;
    }

    @Override
    public void onClick(View v) {
        // With no handler set, clicks on the three buttons are dropped.
        if (clickHandler == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.unlock_prem:
                clickHandler.onUnlockPremiumClick();
                break;
            case R.id.upgrade_later:
                clickHandler.onUpgradeLaterClick();
                break;
            case R.id.rest_link:
                clickHandler.onRestartSubscriptionClick();
                break;
            default:
                break;
        }
    }

    /**
     * Page holder for one feature: it inflates the feature layout and fills in the icon and title
     * on bind.
     */
    private static class FeatureHolderViewHolder extends ViewPagerAdapter.ViewHolder<FeatureHolder> {

        private ImageView imageView;
        private TextView textView;

        public FeatureHolderViewHolder(View view) {
            super(view);
        }

        public FeatureHolderViewHolder(LayoutInflater inflater, ViewGroup container) {
            // attachToRoot is false because ViewPagerAdapter.instantiateItem adds the view to the
            // pager itself.
            super(inflater.inflate(com.selletra.pro.R.layout.feature, container, false));

            imageView = view.findViewById(com.selletra.pro.R.id.iv_icon);
            textView = view.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(FeatureHolder item) {
            // super.bind records the item so the adapter's click listener can read it back.
            super.bind(item);
            imageView.setImageResource(item.getImageId());
            textView.setText(item.getTitleResId());
        }

    }

    public PurchaseView(Context context) {
        super(context);
        init(context, null);
    }

    public PurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PurchaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called from every constructor; the layout must be inflated into this view first, or the
     * findViewById calls below find nothing.
     */
    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.purchase_view, this);
        setOrientation(LinearLayout.VERTICAL);

        if (attrs != null) {
            // Index 0 is the first attribute of the purchaseView styleable; when it yields no
            // drawable, the logo keeps the background set in the layout.
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.purchaseView, 0, 0);
            Drawable icon = attributes.getDrawable(0);
            if (icon != null) {
                findViewById(R.id.app_logo).setBackgroundDrawable(icon);
            }
        }

        // A null shared list skips the carousel, and the indicator is then never given a pager or
        // adapter.
        if (features != null) {
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            ViewPagerAdapter<FeatureHolder> adapter = new ViewPagerAdapter<FeatureHolder>(LayoutInflater.from(getContext()),
                    features) {
                @Override
                protected ViewPagerAdapter.ViewHolder<FeatureHolder> instantiateViewHolder(LayoutInflater inflater, ViewGroup container) {
                    return new FeatureHolderViewHolder(inflater, container);
                }
            };
            viewPager.setAdapter(adapter);
            // getCount is Integer.MAX_VALUE, so this starts at 2147483647 / 2 = 1073741823, the
            // position the adapter maps to feature 0, with room to swipe both ways.
            viewPager.setCurrentItem(adapter.getCount() / 2);

            // setViewPager must come before setAdapter, because setAdapter only reassigns the
            // pager's adapter and position once a pager is known.
            indicator = (ViewPagerIndicator) findViewById(R.id.vp_indicator);
            indicator.setViewPager(viewPager);
            indicator.setVisibility(VISIBLE);
            indicator.setAdapter(adapter);
        }

        // This view is the single listener for all three buttons, and onClick tells them apart by
        // id.
        findViewById(com.selletra.pro.R.id.unlock_prem).setOnClickListener(this);
        findViewById(com.selletra.pro.R.id.rest_link).setOnClickListener(this);
        findViewById(R.id.upgrade_later).setOnClickListener(this);
    }
}
