/*
 * Hands out Encryptor connections from a fixed-size pool created with the singleton. When the
 * configured pool size is below 1 there is no pool: acquire creates a fresh Encryptor and release
 * closes it.
 */
package com.eldelor.spin.apilib.v3;

import java.util.LinkedList;

public class EncPool {
	private LinkedList m_Pool = null;
	private static EncPool m_Instance = null;

	private EncPool() throws SpinApiException {
		int i = 0;

		if (SpinApiConf.getConnPoolSize() < 1) {
			m_Pool = null;
			return;
		}

		m_Pool = new LinkedList();
		for (i = 0; i < SpinApiConf.getConnPoolSize(); i++)
			m_Pool.add(new Encryptor());
	}

	public static synchronized EncPool getInstance() throws SpinApiException {
		if (m_Instance != null) {
			return m_Instance;
		}

		m_Instance = new EncPool();
		return m_Instance;
	}

	public synchronized Encryptor acquire() throws SpinApiException {
		Encryptor enc = null;

		if (m_Pool == null)
			return new Encryptor();

		// release does not notify, so a waiting caller sees a returned Encryptor on its next
		// one-second timeout; an interrupt ends the wait with an Internal error.
		while (m_Pool.size() < 1) {
			try {
				this.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();

				throw new SpinApiException(e, SpinApiError.Internal);
			}
		}

		enc = (Encryptor) m_Pool.removeFirst();
		return enc;
	}

	public synchronized void release(Encryptor enc) {
		try {
			if (m_Pool == null) {
				enc.close();
				enc = null;
				return;
			}

			m_Pool.addLast(enc);
		} catch (Exception e) {
			if (enc != null) {
				enc.close();
				enc = null;
			}
		}
	}
}
