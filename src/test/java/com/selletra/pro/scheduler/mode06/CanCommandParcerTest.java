/*
 * Checks the mode 06 path from a raw reply to shown rows. CanCommandParcer parses a 0601 reply
 * using the unit and scaling tables of a Helper06. Each resulting TestData must carry the unit
 * name, values scaled by its id, and a pass flag. The second test checks that Mode06Adapter
 * reports each added response as one inserted row.
 */
package com.selletra.pro.scheduler.mode06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selletra.pro.AdapterEvents;
import com.selletra.pro.command.response.OBD06Response;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.diagnostic.Mode06Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CanCommandParcerTest {

    @Test
    public void scalesTestValuesAndNamesTheirUnit() {
        // Helper06 supplies the units and values tables that updateValue scales with.
        Helper06 helper = new Helper06(RuntimeEnvironment.getApplication());
        OBDResponse reply = new OBDResponse();
        reply.setCmd("0601");
        reply.setRawValueTransport("4601810A01900100030001820B019001C20226");
        // Unit and scaling id 0A: 0.122 mV a bit, so raw 400 is 48.8 mV.
        List<OBD06Response.TestData> tests = new CanCommandParcer("1").updateValue(reply, helper.units, helper.values).getList();
        OBD06Response.TestData test = tests.get(0);
        assertEquals("mV", test.getUnit());
        assertEquals(48.8, test.getCurrentValue(), 1e-9);
        // The limits use the same factor: 31.232 and 93.696 are 256 and 768 times 0.122.
        assertEquals(31.232, test.getMinValue(), 1e-9);
        assertEquals(93.696, test.getMaxValue(), 1e-9);
        // Id 0B: 0.001 V a bit. 0.4 V lies below the 0.45 V minimum.
        assertEquals(0.4, tests.get(1).getCurrentValue(), 1e-9);
        assertFalse(tests.get(1).isPassed());
    }

    @Test
    public void eachResultShownIsOneInsertedRow() {
        // The adapter is built with null, and adding items and notifying the observer still work.
        Mode06Adapter adapter = new Mode06Adapter(null);
        AdapterEvents rows = new AdapterEvents();
        adapter.registerAdapterDataObserver(rows);
        adapter.addItem(new OBD06Response(new OBDResponse()));
        adapter.addItem(new OBD06Response(new OBDResponse()));
        // Each add is reported at the next position, 0 and then 1, one row each.
        assertEquals(Arrays.asList("inserted 0+1", "inserted 1+1"), rows.events);
    }
}
