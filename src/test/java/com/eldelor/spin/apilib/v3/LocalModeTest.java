/*
 * One SpinApiLib is initialized from the shipped conf in setUp and shared by all tests; none of
 * them changes its setup, so their order does not matter. The tests cover a round trip for each of
 * the six policies in a single batch, inputs over their policy length and one entry whose cipher
 * fails.
 */
package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocalModeTest {
	private static SpinApiLib m_Api = null;

	@BeforeClass
	public static void setUp() throws Exception {
		m_Api = new SpinApiLib();
		m_Api.initializeConf("conf/spinapi.spd");
	}

	@Test
	public void everyPinFormatRoundTripsAndKeepsItsPrefix() throws Exception {
		// policy id, input, prefix that Policy.splitInput keeps
		String[][] cases = {
				{"P001", "123456-1234567", "123456-"},
				{"P002", "9001011234567", "900101"},
				{"P003", "AB12cd34EF56gh78", "AB12cd34"},
				{"P004", "SN12ab34CD", "SN12"},
				{"P005", "name:Hong Gildong", "name:Hong"},
				{"P006", "KR-AB12CD34", "KR-AB1"}};
		// Both arrays are filled per case so that encryption runs once, as one batch of all six
		// policies.
		SpinApiData[] enc = new SpinApiData[cases.length];
		SpinApiData[] dec = new SpinApiData[cases.length];
		int i = 0;

		for (i = 0; i < cases.length; i++) {
			enc[i] = new SpinApiData(cases[i][0], cases[i][1]);
		}
		m_Api.encryptEx(enc, "user", null);
		for (i = 0; i < cases.length; i++) {
			assertFalse(cases[i][0], cases[i][1].equals(enc[i].getOutput()));
			assertTrue(cases[i][0], enc[i].getOutput().startsWith(cases[i][2]));
			dec[i] = new SpinApiData(cases[i][0], enc[i].getOutput());
		}
		// format 11 writes the encrypted part as hex, twice as long
		assertEquals(4 + 12, enc[3].getOutput().length());
		// Of "SN12ab34CD", the four characters "SN12" stay plain and the six characters "ab34CD"
		// become twelve lowercase hex digits, for 16 in all.
		assertTrue(enc[3].getOutput().substring(4).matches("[0-9a-f]+"));

		m_Api.decryptEx(dec, "user", null);
		for (i = 0; i < cases.length; i++) {
			assertEquals(cases[i][0], cases[i][1], dec[i].getOutput());
		}
	}

	@Test
	public void inputLongerThanItsPolicyComesBackUnchanged() throws Exception {
		// The inputs are 21 and 14 characters long, each over what its policy in the shipped conf
		// allows.
		SpinApiData[] data = {new SpinApiData("P001", "123456789012345678901"), new SpinApiData("P002", "12345678901234")};

		m_Api.encryptEx(data, "user", null);
		assertEquals("123456789012345678901", data[0].getOutput());
		assertEquals("12345678901234", data[1].getOutput());
	}

	@Test
	public void cipherFailureLeavesOnlyThatEntryUnchanged() throws Exception {
		// The 'a' sits in the digits after the kept prefix, so only that entry's cipher call
		// fails; the next entry has the same policy and is still encrypted.
		SpinApiData[] enc = {new SpinApiData("P001", "123456-12a4567"), new SpinApiData("P001", "123456-1234567")};
		SpinApiData[] dec = {new SpinApiData("P001", "123456-12a4567")};

		m_Api.encryptEx(enc, "user", null);
		assertEquals("123456-12a4567", enc[0].getOutput());
		assertFalse("123456-1234567".equals(enc[1].getOutput()));
		// Decrypting the same malformed text is also expected to leave it as it is.
		m_Api.decryptEx(dec, "user", null);
		assertEquals("123456-12a4567", dec[0].getOutput());
	}
}
