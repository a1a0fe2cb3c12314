/*
 * An immutable triple of id, name and expense category that can be passed through a Parcel. The
 * category is written by its enum name and restored with valueOf. Fields must be written in
 * writeToParcel and read in the Parcel constructor in the same order: long, string, string.
 */
package com.selletra.pro.addrecord.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selletra.pro.gui.expenses.ExpensesCategory;

public  class PendingType implements Parcelable
{
    private final ExpensesCategory category;

    private final long id;
    private final String name;

    public PendingType(long id, String name, ExpensesCategory category)
    {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    protected PendingType(Parcel in) {
        id = in.readLong();
        name = in.readString();
        // valueOf throws IllegalArgumentException if the stored name matches no ExpensesCategory
        // constant.
        category = ExpensesCategory.valueOf(in.readString());
    }

    public static final Creator<PendingType> CREATOR = new Creator<PendingType>() {
        @Override
        public PendingType createFromParcel(Parcel in) {
            return new PendingType(in);
        }

        @Override
        public PendingType[] newArray(int size) {
            return new PendingType[size];
        }
    };

    public String getName()
    {
        return name;
    }

    public ExpensesCategory getCategory()
    {
        return category;
    }

    public long getId()
    {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        // Storing the enum by name() keeps the parcel independent of the constants' ordinal
        // positions.
        dest.writeString(category.name());
    }
}
