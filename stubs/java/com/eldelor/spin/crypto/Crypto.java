/*
 * Stand-in for the maker's crypto provider, which can't be had. It hands out the SHA256 hash and
 * the SEED algorithm, both done by BouncyCastle.
 */
package com.eldelor.spin.crypto;

public class Crypto {
	private static Crypto m_Instance = null;

	private Crypto() {
	}

	public static synchronized Crypto getInstance() {
		if (m_Instance != null) {
			return m_Instance;
		}
		m_Instance = new Crypto();
		return m_Instance;
	}

	public Hash getHash(String name) throws Exception {
		if (!"SHA256".equals(name)) {
			throw new Exception("Unknown hash: " + name);
		}
		return new Hash();
	}

	public Algorithm getAlgorithm(String name) throws Exception {
		if (!"SEED".equals(name)) {
			throw new Exception("Unknown algorithm: " + name);
		}
		return new Algorithm();
	}
}
