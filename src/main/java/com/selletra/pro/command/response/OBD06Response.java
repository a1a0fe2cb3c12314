package com.selletra.pro.command.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mode 06 (on-board monitoring test results) response: the response it was parsed from plus one
 * TestData per test record.
 */
public class OBD06Response extends OBDResponse {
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
        private int currentValue;
        private int minValue;
        private int maxValue;
        private String unit;
        private boolean passed;

        public TestData(String testId) {
            this.id = testId;
        }

        public String getId() {
            return id;
        }

        public int getCurrentValue() {
            return currentValue;
        }

        public void setCurrentValue(int currentValue) {
            this.currentValue = currentValue;
        }

        public int getMinValue() {
            return minValue;
        }

        public void setMinValue(int minValue) {
            this.minValue = minValue;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(int maxValue) {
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
