/*
 * Runs the Prepare program in a child JVM and checks the CSV it writes. It calls the TestBlockpin
 * and TestLibSpinBp round trips in this JVM. It also captures their printed reports to check each
 * printed rate against the printed time.
 */
package com.eldelor.spin.apilib.v3.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.NumberFormat;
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
		// The test requires 1,000 lines, each two copies of a seven-digit counter, from 0000000 to
		// 0000999.
		String out = ChildJvm.run("com.eldelor.spin.apilib.v3.test.Prepare", new String[] {"2", "1000", file.getPath(), "7"});
		List lines = Files.readAllLines(file.toPath());

		// The count is printed with a grouping comma.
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

	/**
	 * Each report prints the mean thread time halved; its rate is the 1,000 calls of one thread
	 * over the whole mean time.
	 */
	@Test
	public void parallelReportsGiveTheCallRateOfOneThread() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		NumberFormat nf = NumberFormat.getInstance();
		String[] lines = null;
		double avg = 0;
		int reports = 0;
		int i = 0;

		// Reports go to System.out, so it is swapped for a buffer and restored in finally even if
		// a run throws.
		System.setOut(new PrintStream(buf, true));
		try {
			new TestBlockpin().testParallel(2, 500);
			new TestBlockpin().testParallel2(2, 500);
			new TestLibSpinBp().testParallel(2, 500);
		} finally {
			System.setOut(out);
		}
		lines = buf.toString().split(System.getProperty("line.separator"));
		for (i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("  avg. perf (sec): ")) {
				// Both report prefixes are 19 characters long, so substring(19) leaves just the
				// number. Each report's time line comes before its rate line, so avg belongs to
				// the rate that follows.
				avg = nf.parse(lines[i].substring(19)).doubleValue();
			} else if (lines[i].startsWith("avg. data per sec: ")) {
				// The printed time is half the mean, so the mean is avg * 2. For example, avg 0.5
				// means 1.0 s per thread, an expected 1,000 calls per second and a tolerance of
				// 200, which is 20%.
				assertEquals(lines[i], 1000 / (avg * 2), nf.parse(lines[i].substring(19)).doubleValue(), 200 / (avg * 2));
				reports++;
			}
		}
		// One report from each of the three parallel runs.
		assertEquals(3, reports);
	}
}
