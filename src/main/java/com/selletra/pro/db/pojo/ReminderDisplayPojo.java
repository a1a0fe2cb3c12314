/*
 * Extends a reminder with what a list needs to show it: its expense type, car brand and model,
 * formatted start and end dates and distances, and progress percentages for time and distance. All
 * of it is read from one cursor row, and instances sort by state order and then by creation date.
 */
package com.selletra.pro.db.pojo;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.selletra.pro.util.converter.MetricsUnitConverter;

import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;

public class ReminderDisplayPojo extends ReminderPojo implements Comparable<ReminderDisplayPojo> {

    /**
     * One cursor row serves the reminder fields read by ReminderPojo, the type_id, name_key,
     * name_default and category columns read by ExpensesTypePOJO, and brand_name and model_name,
     * so the query must supply all of them.
     */
    public ReminderDisplayPojo(Context context, Cursor cursor) {
        super(cursor);
        type = new ExpensesTypePOJO(context, cursor);
        carBrand = cursor.getString(cursor.getColumnIndexOrThrow("brand_name"));
        carModel = cursor.getString(cursor.getColumnIndexOrThrow("model_name"));
    }

    /**
     * Returns null when context is null.
     */
    public String getCategoryName(Context context) {
        return context != null ? context.getString(getCategory().getResourceId()) : null;
    }

    public String getTypeName() {
        return type.getName();
    }

    private ExpensesTypePOJO type;

    public String getCarModel() {
        return carModel;
    }

    private String carModel;

    public String getCarBrand() {
        return carBrand;
    }

    private String carBrand;

    /**
     * True only when brand and model are both non-null and non-empty.
     */
    public boolean isContainNormalCar() {
        return carBrand != null && !carBrand.isEmpty() &&
                carModel != null && !carModel.isEmpty();
    }

    /**
     * Percent of the allowed time used, with truncating long arithmetic: a timeDiff of 10 days, no
     * postpone and 5 days since start give 50. The result is not clamped, so it exceeds 100 after
     * the final time and is negative before the start; max must not be zero, since long division
     * by zero throws ArithmeticException.
     */
    public int getCurrentTimeProgress() {
        long max = getTimeDiff() + getTimePostpone();
        long passed = System.currentTimeMillis() - getTimeStart();
        return (int) ((100 * passed) / max);
    }

    public String getStartDate() {
        // Date-only format for the default locale; the java.sql.Date is formatted as a
        // java.util.Date.
        DateFormat sdf = java.text.DateFormat.getDateInstance();
        return sdf.format(new Date(getTimeStart()));
    }

    public String getEndDate() {
        DateFormat sdf = java.text.DateFormat.getDateInstance();
        return sdf.format(new Date(getFinalTime()));
    }

    /**
     * Same percentage in double arithmetic, truncated toward zero by the cast: distDiff 10000, no
     * postpone, start 2000 and currentDist 4500 give 25.
     */
    public int getCurrentDistProgress(double currentDist) {
        double max = getDistDiff() + getDistPostpone();
        double passed = currentDist - getDistStart();
        return (int) ((100.0 * passed) / max);
    }

    public String getStartDist() {
        double result = MetricsUnitConverter.convertDistance(getDistStart());
        // At most two fraction digits and no trailing zeros, so 7.0 prints as 7.
        return new DecimalFormat("##.##").format(result);
    }

    public String getEndDist() {
        double result = MetricsUnitConverter.convertDistance(getFinalDist());
        return new DecimalFormat("##.##").format(result);
    }

    @Override
    public int compareTo(@NonNull ReminderDisplayPojo o) {
        int result;
        // Lower state order sorts first; equal states fall back to the earlier creation date
        // first, and equal dates give 0.
        if (getState().getOrder() > o.getState().getOrder()) {
            result = 1;
        } else if (getState().getOrder() < o.getState().getOrder()) {
            result = -1;
        } else {
            if (getCreateDate() > o.getCreateDate()) {
                result = 1;
            } else if (getCreateDate() < o.getCreateDate()) {
                result = -1;
            } else {
                result = 0;
            }
        }
        return result;
    }

}
