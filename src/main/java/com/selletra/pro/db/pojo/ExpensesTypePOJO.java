/*
 * Describes an expense type: a numeric id, a display name, an optional resource key for that name
 * and an ExpensesCategory. Instances are built from values, from a copy, from a database cursor
 * row or from a Parcel, and the cursor path resolves the display name from string resources when
 * the stored name is empty. writeToParcel and the Parcel constructor must keep the same field
 * order, typeId, name, nameKey, then category name, so an instance passes between Android
 * components intact.
 */
package com.selletra.pro.db.pojo;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.selletra.pro.gui.expenses.ExpensesCategory;

public class ExpensesTypePOJO implements Parcelable {

    public ExpensesTypePOJO(long typeId, String name, String nameKey) {
        this.typeId = typeId;
        this.name = name;
        this.nameKey = nameKey;
    }

    /**
     * The cursor must be positioned on a row with type_id, name_key, name_default and category
     * columns; getColumnIndexOrThrow throws IllegalArgumentException if one is missing. setupName
     * runs last because it needs both name and nameKey already read.
     */
    public ExpensesTypePOJO(Context context, Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor cannot be null");
        }
        this.typeId = cursor.getLong(cursor.getColumnIndexOrThrow("type_id"));
        this.nameKey = cursor.getString(cursor.getColumnIndexOrThrow("name_key"));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("name_default"));
        String catName = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        this.category = ExpensesCategory.valueOf(catName);
        setupName(context);
    }

    /**
     * Copies the four data fields one by one; the source must not be null.
     */
    public ExpensesTypePOJO(ExpensesTypePOJO pojo) {
        this.typeId = pojo.getTypeId();
        this.name = pojo.getName();
        this.nameKey = pojo.getNameKey();
        this.category = pojo.getCategory();
    }

    public ExpensesTypePOJO() {
    }

    /**
     * typeId takes hintIndex, while nameKey and category stay null.
     */
    public ExpensesTypePOJO(long hintIndex, String name) {
        typeId = hintIndex;
        this.name = name;
    }

    /**
     * Reads in the exact order writeToParcel writes; a null or empty category name leaves category
     * null.
     */
    protected ExpensesTypePOJO(Parcel in) {
        typeId = in.readLong();
        name = in.readString();
        nameKey = in.readString();
        String catName = in.readString();
        if (catName != null && !catName.isEmpty()) {
            category = ExpensesCategory.valueOf(catName);
        }
    }

    public static final Creator<ExpensesTypePOJO> CREATOR = new Creator<ExpensesTypePOJO>() {
        @Override
        public ExpensesTypePOJO createFromParcel(Parcel in) {
            return new ExpensesTypePOJO(in);
        }

        @Override
        public ExpensesTypePOJO[] newArray(int size) {
            return new ExpensesTypePOJO[size];
        }
    };

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    /**
     * Fills name only when it is null or empty and nameKey is non-empty. getIdentifier returns 0
     * when no string resource has that key, and then name is left unchanged; an empty name with a
     * key matching a string resource takes that resource's text.
     */
    private void setupName(Context context) {
        if ((name == null || name.isEmpty()) && (nameKey != null && nameKey.length() > 0)) {
            Resources res = context.getResources();
            if (res != null && nameKey != null) {
                int id = res.getIdentifier(nameKey, "string", context.getPackageName());
                if (id != 0) {
                    name = res.getString(id);
                }
            }
        }
    }

    /**
     * Unique identifier of the record in table.
     */
    protected long typeId;

    /**
     * Name of service. Can be null, but not recommended.
     */
    protected String name;

    /**
     * Name res key of service. Can be null, but not recommended.
     */
    protected String nameKey;

    /**
     * Category of this service.
     */
    protected ExpensesCategory category;

    public ExpensesCategory getCategory() {
        return category;
    }

    public void setCategory(ExpensesCategory category) {
        this.category = category;
    }

    /**
     * 0 means no file descriptors are among the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back; changing one side
        // requires changing the other.
        dest.writeLong(typeId);
        dest.writeString(name);
        dest.writeString(nameKey);
        // Always written so the reader stays aligned when there is no category
        dest.writeString(category != null ? category.name() : null);
    }
}
