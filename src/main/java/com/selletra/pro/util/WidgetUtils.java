/*
 * Saves each combined widget with Gson as a JSON file in a folder under the app's internal files
 * directory, one file per widget named after it, and reads all of them back sorted by file
 * modification time. It also zero-pads readouts, applies an LED-style font loaded from the assets,
 * and lists the current session's numeric commands as widget choices. saveWidget creates the
 * folder when it is first needed. isWidgetAlreadyExists and getWidgets resolve the same folder
 * through getWidgetsDir, so checking a name before saving tells whether the save would overwrite a
 * file.
 */
package com.selletra.pro.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.selletra.pro.command.IDynamicBaseCMD;
import com.selletra.pro.storageCommand.StorageCommand;
import com.selletra.pro.util.adapters.ComboWidget;
import com.selletra.pro.util.adapters.Widget;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for the user's floating widgets. Each combined widget is saved as a JSON file named after
 * the widget in the app's files folder, which is why widget names may not hold file name
 * characters.
 */
public class WidgetUtils {
    private static final String WIDGETS_DIR = "combo_widgets";
    private static final String LED_FONT = "digital-7 (mono).ttf";
    /**
     * One Gson instance serves both saving and loading, so the JSON is read back with the same
     * settings it was written with.
     */
    private static final Gson gson = new Gson();
    /**
     * Loaded from the assets on the first setTypeface call and reused for every later TextView.
     */
    private static Typeface typeface;

    private WidgetUtils() {
    }

    /**
     * Pads the value with leading zeros to len digits, e.g. len 4 and value 12 give "0012".
     */
    public static String getFormattedText(int len, int value) {
        // The format string is built at run time, so len 4 gives "%04d". The width counts a minus
        // sign, so -5 gives "-005". A longer value is not cut: 12345 with len 4 stays "12345".
        return String.format("%0" + len + "d", value);
    }

    public static void setTypeface(TextView textView) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(textView.getContext().getAssets(), LED_FONT);
        }
        textView.setTypeface(typeface);
    }

    /**
     * One widget per numeric command of the current session, named by its short description.
     */
    public static List<Widget> getCommands(Context context) {
        List<Widget> widgets = new ArrayList<>();
        // Only the numeric commands of the current session's storage are offered; each widget
        // keeps the command's id to find it again.
        for (IDynamicBaseCMD cmd : StorageCommand.getInstance(StorageCommand.CURRENT_SESSION).getOldNumericCmd(context)) {
            widgets.add(new Widget(cmd.shortDesc(), cmd.getId()));
        }
        return widgets;
    }

    public static void saveWidget(Context context, ComboWidget widget) throws IOException {
        File dir = getWidgetsDir(context);
        // mkdirs runs only when the folder is missing; if it fails, the IOException comes before
        // any file is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // FileOutputStream truncates an existing file, so saving under a name already in use
        // replaces that widget.
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, widget.getName())), "UTF-8");
        try {
            gson.toJson(widget, writer);
        } finally {
            writer.close();
        }
    }

    public static boolean isWidgetAlreadyExists(Context context, String name) {
        // Only checks that a file with this name exists; its content is not read.
        return new File(getWidgetsDir(context), name).exists();
    }

    /**
     * The saved widgets, oldest first.
     */
    public static List<ComboWidget> getWidgets(Context context) throws IOException {
        List<ComboWidget> widgets = new ArrayList<>();
        File[] files = getWidgetsDir(context).listFiles();
        // listFiles returns null when the folder does not exist yet, for example before the first
        // save, which gives an empty list.
        if (files == null) {
            return widgets;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Re-saving a widget updates its modification time, which moves it to the end of
                // the list.
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        for (File file : files) {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                widgets.add(gson.fromJson(reader, ComboWidget.class));
            } catch (JsonParseException e) {
                // A single malformed file fails the whole load with its file name in the message;
                // no partial list is returned.
                throw new IOException(file.getName(), e);
            } finally {
                reader.close();
            }
        }
        return widgets;
    }

    private static File getWidgetsDir(Context context) {
        return new File(context.getFilesDir(), WIDGETS_DIR);
    }
}
