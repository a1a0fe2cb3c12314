/*
 * Checks trouble-code decoding in three places. DecoderCodes turns a four-digit hex word into a
 * code name. A multi-frame CAN reply to mode 03 is split into codes. A freeze-frame reply is read
 * by FreezeDTC.
 */
package com.selletra.pro.scheduler.troublecodes;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selletra.pro.command.FreezeDTC;
import com.selletra.pro.command.ShowDiagnosticBaseCMD;
import com.selletra.pro.command.response.OBDResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecoderCodesTest {

	@Test
	public void decodesResponseWordsIntoCodeNames() {
		Context ct = RuntimeEnvironment.getApplication();
		// As in OBD-II, the top two bits of the first hex digit choose the letter and its low two
		// bits give the code's first digit. So 0 gives P0, 4 gives C0, 9 gives B1, and C gives U0.
		assertEquals("P0133", DecoderCodes.getCode("0133", ct));
		assertEquals("C0300", DecoderCodes.getCode("4300", ct));
		assertEquals("B1A2F", DecoderCodes.getCode("9A2F", ct));
		assertEquals("U0001", DecoderCodes.getCode("C001", ct));
		// An all-zero word and a word that is not hex both give an empty string instead of a code.
		assertEquals("", DecoderCodes.getCode("0000", ct));
		assertEquals("", DecoderCodes.getCode("zz", ct));
	}

	@Test
	public void canReplyListsAsManyCodesAsItsHexCount() {
		// A multi-frame reply to 03 with the count byte 0x10: sixteen codes, 0101 to 0110.
		String reply = "022\r0:431001010102\r1:01030104010501\r2:06010701080109\r3:010A010B010C01\r4:0D010E010F0110\r";
		// The count 0x10 must be read as hex. Read as decimal, it would give ten codes instead of
		// sixteen.
		assertEquals(16, new ShowDiagnosticBaseCMD("03").parseRawResultSixAndUp(reply).size());
	}

	@Test
	public void freezeFrameCodeIsDecodedLikeStoredCodes() {
		OBDResponse reply = new OBDResponse();
		reply.setCmd("0102");
		reply.setRawValueTransport("41020133\r");
		new FreezeDTC("0102").getResult(reply);
		// The four hex digits after the 4102 echo are 0133, which decode to P0133 just as in the
		// first test.
		assertEquals("P0133", reply.getFrameByHeader().values().iterator().next().getResult());
	}
}
