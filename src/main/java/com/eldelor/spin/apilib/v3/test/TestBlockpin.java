/*
 * Benchmarks block-pin encrypt and decrypt round trips through SpinApiLib: a single checked call,
 * a timed sequential loop, and two parallel runs that differ in whether threads share one
 * initialized library or each build their own. Every round trip requires the ciphertext to differ
 * from the input and the decrypted text to equal it. Worker threads store a Perf, or a failure
 * marker, and count down a shared latch. The parallel methods wait on that latch, reject any
 * failed thread, then report the average, minimum and maximum times halved per call. main runs
 * only the single-call test.
 */
package com.eldelor.spin.apilib.v3.test;

import com.eldelor.spin.apilib.v3.SpinApiException;
import com.eldelor.spin.apilib.v3.SpinApiLib;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public class TestBlockpin {
	/**
	 * Runs m_Loop round trips on a library instance it does not own, so the caller must initialize
	 * it before start and close it only after the latch opens.
	 */
	public class TestThread extends Thread {
		private SpinApiLib m_Lib = null;
		private CountDownLatch m_Latch = null;
		private String m_Input = null;
		private int m_Loop = 0;
		private Perf m_Perf = null;
		private String m_PolicyId = null;

		public TestThread(SpinApiLib lib, CountDownLatch latch, String policyId, String input, int loop) {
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

			// Every thread gets the same name, the inner class's binary name, so names do not tell
			// threads apart.
			this.setName(this.getClass().getName());

			try {
				start = System.nanoTime();
				for (i = 0; i < m_Loop; i++) {
					enc = m_Lib.encryptBlockPin(m_PolicyId, m_Input, "user", null);
					// An encrypt result equal to the input counts as failure; the thrown exception
					// ends the loop and marks the whole run failed.
					if (m_Input.compareTo(enc) == 0) {
						throw new Exception("Enc FAIL!!!");
					}

					dec = m_Lib.decryptBlockPin(m_PolicyId, enc, "user", null);
					// Decrypt output must differ from the ciphertext and then match the original
					// input exactly, otherwise the round trip is rejected.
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
				// An end of -1 yields a Perf of -1, which the waiting caller treats as a failed
				// thread.
				m_Perf = new Perf(0, -1);
			} finally {
				// Counting down in finally releases the caller's await even when a round trip
				// throws; skipping it would leave the caller blocked.
				m_Latch.countDown();
			}
		}

		public Perf getPerf() {
			return m_Perf;
		}
	}

	/**
	 * Unlike TestThread, this builds and initializes its own SpinApiLib in the constructor, so
	 * connection errors surface in the creating thread before start, and the thread closes the
	 * instance itself.
	 */
	public class TestThread2 extends Thread {
		private SpinApiLib m_Lib = null;
		private CountDownLatch m_Latch = null;
		private String m_Input = null;
		private int m_Loop = 0;
		private Perf m_Perf = null;
		private String m_PolicyId = null;

		public TestThread2(String server, int port, String senderName, CountDownLatch latch, String policyId, String input, int loop) throws SpinApiException {
			m_Lib = new SpinApiLib();
			m_Lib.initializeBlockPin(server, port, senderName);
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
					enc = m_Lib.encryptBlockPin(m_PolicyId, m_Input, "user", null);
					if (m_Input.compareTo(enc) == 0) {
						throw new Exception("Enc FAIL!!!");
					}

					dec = m_Lib.decryptBlockPin(m_PolicyId, enc, "user", null);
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
				// close runs before countDown, so the library is already closed by the time this
				// thread releases the latch.
				if (m_Lib != null) {
					m_Lib.close();
				}

				m_Latch.countDown();
			}
		}

		public Perf getPerf() {
			return m_Perf;
		}
	}

	public void testSimple() throws Exception {
		SpinApiLib api = null;
		String input = null;
		String enc = null;
		String dec = null;
		String policyId = null;

		try {
			api = new SpinApiLib();
			api.initializeBlockPin("0.0.0.0", 0, "Test");

			policyId = "P001";
			input = "123456-1234567";
			
			enc = api.encryptBlockPin(policyId, input, "Test", null);
			if (input.compareTo(enc) == 0) {
				throw new Exception("Enc FAIL!!!");
			}

			dec = api.decryptBlockPin(policyId, enc, "Test", null);
			if (dec.compareTo(enc) == 0) {
				throw new Exception("Dec FAIL!!!");
			}
			
			if (input.compareTo(dec) != 0) {
				throw new Exception("Enc/Dec FAIL!!!");
			}
			
			System.out.println(
					"input: '" + input + "'" + System.getProperty("line.separator")+
					"  enc: '" + enc + "'" + System.getProperty("line.separator")+
					"  dec: '" + dec + "'" + System.getProperty("line.separator")
					);
		} catch (Exception e) {
			throw e;
		} finally {
			if (api != null) {
				api.close();
			}
		}
	}

	/**
	 * Times 10000 sequential round trips on one library instance and prints the time per call type
	 * and the calls per second.
	 */
	public void testLoop() throws Exception {
		long start = 0;
		long end = 0;

		SpinApiLib lib = null;
		int i = 0;
		String input = null;

		String enc = null;
		String dec = null;
		String policyId = null;
		
		double perf = 0;
		NumberFormat nf = null;
		StringBuilder sb = null;
		int loop = 0;
		
		try {
			lib = new SpinApiLib();
			lib.initializeBlockPin("10.10.11.155", 5910, "Test");

			policyId = "P001";
			input = "123456-1234567";
			loop = 10000;
			
			start = System.nanoTime();
			for (i = 0; i < loop; i++) {
				enc = lib.encryptBlockPin(policyId, input, "user", null);
				if (input.compareTo(enc) == 0) {
					throw new Exception("Enc FAIL!!!");
				}
				dec = lib.decryptBlockPin(policyId, enc, "user", null);
				if (dec.compareTo(enc) == 0) {
					throw new Exception("Dec FAIL!!!");
				}
				if (input.compareTo(dec) != 0) {
					throw new Exception("Enc/Dec FAIL!!!");
				}
			}
			end = System.nanoTime();

			// nanoTime differences are in nanoseconds; dividing by 1E09 gives seconds.
			perf = (end - start) / 1E09;
			
			nf = NumberFormat.getInstance();
			sb = new StringBuilder();
			// Each iteration makes two calls, so the reported time is half the total; 10000 loops
			// in 5 s show 2.5 s here and 20000 / 5 = 4000 per second below.
			sb.append("enc/dec perf time (sec): ").append(nf.format(perf / 2f)).append(System.getProperty("line.separator"));
			sb.append("             loop count: ").append(nf.format(loop)).append(System.getProperty("line.separator"));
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

	/**
	 * All threads share the single library created here; thread i takes set[i % 2], so even
	 * threads send the first input and odd threads the second.
	 */
	public void testParallel(int parallel, int loop) throws Exception {
		SpinApiLib lib = null;
		CountDownLatch latch = null;
		String[][] set = {{"P001", "1234561234567"}, {"P001", "0987650987654"}};
		
		int i = 0;
		TestThread[] thr= null;

		double total = 0;
		StringBuilder sb = null;
		NumberFormat nf = null;
		double avg = 0;
		
		ArrayList perf = null;
		
		try {
			lib = new SpinApiLib();
			lib.initializeBlockPin("10.10.11.155", 5910, "Test");

			// The latch starts at the thread count, so await returns only after every thread has
			// counted down, failed or not.
			latch = new CountDownLatch(parallel);
			thr = new TestThread[parallel];
			for (i = 0; i < parallel; i++) {
				thr[i] = new TestThread(lib, latch, set[i % set.length][0], set[i % set.length][1], loop);
				thr[i].start();
			}

			latch.await();
			
			total = 0;
			perf = new ArrayList();
			for (i = 0; i < parallel; i++) {
				// Results are checked only after all threads finish; one failed thread aborts the
				// report with an exception.
				if (thr[i].getPerf().getPerf() < 0) {
					throw new Exception("Test FAIL!!!");
				}
				total += thr[i].getPerf().getPerf();
				
				perf.add(thr[i].getPerf());
			}
			
			// Mean thread seconds halved per call type: parallel 2 with 4 s and 6 s gives 10 / 2 /
			// 2 = 2.5.
			avg = total / parallel / 2f;
			
			// Perf.compareTo sorts ascending, so index 0 is the fastest thread and the last index
			// the slowest; both are halved like the average.
			Collections.sort(perf);
			
			nf = NumberFormat.getInstance();
			sb = new StringBuilder();
			sb.append("----").append(System.getProperty("line.separator"));
			sb.append("Test Parallel").append(System.getProperty("line.separator"));
			sb.append("         parallel: ").append(nf.format(parallel)).append(System.getProperty("line.separator"));
			sb.append("             loop: ").append(nf.format(loop)).append(System.getProperty("line.separator"));
			sb.append("       data count: ").append(nf.format(loop * 2)).append(System.getProperty("line.separator"));
			sb.append("  avg. perf (sec): ").append(nf.format(avg)).append(System.getProperty("line.separator"));
			sb.append("   min perf (sec): ").append(nf.format(((Perf)perf.get(0)).getPerf() / 2f)).append(System.getProperty("line.separator"));
			sb.append("   max perf (sec): ").append(nf.format(((Perf)perf.get(perf.size() - 1)).getPerf() / 2f)).append(System.getProperty("line.separator"));
			// Per-thread call rate from the mean thread time; loop 10 with avg 2.5 gives 20 / 5 = 4.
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

	/**
	 * Same report as testParallel, but each TestThread2 opens and closes its own library, so this
	 * method has nothing to close itself.
	 */
	public void testParallel2(int parallel, int loop) throws Exception {
		CountDownLatch latch = null;
		String[][] set = {{"P001", "1234561234567"}, {"P001", "0987650987654"}};
		
		int i = 0;
		TestThread2[] thr= null;

		double total = 0;
		StringBuilder sb = null;
		NumberFormat nf = null;
		double avg = 0;
		
		ArrayList perf = null;
		
		try {
			latch = new CountDownLatch(parallel);
			thr = new TestThread2[parallel];
			for (i = 0; i < parallel; i++) {
				// Each constructor initializes its library in this thread before the worker
				// starts, so connections are set up one after another.
				thr[i] = new TestThread2("10.10.11.155", 5910, "Test2", latch, set[i % set.length][0], set[i % set.length][1], loop);
				thr[i].start();
			}

			latch.await();
			
			total = 0;
			perf = new ArrayList();
			for (i = 0; i < parallel; i++) {
				if (thr[i].getPerf().getPerf() < 0) {
					throw new Exception("Test FAIL!!!");
				}
				total += thr[i].getPerf().getPerf();
				
				perf.add(thr[i].getPerf());
			}
			
			avg = total / parallel / 2f;
			
			Collections.sort(perf);
			
			nf = NumberFormat.getInstance();
			sb = new StringBuilder();
			sb.append("----").append(System.getProperty("line.separator"));
			sb.append("Test Parallel2").append(System.getProperty("line.separator"));
			sb.append("         parallel: ").append(nf.format(parallel)).append(System.getProperty("line.separator"));
			sb.append("             loop: ").append(nf.format(loop)).append(System.getProperty("line.separator"));
			sb.append("       data count: ").append(nf.format(loop * 2)).append(System.getProperty("line.separator"));
			sb.append("  avg. perf (sec): ").append(nf.format(avg)).append(System.getProperty("line.separator"));
			sb.append("   min perf (sec): ").append(nf.format(((Perf)perf.get(0)).getPerf() / 2f)).append(System.getProperty("line.separator"));
			sb.append("   max perf (sec): ").append(nf.format(((Perf)perf.get(perf.size() - 1)).getPerf() / 2f)).append(System.getProperty("line.separator"));
			sb.append("avg. data per sec: ").append(nf.format(loop * 2 / (avg * 2))).append(System.getProperty("line.separator"));
			System.out.println(sb.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Runs only testSimple; any failure is printed rather than rethrown.
	 */
	public static void main(String[] args) {
		TestBlockpin test = null;
		
		try {
			test = new TestBlockpin();
			test.testSimple();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
