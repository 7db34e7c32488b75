package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuditTest {
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void forceWritesEncryptAndDecryptRecords() throws Exception {
		File audit = m_Folder.newFolder("audit");
		File conf = m_Folder.newFile("audit.spd");
		FileWriter fw = null;
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] enc = {new SpinApiData("P001", "123456-1234567")};
		SpinApiData[] dec = null;
		File[] files = null;
		List lines = null;

		fw = new FileWriter(conf);
		fw.write(new String(Files.readAllBytes(new File("conf/spinapi.spd").toPath()), "UTF-8"));
		fw.write("audit.path=" + audit.getPath() + "\n");
		fw.close();

		api.initializeConf(conf.getPath());
		api.encryptEx(enc, "auditor", null);
		dec = new SpinApiData[] {new SpinApiData("P001", enc[0].getOutput())};
		api.decryptEx(dec, "auditor", null);
		AuditManager.getInstance().force(false);

		files = audit.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("[0-9]+\\.audit"));
		lines = Files.readAllLines(files[0].toPath());
		assertEquals(2, lines.size());
		String head = "J4\\|\\|\\d{4}-\\d{2}-\\d{2}\\|\\|\\d{2}:\\d{2}:\\d{2}\\|\\|auditor\\|\\|";
		assertTrue((String) lines.get(0), ((String) lines.get(0)).matches(head + "ENCRYPT\\|\\|[^|]+\\|\\|P001\\|\\|1\\|\\|\\|\\|"));
		assertTrue((String) lines.get(1), ((String) lines.get(1)).matches(
				head + "DECRYPT\\|\\|[^|]+\\|\\|P001\\|\\|1\\|\\|" + enc[0].getOutput() + ";\\|\\|"));
	}
}
