/*
 * Benchmarks encrypt and decrypt round trips through LibSpinBp, whose initialize reports errors
 * through a negative return code instead of an exception. testLoop times sequential calls on one
 * instance. testParallel shares one instance across worker threads that each record a Perf and
 * count down a latch, then averages and sorts the results. main starts 50 threads of 10 round
 * trips each.
 */
package com.eldelor.spin.apilib.v3.test;

import com.eldelor.spin.apilib.v3.LibSpinBp;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public class TestLibSpinBp {
	/**
	 * Runs m_Loop round trips on the shared library and records elapsed seconds, or -1 when any
	 * check or call throws.
	 */
	public class TestThread extends Thread {
		private LibSpinBp m_Lib = null;
		private CountDownLatch m_Latch = null;
		private String m_Input = null;
		private int m_Loop = 0;
		private Perf m_Perf = null;
		private String m_PolicyId = null;

		public TestThread(LibSpinBp lib, CountDownLatch latch, String policyId, String input, int loop) {
			m_Lib = lib;
			m_Latch = latch;
			m_PolicyId = policyId;
			m_Input = input;
			m_Loop = loop;
		}

		public void run() {
			int i = 0;

			long start = 0;
			long end = 0;

			String enc = null;
			String dec = null;

			this.setName(this.getClass().getName());

			try {
				start = System.nanoTime();
				for (i = 0; i < m_Loop; i++) {
					enc = m_Lib.encrypt(m_PolicyId, m_Input, "user", null);
					// The ciphertext must differ from the input, and decrypting it must give back
					// a different string equal to the input; any miss throws.
					if (m_Input.compareTo(enc) == 0) {
						throw new Exception("Enc FAIL!!!");
					}

					dec = m_Lib.decrypt(m_PolicyId, enc, "user", null);
					if (dec.compareTo(enc) == 0) {
						throw new Exception("Dec FAIL!!!");
					}

					if (m_Input.compareTo(dec) != 0) {
						throw new Exception("Enc/Dec FAIL!!!");
					}
				}
				end = System.nanoTime();
				
				m_Perf = new Perf(start, end);
			} catch (Exception e) {
				e.printStackTrace();
				m_Perf = new Perf(0, -1);
			} finally {
				// Counting down in finally lets the caller's await return even after a failed run.
				m_Latch.countDown();
			}
		}

		public Perf getPerf() {
			return m_Perf;
		}
	}

	public void testLoop() throws Exception {
		long start = 0;
		long end = 0;

		LibSpinBp lib = null;
		int i = 0;
		String input = null;

		String enc = null;
		String dec = null;
		int ret = 0;
		String policyId = null;
		
		double perf = 0;
		NumberFormat nf = null;
		StringBuilder sb = null;
		int loop = 0;
		
		try {
			lib = new LibSpinBp();
			// A negative return means initialization failed; the early return still passes through
			// finally, so the instance is closed.
			ret = lib.initialize("10.10.11.155", 5910, "Test");
			if (ret < 0) {
				System.out.println("init error:\t" + ret);
				
				return;
			}

			policyId = "P001";
			input = "123456-1234567";
			loop = 10000;
			
			start = System.nanoTime();
			for (i = 0; i < loop; i++) {
				enc = lib.encrypt(policyId, input, "user", null);
				if (input.compareTo(enc) == 0) {
					throw new Exception("Enc FAIL!!!");
				}
				dec = lib.decrypt(policyId, enc, "user", null);
				if (dec.compareTo(enc) == 0) {
					throw new Exception("Dec FAIL!!!");
				}
				if (input.compareTo(dec) != 0) {
					throw new Exception("Enc/Dec FAIL!!!");
				}
			}
			end = System.nanoTime();

			// Elapsed nanoseconds become seconds, and the report below halves them because each
			// loop makes one encrypt and one decrypt call.
			perf = (end - start) / 1E09;
			
			nf = NumberFormat.getInstance();
			sb = new StringBuilder();
			sb.append("enc/dec perf time (sec): ").append(nf.format(perf / 2f)).append(System.getProperty("line.separator"));
			sb.append("             loop count: ").append(nf.format(loop)).append(System.getProperty("line.separator"));
			// Calls per second counts both calls: 10000 loops in 4 s give 20000 / 4 = 5000.
			sb.append("                per sec: ").append(nf.format(loop * 2 / perf)).append(System.getProperty("line.separator"));
			System.out.println(sb.toString());
		} catch (Exception e) {
			throw e;
		} finally {
			if (lib != null) {
				lib.close();
			}
		}
	}

	public void testParallel(int parallel, int loop) throws Exception {
		LibSpinBp lib = null;
		CountDownLatch latch = null;
		String[][] set = {{"P001", "1234561234567"}, {"P001", "0987650987654"}};
		
		int i = 0;
		TestThread[] thr= null;

		int ret = 0;
		
		double total = 0;
		StringBuilder sb = null;
		NumberFormat nf = null;
		double avg = 0;
		
		ArrayList perf = null;
		
		try {
			lib = new LibSpinBp();
			// Initialized once here and shared by every thread; it must stay open until the latch
			// has opened.
			ret = lib.initialize("10.10.11.155", 5910, "Test");
			if (ret < 0) {
				System.out.println("init error:\t" + ret);
				
				return;
			}

			latch = new CountDownLatch(parallel);
			thr = new TestThread[parallel];
			for (i = 0; i < parallel; i++) {
				// Thread i takes set[i % 2], alternating the two inputs under the same policy.
				thr[i] = new TestThread(lib, latch, set[i % set.length][0], set[i % set.length][1], loop);
				thr[i].start();
			}

			// Blocks until all parallel threads have counted down, whether they passed or failed.
			latch.await();
			
			total = 0;
			perf = new ArrayList();
			for (i = 0; i < parallel; i++) {
				// Any thread whose Perf is negative failed, and the whole test then fails after
				// all threads have ended.
				if (thr[i].getPerf().getPerf() < 0) {
					throw new Exception("Test FAIL!!!");
				}
				total += thr[i].getPerf().getPerf();
				
				perf.add(thr[i].getPerf());
			}
			
			// Average thread seconds per call type: 50 threads totalling 100 s give 100 / 50 / 2 =
			// 1.
			avg = total / parallel / 2f;
			
			// Sorted ascending by Perf.compareTo, so the first entry is the fastest thread and the
			// last the slowest.
			Collections.sort(perf);
			
			nf = NumberFormat.getInstance();
			sb = new StringBuilder();
			sb.append("         parallel: ").append(nf.format(parallel)).append(System.getProperty("line.separator"));
			sb.append("             loop: ").append(nf.format(loop)).append(System.getProperty("line.separator"));
			sb.append("       data count: ").append(nf.format(loop * 2)).append(System.getProperty("line.separator"));
			sb.append("  avg. perf (sec): ").append(nf.format(avg)).append(System.getProperty("line.separator"));
			sb.append("   min perf (sec): ").append(nf.format(((Perf)perf.get(0)).getPerf() / 2f)).append(System.getProperty("line.separator"));
			sb.append("   max perf (sec): ").append(nf.format(((Perf)perf.get(perf.size() - 1)).getPerf() / 2f)).append(System.getProperty("line.separator"));
			// With avg already halved, loop * 2 / (avg * 2) equals loop / avg; loop 10 with avg 1
			// gives 10 calls per second per thread.
			sb.append("avg. data per sec: ").append(nf.format(loop * 2 / (avg * 2))).append(System.getProperty("line.separator"));
			System.out.println(sb.toString());
		} catch (Exception e) {
			throw e;
		} finally {
			if (lib != null) {
				lib.close();
			}
		}
	}

	public static void main(String[] args) {
		TestLibSpinBp test = null;
		
		try {
			test = new TestLibSpinBp();
			// 50 threads each make 10 round trips through one shared library instance.
			test.testParallel(50, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
