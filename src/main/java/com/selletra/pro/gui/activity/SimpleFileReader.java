/*
 * Shows a log file as plain text. The intent extra holds a subdirectory and a file name joined by
 * a double underscore, and these are resolved under the log directory. The resulting canonical
 * path is accepted only if it lies inside that directory. The file is then read line by line into
 * one TextView.
 */
package com.selletra.pro.gui.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.ResourcesUtils;
import com.selletra.pro.util.view_bundle.BundleViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class SimpleFileReader extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_file_reader);
       String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme_key", "dark");
        int background;
        // Only the light theme gets the light toolbar shadow; any other stored value, or none at
        // all, falls back to the dark one.
        switch (theme){
            case "light":
                background = R.drawable.shadow_light;
                break;
            default:
                background = R.drawable.shadow_dark;
                break;
        }
        ResourcesUtils.setBackgroundDrawable(this, findViewById(R.id.toolbar_background), background);

        TextView tv=(TextView)findViewById(R.id.text_reader);
          Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("com.selletra.pro.histortyFileName");

        String fileName="";
        try {
            String logDir = String.valueOf(FileManager.getLogDirNames(getApplicationContext()));
            // Example: trip__log.txt becomes logDir/trip/log.txt; only the first two parts of the
            // split are used.
            String path = logDir+"/"+ stringExtra.split("__")[0]+"/"+ stringExtra.split("__")[1];
            String basePath = new File(logDir).getCanonicalPath();
            // The trailing separator makes the prefix test match whole directory names, so a
            // sibling such as logs2 does not count as inside logs.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Canonical paths resolve dot-dot segments and links, so fileName stays empty unless
            // the target really is inside the log directory.
            if (new File(path).getCanonicalPath().startsWith(basePath)) {
                fileName = path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        String result = "";
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
        try {
            // Each line is appended, with a newline, to the text already shown.
            while ((result=lnr.readLine())!=null) {
                tv.setText(tv.getText()+result+"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                lnr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



    }

    @Override
    protected void createAndRegisterReceiver() {

    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.LOGBOOK;
    }

    @Override
    protected boolean isStrong() {
        return true;
    }

    @Override
    protected boolean hasBackArrow() {
        return true;
    }

    @Override
    protected String getDescription() {
        return "freader";
    }
}
