/*
 * Loads text files bundled in the app's assets, such as the car brand and model JSON paths
 * declared here.
 */
package com.selletra.pro.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsUtils {
    public final static String BRANDS_ASSETS = "cars" + File.separator + "brands.json";
    public final static String MODELS_ASSETS = "cars" + File.separator + "models.json";

    public static String readFromAssets(Context context, String fileName) throws IOException {
        BufferedReader mReader;
        mReader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName)));
        StringBuilder result = new StringBuilder();
        // readLine drops line breaks and the lines are joined with nothing between them, so "a\nb"
        // comes back as "ab".
        String mLine = mReader.readLine();
        while (mLine != null) {
            result.append(mLine);
            mLine = mReader.readLine();
        }
        mReader.close();
        return result.toString();
    }
}
