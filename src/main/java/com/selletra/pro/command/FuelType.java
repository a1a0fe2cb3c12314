/*
 * Converts a fuel-type reply into one localized name for each responding ECU frame. For each
 * frame, the value from the inherited parseResult is looked up in a fixed table of 22 string
 * resources. The chosen string is stored as that frame's text result. No numeric result is set on
 * the response, so this command only produces display text.
 */
package com.selletra.pro.command;

import android.content.Context;

import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.R;
import com.selletra.pro.command.response.EcuFrame;
import com.selletra.pro.command.response.OBDResponse;

import java.util.Set;

public class FuelType extends Base {

    public FuelType() {
        super("0151");
    }

    @Override
    public void updateResult(OBDResponse response) {

        Set<String> headers = response.getFrameByHeader().keySet();
        for (String header : headers) {

            EcuFrame frame = response.getFrameByHeader().get(header);

            String rlt = "";
            // The parsed long is cast to int before the switch. Only the values 1 to 22 take part
            // in the lookup.
            int value = (int) parseResult(frame, 2, response.getCmd(), response.TAG_RESPONSE_TO);

            Context cnt = OBDCardoctorApplication.context.get();
            // If the context is gone or the frame reports a parse error above zero, the lookup is
            // skipped and the frame gets an empty string. Without this check, getString could be
            // called on a null context.
            if (cnt != null && frame.getTypeErrorParse() <= 0) {
                // Each case maps the code N to the resource fuel_type_N. For example, a value of 4
                // yields fuel_type_4. A value of 0, a negative value or anything above 22 matches
                // no case and leaves the result empty.
                switch (value) {
                    case 1:
                        rlt += cnt.getString(R.string.fuel_type_1);
                        break;
                    case 2:
                        rlt += cnt.getString(R.string.fuel_type_2);
                        break;
                    case 3:
                        rlt += cnt.getString(R.string.fuel_type_3);
                        break;
                    case 4:
                        rlt += cnt.getString(R.string.fuel_type_4);
                        break;
                    case 5:
                        rlt += cnt.getString(R.string.fuel_type_5);
                        break;
                    case 6:
                        rlt += cnt.getString(R.string.fuel_type_6);
                        break;
                    case 7:
                        rlt += cnt.getString(R.string.fuel_type_7);
                        break;
                    case 8:
                        rlt += cnt.getString(R.string.fuel_type_8);
                        break;
                    case 9:
                        rlt += cnt.getString(R.string.fuel_type_9);
                        break;
                    case 10:
                        rlt += cnt.getString(R.string.fuel_type_10);
                        break;
                    case 11:
                        rlt += cnt.getString(R.string.fuel_type_11);
                        break;
                    case 12:
                        rlt += cnt.getString(R.string.fuel_type_12);
                        break;
                    case 13:
                        rlt += cnt.getString(R.string.fuel_type_13);
                        break;
                    case 14:
                        rlt += cnt.getString(R.string.fuel_type_14);
                        break;
                    case 15:
                        rlt += cnt.getString(R.string.fuel_type_15);
                        break;
                    case 16:
                        rlt += cnt.getString(R.string.fuel_type_16);
                        break;
                    case 17:
                        rlt += cnt.getString(R.string.fuel_type_17);
                        break;
                    case 18:
                        rlt += cnt.getString(R.string.fuel_type_18);
                        break;
                    case 19:
                        rlt += cnt.getString(R.string.fuel_type_19);
                        break;
                    case 20:
                        rlt += cnt.getString(R.string.fuel_type_20);
                        break;
                    case 21:
                        rlt += cnt.getString(R.string.fuel_type_21);
                        break;
                    case 22:
                        rlt += cnt.getString(R.string.fuel_type_22);
                        break;
                }

            }
            // Every frame receives a result, even an empty one, so earlier text is always replaced
            // on each update.
            frame.setResult(rlt);
        }
    }

}
