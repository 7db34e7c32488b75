package com.eldelor.spin.apilib.v3;

import java.io.File;
import java.util.HashMap;

/**
 * A lazily built singleton that caches one KeyInfo per policy id, taken from the key directory.
 */
class KeyManager {
	private HashMap m_Keys = null;
	
	private static KeyManager m_Instance = null;
	
	private KeyManager() {
		m_Keys = new HashMap();
	}
	
	public static synchronized KeyManager getInstance() {
		String path = null;
		File root = null;
		File list[] = null;
		int i = 0;
		String id = null;
		KeyInfo ki = null;
		int pos = 0;
		
		if (m_Instance != null) {
			return m_Instance;
		}
		try {
			m_Instance = new KeyManager();
			
			path = SpinApiConf.getKeyPath();
			if (path == null) {
				return m_Instance;
			}
			root = new File(path);
			list = root.listFiles();
			if (list == null) {
				return m_Instance;
			}
			// Only regular files named "P*.key" are loaded, keyed by the name up to the first dot:
			// "P001.key" gives "P001". A file that fails to load is not stored.
			for (i = 0; i < list.length; i ++) {
				if (list[i].isFile()
						&& list[i].getName().startsWith("P")
						&& list[i].getName().endsWith(".key")) {
					pos = list[i].getName().indexOf(".");
					if (pos >= 0) {
						id = list[i].getName().substring(0, pos);
						ki = new KeyInfo();
						if (ki.load(list[i].getName())) {
							m_Instance.m_Keys.put(id, ki);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// With no instance kept, the next call scans the directory again.
			m_Instance = null;
		}
		
		return m_Instance;
	}
	
	/**
	 * Returns null when no key path is configured, which sends the entry to the server.
	 */
	public KeyInfo get(String id) throws Exception {
		if (SpinApiConf.getKeyPath() == null) {
			return null;
		}
		return (KeyInfo)m_Keys.get(id);
	}
	
}
