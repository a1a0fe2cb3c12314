/*
 * Holds the tests of one mode 06 response. The constructor passes an existing OBDResponse to the
 * superclass. addTest appends TestData items in the order they are parsed, and getList returns
 * that same list without copying.
 */
package com.selletra.pro.command.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mode 06 (on-board monitoring test results) response: the response it was parsed from plus one
 * TestData per test record.
 */
public class OBD06Response extends OBDResponse {
    /**
     * Starts empty, so getList never returns null.
     */
    private List<TestData> list = new ArrayList<>();

    public OBD06Response(OBDResponse clone) {
        super(clone);
    }

    public void addTest(TestData test) {
        list.add(test);
    }

    public List<TestData> getList() {
        return list;
    }

    /**
     * One monitor test: its id, the measured value, its limits and whether it passed.
     */
    public static class TestData implements Serializable {
        private String id;
        private double currentValue;
        private double minValue;
        private double maxValue;
        private String unit;
        /**
         * passed is stored as given; it is not worked out from currentValue and the limits.
         */
        private boolean passed;

        /**
         * Only the id is set here. The values read 0, the unit reads null and passed reads false
         * until their setters run.
         */
        public TestData(String testId) {
            this.id = testId;
        }

        public String getId() {
            return id;
        }

        public double getCurrentValue() {
            return currentValue;
        }

        public void setCurrentValue(double currentValue) {
            this.currentValue = currentValue;
        }

        public double getMinValue() {
            return minValue;
        }

        public void setMinValue(double minValue) {
            this.minValue = minValue;
        }

        public double getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(double maxValue) {
            this.maxValue = maxValue;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public boolean isPassed() {
            return passed;
        }

        public void setPassed(boolean passed) {
            this.passed = passed;
        }
    }
}
