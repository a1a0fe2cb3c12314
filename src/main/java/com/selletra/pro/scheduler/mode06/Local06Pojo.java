package com.selletra.pro.scheduler.mode06;

/**
 * One mode 06 test name, filled by gson-xml: key is the test id, name its display name.
 */
public class Local06Pojo {
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Local06Pojo{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
