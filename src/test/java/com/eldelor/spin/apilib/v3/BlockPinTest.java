package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BlockPinTest {

	@Test
	public void encryptExAndDecryptExGoThroughTheNativeLibrary() throws Exception {
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] enc = {new SpinApiData("P001", "123456-1234567"), new SpinApiData("P002", "AB12cd")};
		SpinApiData[] dec = new SpinApiData[2];
		int i = 0;

		api.initializeBlockPin("127.0.0.1", 5910, "Test");
		try {
			api.encryptEx(enc, "user", null);
			for (i = 0; i < enc.length; i++) {
				assertFalse(enc[i].getInput().equals(enc[i].getOutput()));
				// Equal lengths are required for both the digits-and-dash input and the mixed-case
				// one.
				assertEquals(enc[i].getInput().length(), enc[i].getOutput().length());
				dec[i] = new SpinApiData(enc[i].getPolicyId(), enc[i].getOutput());
			}
			api.decryptEx(dec, "user", null);
			for (i = 0; i < enc.length; i++) {
				assertEquals(enc[i].getInput(), dec[i].getOutput());
			}
		} finally {
			// In finally so the block-pin session is closed even when an assertion fails.
			api.close();
		}
	}

	@Test
	public void blockPinCallsWithoutBlockPinInitializeAreRefused() throws Exception {
		SpinApiLib api = new SpinApiLib();

		// Only remote mode is set up here, with no block-pin initialize, so the next call must be
		// refused before anything is sent.
		api.initializeRemote("127.0.0.1:5905;", SpinApiLib.ConnInfoScheduleRoundRobin, "J4");
		try {
			api.encryptBlockPin("P001", "123456-1234567", "user", null);
			fail();
		} catch (SpinApiException e) {
			assertEquals(SpinApiError.BlockPinDisabled, e.getErrorCode());
		}
	}
}
