package com.eldelor.spin.apilib.v3.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.eldelor.spin.apilib.v3.ChildJvm;

public class ProgramsTest {
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void prepareWritesZeroPaddedCounters() throws Exception {
		File file = new File(m_Folder.getRoot(), "data.csv");
		String out = ChildJvm.run("com.eldelor.spin.apilib.v3.test.Prepare", new String[] {"2", "1000", file.getPath(), "7"});
		List lines = Files.readAllLines(file.toPath());

		assertTrue(out, out.contains("Total created record count: 1,000"));
		assertEquals(1000, lines.size());
		assertEquals("0000000,0000000", lines.get(0));
		assertEquals("0000999,0000999", lines.get(999));
	}

	@Test
	public void testBlockpinSimpleRoundTrips() throws Exception {
		new TestBlockpin().testSimple();
	}

	@Test
	public void testLibSpinBpParallelRoundTrips() throws Exception {
		new TestLibSpinBp().testParallel(50, 10);
	}
}
