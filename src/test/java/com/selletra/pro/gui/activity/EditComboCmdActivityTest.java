/*
 * Opens an existing command combination named trip in EditComboCmdActivity, saves it through the
 * options menu, and checks the result. The setup writes the combination file with a 0 line and the
 * command 010D, stores trip as a favourite for car 1, and refreshes the current session's
 * commands. After saving, the screen must finish, the file must hold the same text, and trip must
 * still be among car 1's favourites.
 */
package com.selletra.pro.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditComboCmdActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savingACombinationKeepsItsFavourite() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts of 100 for the external storage directory, so space queries on it
        // return figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        // With no adapter connected yet, every command is offered, not only the supported ones.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pids", false).commit();
        StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).updateData(app, null);
        File combination = new File(FileManager.getCmdCombinsDirFullName(app), "trip");
        // The combinations folder may not exist yet, so it is created before the file is written.
        combination.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(combination)) {
            writer.write("0\n010D\n");
        }
        DBInterface.insertFavCommand(app, "trip", null, 1, 1, 0, 3);
        EditComboCmdActivity screen = Robolectric.buildActivity(EditComboCmdActivity.class,
                new Intent(app, EditComboCmdActivity.class).putExtra("com.selletra.pro.combinationName", "trip")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Calls the menu handler directly with a fake item carrying the save id, without inflating
        // the menu.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_widget));

        assertTrue(screen.isFinishing());
        assertEquals("0\n010D\n", new String(Files.readAllBytes(combination.toPath())));
        // The favourite stored before opening the screen must still be listed for car 1 after
        // saving.
        assertTrue(DBInterface.getListOfFavCommands(app, 1).contains("trip"));
    }
}
