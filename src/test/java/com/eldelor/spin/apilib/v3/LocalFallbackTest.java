/*
 * setUp runs once. It copies the shipped keys into a temporary folder, adds two extra key files
 * and writes a policy file that has two extra lines. conf(priority) then writes a conf that uses
 * those files and names one server entry on a port nobody listens on. The tests compare
 * local-first with remote-first encryption, check remote-only with no server, and show how a bad
 * key differs from a bad policy. A bad key affects one entry; a bad policy affects the whole
 * batch.
 */
package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Confs whose server entry is a port where nothing listens, with the shipped policies and keys and
 * a policy P007 whose key file fails its hash check, and a policy P008 of an unknown pin format.
 */
public class LocalFallbackTest {
	/**
	 * A class rule, because the static setUp writes into the folder once and every test reads from
	 * it.
	 */
	@ClassRule
	public static TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * Picked once in setUp; every conf and the remote-only test point at this port.
	 */
	private static int m_DeadPort = 0;

	@BeforeClass
	public static void setUp() throws Exception {
		File keys = m_Folder.newFolder("keys");
		File[] shipped = new File("conf/keys").listFiles();
		String line = null;
		int i = 0;

		// listFiles gives null when conf/keys is absent, so setUp then fails with a
		// NullPointerException.
		for (i = 0; i < shipped.length; i++) {
			Files.copy(shipped[i].toPath(), new File(keys, shipped[i].getName()).toPath());
		}
		line = new String(Files.readAllBytes(new File("conf/keys/P001.key").toPath()), "UTF-8");
		// The first character is changed so the file always differs from P001.key: '0' becomes '1'
		// and any other character becomes '0'. For example, "7f3a…" turns into "0f3a…".
		write(new File(keys, "P007.key"), (line.charAt(0) == '0' ? "1" : "0") + line.substring(1));
		// An exact copy of P001's key, so only its policy line sets P008 apart from a working
		// policy.
		write(new File(keys, "P008.key"), line);
		// The two policy lines are appended to the shipped text, which must end in a newline for
		// P007 to start a line of its own.
		write(new File(m_Folder.getRoot(), "policy.txt"),
				new String(Files.readAllBytes(new File("conf/policy.txt").toPath()), "UTF-8") + "P007;bad;20;50;N;8\nP008;odd;20;50;N;7\n");
		m_DeadPort = ChildJvm.freePort();
	}

	private static void write(File file, String text) throws Exception {
		FileWriter fw = new FileWriter(file);
		fw.write(text);
		fw.close();
	}

	private static String conf(String priority) throws Exception {
		// The file is named after the priority, so the "local" and "remote" confs sit side by side
		// and each call rewrites only its own.
		File file = new File(m_Folder.getRoot(), priority + ".spd");
		write(file, "conn.info.indexes=1\n1.conn.info.ip=127.0.0.1\n1.conn.info.port=" + m_DeadPort
				+ "\nconn.info.schedule=RR\nsender.name=J4\nclient.ip=127.0.0.1\n"
				+ "policy.file=" + new File(m_Folder.getRoot(), "policy.txt").getPath()
				+ "\nkey.path=" + new File(m_Folder.getRoot(), "keys").getPath()
				+ "\nconn.pool=0\npriority=" + priority + "\n");
		return file.getPath();
	}

	@Test
	public void remoteFirstWithNoServerGivesTheLocalCiphertext() throws Exception {
		SpinApiLib api = new SpinApiLib();
		// Two arrays with the same inputs, so the ciphertexts from the two priorities can be
		// compared item by item.
		SpinApiData[] local = {new SpinApiData("P001", "123456-1234567"), new SpinApiData("P003", "AB12cd34EF56gh78")};
		SpinApiData[] remote = {new SpinApiData("P001", "123456-1234567"), new SpinApiData("P003", "AB12cd34EF56gh78")};
		SpinApiData[] back = new SpinApiData[2];
		int i = 0;

		api.initializeConf(conf("local"));
		// The local-priority run gives the reference ciphertexts. Equality below also requires the
		// same key and input to give the same output every time.
		api.encryptEx(local, "user", null);
		api.initializeConf(conf("remote"));
		// Same inputs under the remote-first conf. With the server entry dead, the outputs must
		// match the local ones.
		api.encryptEx(remote, "user", null);
		for (i = 0; i < 2; i++) {
			assertFalse(remote[i].getInput().equals(remote[i].getOutput()));
			assertEquals(local[i].getOutput(), remote[i].getOutput());
			back[i] = new SpinApiData(remote[i].getPolicyId(), remote[i].getOutput());
		}
		// Decrypting under the remote-first conf must also fall back and restore both inputs.
		api.decryptEx(back, "user", null);
		assertEquals("123456-1234567", back[0].getOutput());
		assertEquals("AB12cd34EF56gh78", back[1].getOutput());
	}

	@Test
	public void keyFileFailingItsHashIsNotUsed() throws Exception {
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] data = {new SpinApiData("P007", "123456-1234567"), new SpinApiData("P001", "123456-1234567")};

		api.initializeConf(conf("local"));
		api.encryptEx(data, "user", null);
		// The P007 entry is left as its input, while the P001 entry in the same batch is still
		// encrypted.
		assertEquals("123456-1234567", data[0].getOutput());
		assertFalse("123456-1234567".equals(data[1].getOutput()));
	}

	@Test
	public void remoteOnlyWithNoServerLeavesEveryInput() throws Exception {
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] data = {new SpinApiData("P001", "123456-1234567"), new SpinApiData("P003", "AB12cd34EF56gh78")};

		// initializeRemote is given no key path or policy file, so with the server down there is
		// no route left and every output equals its input.
		api.initializeRemote("127.0.0.1:" + m_DeadPort + ";", SpinApiLib.ConnInfoScheduleRoundRobin, "J4");
		api.encryptEx(data, "user", null);
		assertEquals("123456-1234567", data[0].getOutput());
		assertEquals("AB12cd34EF56gh78", data[1].getOutput());
	}

	@Test
	public void unknownPinFormatLeavesTheWholeBatchUnchanged() throws Exception {
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] data = {new SpinApiData("P001", "123456-1234567"), new SpinApiData("P008", "123456-1234567")};

		api.initializeConf(conf("local"));
		// Unlike the P007 case, the P008 entry also keeps the valid P001 entry in the batch from
		// being encrypted.
		api.encryptEx(data, "user", null);
		assertEquals("123456-1234567", data[0].getOutput());
		assertEquals("123456-1234567", data[1].getOutput());
	}
}
