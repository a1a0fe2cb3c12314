/*
 * Feeds raw adapter replies through command decoders and checks the decoded values. The reply
 * helper builds an OBDResponse the way the transport would and asks the command to decode it. The
 * last test looks through the command list built by SupportVirtualCommand for one entry.
 */
package com.selletra.pro.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selletra.pro.R;
import com.selletra.pro.command.response.OBDResponse;
import com.selletra.pro.storageCommand.SupportVirtualCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandardPidTest {

    /**
     * The response carries the command's own id, so the decoder accepts it as the answer to that
     * command.
     */
    private static OBDResponse reply(Base command, String raw) {
        OBDResponse response = new OBDResponse();
        response.setCmd(command.getId());
        response.setRawValueTransport(raw);
        return command.getResult(response);
    }

    @Test
    public void twoByteValuesAreScaledAsTheStandardSays() {
        // 0x0190 Nm of reference torque, and 0x00C8 quarter pascals of vapour pressure.
        assertEquals(400, reply(new EngineReferenceTorque(), "41630190").getNumericResult(), 1e-9);
        // 0x00C8 is 200, and 200 / 4 = 50.
        assertEquals(50, reply(new VaporPressure(), "413200C8").getNumericResult(), 1e-9);
        // 0xFFFC is read as a signed 16-bit value, -4, and -4 / 4 = -1.
        assertEquals(-1, reply(new VaporPressure(), "4132FFFC").getNumericResult(), 1e-9);
    }

    @Test
    public void timesShowEveryUnit() {
        // 1501 minutes: 1 day, 1 hour and 1 minute.
        assertEquals("1 d, 1 h, 1 m ", reply(new MILTime(), "414D05DD").getStringResult());
        assertEquals("1 d, 1 h, 1 m and 0 s.", reply(new ClearedTime(), "414E05DD").getStringResult());
    }

    @Test
    public void bankTwoSensorThreeReadsItsOwnPid() {
        // Read from resources, so the expected name follows the strings of the active
        // configuration.
        String name = RuntimeEnvironment.getApplication().getString(R.string.B2S3V);
        boolean found = false;
        for (IDynamicBaseCMD command : new SupportVirtualCommand(null, RuntimeEnvironment.getApplication(), true).getList()) {
            // The |= keeps checking the whole list, and the test passes if any one entry has both
            // the id and the name.
            found |= command.getId().equals("1#1A") && command.shortDesc().equals(name);
        }
        assertTrue(found);
    }
}
