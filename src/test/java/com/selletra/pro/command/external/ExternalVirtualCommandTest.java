/*
 * Checks how user-defined formulas are evaluated. The first test decodes a reply that holds frames
 * from two headers, and the second exercises MathEval's operators and the inputs it rejects.
 */
package com.selletra.pro.command.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selletra.pro.command.response.OBDResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalVirtualCommandTest {

    @Test
    public void formulaReadsBytesOfTheHeaderLine() {
        ExtrrnalCommand base = new ExtrrnalCommand("Rpm", "220101", "", "0", "8000", "rpm", "7E8");
        // The header 7E8 picks the second frame, 62 01 01 0F A0. A=3 and B=4 take bytes 0x0F and
        // 0xA0, counted from 0 after the header, so 0x0FA0 = 4000 and 4000 / 4 = 1000; the 7E9
        // frame would give 0.
        ExternalVirtualCommand command = new ExternalVirtualCommand("1", "Rpm", "(a*256+b)/4 $A=3$B=4", base, "rpm", 3, null, "7E8");
        OBDResponse response = new OBDResponse();
        response.setCmd("220101");
        response.setRawValueTransport("7E96201010000\r7E86201010FA0\r");

        assertEquals(1000.0, command.getResult(response).getNumericResult(), 1e-9);
    }

    @Test
    public void mathEvalRules() {
        // Subtraction groups left (10-4-3 = 3), unary minus binds looser than ^ (-2^2 = -4), ^
        // groups right (2^(3^2) = 512), and an exponent may carry a sign.
        MathEval math = new MathEval();
        math.setVariable("A", 3);
        assertEquals(14.0, math.evaluate("2+3*4"), 1e-9);
        assertEquals(20.0, math.evaluate("(2+A)*4"), 1e-9);
        assertEquals(3.0, math.evaluate("10-4-3"), 1e-9);
        assertEquals(1.0, math.evaluate("7%A"), 1e-9);
        assertEquals(-4.0, math.evaluate("-2^2"), 1e-9);
        assertEquals(512.0, math.evaluate("2^A^2"), 1e-9);
        assertEquals(0.5, math.evaluate("2^-1"), 1e-9);
        // An undefined variable, an unclosed bracket, a trailing operator and two operands with no
        // operator between them must each throw ArithmeticException; the AssertionError from fail
        // is not caught here.
        for (String bad : new String[]{"B+1", "(A+1", "A+", "A 3"}) {
            try {
                math.evaluate(bad);
                fail(bad);
            } catch (ArithmeticException expected) {
            }
        }
    }
}
