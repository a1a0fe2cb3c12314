/*
 * Builds the old main screen before each test, with external storage reported mounted, then checks
 * its state and menus. assertOpens asks the adapter for each row's view and finds the one whose
 * tag equals a journal type's number. It clicks that row, then builds the activity from the intent
 * the click started and checks that it is not finishing. Other tests check the default car, the
 * events HomeAdapter reports when its model grows, and that the drawer's first row starts nothing.
 */
package com.selletra.pro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selletra.pro.AdapterEvents;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.OBDDataHistoryFilesActivity;
import com.selletra.pro.gui.activity.home.HomeAdapter;
import com.selletra.pro.gui.activity.main_screen.OBDCardoctorActivity;
import com.selletra.pro.gui.preferences.SettingsActivity;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.WebViewPortalMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * Clicks the rows of the old main screen's menu that stay enabled while no adapter is connected
 * (search, OBD records, settings) and checks that each opens its screen, which then resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuScreensTest {

    private OBDCardoctorActivity main;

    @Before
    public void setUp() {
        // The records screen lists its files on external storage, which a phone has mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(OBDCardoctorActivity.class).setup().get();
    }

    @Test
    public void startHasTheDefaultCarAsCurrentCar() {
        // Right after the main screen starts, the connection context holds the car with id 1.
        assertEquals(1, ConnectionContext.getConnectionContext().getCar().getId());
    }

    @Test
    public void homeRowsAddedLaterAreInsertedBeforeTheBottomRow() {
        HomeAdapter home = new HomeAdapter(main);
        home.setModel(Collections.singletonList("about"));
        AdapterEvents rows = new AdapterEvents();
        home.registerAdapterDataObserver(rows);
        // Going from one row to two is expected to report a change of one row at 0 and an insert
        // of one row at 1, recorded as text by AdapterEvents.
        home.setModel(Arrays.asList("about", "about"));
        assertEquals(Arrays.asList("changed 0+1", "inserted 1+1"), rows.events);
    }

    @Test
    public void searchOpensPortalMap() {
        assertOpens(Journal.FileType.GOOGLE_SEARCH, WebViewPortalMap.class);
    }

    @Test
    public void recordsOpenHistoryFiles() {
        assertOpens(Journal.FileType.HISTORY, OBDDataHistoryFilesActivity.class);
    }

    @Test
    public void settingsOpenSettings() {
        assertOpens(Journal.FileType.SETTINGS, SettingsActivity.class);
    }

    @Test
    public void tappingTheDrawerHeaderOpensNothing() {
        ListView drawer = (ListView) main.findViewById(R.id.nav_view).findViewById(R.id.main_list);
        // Clicks position 0 with the view the adapter gives for it. No intent may follow.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void assertOpens(Journal.FileType type, Class<? extends Activity> expected) {
        ListView list = (ListView) main.findViewById(R.id.main_list_view);
        int position = -1;
        View row = null;
        // The loop stops at the first matching row. Rows whose tag is not an Integer are skipped.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.getTag() instanceof Integer && (Integer) v.getTag() == type.getType()) {
                position = i;
                row = v;
            }
        }
        assertNotNull("no menu row for " + type, row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));

        // The main screen is stacked under the chosen one; the shadow hands back the last started
        // intent first, which is the chosen screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(expected.getName(), started.getComponent().getClassName());

        // Builds the chosen screen from the started intent, as the system would. After the looper
        // runs, the screen must not be finishing.
        Activity screen = Robolectric.buildActivity(expected, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }
}
