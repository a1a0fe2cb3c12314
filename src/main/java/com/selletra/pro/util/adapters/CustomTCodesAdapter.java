/*
 * Shows an editable set of trouble codes in a RecyclerView. Position 0 is a header with date,
 * time, car and description fields, then one row per code, then an "add" row unless the adapter is
 * in history mode. Codes live in data, whose index is the adapter position minus one for the
 * header. An optional State prefills the header and the list; the header reads it only when its
 * holder is created, so it should be set before that happens. Callers read the form back through
 * getHeaderViewHolder, and row clicks, removals and add requests go to the OnItemClickListener.
 */
package com.selletra.pro.util.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.gui.activity.LocalizedActivity;
import com.selletra.pro.gui.view.DatePickerCombo;
import com.selletra.pro.gui.view.TimePickerCombo;
import com.selletra.pro.scheduler.troublecodes.TroubleCodePojo;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.car.Car;

import java.util.ArrayList;
import java.util.List;

public class CustomTCodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType.
     */
    public static final int HEADER = 1;
    public static final int TC = 2;
    public static final int ADD_TC = 3;

    private final LayoutInflater inflater;
    private final List<TroubleCodePojo> data = new ArrayList<>();
    @Nullable
    private OnItemClickListener listener;
    private LocalizedActivity activity;
    /**
     * Last header holder created; null until the RecyclerView creates position 0.
     */
    private HeaderViewHolder headerViewHolder;
    /**
     * In history mode there is no add row, no remove icon, the header fields are disabled and row
     * clicks are ignored.
     */
    private boolean isHistory;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TimePickerCombo timePicker;
        public DatePickerCombo datePicker;
        private Spinner carSpinner;
        private CarAdapter adapter;
        private EditText etDescription;

        /**
         * Loads the account's active cars; without state the date and time are set to now and the
         * description is left empty, with state all fields take its values.
         */
        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent, @Nullable State state, boolean isHistory) {
            super(inflater.inflate(R.layout.item_custom_tc_header, parent, false));
            timePicker = (TimePickerCombo) itemView.findViewById(R.id.time_picker);
            datePicker = (DatePickerCombo) itemView.findViewById(R.id.date_picker);
            carSpinner = (Spinner) itemView.findViewById(R.id.tc_car_spinner);
            etDescription = (EditText) itemView.findViewById(R.id.et_description);
            // Captured once so the date and time fields get the same instant.
            long datetime = System.currentTimeMillis();
            datePicker.setDateMax(System.currentTimeMillis());
            List<Car> cars = DbPojoFetcher.fetchAllCars(itemView.getContext(), DbPojoFetcher.CAR_STATE_ACTIVE, DbPojoFetcher.INCLUDE_DEFAULT_IF_EMPTY,
                    Account.getInstance(itemView.getContext()).getUserId());
            if (state != null && state.car != null) {
                // A state car missing from the fetched list is appended so it can still be shown
                // and selected.
                if (carIndex(cars, state.car) == -1) {
                    cars.add(state.car);
                }
            }
            adapter = new CarAdapter(itemView.getContext(), ConvenientArrayAdapter.MODE_NO_ADD, null);
            carSpinner.setAdapter(adapter);

            carSpinner.setEnabled(!isHistory);
            timePicker.setEnabled(!isHistory);
            datePicker.setEnabled(!isHistory);
            etDescription.setEnabled(!isHistory);

            if (state == null) {
                datePicker.setDate(datetime);
                timePicker.setTime(datetime, false);
                adapter.setData(cars);
            } else {
                // When state has no car, carIndex returns -1: the spinner is hidden and its
                // adapter is never given the car list.
                int carIndex = carIndex(cars, state.car);
                if (carIndex >= 0) {
                    adapter.setData(cars);
                    carSpinner.setVisibility(View.VISIBLE);
                    carSpinner.setSelection(carIndex);
                } else {
                    carSpinner.setVisibility(View.GONE);
                }
                datePicker.setDate(state.date);
                timePicker.setTime(state.time, false);

                etDescription.setText(state.description);
            }
        }

        /**
         * -1 for a null car, otherwise the index found by equals through List.indexOf.
         */
        private int carIndex(List<Car> cars, @Nullable Car car) {
            return car == null ? -1 : cars.indexOf(car);
        }

        @Nullable
        public Car getCar() {
            // Returns whatever item the spinner has selected, cast to Car.
            return (Car) carSpinner.getSelectedItem();
        }

        public String getDescription() {
            return etDescription.getText().toString();
        }

        public long getDate() {
            return datePicker.getDate();
        }

        public long getTime() {
            return timePicker.getTime();
        }
    }

    static class TCViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv1;
        private final TextView tv2;
        private final ImageView ivRemove;

        public TCViewHolder(LayoutInflater inflater, ViewGroup parent, boolean isHistory) {
            super(inflater.inflate(R.layout.item_custom_tc, parent, false));
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            ivRemove = (ImageView) itemView.findViewById(R.id.iv_remove);
            ivRemove.setVisibility(isHistory?View.GONE:View.VISIBLE);
        }

        public void bind(TroubleCodePojo troubleCodePojo) {
            tv1.setText(troubleCodePojo.getName());
            tv2.setText(troubleCodePojo.getDescription());
        }
    }

    /**
     * Replaces the codes with state.pojos; a null state keeps the current codes but clears the
     * stored state for the next header.
     */
    public void setState(@Nullable State state) {
        this.state = state;
        if (state != null) {
            setData(state.pojos);
        }
    }

    @Nullable
    private State state;

    public static class State {
        public long time;
        public long date;
        public String description;
        @Nullable
        public Car car;
        public List<TroubleCodePojo> pojos;

        public State(long time, long date, String description, @Nullable Car car, List<TroubleCodePojo> pojos) {
            this.time = time;
            this.date = date;
            this.description = description;
            this.car = car;
            this.pojos = pojos;
        }
    }

    public CustomTCodesAdapter(LocalizedActivity activity, boolean isHistory) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.isHistory = isHistory;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 2 codes, not history, count 4 gives 0 HEADER, 1 and 2 TC, 3 ADD_TC; in history
        // every position after 0 is TC.
        return position == 0 ? HEADER : isHistory || position != getItemCount() - 1 ? TC : ADD_TC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                // Kept so getHeaderViewHolder can hand out the live form fields.
                headerViewHolder = new HeaderViewHolder(inflater, parent, state, isHistory);
                return headerViewHolder;
            case ADD_TC:
                AddTCViewHolder addTCViewHolder = new AddTCViewHolder(inflater, parent);
                addTCViewHolder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                });
                return addTCViewHolder;
            default:
                TCViewHolder tcViewHolder = new TCViewHolder(inflater, parent, isHistory);
                tcViewHolder.itemView.setOnClickListener(v -> {
                    if (listener != null && !isHistory) {
                        // An adapter position of -1 (NO_POSITION, while a row is being removed)
                        // is ignored. Positions are shifted by 1 for the header.
                        int index = tcViewHolder.getAdapterPosition() - 1;
                        if (index < 0) {
                            return;
                        }
                        listener.onItemClick(index, data.get(index));
                    }
                });
                tcViewHolder.ivRemove.setOnClickListener(v -> {
                    // The adapter position includes the header, so the data index is index - 1
                    // while the notifications use index itself.
                    int index = tcViewHolder.getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TroubleCodePojo pojo = data.remove(index - 1);
                    notifyItemRemoved(index);
                    // Rebinds the last row because its background shape depends on its position
                    // and the item count.
                    notifyItemChanged(getItemCount() - 1);
                    if (listener != null) {
                        listener.onItemRemoved(index - 1, pojo);
                    }
                });
                return tcViewHolder;
        }
    }

    public HeaderViewHolder getHeaderViewHolder() {
        return headerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only code rows need data; the header and add rows just get their background below.
        if (holder instanceof TCViewHolder) {
            ((TCViewHolder) holder).bind(data.get(position - 1));
        }

        // Backgrounds join the rows into rounded groups: the header is a full rectangle, position
        // 1 gets top corners, the last row bottom corners and rows between none. With count 4 that
        // is full, top, none, bottom; with count 2 the single row is last and keeps the full
        // rectangle.
        int t = R.attr.rectangle_by_theme;
        int itemCount = getItemCount();
        if (position != 0) {
            if (position == itemCount - 1) {
                t = itemCount == 2 ? t : R.attr.rectangle_bottom_by_theme;
            } else {
                t = position <= 1 ? R.attr.rectangle_top_by_theme : R.attr.rectangle_by_theme_no_corners;
            }
        }


        ResourcesUtils.setBackgroundDrawableAttr(holder.itemView.getContext(), holder.itemView, activity.getThemeId(), t);
    }


    @Override
    public int getItemCount() {
        // Header plus codes plus the add row outside history: 3 codes give 5, or 4 in history.
        return data.size() + 1 + (isHistory ? 0 : 1);
    }

    public void setListener(@Nullable OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A full refresh, so every row's background is recomputed for the new last row.
     */
    public void addData(TroubleCodePojo data) {
        this.data.add(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list; changes made through it send no change notifications.
     */
    public List<TroubleCodePojo> getData() {

        return data;
    }

    /**
     * position is a data index; the row sits one further down because of the header.
     */
    public void set(int position, TroubleCodePojo pojo) {
        data.set(position, pojo);
        notifyItemChanged(position + 1);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen; a null list makes addAll throw.
     */
    public void setData(List<TroubleCodePojo> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Positions passed to these callbacks are data indices, the header excluded.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, TroubleCodePojo pojo);

        void onItemRemoved(int position, TroubleCodePojo pojo);

        void onAddClick();
    }

    static class AddTCViewHolder extends RecyclerView.ViewHolder {
        public AddTCViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_custom_tc_add, parent, false));
        }
    }
}
