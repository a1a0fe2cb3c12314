/*
 * Parses a CAN mode 06 reply into an OBD06Response. The raw transport text is grouped by reply
 * command, and each group is cut into 18-character test records. Each record longer than 16
 * characters becomes a TestData whose hex value, minimum and maximum are sign-adjusted, scaled and
 * given units from the maps Helper06 loads. The test is marked passed when the value lies within
 * its limits.
 */
package com.selletra.pro.scheduler.mode06;

import com.selletra.pro.command.ShowDiagnosticBaseCMD;
import com.selletra.pro.command.response.OBD06Response;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CanCommandParcer extends CommandParcer {
    CanCommandParcer(String key) {
        super(key);
    }

    @Override
    public OBD06Response updateValue(OBDResponse obdResponse, Map<String, String> units, Map<String, Double> valueT) {
        OBD06Response response = new OBD06Response(obdResponse);
        List<String> results = ShowDiagnosticBaseCMD.getConcatinatedStringCan(response.getRawValueTransport(), getResponseCMD());
        for (String result : results) {
            // The first two characters of each joined reply are dropped before it is cut into
            // records.
            List<String> tests = splitTestRecords(result.substring(2));
            for (String testN : tests) {
                // Only records of 17 or 18 characters are used; a 17-character record fails at the
                // max-value substring and is still added, carrying just its id.
                if (testN.length() > 16) {
                    OBD06Response.TestData test = new OBD06Response.TestData(testN.substring(2, 4));
                    try {
                        // the unit and scaling maps are keyed by the id's hex string
                        String unitKey = testN.substring(4, 6);
                        // Example: record A10181FFFE00000010 has unit key 81, so id is 129 and
                        // FFFE, 0000 and 0010 become -2, 0 and 16. A scale of 0.5 turns them into
                        // -1, 0 and 8, which fails the range check.
                        int id = Integer.valueOf(unitKey, 16);
                        double value = Integer.parseInt(testN.substring(6, 10), 16);
                        double minValue = Integer.parseInt(testN.substring(10, 14), 16);
                        double maxValue = Integer.parseInt(testN.substring(14, 18), 16);
                        // signed unit and scaling ids carry 16-bit signed values
                        if (id > 0x80) {
                            value = (short) value;
                            minValue = (short) minValue;
                            maxValue = (short) maxValue;
                        }
                        if (valueT.containsKey(unitKey)) {
                            double d = valueT.get(unitKey);
                            // A zero or absent scale leaves the raw numbers unchanged.
                            if (d != 0.0) {
                                value = value * d;
                                minValue = minValue * d;
                                maxValue = maxValue * d;
                            }
                        }
                        if (units.containsKey(unitKey)) {
                            test.setUnit(units.get(unitKey));
                        }
                        test.setPassed(value <= maxValue && value >= minValue);
                        test.setMaxValue(maxValue);
                        test.setMinValue(minValue);
                        test.setCurrentValue(value);
                    } catch (Exception e) {

                    }
                    response.addTest(test);
                }
            }
        }
        return response;
    }

    private static List<String> splitTestRecords(String records) {
        return Arrays.asList(records.trim().split("(?<=\\G.{18})"));
    }

    /**
     * Turns the request into its reply prefix by adding 4 to the first digit, so 0601 becomes
     * 4601.
     */
    private String getResponseCMD() {
        char[] chars = command.toCharArray();
        chars[0] += 4;
        return new String(chars);
    }

}
