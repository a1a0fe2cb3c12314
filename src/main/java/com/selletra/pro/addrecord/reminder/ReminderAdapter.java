/*
 * Binds a list of reminders to two-line rows. Line one shows the type and category. Line two
 * stacks the car, then the date span with its progress, then the distance span with its progress.
 * The adapter reads the lists it was given directly, so callers that change them must notify it.
 * On each bind, the row's click listener captures that row's reminder and starts ReminderRecord
 * with its id through the activity.
 */
package com.selletra.pro.addrecord.reminder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.db.pojo.ReminderDisplayPojo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reminder list: each row shows the type, category and car, and how far the reminder has run
 * by date and by distance (the car's current distance comes from currentDists, keyed by car id).
 * Tapping a row opens the reminder in ReminderRecord.
 */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderHolder> {

    private final ArrayList<ReminderDisplayPojo> reminders;
    /**
     * Maps car id to current distance. A car missing from this map hides the distance line of its
     * reminders.
     */
    private final HashMap<Long, Double> currentDists;
    private final RemindersActivity activity;

    public ReminderAdapter(ArrayList<ReminderDisplayPojo> reminders, HashMap<Long, Double> currentDists,
                           RemindersActivity activity) {
        this.reminders = reminders;
        this.currentDists = currentDists;
        this.activity = activity;
    }

    @Override
    public ReminderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReminderHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ReminderHolder holder, int position) {
        final ReminderDisplayPojo reminder = reminders.get(position);
        holder.title.setText(reminder.getTypeName() + " (" + reminder.getCategoryName(activity) + ")");
        StringBuilder details = new StringBuilder();
        if (reminder.isContainNormalCar()) {
            details.append(reminder.getCarBrand()).append(' ').append(reminder.getCarModel());
        }
        if (reminder.isTimeReminder()) {
            details.append("\n").append(reminder.getStartDate()).append(" - ").append(reminder.getEndDate())
                    .append(": ").append(reminder.getCurrentTimeProgress()).append('%');
        }
        // Distance progress needs the car's current distance, so this line is added only when the
        // map has an entry for the reminder's car.
        Double dist = currentDists.get(reminder.getCarId());
        if (reminder.isDistReminder() && dist != null) {
            details.append("\n").append(reminder.getStartDist()).append(" - ").append(reminder.getEndDist())
                    .append(": ").append(reminder.getCurrentDistProgress(dist)).append('%');
        }
        // Every line after the car line starts with a newline, and trim() drops leading ones. A
        // reminder without a normal car therefore starts on its first detail line, for example
        // "\n1 - 5: 40%" shows as "1 - 5: 40%".
        holder.details.setText(details.toString().trim());
        // A fresh listener is set on each bind. Otherwise a recycled holder would still open the
        // reminder it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReminderRecord.class);
                intent.putExtra(ReminderRecord.KEY_REMINDER_ID, reminder.getReminderId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    static class ReminderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView details;

        ReminderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            details = itemView.findViewById(android.R.id.text2);
        }
    }
}
