package com.selletra.pro.gui.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.gui.activity.OBDDataHistoryDetailedGraphActivity;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.io.inner.JournalWriter;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.car.CarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Records an economy trip as the Journal service does (its writer, lines of the economy command,
 * closed with the economy name), then shows it in the logbook and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogbookTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File trip;

    @Before
    public void recordTrip() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JournalWriter writer = JournalWriter.getJournalWriter(app, "economy", Journal.FileType.ECONOMY,
                Collections.singletonList("0#08"), false, CarUtils.getCurrentCar(), Journal.SOURCE_ADAPTER);
        long time = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            writer.appendLog((time + i * 1000) + ";0#08;5.0;maf=10.0,speed=60.0");
        }
        Thread.sleep(1100); // the logbook sums whole seconds of trips
        writer.closeStreams(app, true, SupportFuelEconomy.getEconomyFileSuffix(3600 * 1.5, 3600 * 10, 600, false));
        // Closing renames the file with its duration and economy figures.
        trip = writer.getCurrentFile().getParentFile().listFiles()[0];
    }

    @Test
    public void logbookShowsTheTripsDistance() throws Exception {
        HistoryGroupActivity logbook = Robolectric.buildActivity(HistoryGroupActivity.class).setup().get();
        // The user's sync from the menu rebuilds the records from the files and reloads the list.
        shadowOf(logbook).clickMenuItem(R.id.sync);
        View list = logbook.findViewById(R.id.history_recycler_view);
        runUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewById(R.id.eco_dist) != null;
        });

        // 10 km in miles, the default units.
        assertTrue(((TextView) list.findViewById(R.id.eco_dist)).getText().toString().startsWith("6.2"));
    }

    @Test
    public void tripOpensWithSummaryGraphAndDetailedGraph() throws Exception {
        // The intent that the logbook's row starts.
        Intent intent = new Intent(app, OBDDataHistoryFragmentActivity.class)
                .putExtra("type", Journal.FileType.ECONOMY.getBaseDir())
                .putExtra("com.selletra.pro.histortyFileName", trip.getParentFile().getName() + "__" + trip.getName())
                .putExtra(Journal.FileType.BUNDLE_KEY, Journal.FileType.ECONOMY);
        OBDDataHistoryFragmentActivity.isOne = true;
        Activity screen = Robolectric.buildActivity(OBDDataHistoryFragmentActivity.class, intent).setup().get();
        runUntil(() -> screen.findViewById(R.id.log_file_list) != null);
        ListView values = screen.findViewById(R.id.log_file_list);
        assertTrue(values.getAdapter().getCount() > 0);
        values.getAdapter().getView(values.getAdapter().getCount() - 1, null, values);

        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        runUntil(() -> screen.findViewById(R.id.fab_detail_history2) != null);
        screen.findViewById(R.id.fab_detail_history2).performClick();
        Intent detailed = shadowOf(screen).getNextStartedActivity();
        assertEquals(OBDDataHistoryDetailedGraphActivity.class.getName(), detailed.getComponent().getClassName());
        Activity graph = Robolectric.buildActivity(OBDDataHistoryDetailedGraphActivity.class, detailed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(graph.isFinishing());
    }

    /** Runs the main looper while the sync and file threads work, until done holds (at most 10 s). */
    private void runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
