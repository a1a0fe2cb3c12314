/*
 * Recycler adapter that shows cars grouped by state, with a colored header row above each group.
 * setData sorts the cars, copies them into one mixed list of Car and ColoredString entries, then
 * inserts the headers, so positions in that list count headers too. getItemViewType and
 * onCreateViewHolder pick a CarHolder or a StringHolder from each entry's class, and clicks on car
 * rows go to the optional listener.
 */
package com.selletra.pro.util.adapters;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.adapters.viewholders.BaseHolder;
import com.selletra.pro.util.adapters.viewholders.CarHolder;
import com.selletra.pro.util.car.Car;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarRVAdapter extends RecyclerView.Adapter<BaseHolder> {
    public static final int TYPE_CAR = 1;
    public static final int TYPE_HEADER = 2;

    /**
     * Mixed list of Car entries and ColoredString headers; anything that is not a Car is treated
     * as a header.
     */
    private final List<Object> data = new ArrayList<>();
    private final LayoutInflater layoutInflater;
    private final ColoredString stringEnabled;
    private final ColoredString stringDisabled;
    private final ColoredString stringDeleted;
    @Nullable
    private OnItemClickListener itemClickListener;
    private long defaultCarId;
    private Account account;

    /**
     * Orders by state priority, highest first, then by brand name, then by model name, using
     * case-sensitive String order.
     */
    private Comparator<Car> carComparator = new Comparator<Car>() {
        @Override
        public int compare(Car o1, Car o2) {
            // Subtracting o1 from o2 sorts higher priorities first; the values run from 0 to 3, so
            // the subtraction cannot overflow.
            int priorityCompare = getPriority(o2) - getPriority(o1);
            if (priorityCompare == 0)
                priorityCompare = o1.getBrand().getName().compareTo(o2.getBrand().getName());
            if (priorityCompare == 0)
                priorityCompare = o1.getModel().getName().compareTo(o2.getModel().getName());
            return priorityCompare;
        }

        // enabled cars first, then disabled, then deleted
        private int getPriority(Car car) {
            int i;
            // STATE_DEFAULT ranks highest, then STATE_REMOTE_DELETED, then STATE_DELETED; any other
            // state sorts last.
            switch (car.getState()) {
                case Car.STATE_DEFAULT:
                    i = 3;
                    break;
                case Car.STATE_DELETED:
                    i = 1;
                    break;
                case Car.STATE_REMOTE_DELETED:
                    i = 2;
                    break;
                default:
                    i = 0;
            }
            return i;
        }
    };

    /**
     * The three labels and their colors are read once here; a null list leaves the adapter empty
     * without calling setData.
     */
    public CarRVAdapter(Activity activity, @Nullable List<Car> data, long defaultCarId, Account account) {
        layoutInflater = activity.getLayoutInflater();

        stringEnabled = new ColoredString(
                activity.getString(R.string.hint_enabled),
                ResourcesUtils.getColor(activity, R.color.green_cd_2)
        );
        stringDisabled = new ColoredString(
                activity.getString(R.string.hint_disabled),
                ResourcesUtils.getColor(activity, R.color.gray)
        );
        stringDeleted = new ColoredString(
                activity.getString(R.string.hint_deleted),
                ResourcesUtils.getColor(activity, R.color.orange_cd)
        );

        this.defaultCarId = defaultCarId;
        this.account = account;
        if (data != null)
            setData(data);
    }

    public CarRVAdapter(Activity activity, long defaultCarId, Account account) {
        this(activity, null, defaultCarId, account);
    }

    public void setItemClickListener(@Nullable OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void setData(List<Car> data) {
        // The caller's list is sorted in place before it is copied, so its order changes too.
        Collections.sort(data, carComparator);
        this.data.clear();
        this.data.addAll(data);

        // Each call puts a header in front of the first car of its state, and sorting keeps each
        // state together. For example, with D default, R remote-deleted and X deleted cars, [D1,
        // D2, R1, X1] becomes [Enabled, D1, D2, Disabled, R1, Deleted, X1]. Cars in any other
        // state get no header.
        insertGroupItem(Car.STATE_DEFAULT, stringEnabled);
        insertGroupItem(Car.STATE_REMOTE_DELETED, stringDisabled);
        insertGroupItem(Car.STATE_DELETED, stringDeleted);
        notifyDataSetChanged();
    }

    /**
     * Adds nothing when no car has the given state; headers from earlier calls are skipped because
     * they are not Car entries.
     */
    private void insertGroupItem(int state, ColoredString string) {
        for (int position = 0; position < data.size(); position++) {
            Object obj = data.get(position);
            if (obj instanceof Car && ((Car) obj).getState() == state) {
                this.data.add(position, string);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object el = data.get(position);
        if (el instanceof Car)
            return TYPE_CAR;
        else
            return TYPE_HEADER;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAR)
            return new CarHolder(getLayoutInflater(), parent, defaultCarId, account);
        else
            return new StringHolder(getLayoutInflater(), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(data.get(position));
        if (holder instanceof CarHolder)
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClick((Car) data.get(position));
            });
    }

    @Override
    public void onViewRecycled(BaseHolder holder) {
        // Clearing the listener stops a pooled view from keeping the previous row's click handler.
        holder.itemView.setOnClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Car car);
    }

    /**
     * Header label together with its resolved color int.
     */
    private static class ColoredString {
        private String string;
        private @ColorInt
        int color;

        public ColoredString(String string, @ColorInt int color) {
            this.string = string;
            this.color = color;
        }
    }

    public static class StringHolder extends BaseHolder<ColoredString> {
        public StringHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_group, parent, false));
        }

        @Override
        public void bind(ColoredString item) {
            // The root view of item_group must be a TextView for this cast.
            TextView itemView = (TextView) this.itemView;
            itemView.setTextColor(item.color);
            itemView.setText(item.string);
        }
    }
}
