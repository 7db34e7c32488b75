/*
 * Hands out Decryptor connections from a fixed-size pool created with the singleton. When the
 * configured pool size is below 1 there is no pool: acquire creates a fresh Decryptor and release
 * closes it.
 */
package com.eldelor.spin.apilib.v3;

import java.util.LinkedList;

public class DecPool {
	private LinkedList m_Pool = null;
	private static DecPool m_Instance = null;

	private DecPool() throws SpinApiException {
		int i = 0;

		if (SpinApiConf.getConnPoolSize() < 1) {
			m_Pool = null;
			return;
		}

		m_Pool = new LinkedList();
		for (i = 0; i < SpinApiConf.getConnPoolSize(); i++)
			m_Pool.add(new Decryptor());
	}

	public static synchronized DecPool getInstance() throws SpinApiException {
		if (m_Instance != null) {
			return m_Instance;
		}

		m_Instance = new DecPool();
		return m_Instance;
	}

	public synchronized Decryptor acquire() throws SpinApiException {
		Decryptor dec = null;

		if (m_Pool == null)
			return new Decryptor();

		// release does not notify, so a waiting caller sees a returned Decryptor on its next
		// one-second timeout; an interrupt ends the wait with an Internal error.
		while (m_Pool.size() < 1) {
			try {
				this.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();

				throw new SpinApiException(e, SpinApiError.Internal);
			}
		}

		dec = (Decryptor) m_Pool.removeFirst();
		return dec;
	}

	public synchronized void release(Decryptor dec) {
		try {
			if (m_Pool == null) {
				dec.close();
				dec = null;
				return;
			}

			m_Pool.addLast(dec);
		} catch (Exception e) {
			if (dec != null) {
				dec.close();
				dec = null;
			}
		}
	}
}
