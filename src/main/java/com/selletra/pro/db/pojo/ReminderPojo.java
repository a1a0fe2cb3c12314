/*
 * Holds one reminder for a car and an expense category. It is built either from type, category,
 * car and creation date, or read in full from a database cursor row. A reminder can trigger by
 * distance, by time, or both. Each side stores a start value, an interval and an accumulated
 * postponement, and its due point is the sum of the three. The update methods add to a
 * postponement while the set methods overwrite it. Notification and firing data and a
 * ReminderState travel alongside, and the default-delay helpers size a postponement from the
 * interval.
 */
package com.selletra.pro.db.pojo;

import android.database.Cursor;

import com.selletra.pro.addrecord.utils.ReminderState;
import com.selletra.pro.gui.expenses.ExpensesCategory;

public class ReminderPojo {
    private long reminderId;
    private long typeId;
    private ExpensesCategory category; 
    private long carId;
    private long createDate;

    /**
     * When this flag is set, the due point on the distance side is what getFinalDist returns:
     * distStart + distDiff + distPostpone.
     */
    private boolean isDistReminder;
    private double distStart;
    private double distDiff;
    private double distPostpone;
    private boolean isDistPeriodic = false;

    
    private boolean isTimeReminder;
    private long timeStart;
    private long timeDiff;
    private long timePostpone;
    private boolean isTimePeriodic = false;

    
    /**
     * These firing fields are filled only by the cursor constructor or the setters; the
     * four-argument constructor leaves them at 0.
     */
    private int notificationId;
    private int firedBy;
    private long firedDate;
    private long confirmedDate; 

    /**
     * The state is null after the four-argument constructor until setState is called.
     */
    private ReminderState state;

    /**
     * This is the share of the interval (2%) that both default-delay helpers add on top of a fixed
     * base.
     */
    private static final float DELAY_COEFF = 0.02f;

    /**
     * Only these four values are set here; reminderId, both trigger sides and the firing fields
     * stay 0 or false, so the caller fills them through the setters.
     */
    public ReminderPojo(long typeId, ExpensesCategory category, long carId, long createDate) {
        this.typeId = typeId;
        this.carId = carId;
        this.category = category;
        this.createDate = createDate;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first;
     * every column name below must be present in the query.
     */
    public ReminderPojo(Cursor createPojoCursor) {

        if(createPojoCursor == null) {
            throw new IllegalArgumentException("Cursor cannot be null");
        }

        reminderId = createPojoCursor.getLong(createPojoCursor.getColumnIndex("reminder_id"));
        typeId = createPojoCursor.getLong(createPojoCursor.getColumnIndex("rem_fk_type_id"));
        // Enum.valueOf throws IllegalArgumentException if the stored text is not a constant name,
        // and NullPointerException if the column holds SQL NULL, because getString then returns
        // null.
        category = ExpensesCategory.valueOf(createPojoCursor.getString(createPojoCursor.getColumnIndex("rem_category")));
        carId = createPojoCursor.getLong(createPojoCursor.getColumnIndex("rem_fk_car_id"));
        createDate = createPojoCursor.getLong(createPojoCursor.getColumnIndex("rem_date_create"));

        
        // Booleans are stored as integers; only exactly 1 reads as true, and 0 or any other value
        // reads as false.
        isDistReminder = createPojoCursor.getInt(createPojoCursor.getColumnIndex("rem_is_dist_rem")) == 1;
        distStart = createPojoCursor.getDouble(createPojoCursor.getColumnIndex("col_dist_current"));
        distDiff = createPojoCursor.getDouble(createPojoCursor.getColumnIndex("col_dist_diff"));
        distPostpone = createPojoCursor.getDouble(createPojoCursor.getColumnIndex("col_dist_postpone"));
        isDistPeriodic = createPojoCursor.getInt(createPojoCursor.getColumnIndex("col_is_dist_periodic")) == 1;

        
        isTimeReminder = createPojoCursor.getInt(createPojoCursor.getColumnIndex("col_is_time_reminder")) == 1;
        timeStart = createPojoCursor.getLong(createPojoCursor.getColumnIndex("col_time_current"));
        timeDiff = createPojoCursor.getLong(createPojoCursor.getColumnIndex("col_time_diff"));
        timePostpone = createPojoCursor.getLong(createPojoCursor.getColumnIndex("col_time_postpone"));
        isTimePeriodic = createPojoCursor.getInt(createPojoCursor.getColumnIndex("col_is_time_periodic")) == 1;

        
        notificationId = createPojoCursor.getInt(createPojoCursor.getColumnIndex("col_notification_id"));
        firedBy = createPojoCursor.getInt(createPojoCursor.getColumnIndex("col_fired_by"));
        firedDate = createPojoCursor.getLong(createPojoCursor.getColumnIndex("col_fired_date"));
        confirmedDate = createPojoCursor.getLong(createPojoCursor.getColumnIndex("col_time_confirmed"));

        // The same valueOf rules apply here: unknown text or NULL in col_state makes the
        // constructor throw.
        state = ReminderState.valueOf(createPojoCursor.getString(createPojoCursor.getColumnIndex("col_state")));
    }

    public long getReminderId() {
        return reminderId;
    }

    public void setReminderId(long reminderId) {
        this.reminderId = reminderId;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public long getCarId() {
        return carId;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public boolean isDistReminder() {
        return isDistReminder;
    }

    public void setDistReminder(boolean isDistReminder) {
        this.isDistReminder = isDistReminder;
    }

    public double getDistStart() {
        return distStart;
    }

    public void setDistStart(double distStart) {
        this.distStart = distStart;
    }

    public double getDistDiff() {
        return distDiff;
    }

    public void setDistDiff(double distDiff) {
        this.distDiff = distDiff;
    }

    public double getDistPostpone() {
        return distPostpone;
    }

    /**
     * Adds to the running postponement instead of replacing it, so postponing by 200 and then by
     * 150 leaves 350; use setDistPostpone(0) to reset it.
     */
    public void updateDistPostpone(double distPostpone) {
        this.distPostpone += distPostpone;
    }

    public void setDistPostpone(double distPostpone) {
        this.distPostpone = distPostpone;
    }

    public boolean isDistPeriodic() {
        return isDistPeriodic;
    }

    public void setDistPeriodic(boolean isDistPeriodic) {
        this.isDistPeriodic = isDistPeriodic;
    }

    public boolean isTimeReminder() {
        return isTimeReminder;
    }

    public void setTimeReminder(boolean isTimeReminder) {
        this.isTimeReminder = isTimeReminder;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public long getTimePostpone() {
        return timePostpone;
    }

    /**
     * Adds to the running time postponement the same way, so repeated postpones accumulate until
     * setTimePostpone overwrites the total.
     */
    public void updateTimePostpone(long timePostpone) {
        this.timePostpone += timePostpone;
    }

    public void setTimePostpone(long timePostpone) {
        this.timePostpone = timePostpone;
    }

    public boolean isTimePeriodic() {
        return isTimePeriodic;
    }

    public void setTimePeriodic(boolean isTimePeriodic) {
        this.isTimePeriodic = isTimePeriodic;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public ExpensesCategory getCategory() {
        return category;
    }

    public void setCategory(ExpensesCategory category) {
        this.category = category;
    }

    public int getFiredBy() {
        return firedBy;
    }

    public void setFiredBy(int firedBy) {
        this.firedBy = firedBy;
    }

    public long getFiredDate() {
        return firedDate;
    }

    public void setFiredDate(long firedDate) {
        this.firedDate = firedDate;
    }

    public long getConfirmedDate() {
        return confirmedDate;
    }

    public void setConfirmedDate(long confirmedDate) {
        this.confirmedDate = confirmedDate;
    }

    public ReminderState getState() {
        return state;
    }

    public void setState(ReminderState state) {
        this.state = state;
    }

    /**
     * For example, start 50000, interval 10000 and postpone 200 give a due distance of 60200.
     */
    public double getFinalDist(){
        return this.distStart + this.distDiff + this.distPostpone;
    }

    /**
     * All three values must be in the same unit. getDefaultTimeDelay counts in milliseconds, so a
     * postponement sized by it fits only if the reminder's times are also in milliseconds.
     */
    public long getFinalTime(){
        return this.timeStart + this.timeDiff + this.timePostpone;
    }

    /**
     * DAY is 86,400,000 ms. The long-by-float product is computed in float and then truncated, so
     * large intervals round. For example, a 30-day timeDiff (2,592,000,000) adds 51,840,000,
     * giving 138,240,000 ms, which is 1.6 days.
     */
    public long getDefaultTimeDelay(){
        final long DAY = 24 * 60 * 60 * 1000;
        return (long) (DAY + this.timeDiff * DELAY_COEFF);
    }

    /**
     * The base of 30 plus 2% of the interval; for example, distDiff 10000 gives 30 + 200 = 230.
     */
    public double getDefaultDistDelay(){
        final int DEF_DIFF = 30;
        return (DEF_DIFF + this.distDiff * DELAY_COEFF);
    }

    /**
     * Only the two periodic flags are checked, not isDistReminder or isTimeReminder.
     */
    public boolean isPeriodic(){
        return isTimePeriodic || isDistPeriodic;
    }

    @Override
    public String toString() {
        return "ReminderPojo{" +
                "reminderId=" + reminderId +
                ", typeId=" + typeId +
                ", category=" + category +
                ", carId=" + carId +
                ", createDate=" + createDate +
                ", isDistReminder=" + isDistReminder +
                ", distStart=" + distStart +
                ", distDiff=" + distDiff +
                ", distPostpone=" + distPostpone +
                ", isDistPeriodic=" + isDistPeriodic +
                ", isTimeReminder=" + isTimeReminder +
                ", timeStart=" + timeStart +
                ", timeDiff=" + timeDiff +
                ", timePostpone=" + timePostpone +
                ", isTimePeriodic=" + isTimePeriodic +
                ", notificationId=" + notificationId +
                ", firedBy=" + firedBy +
                ", firedDate=" + firedDate +
                ", confirmedDate=" + confirmedDate +
                ", state=" + state +
                '}';
    }
}
