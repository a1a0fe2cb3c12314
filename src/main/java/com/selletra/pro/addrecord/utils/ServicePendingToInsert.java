/*
 * A Parcelable holder for one service entry: type id, name, description and price, the same four
 * values AddServiceDialog's serviceAdded reports. Such an entry can be put into a Bundle or
 * Intent. writeToParcel and the Parcel constructor must keep the same field order: long, string,
 * string, double.
 */
package com.selletra.pro.addrecord.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicePendingToInsert implements Parcelable
{
    private long typeId;
    private String name, desc;
    private double price;

    public ServicePendingToInsert(long typeId, String name, String desc, double price)
    {
        this.typeId = typeId;
        this.name = name;
        this.desc = desc;
        this.price = price;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. Any change to one side
     * must be mirrored on the other, or values land in the wrong fields.
     */
    protected ServicePendingToInsert(Parcel in) {
        typeId = in.readLong();
        name = in.readString();
        desc = in.readString();
        price =in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(typeId);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeDouble(price);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object contains no file descriptors.
        return 0;
    }

    /**
     * The static CREATOR field is what Android uses to rebuild instances from a Parcel, for
     * example when restoring a Bundle.
     */
    public static final Creator<ServicePendingToInsert> CREATOR = new Creator<ServicePendingToInsert>() {
        @Override
        public ServicePendingToInsert createFromParcel(Parcel in) {
            return new ServicePendingToInsert(in);
        }

        @Override
        public ServicePendingToInsert[] newArray(int size) {
            return new ServicePendingToInsert[size];
        }
    };

    public long getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getDescription() {
        return desc;
    }
}
