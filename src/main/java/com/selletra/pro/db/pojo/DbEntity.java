package com.selletra.pro.db.pojo;

import android.support.annotation.NonNull;

/**
 * Base for typed records; the order between records comes only from the start time stamp of their
 * common data.
 */
public abstract class DbEntity implements IRecordPojo {

    @Override
    public int compareTo(@NonNull IRecordPojo o) {
        // Start time stamps are compared as longs; the common data must not be null on either side.
        return Long.valueOf(commonPojo.getStartTimeStamp()).compareTo(o.getCommonPojo().getStartTimeStamp());
    }

    /**
     * Id to identify into single type table.
     */
    private long id;

    /**
     * Fails fast on null common data because compareTo and the getters read it without a check;
     * the no-argument constructor leaves it null.
     */
    public DbEntity(long id, CommonPojo commonPojo) {
        this.id = id;
        if (commonPojo == null) {
            throw new IllegalArgumentException("Common pojo should not be null while initializing with current constructor");
        }
        this.commonPojo = commonPojo;
    }

    public long getId() {
        return id;
    }

    public DbEntity() {
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public CommonPojo getCommonPojo() {
        return commonPojo;
    }

    @Override
    public void updateCommonPojo(CommonPojo pojo) {
        commonPojo = pojo;
    }

    public void setCommonPojo(CommonPojo commonPojo) {
        this.commonPojo = commonPojo;
    }

    private CommonPojo commonPojo;
}
