/*
 * Edits a stored gauge widget through CreateWidgetActivity and checks what confirming writes back.
 * A settings file is written in semicolon-separated form, loaded into a WidgetItem and passed as
 * an intent extra. The screen is then confirmed without changes. A new WidgetItem read from the
 * file must return the same fractional minimum and maximum, and the folder must still hold one
 * file.
 */
package com.selletra.pro.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.selletra.pro.R;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.FileManager;
import com.selletra.pro.util.adapters.WidgetItem;
import com.selletra.pro.util.adapters.WidgetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CreateWidgetActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void editedWidgetKeepsItsBoundsAndFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no adapter connected yet, every command is offered, not only the supported ones.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pids", false).commit();
        // Refreshes the current session's command store after the preference above is set, before
        // the screen reads it.
        StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).updateData(app, null);
        File settings = new File(FileManager.getWidgetsSettingsFolder(app), "gauge");
        try (FileWriter writer = new FileWriter(settings)) {
            // The minimum and maximum are fractional, 10.5 and 200.5, so any rounding to whole
            // numbers on save shows up in the asserts.
            writer.write(WidgetType.SPEEDOMETER_FULL + ";010D;10.5;200.5;12;0.5");
        }
        Intent edit = new Intent(app, CreateWidgetActivity.class)
                .putExtra(CreateWidgetActivity.WIDGET_ITEM, new WidgetItem(settings, new Gson()));
        CreateWidgetActivity screen = Robolectric.buildActivity(CreateWidgetActivity.class, edit).setup().get();

        screen.findViewById(R.id.buttonConfirm).performClick();

        assertTrue(screen.isFinishing());
        String saved = new String(Files.readAllBytes(settings.toPath()));
        // The saved text is the failure message, so a mismatch shows what was written.
        assertEquals(saved, 10.5f, new WidgetItem(settings, new Gson()).getMin(), 0f);
        assertEquals(saved, 200.5f, new WidgetItem(settings, new Gson()).getMax(), 0f);
        // A single file in the folder means confirming rewrote the edited settings file instead of
        // adding another.
        assertEquals(1, settings.getParentFile().list().length);
    }
}
