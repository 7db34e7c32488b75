package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Round robin over a dead entry and the SPIN server stand-in, which runs in a JVM of its own.
 */
public class RemoteModeTest {
	private static Process m_Server = null;
	private static int m_Port = 0;
	private static SpinApiLib m_Api = null;

	@BeforeClass
	public static void setUp() throws Exception {
		// This port is probed before the server binds it.
		m_Port = ChildJvm.freePort();
		m_Server = ChildJvm.startServer(m_Port);
		m_Api = new SpinApiLib();
		// The dead port is probed while the server already listens on m_Port, so the system cannot
		// hand out that same port here.
		m_Api.initializeRemote("127.0.0.1:" + ChildJvm.freePort() + ";127.0.0.1:" + m_Port + ";",
				SpinApiLib.ConnInfoScheduleRoundRobin, "J4");
	}

	@AfterClass
	public static void tearDown() {
		if (m_Server != null) {
			// Without this, the server JVM would outlive the test run.
			m_Server.destroy();
		}
	}

	@Test
	public void encryptExThenDecryptExRoundTrips() throws Exception {
		ArrayList enc = new ArrayList();
		ArrayList dec = new ArrayList();
		SpinApiData item = null;
		int i = 0;

		enc.add(new SpinApiData("P001", "9001011234567"));
		enc.add(new SpinApiData("P006", "KR-AB12CD34"));
		// encryptEx also takes a List of SpinApiData, not just an array; the items are changed in
		// place.
		m_Api.encryptEx(enc, "J4", null);
		for (i = 0; i < enc.size(); i++) {
			item = (SpinApiData) enc.get(i);
			assertFalse(item.getInput().equals(item.getOutput()));
			dec.add(new SpinApiData(item.getPolicyId(), item.getOutput()));
		}
		m_Api.decryptEx(dec, "J4", null);
		assertEquals("9001011234567", ((SpinApiData) dec.get(0)).getOutput());
		assertEquals("KR-AB12CD34", ((SpinApiData) dec.get(1)).getOutput());
	}

	@Test
	public void encryptAndDecryptSetThePolicyIdOnEveryItem() throws Exception {
		ArrayList list = new ArrayList();
		ArrayList back = new ArrayList();
		SpinApiData item = null;
		int i = 0;

		list.add(new SpinApiData("P999", "123456-1234567"));
		// The first item names P999 and the second names no policy; encrypt("P001", …) is required
		// to set P001 on both.
		list.add(new SpinApiData("9001011234567"));
		m_Api.encrypt("P001", list, "J4", null);
		for (i = 0; i < list.size(); i++) {
			item = (SpinApiData) list.get(i);
			assertEquals("P001", item.getPolicyId());
			assertFalse(item.getInput().equals(item.getOutput()));
			// Built without a policy id, so decrypt's "P001" argument is the only source of one.
			back.add(new SpinApiData(item.getOutput()));
		}
		m_Api.decrypt("P001", back, "J4", null);
		assertEquals("123456-1234567", ((SpinApiData) back.get(0)).getOutput());
		assertEquals("9001011234567", ((SpinApiData) back.get(1)).getOutput());
	}

	@Test
	public void mainRoundTripsAgainstTheGivenServer() throws Exception {
		String out = ChildJvm.run("com.eldelor.spin.apilib.v3.SpinApiLib", new String[] {"127.0.0.1:" + m_Port + ";"});

		// The encrypt line must keep "9001011" and turn the last six digits into six other digits;
		// the decrypt line must restore them.
		assertTrue(out, out.matches("(?s)\t\\[P001\\] '9001011234567' >> '9001011(\\d{6})'\n----\n\t\\[P001\\] '9001011\\d{6}' >> '9001011234567'\n"));
		// The regex alone would also accept an unchanged input, because "234567" fits \d{6}.
		assertFalse(out, out.contains("'9001011234567' >> '9001011234567'"));
	}
}
