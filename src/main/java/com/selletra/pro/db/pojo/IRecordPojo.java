/*
 * Common contract for journal records: shared CommonPojo data, a value, a description and mutual
 * ordering.
 */
package com.selletra.pro.db.pojo;

public interface IRecordPojo extends Comparable<IRecordPojo> {

    CommonPojo getCommonPojo();

    void updateCommonPojo(CommonPojo commonPojo);

    String getValue();

    String getDescription();
}
