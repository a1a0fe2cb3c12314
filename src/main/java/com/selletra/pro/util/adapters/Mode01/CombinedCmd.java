/*
 * Runs and edits named command combinations. Starting a combination records it as a favourite for
 * the current car. A background task then reads the combination file, skipping its first line and
 * taking each later line as a command. The list is handed to CommandActivity through intent extras
 * and default preferences. The secondary action opens EditComboCmdActivity for a new or existing
 * combination, and both it and the string entry point first check that the current variant
 * includes combinations.
 */
package com.selletra.pro.util.adapters.Mode01;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.CommandActivity;
import com.selletra.pro.gui.activity.EditComboCmdActivity;
import com.selletra.pro.gui.dialog.AboutDialog;
import com.selletra.pro.monetization.variants.VariantsHelper;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.adapters.SelectCmdCombinAdapter;
import com.selletra.pro.util.car.CarUtils;
import com.galtania.chartbuilder.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CombinedCmd implements ItemRunner{

    private final static String LOG_TAG = CombinedCmd.class.getName();

    private Activity activity;
    /**
     * Records the combination with its text as both name arguments, type 2, the current car id and
     * the current time, then starts the background read.
     */
    public void startItem(Mode01ListItem item, Activity activity) {
        this.activity = activity;
        DBInterface.updateFavCommandInfo(activity, item.getText(), item.getText(), 2, CarUtils.getCurrentCarId(), System.currentTimeMillis());
        execReadCombinationsTask(item.getText(), activity);
    }

    @Override
    public void startItem(String item, Activity activity) {
        this.activity = activity;
        if (VariantsHelper.getCurrentVariant().isHaveComby()) {
            DBInterface.updateFavCommandInfo(activity, item, item, 2, CarUtils.getCurrentCarId(), System.currentTimeMillis());
            execReadCombinationsTask(item, activity);
        } else {
            AboutDialog ad = new AboutDialog(activity, "", AboutDialog.Type.PAID_FUNCTIONALITY);
            ad.show();
        }
    }

    @Override
    public void secondaryAction(Mode01ListItem item, Activity activity) {
        if (VariantsHelper.getCurrentVariant().isHaveComby()) {
            // A null item means no existing combination was chosen, so the editor starts with a
            // null name.
            if (item == null) {
                addComby(activity, null);
            } else {
                addComby(activity, item.getText());
            }
        } else {
            AboutDialog ad = new AboutDialog(activity, "", AboutDialog.Type.PAID_FUNCTIONALITY);
            ad.show();
        }
    }

    private static void addComby(Activity context, String str) {
        Intent intent = new Intent(context, EditComboCmdActivity.class);
        intent.putExtra("com.selletra.pro.combinationName", str);
        // Started for result with request code 0, so the calling activity receives the editor's
        // result.
        context.startActivityForResult(intent, 0);
    }

    public static ArrayList<String> getList(Context context) {
        return SelectCmdCombinAdapter.loadCombinNames(context);
    }

    /**
     * A static nested class holds no reference to CombinedCmd; it keeps only the application
     * context passed in by execReadCombinationsTask.
     */
    private static class ReadCombinationsTask extends AsyncTask<String, Void, HashMap<String, ArrayList<String>>> {
        Context context;

        public ReadCombinationsTask(Context context) {
            this.context = context;
        }

        @Override
        protected HashMap<String, ArrayList<String>> doInBackground(String... params) {
            HashMap<String, ArrayList<String>> result = new HashMap<>();

            // A cancelled task returns null here. AsyncTask then calls onCancelled instead of
            // onPostExecute, so the null is never iterated.
            if (isCancelled()) {
                return null;
            }

            BufferedReader combinReader = null;
            try {
                // The combination name is used as the file name inside the combinations directory.
                File combinFile = new File(FileManager.getCmdCombinsDirFullName(context)
                        + "/" + params[0]);
                combinReader = new BufferedReader(
                        new FileReader(combinFile));

                ArrayList<String> resAr = new ArrayList<>();

                // skip first line
                combinReader.readLine();
                String buf;
                while ((buf = combinReader.readLine()) != null) {
                    resAr.add(buf);
                }

                // The map gets at most one entry, keyed by the requested name; after a read error
                // it stays empty.
                result.put(params[0], resAr);

            } catch (FileNotFoundException e) {
                // Errors are only logged. onPostExecute still runs with an empty map and starts
                // CommandActivity with an empty command list.
                Logger.error(this.context, LOG_TAG, "failed to read combination names", e);
            } catch (IOException e) {
                Logger.error(this.context, LOG_TAG, "failed to read combination names", e);
            } finally {
                // The reader is closed in finally so it is released after both success and
                // failure.
                if (combinReader != null) {
                    try {
                        combinReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<String>> combList) {
            Intent theIntent = new Intent(context, CommandActivity.class);
            // With one key the loop sets the name extra once; with an empty map no name extra is
            // set at all.
            ArrayList<String> listcmd = new ArrayList<>();

            //extrat to one list
            for (String keyCombName : combList.keySet()) {
                listcmd.addAll(combList.get(keyCombName));//extrat cmd
                theIntent.putExtra("strNameCommands", keyCombName); // put name extrat cmd
            }

            theIntent.putExtra("strListCommands", listcmd);
            theIntent.putExtra("isCombine", true);

            // Preferences mirror the extras, and the list is stored in its toString form, so
            // commands a and b become "[a, b]". commit() writes synchronously, so the values are
            // saved before the activity starts.
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putString("strListCommands", listcmd.toString())
                    .putString("strNameCommands", theIntent.getExtras().getString("strNameCommands"))
                    .putBoolean("isCombine", true)
                    .putBoolean("new_version0", true)
                    .commit();

            // Needed because the context is the application context, and starting an activity from
            // a non-activity context requires a new task.
            theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(theIntent);

            super.onPostExecute(combList);
        }
    }

    public static void execReadCombinationsTask(String combinName, Context context) {
        // Passing the application context keeps the task from holding the calling activity while
        // the file is read.
        ReadCombinationsTask readCombinationsTask = new ReadCombinationsTask(context.getApplicationContext());
        readCombinationsTask.execute(combinName);
    }



}
