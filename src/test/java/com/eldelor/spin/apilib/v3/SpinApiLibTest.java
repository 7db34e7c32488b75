/*
 * The tests check behaviour before any initialize and the ConfError code for a bad remote value, a
 * bad schedule or a missing conf file. They also check sha256 before and after a successful
 * initializeRemote.
 */
package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The methods run in name order: the first one needs a process where nothing was initialized.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpinApiLibTest {

	@Test
	public void a_beforeInitializeNothingIsEncryptedAndSha256ReturnsInput() {
		SpinApiLib api = new SpinApiLib();
		ArrayList list = new ArrayList();
		list.add(new SpinApiData("P001", "9001011234567"));
		list.add(new SpinApiData("P002", "9001011234567"));
		((SpinApiData) list.get(1)).setOutput("changed");

		// Before any initialize, sha256 returns its input unchanged.
		assertEquals("abc", api.sha256("abc"));
		try {
			api.encryptEx(list, "J4", null);
			fail();
		} catch (SpinApiException e) {
			assertEquals(SpinApiError.NotInitialized, e.getErrorCode());
		}
		// The second item's output was set to "changed" beforehand, yet it must read back as its
		// input, so each output is expected to be reset to its input before NotInitialized is
		// thrown.
		assertEquals("9001011234567", ((SpinApiData) list.get(0)).getOutput());
		assertEquals("9001011234567", ((SpinApiData) list.get(1)).getOutput());
	}

	@Test
	public void b_initializeRemoteRejectsBadValueAndSchedule() {
		SpinApiLib api = new SpinApiLib();

		try {
			// ";" holds no host:port entry.
			api.initializeRemote(";", SpinApiLib.ConnInfoScheduleRoundRobin, "J4");
			fail();
		} catch (SpinApiException e) {
			assertEquals(SpinApiError.ConfError, e.getErrorCode());
		}
		try {
			// 3 is not one of the schedule constants.
			api.initializeRemote("127.0.0.1:5905;", 3, "J4");
			fail();
		} catch (SpinApiException e) {
			assertEquals(SpinApiError.ConfError, e.getErrorCode());
		}
	}

	@Test
	public void b_missingConfFileIsAConfError() {
		SpinApiLib api = new SpinApiLib();

		try {
			api.initializeConf("target/missing.spd");
			fail();
		} catch (SpinApiException e) {
			assertEquals(SpinApiError.ConfError, e.getErrorCode());
		}
		// The second path: load() is expected to take its file from the spinapilib.conf system
		// property.
		System.setProperty("spinapilib.conf", "target/missing.spd");
		try {
			SpinApiConf.getInstance().load();
			fail();
		} catch (SpinApiException e) {
			assertEquals(SpinApiError.ConfError, e.getErrorCode());
		} finally {
			// Cleared in finally so later tests in this JVM do not load the missing file.
			System.clearProperty("spinapilib.conf");
		}
	}

	@Test
	public void c_sha256AfterInitializeIsHexDigest() throws Exception {
		SpinApiLib api = new SpinApiLib();

		api.initializeRemote("127.0.0.1:5905;", SpinApiLib.ConnInfoScheduleRoundRobin, "J4");
		// The standard SHA-256 test vector for "abc".
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", api.sha256("abc"));
	}
}
