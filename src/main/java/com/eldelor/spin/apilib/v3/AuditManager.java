/*
 * Buffers audit records in memory and writes them to files in the configured audit directory from
 * one daemon thread. Callers add records through add4Enc and add4Dec. Every minute run() swaps out
 * the buffered list and writes it as one file. An interrupt, from force(true) or the shutdown
 * hook, makes it write what remains and stop. The thread is started only when an audit path is
 * configured.
 */
package com.eldelor.spin.apilib.v3;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

class AuditManager extends Thread {
	private ArrayList m_AuditItems = null;
	private static AuditManager m_Instance = null;

	private static final String EXT_TEMP = ".tmp";
	private static final String EXT_AUDIT = ".audit";
	private static final String LineSeparator = System.getProperty("line.separator");
	private static final String FileSeparator = System.getProperty("file.separator");

	/**
	 * Runs at JVM exit: the interrupt makes run() write the last batch, and join waits for that
	 * write so the daemon thread is not stopped mid-batch.
	 */
	class ShutdownHook extends Thread {
		public void run() {
			setName(getClass().getName());
			m_Instance.interrupt();
			try {
				m_Instance.join();
			} catch (InterruptedException e) {}
		}
	}

	private AuditManager() {
		m_AuditItems = new ArrayList();
		setDaemon(true);
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
	}

	public synchronized void add4Enc(String user, String policyId, int dataCount) throws Exception {
		AuditItem item = null;

		item = new AuditItem(user, policyId, dataCount, true, null);
		m_AuditItems.add(item);
	}

	public synchronized void add4Dec(String user, String policyId, ArrayList decData) throws Exception {
		AuditItem item = null;

		item = new AuditItem(user, policyId, decData.size(), false, decData);
		m_AuditItems.add(item);
	}

	private void saveAuditItems(ArrayList items) {
		File tempFile = null;
		File newFile = null;
		FileWriter fw = null;
		BufferedWriter bw = null;
		String fileName = null;
		String tempName = null;
		String contents = null;
		String newName = null;
		int i = 0;
		int size = 0;

		try {
			// Each batch gets its own file named by the current millisecond time. It is written
			// with a .tmp extension and renamed to .audit only after both writers are closed. An
			// empty batch still yields an empty file.
			fileName = String.valueOf(System.currentTimeMillis());
			tempName = SpinApiConf.getAuditPath() + FileSeparator + fileName + EXT_TEMP;
			tempFile = new File(tempName);
			fw = new FileWriter(tempFile);
			bw = new BufferedWriter(fw);

			size = items.size();
			for (i = 0; i < size; i++) {
				contents = ((AuditItem) items.get(i)).get() + LineSeparator;
				bw.write(contents);
			}

			bw.flush();
			bw.close();
			bw = null;
			fw.close();
			fw = null;

			newName = SpinApiConf.getAuditPath() + FileSeparator + fileName + EXT_AUDIT;
			newFile = new File(newName);
			tempFile.renameTo(newFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null)
					bw.close();
				if (fw != null)
					fw.close();
			} catch (IOException ioe) {

			}
		}
	}

	private synchronized ArrayList getAuditItems() {
		ArrayList items = null;

		// Swapping in a fresh list under the lock means adders wait only for the swap, not for the
		// file write.
		items = m_AuditItems;
		m_AuditItems = new ArrayList();

		return items;
	}

	public static synchronized AuditManager getInstance() throws Exception {
		if (m_Instance != null) {
			return m_Instance;
		}

		m_Instance = new AuditManager();

		if (SpinApiConf.getAuditPath() != null)
			m_Instance.start();

		return m_Instance;
	}

	public static boolean isAuditEnabled() throws Exception {
		if (SpinApiConf.getAuditPath() == null)
			return false;
		else
			return true;
	}

	public void force(boolean isTerminate) {
		ArrayList items = null;

		// With false, the current batch is written synchronously in the caller's thread; with
		// true, the final write is left to run().
		if (!isTerminate) {
			items = getAuditItems();
			saveAuditItems(items);
		} else { // isTerminate == true
			interrupt();
		}
	}

	public void run() {
		ArrayList items = null;

		setName(getClass().getName());
		while (true) {
			try {
				sleep(60 * 1000); // 1min
				items = getAuditItems();
				saveAuditItems(items);
			} catch (InterruptedException ie) {
				saveAuditItems(getAuditItems());
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
