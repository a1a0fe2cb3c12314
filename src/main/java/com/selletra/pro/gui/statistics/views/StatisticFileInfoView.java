/*
 * Shows one row of per-file-type statistics: every constructor inflates the row layout into this
 * view and looks up its four child views, and configure then fills the title, a tinted category
 * icon and the count from a StatisticFileTypeInfo. For four file types the row also shows a tinted
 * add icon, and tapping anywhere on the row opens a screen for that type. For every other type the
 * icon is hidden and any earlier click listener is removed, so a row configured again for another
 * item does not keep a stale link. A null item leaves the row exactly as it was.
 */
package com.selletra.pro.gui.statistics.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.diagnostic.CustomTroubleCodeActivity;
import com.selletra.pro.gui.statistics.models.StatisticFileTypeInfo;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

public class StatisticFileInfoView extends RelativeLayout  {

    private TextView title;
    private TextView value;

    private ImageView iconCategory;
    private ImageView iconAdd;


    public StatisticFileInfoView(Context context) {
        super(context);
        initView(context);
    }

    public StatisticFileInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StatisticFileInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * RelativeLayout, so the lookups below find them and configure can use the fields right after
     * construction.
     */
    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_stat_file_info, this);
        iconCategory = v.findViewById(R.id.item_stat_file_iv_category);
        title = v.findViewById(R.id.item_stat_file_tv_title);
        value = v.findViewById(R.id.item_stat_file_tv_value);
        iconAdd = v.findViewById(R.id.item_stat_file_iv_add);
    }

    public void configure(final StatisticFileTypeInfo item, int iconColor) {
        // On null nothing is reset, so a reused row keeps the text, icons and listener from its
        // previous item.
        if (item != null) {
            title.setText(item.getFileType().getStrID());

            // Both the icon and its tint come from the enum entry mapped from the item's file
            // type, not from the iconColor argument, which only tints the add icon.
            BundleViewHelper.BundleViewEnum viewEnum = BundleViewHelper.BundleViewEnum.getByJournalType(item.getFileType());
            iconCategory.setImageResource(viewEnum.getIcon());
            iconCategory.setColorFilter(viewEnum.getColor(getContext()));

            value.setText(String.valueOf(item.getCount()));

            if (shouldAddQuickLink(item)) {
                iconAdd.setVisibility(View.VISIBLE);
                iconAdd.setColorFilter(iconColor);
                // The listener captures this call's item, so a later configure with a different
                // item replaces it rather than sharing it.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(item.getFileType());
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so title and
                // value stay in the same place on every row.
                iconAdd.setVisibility(View.INVISIBLE);
                setOnClickListener(null);
            }
        }
    }

    private boolean shouldAddQuickLink(StatisticFileTypeInfo item) {
        return item.getFileType() == Journal.FileType.MAINTENANCE
                || item.getFileType() == Journal.FileType.FUELING
                || item.getFileType() == Journal.FileType.TCODES
                || item.getFileType() == Journal.FileType.ECONOMY;
    }

    /**
     * TCODES opens CustomTroubleCodeActivity directly and ECONOMY opens the activity registered
     * for CUST_ECONOMY; every other type opens the activity its own FileType returns.
     */
    private void startActivity(Journal.FileType fileType) {
        Context context = getContext();
        if (fileType == Journal.FileType.TCODES) {
            context.startActivity(new Intent(context, CustomTroubleCodeActivity.class));
        } else if (fileType == Journal.FileType.ECONOMY) {
            context.startActivity(new Intent(context, Journal.FileType.CUST_ECONOMY.getActivity()));
        } else {
            context.startActivity(new Intent(context, fileType.getActivity()));
        }
    }
}
