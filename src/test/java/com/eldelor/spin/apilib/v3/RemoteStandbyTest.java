package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RemoteStandbyTest {

	@Test
	public void activeStandbySkipsADeadFirstEntry() throws Exception {
		int port = ChildJvm.freePort();
		Process server = ChildJvm.startServer(port);
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] enc = {new SpinApiData("P002", "9001011234567")};
		SpinApiData[] dec = null;

		try {
			api.initializeRemote("127.0.0.1:" + ChildJvm.freePort() + ";127.0.0.1:" + port + ";",
					SpinApiLib.ConnInfoScheduleActiveStandby, "J4");
			api.encryptEx(enc, "J4", null);
			assertFalse("9001011234567".equals(enc[0].getOutput()));
			dec = new SpinApiData[] {new SpinApiData("P002", enc[0].getOutput())};
			api.decryptEx(dec, "J4", null);
			assertEquals("9001011234567", dec[0].getOutput());
		} finally {
			server.destroy();
		}
	}
}
