/*
 * Two tests check the audit log. One runs main in a child JVM and requires that JVM to end on its
 * own with its record already saved. The other encrypts and decrypts in this JVM and calls
 * AuditManager.force before reading the file. Both build their conf from the shipped
 * conf/spinapi.spd plus an audit.path line pointing at a fresh temporary folder. They then require
 * exactly one file in that folder, with records whose fields are separated by "||".
 */
package com.eldelor.spin.apilib.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuditTest {
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * A regex for the start of every record: the sender J4, a yyyy-mm-dd date, an hh:mm:ss time
	 * and the user auditor, with each pipe escaped.
	 */
	private static final String HEAD = "J4\\|\\|\\d{4}-\\d{2}-\\d{2}\\|\\|\\d{2}:\\d{2}:\\d{2}\\|\\|auditor\\|\\|";

	/**
	 * The shipped conf with audit.path set to audit.
	 */
	private File auditConf(File audit) throws Exception {
		File conf = m_Folder.newFile("audit.spd");
		FileWriter fw = null;

		fw = new FileWriter(conf);
		fw.write(new String(Files.readAllBytes(new File("conf/spinapi.spd").toPath()), "UTF-8"));
		// The line is appended after the shipped text, so conf/spinapi.spd must end in a newline
		// or this line joins its last line.
		fw.write("audit.path=" + audit.getPath() + "\n");
		fw.close();
		return conf;
	}

	/**
	 * Encrypts one entry as "auditor" with the conf args[0], then returns.
	 */
	public static void main(String[] args) throws Exception {
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] enc = {new SpinApiData("P001", "123456-1234567")};

		// args[0] is the conf path that the parent test passes. main returns right after
		// encryptEx, so the child ends only if nothing started by these calls keeps the JVM
		// running.
		api.initializeConf(args[0]);
		api.encryptEx(enc, "auditor", null);
	}

	@Test
	public void processEndsWhenMainReturnsAndSavesItsRecords() throws Exception {
		File audit = m_Folder.newFolder("audit");
		Process p = ChildJvm.start(AuditTest.class.getName(), new String[] {auditConf(audit).getPath()}, m_Folder.newFile("child.log"));
		// waitFor with a timeout gives false if the child is still running after 30 seconds,
		// instead of blocking the test.
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		File[] files = null;

		// Called before the assertions so a hung child never outlives the test. It has no effect
		// on a process that has already ended.
		p.destroyForcibly();
		assertTrue("the audit thread kept the process alive", ended);
		files = audit.listFiles();
		assertEquals(1, files.length);
		assertTrue(((String) Files.readAllLines(files[0].toPath()).get(0)).matches(HEAD + "ENCRYPT\\|\\|[^|]+\\|\\|P001\\|\\|1\\|\\|\\|\\|"));
	}

	@Test
	public void forceWritesEncryptAndDecryptRecords() throws Exception {
		File audit = m_Folder.newFolder("audit");
		SpinApiLib api = new SpinApiLib();
		SpinApiData[] enc = {new SpinApiData("P001", "123456-1234567")};
		SpinApiData[] dec = null;
		File[] files = null;
		List lines = null;

		api.initializeConf(auditConf(audit).getPath());
		api.encryptEx(enc, "auditor", null);
		dec = new SpinApiData[] {new SpinApiData("P001", enc[0].getOutput())};
		api.decryptEx(dec, "auditor", null);
		AuditManager.getInstance().force(false);

		files = audit.listFiles();
		assertEquals(1, files.length);
		// The single file is named by digits followed by .audit.
		assertTrue(files[0].getName().matches("[0-9]+\\.audit"));
		lines = Files.readAllLines(files[0].toPath());
		assertEquals(2, lines.size());
		assertTrue((String) lines.get(0), ((String) lines.get(0)).matches(HEAD + "ENCRYPT\\|\\|[^|]+\\|\\|P001\\|\\|1\\|\\|\\|\\|"));
		// The decrypt record carries the ciphertext it was given, followed by ';', in a field that
		// the encrypt record leaves empty.
		assertTrue((String) lines.get(1), ((String) lines.get(1)).matches(
				HEAD + "DECRYPT\\|\\|[^|]+\\|\\|P001\\|\\|1\\|\\|" + enc[0].getOutput() + ";\\|\\|"));
	}
}
