/*
 * Drives the journal screens end to end under Robolectric. Before each test, a ten-line economy
 * trip is written through JournalWriter and closed, and the file it ends up as is kept in trip.
 * The logbook tests sync that file into records and inspect the RecyclerView rows. Other tests
 * open a recorded file with the logbook's intent extras, fill the database for the statistics
 * screen, or call StatisticIntervalHelper, FileWayCache and HistoryElement directly. Background
 * work is awaited with runUntil, which pumps the main looper until a view condition holds, and
 * layOut forces a fixed size so that lists create their rows.
 */
package com.selletra.pro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.command.virtual.SupportFuelEconomy;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.gui.activity.OBDDataHistoryDetailedGraphActivity;
import com.selletra.pro.gui.activity.OBDDataHistoryFragmentActivity;
import com.selletra.pro.gui.activity.history.HistoryGroupActivity;
import com.selletra.pro.gui.statistics.StatisticActivity;
import com.selletra.pro.gui.statistics.utils.StatisticIntervalHelper;
import com.selletra.pro.helper.history.FileWayCache;
import com.selletra.pro.helper.history.HistoryElement;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Records an economy trip as the Journal service does (its writer, lines of the economy command,
 * closed with the economy name), then shows it in the logbook, opens it and counts it in the
 * statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The closed economy trip as found in its folder after closing. It is set anew before every
     * test.
     */
    private File trip;

    @Before
    public void recordTrip() throws Exception {
        // Reports external storage as mounted before any journal file is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JournalWriter writer = JournalWriter.getJournalWriter(app, "economy", Journal.FileType.ECONOMY,
                Collections.singletonList("0#08"), false, CarUtils.getCurrentCar(), Journal.SOURCE_ADAPTER);
        long time = System.currentTimeMillis();
        // Ten lines one second apart, each carrying the same 5.0 value and maf and speed fields
        // for the 0#08 command.
        for (int i = 0; i < 10; i++) {
            writer.appendLog((time + i * 1000) + ";0#08;5.0;maf=10.0,speed=60.0");
        }
        Thread.sleep(1100); // the logbook sums whole seconds of trips
        // The final closeStreams call passes true and the suffix built by getEconomyFileSuffix.
        // Afterwards the first entry of the writer's folder is taken as the trip.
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
        // The rows appear only after the sync's background work, so the looper is pumped and the
        // list laid out again until the distance view of the economy row exists.
        runUntil(() -> layOut(list).findViewById(R.id.eco_dist) != null);

        // 10 km in miles, the default units.
        assertTrue(((TextView) list.findViewById(R.id.eco_dist)).getText().toString().startsWith("6.2"));
    }

    @Test
    public void tapOnAnOpenDayWhoseRowIsBeingDetachedIsIgnored() throws Exception {
        HistoryGroupActivity logbook = Robolectric.buildActivity(HistoryGroupActivity.class).setup().get();
        shadowOf(logbook).clickMenuItem(R.id.sync);
        RecyclerView list = logbook.findViewById(R.id.history_recycler_view);
        // Waits until the first adapter position has a holder, which is the day that holds the
        // trip.
        runUntil(() -> layOut(list).findViewHolderForAdapterPosition(0) != null);
        View day = list.findViewHolderForAdapterPosition(0).itemView;
        ViewGroup rows = day.findViewById(R.id.history_group_more_items);
        // The day may already be open. It is clicked only while its rows are still empty, so the
        // assert below holds either way.
        if (rows.getChildCount() == 0) {
            day.performClick();
        }
        assertTrue(rows.getChildCount() > 0);

        // Removing the adapter detaches the row, and its holder then has no position.
        list.setAdapter(null);
        // A tap on the detached day must leave its opened rows in place, which the repeated assert
        // checks.
        day.performClick();
        assertTrue(rows.getChildCount() > 0);
    }

    @Test
    public void tripOpensWithSummaryGraphAndDetailedGraph() throws Exception {
        Activity screen = openTrip(trip, Journal.FileType.ECONOMY);
        // The list is laid out so that its adapter creates child rows. More than one child is
        // required.
        ListView values = layOut(screen.findViewById(R.id.log_file_list));
        assertTrue(values.getChildCount() > 1);

        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second tab's page is built later, so the button is polled for instead of looked up
        // once.
        runUntil(() -> screen.findViewById(R.id.fab_detail_history2) != null);
        screen.findViewById(R.id.fab_detail_history2).performClick();
        // The click only starts an intent. The shadow returns that intent, and the detailed screen
        // is then built from it by hand.
        Intent detailed = shadowOf(screen).getNextStartedActivity();
        assertEquals(OBDDataHistoryDetailedGraphActivity.class.getName(), detailed.getComponent().getClassName());
        Activity graph = Robolectric.buildActivity(OBDDataHistoryDetailedGraphActivity.class, detailed).setup().get();
        // Pumping the looper runs the graph screen's queued work. The screen must still not be
        // finishing afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(graph.isFinishing());
    }

    @Test
    public void rowOfTheEconomyCommandReusedForTheSpeedShowsItsCurrentValue() throws Exception {
        // A way trip recording both the speed command 010D and the economy command, with ten lines
        // of each.
        JournalWriter writer = JournalWriter.getJournalWriter(app, "way", Journal.FileType.WAY,
                Arrays.asList("010D", "0#08"), false, CarUtils.getCurrentCar(), Journal.SOURCE_ADAPTER);
        long time = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            writer.appendLog((time + i * 1000) + ";010D;60");
            writer.appendLog((time + i * 1000) + ";0#08;5.0;maf=10.0,speed=60.0");
        }
        writer.closeStreams(app, true);
        File way = writer.getCurrentFile().getParentFile().listFiles()[0];
        ListView values = layOut(openTrip(way, Journal.FileType.WAY).findViewById(R.id.log_file_list));

        // The economy command's id holds "#", so its row hides the current value.
        View economyRow = null;
        int speed = -1;
        // Sorts rows by their current-value view. A hidden one marks the economy row, and a
        // visible one gives the index of a speed row; the last such index wins.
        for (int i = 0; i < values.getChildCount(); i++) {
            View current = values.getChildAt(i).findViewById(R.id.log_list_item_aprox_values);
            if (current != null && current.getVisibility() == View.GONE) {
                economyRow = values.getChildAt(i);
            } else if (current != null) {
                speed = i;
            }
        }
        assertNotNull(economyRow);
        // Hands the economy row to getView as the recycled view for the speed position, as a
        // ListView reusing rows would. The reused row must show its current value again.
        View reused = values.getAdapter().getView(speed, economyRow, values);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.log_list_item_aprox_values).getVisibility());
    }

    @Test
    public void statisticsWeekCountsTheTripFuelingsAndMaintenance() throws Exception {
        // One second before now, so the records fall in the week whose counts are read below.
        long time = System.currentTimeMillis() - 1000;
        // Two fuelings and one maintenance record are written only as common-table rows, with
        // paths built from the type's folder and extension. The economy count expected below gets
        // no row here, so it must come from the trip recorded before the test.
        for (Journal.FileType type : new Journal.FileType[]{Journal.FileType.FUELING, Journal.FileType.FUELING,
                Journal.FileType.MAINTENANCE}) {
            DBInterface.insertRecordCommonTable(app, DBInterface.getSessionIDForTime(app, time), type.name(), time, null,
                    "/" + type.getBaseDir() + "/" + time + type.getFileExtension(), "test", 1, "custom", 6);
        }

        Activity screen = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        // The week tab shows a row per record type with its count.
        Map<String, String> counts = new HashMap<>();
        // Polls until more than three titled rows have been collected, because the counts are
        // filled in by the app's worker threads.
        runUntil(() -> collectCounts(layOut(screen.getWindow().getDecorView()), counts).size() > 3);

        assertEquals("1", counts.get(app.getString(R.string.economy)));
        assertEquals("2", counts.get(app.getString(R.string.fueling)));
        assertEquals("1", counts.get(app.getString(R.string.maintenance)));
    }

    @Test
    public void statisticsNextWeekStartsAtMidnightAfterTheClocksGoBack() {
        TimeZone zone = TimeZone.getDefault();
        // Switches to a zone with a daylight-saving change. The finally block restores the
        // previous default so that later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // The clocks go back on 3 November 2024, so that week is an hour longer.
            long next = StatisticIntervalHelper.getInstance().getPrevOrNextSearchInterval(
                    new GregorianCalendar(2024, Calendar.NOVEMBER, 3).getTimeInMillis(), false,
                    StatisticIntervalHelper.INTERVAL_WEEK).getDateStart();
            // The next week must start exactly at local midnight seven calendar days later. Adding
            // 168 fixed hours to midnight on 3 November lands at 23:00 on 9 November, because that
            // week has 169 hours.
            assertEquals(new GregorianCalendar(2024, Calendar.NOVEMBER, 10).getTimeInMillis(), next);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lineAddedAfterClosingKeepsTheEarlierLines() throws Exception {
        JournalWriter writer = JournalWriter.getJournalWriter(app, "way", Journal.FileType.WAY,
                Collections.singletonList("010D"), false, CarUtils.getCurrentCar(), Journal.SOURCE_ADAPTER);
        writer.appendLog("1;010D;60");
        // Closes with false and then appends again. The file must still hold the first line, with
        // the second one directly after it on the next line.
        writer.closeStreams(app, false);
        writer.appendLog("2;010D;70");
        String text = new String(Files.readAllBytes(writer.getCurrentFile().toPath()), StandardCharsets.UTF_8);
        // The file text is the failure message, so a mismatch prints what was written.
        assertTrue(text, text.contains("1;010D;60\n2;010D;70"));
    }

    @Test
    public void tripWhoseHeaderIsNotClosedIsRead() throws Exception {
        // A recording interrupted before the header's closing line.
        File log = new File(trip.getParentFile(), "1000 60000.csv");
        // Writes only the opening *** line and a name line, with no closing line, into a file
        // named with two numbers separated by a space.
        Files.write(log.toPath(), "***\nname:test\n".getBytes(StandardCharsets.UTF_8));
        // getDescFile must still return a description for such a file rather than null.
        assertNotNull(FileWayCache.getInstance().getDescFile(log.getAbsolutePath(), app, Journal.FileType.WAY, false));
    }

    @Test
    public void maximumOfSubZeroValuesIsTheLargestOfThem() {
        HistoryElement coolant = new HistoryElement("0105", "Coolant", 0);
        coolant.addValue(1000, -20);
        coolant.addValue(2000, -5);
        // Both values are below zero. The expected maximum is -5, the larger of -20 and -5, not 0,
        // which neither value reaches.
        assertEquals(-5, coolant.getMaxValue(), 0);
    }

    /** Opens the trip with the intent that the logbook's row starts. */
    private Activity openTrip(File file, Journal.FileType type) throws Exception {
        // The extras are the type's folder, a name joining the parent folder and the file name
        // with two underscores, and the type itself.
        Intent intent = new Intent(app, OBDDataHistoryFragmentActivity.class)
                .putExtra("type", type.getBaseDir())
                .putExtra("com.selletra.pro.histortyFileName", file.getParentFile().getName() + "__" + file.getName())
                .putExtra(Journal.FileType.BUNDLE_KEY, type);
        // isNewLaunch is a static field and keeps its value across activities, so it is set to
        // true before every build.
        OBDDataHistoryFragmentActivity.isNewLaunch = true;
        Activity screen = Robolectric.buildActivity(OBDDataHistoryFragmentActivity.class, intent).setup().get();
        runUntil(() -> screen.findViewById(R.id.log_file_list) != null);
        return screen;
    }

    /**
     * Walks the view tree depth first. A view whose direct child is the title view counts as one
     * statistics row, and its title and value texts are stored. A later row with the same title
     * replaces the earlier entry.
     */
    private static Map<String, String> collectCounts(View view, Map<String, String> counts) {
        TextView title = view.findViewById(R.id.item_stat_file_tv_title);
        // The getParent() check keeps an outer group, whose findViewById would also find a nested
        // title, from being read as a row itself.
        if (title != null && title.getParent() == view) {
            counts.put(title.getText().toString(), ((TextView) view.findViewById(R.id.item_stat_file_tv_value)).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCounts(((ViewGroup) view).getChildAt(i), counts);
            }
        }
        return counts;
    }

    /**
     * Measures and lays out the view at a fixed 1080 by 4000 pixels so that lists create their
     * child rows. The same view is returned, so calls can be chained.
     */
    private static <T extends View> T layOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** Runs the main looper while the app's worker threads work, until done holds (at most 10 s). */
    private void runUntil(BooleanSupplier done) throws Exception {
        // The deadline is checked after each pass. On timeout the method returns without failing,
        // and the caller's asserts then report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs the tasks queued so far on the main looper. The short sleep lets the
            // worker threads progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
