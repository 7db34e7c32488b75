/*
 * One test: the conf names two entries, "dead" and "live", in that order, with the AS schedule, a
 * pool of one and priority remote-only. Two encryptEx calls must each reach the live server and
 * give the same ciphertext, and decryptEx must restore the input.
 */
package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteStandbyTest {
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * A remote-only conf with a pool of one: its Encryptor keeps one connection for both calls.
	 */
	@Test
	public void activeStandbySkipsADeadFirstEntry() throws Exception {
		// The server's port comes first, so the dead port probed later cannot be the one it
		// listens on.
		int port = ChildJvm.freePort();
		Process server = ChildJvm.startServer(port);
		File conf = m_Folder.newFile("as.spd");
		FileWriter fw = null;
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] first = {new SpinApiData("P002", "9001011234567")};
		SpinApiData[] second = {new SpinApiData("P002", "9001011234567")};
		SpinApiData[] dec = null;

		try {
			fw = new FileWriter(conf);
			// conn.info.indexes lists the entry names; each entry's ip and port keys start with
			// that name and a dot.
			fw.write("conn.info.indexes=dead;live\ndead.conn.info.ip=127.0.0.1\ndead.conn.info.port=" + ChildJvm.freePort()
					+ "\nlive.conn.info.ip=127.0.0.1\nlive.conn.info.port=" + port
					+ "\nconn.info.schedule=AS\nsender.name=J4\nclient.ip=127.0.0.1\nconn.pool=1\npriority=remote-only\n");
			fw.close();
			api.initializeConf(conf.getPath());

			api.encryptEx(first, "J4", null);
			api.encryptEx(second, "J4", null);
			assertFalse("9001011234567".equals(first[0].getOutput()));
			// Equal outputs show the second call also went to the live server, over the one pooled
			// connection.
			assertEquals(first[0].getOutput(), second[0].getOutput());
			dec = new SpinApiData[] {new SpinApiData("P002", first[0].getOutput())};
			api.decryptEx(dec, "J4", null);
			assertEquals("9001011234567", dec[0].getOutput());
		} finally {
			// In finally so the server stops even if conf writing or an assertion fails.
			server.destroy();
		}
	}
}
