/*
 * Loads a 16-byte key and a 16-byte IV from a key file under the configured key path. The file's
 * first line holds a SHA-256 digest and a Base64 payload, separated by a semicolon. The payload is
 * accepted only when its digest matches. It is then SEED-decrypted with the class constants Key
 * and Iv and split into the two fields.
 */
package com.eldelor.spin.apilib.v3;

import com.eldelor.spin.crypto.Algorithm;
import com.eldelor.spin.crypto.Crypto;
import com.eldelor.spin.crypto.Hash;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class KeyInfo {
	private byte[] m_Key = null;
	private byte[] m_Iv = null;
	
	private static final byte[] Key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}; 
    private static final byte[] Iv = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	public KeyInfo() {
		
	}
	
	public KeyInfo(String id) {
		load(id);
	}
	
	public boolean load(String id) {
		String path = null;
		FileReader fr = null;
		BufferedReader br = null;
		String value = null;
		String[] s = null;
		Hash sha256 = null;
		Algorithm seed = null;
		byte[] info = null;
		
		try {
			path = new StringBuffer().append(SpinApiConf.getKeyPath()).append(System.getProperty("file.separator")).append(id).toString();
			fr = new FileReader(path);
			br = new BufferedReader(fr);
			value = br.readLine();
			if (value == null) {
				return false;
			}
			
			// A missing line, a field count other than two, a digest mismatch or any exception
			// makes load return false.
			s = value.split(";");
			if (s.length != 2) {
				return false;
			}
			
			sha256 = Crypto.getInstance().getHash("SHA256");
			seed = Crypto.getInstance().getAlgorithm("SEED");
			
			value = sha256.hash(s[1]);
			if (s[0].compareTo(value) != 0) {
				return false;
			}
			
			info = seed.decrypt_b64eIn(s[1], Key, Iv);
			
			m_Key = new byte[16];
			m_Iv = new byte[16];
			
			// Decrypted data shorter than 32 bytes makes arraycopy throw, so load returns false,
			// but m_Key and m_Iv have already been replaced with new arrays.
			System.arraycopy(info, 0, m_Key, 0, 16);
			System.arraycopy(info, 16, m_Iv, 0, 16);
			
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {}
		}
	}
	
	public byte[] getKey() {
		return m_Key;
	}
	
	/**
	 * Before a successful load m_Key is null, so this throws NullPointerException; the same holds
	 * for getIvLength.
	 */
	public int getKeyLength() {
		return m_Key.length;
	}
	
	public byte[] getIv() {
		return m_Iv;
	}
	
	public int getIvLength() {
		return m_Iv.length;
	}
	
}
