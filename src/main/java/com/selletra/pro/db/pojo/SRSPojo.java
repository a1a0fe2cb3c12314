package com.selletra.pro.db.pojo;

/**
 * Acceleration test result ("SRS"): the test type, its start and target values and the time it
 * took.
 */
public class SRSPojo extends DbEntity {

    public SRSPojo(long id, CommonPojo commonPojo) {
        super(id, commonPojo);
    }

    /**
     * Result of the test, milliseconds.
     */
    private float time;

    /**
     * "SPEED" or "DISTANCE".
     */
    private String testType;

    private int startValue;

    private int targetValue;

    public void setTime(float time) {
        this.time = time;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
