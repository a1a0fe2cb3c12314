/*
 * Lists the entries of the app's log directory with the size of each in megabytes. loadData
 * rebuilds the list from the directory, and each size comes from getFolderSize, which adds up file
 * lengths recursively.
 */
package com.selletra.pro.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.util.FileManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class ClearLogAdapter extends ArrayAdapter<String> {
    Activity context;
    public ClearLogAdapter(Activity context) {
        super(context, android.R.layout.simple_list_item_1);
        this.context = context;
        loadData(context);
    }

    public void loadData(Context context){
        // Clearing first makes a repeated call replace the list instead of adding to it.
        clear();

        //Showing directories
        try {
            File fileDir = FileManager.getOBDCarDoctorLogDirectory(context, null);
            if(fileDir.listFiles()!=null) {
                for (File file1 : fileDir.listFiles()) {
                    // The two named entries are left out; every other file or folder becomes one
                    // row such as "name\n size: 1.5 Mb".
                    if (!file1.getName().equals("configuredCmdCombins") && !file1.getName().equals("logs")) {                                                 //To exclude CMD combine
                        add(file1.getName() + "\n size: " + getDebugLogFilesSize(file1.getName(), context) + " Mb");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
            // On this failure the toast is shown and the list stays empty.
            return;
        }
    }

    //Searching debug-files size
    private String getDebugLogFilesSize(String folderName, Context context){
        String fileSizeStr;
        try {
            DecimalFormat myFormatter = new DecimalFormat("#.##");
            // Bytes are divided by 1024 twice and formatted with at most two decimals, so 1572864
            // bytes gives "1.5"; a directory error gives an empty size.
            fileSizeStr = String.valueOf(
                    myFormatter.format(
                            getFolderSize(new File(
                                    FileManager.getOBDCarDoctorLogDirectory(context, null)
                                            + "/" + folderName)) / (1024.0 * 1024.0))
            );
        } catch (IOException e) {
            Toast.makeText(context,R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
            fileSizeStr = "";
        }
        return  fileSizeStr;
    }

    private long getFolderSize(File dir) {
        long size = 0;
        // A null listing means dir is not a readable directory; a plain file then counts its own
        // length, and anything else adds 0.
        if(dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (file != null && file.isDirectory()) {
                    size += getFolderSize(file);
                } else if (file!=null && file.isFile()) {
                    // Each counted file's name and length are also printed to standard output.
                    System.out.println(file.getName() + " " + file.length());
                    size += file.length();
                }
            }
        }
        else if(dir.isFile()){
            size += dir.length();
        }
        return size;
    }
}
