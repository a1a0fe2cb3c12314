package com.selletra.pro.scheduler.mode06;

import static org.junit.Assert.assertEquals;

import com.selletra.pro.AdapterEvents;
import com.selletra.pro.command.response.OBD06Response;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.gui.activity.diagnostic.Mode06Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CanCommandParcerTest {

    @Test
    public void scalesTestValuesAndNamesTheirUnit() {
        Helper06 helper = new Helper06(RuntimeEnvironment.getApplication());
        OBDResponse reply = new OBDResponse();
        reply.setCmd("0601");
        reply.setRawValueTransport("4601810A019001000300");
        // Unit and scaling id 0A: 0.122 mV a bit, so raw 400 is 48 mV.
        OBD06Response.TestData test = new CanCommandParcer("1").updateValue(reply, helper.units, helper.values).getList().get(0);
        assertEquals("mV", test.getUnit());
        assertEquals(48, test.getCurrentValue());
        assertEquals(31, test.getMinValue());
        assertEquals(93, test.getMaxValue());
    }

    @Test
    public void eachResultShownIsOneInsertedRow() {
        Mode06Adapter adapter = new Mode06Adapter(null);
        AdapterEvents rows = new AdapterEvents();
        adapter.registerAdapterDataObserver(rows);
        adapter.addItem(new OBD06Response(new OBDResponse()));
        adapter.addItem(new OBD06Response(new OBDResponse()));
        assertEquals(Arrays.asList("inserted 0+1", "inserted 1+1"), rows.events);
    }
}
