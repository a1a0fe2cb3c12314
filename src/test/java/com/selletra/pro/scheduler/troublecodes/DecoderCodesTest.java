package com.selletra.pro.scheduler.troublecodes;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecoderCodesTest {

	@Test
	public void decodesResponseWordsIntoCodeNames() {
		Context ct = RuntimeEnvironment.getApplication();
		assertEquals("P0133", DecoderCodes.getCode("0133", ct));
		assertEquals("C0300", DecoderCodes.getCode("4300", ct));
		assertEquals("B1A2F", DecoderCodes.getCode("9A2F", ct));
		assertEquals("U0001", DecoderCodes.getCode("C001", ct));
		assertEquals("", DecoderCodes.getCode("0000", ct));
		assertEquals("", DecoderCodes.getCode("zz", ct));
	}
}
