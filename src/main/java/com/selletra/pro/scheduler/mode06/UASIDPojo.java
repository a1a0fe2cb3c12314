/*
 * One entry of the mode 06 unit XML: a key matched against a record's unit byte, a unit name and a
 * scale factor, filled by GsonXml.
 */
package com.selletra.pro.scheduler.mode06;

public class UASIDPojo {
    private String key;
    private String string;
    private Double real;

    public String getKey() {
        return key;
    }

    public String getString() {
        return string;
    }

    public Double getReal() {
        return real;
    }

    @Override
    public String toString() {
        return "UASIDPojo{" +
                "key='" + key + '\'' +
                ", string='" + string + '\'' +
                ", real='" + real + '\'' +
                '}';
    }
}
