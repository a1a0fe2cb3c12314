/*
 * Binds StatisticItem entries into statistic_row_layout rows for a list backed by ArrayAdapter.
 * Each row shows a car label, a one-letter file-type tag and three column titles. Rows are
 * recycled through a ViewHolder stored in the view's tag, so the view lookups happen once per
 * inflated row. The default car id is read once at construction and compared against every row's
 * car to choose between a placeholder and the brand name.
 */
package com.selletra.pro.gui.statistics.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selletra.pro.R;
import com.selletra.pro.gui.statistics.models.StatisticItem;
import com.selletra.pro.util.car.CarUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticItemsAdapter extends ArrayAdapter<StatisticItem> {
    private final LayoutInflater inflater;
    private final long defaultCarId;

    public StatisticItemsAdapter(@NonNull Context context) {
        // Starts with an empty list; items arrive later through the ArrayAdapter methods.
        this(context, new ArrayList<StatisticItem>());
    }

    public StatisticItemsAdapter(@NonNull Context context,
                                 @NonNull List<StatisticItem> data) {
        super(context, R.layout.statistic_row_layout, data);

        this.inflater = LayoutInflater.from(context);
        // Read only here, so a change to the default car shows up only in a newly built adapter.
        this.defaultCarId = CarUtils.getDefaultCarId(context);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its holder cached in the tag. A recycled row must have come
        // from this adapter, because its tag is cast back to ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.statistic_row_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StatisticItem statisticItem = getItem(position);

        // For a null item, nothing is set, so a recycled row keeps its previous texts.
        if (statisticItem != null) {
            // Rows for the default car show the hint_unspecified string instead of a brand name.
            if (statisticItem.getCar().getId() == defaultCarId)
                holder.carName.setText(R.string.hint_unspecified);
            else
                holder.carName.setText(statisticItem.getCar().getBrand().getName());

            // Uses the first character of the enum constant's name; a constant named ABC would
            // show "A".
            holder.categoryName.setText(statisticItem.getFileType().name().substring(0, 1));
            holder.columnFirst.setText(statisticItem.getRow().getFirstColumnTitle());
            holder.columnSecond.setText(statisticItem.getRow().getSecondColumnTitle());
            holder.columnThird.setText(statisticItem.getRow().getThirdColumnTitle());
        }

        return convertView;
    }

    /**
     * Caches the five text views found once per inflated row.
     */
    static class ViewHolder {
        public AppCompatTextView carName;
        public AppCompatTextView categoryName;
        public AppCompatTextView columnFirst;
        public AppCompatTextView columnSecond;
        public AppCompatTextView columnThird;

        public ViewHolder(View v) {
            this.carName = (AppCompatTextView) v.findViewById(R.id.stat_item_car_name);
            this.categoryName = (AppCompatTextView) v.findViewById(R.id.stat_item_cat_name);

            this.columnFirst = (AppCompatTextView) v.findViewById(R.id.stat_item_first_column);
            this.columnSecond = (AppCompatTextView) v.findViewById(R.id.stat_item_second_column);
            this.columnThird = (AppCompatTextView) v.findViewById(R.id.stat_item_third_column);
        }
    }
}
