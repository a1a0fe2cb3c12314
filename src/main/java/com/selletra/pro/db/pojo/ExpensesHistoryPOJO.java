package com.selletra.pro.db.pojo;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

/**
 * Expense type joined with the last service of that type: its price, date and odometer. Rows of
 * types that were never used carry no history, so the id is 0 and the price is -1.
 */
public class ExpensesHistoryPOJO extends ExpensesTypePOJO {

    /**
     * Needs the type columns read by ExpensesTypePOJO plus history_id, last_cost,
     * max(date_service) and odometer, as the joined expenses history query returns them.
     */
    public ExpensesHistoryPOJO(Context context, Cursor cursor) {
        super(context, cursor);
        id = cursor.getLong(cursor.getColumnIndexOrThrow("history_id"));
        int priceIndex = cursor.getColumnIndexOrThrow("last_cost");
        price = cursor.isNull(priceIndex) ? -1 : cursor.getDouble(priceIndex);
        date = cursor.getLong(cursor.getColumnIndexOrThrow("max(date_service)"));
        odometer = cursor.getString(cursor.getColumnIndexOrThrow("odometer"));
    }

    /**
     * Used for a spinner hint; the price stays -1.
     */
    public ExpensesHistoryPOJO(int id, String name) {
        super(id, name);
        this.id = id;
    }

    /**
     * Reads the type fields first, in the order ExpensesTypePOJO writes them.
     */
    protected ExpensesHistoryPOJO(Parcel in) {
        super(in);
        id = in.readLong();
        price = in.readDouble();
        date = in.readLong();
        odometer = in.readString();
    }

    public static final Creator<ExpensesHistoryPOJO> CREATOR = new Creator<ExpensesHistoryPOJO>() {
        @Override
        public ExpensesHistoryPOJO createFromParcel(Parcel in) {
            return new ExpensesHistoryPOJO(in);
        }

        @Override
        public ExpensesHistoryPOJO[] newArray(int size) {
            return new ExpensesHistoryPOJO[size];
        }
    };

    /**
     * Id of the history row, 0 when the type has no history.
     */
    private long id;

    /**
     * Last price paid for this type, -1 when there is none.
     */
    private double price = -1;

    /**
     * Date of the last service of this type, 0 when there is none.
     */
    private long date;

    private String odometer;

    public long getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public long getDate() {
        return date;
    }

    public String getOdometer() {
        return odometer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeDouble(price);
        dest.writeLong(date);
        dest.writeString(odometer);
    }
}
