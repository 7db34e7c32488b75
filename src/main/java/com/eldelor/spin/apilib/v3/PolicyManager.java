package com.eldelor.spin.apilib.v3;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * A lazily built singleton that holds one Policy per policy id, read from the policy file.
 */
class PolicyManager {
	private HashMap m_Policies = null;
	
	private static PolicyManager m_Instance = null;
	
	private PolicyManager() {
		m_Policies = new HashMap();
	}
	
	public static synchronized PolicyManager getInstance() {
		String fileName = null;
		FileReader fr = null;
		BufferedReader br = null;
		String line = null;
		Policy policy = null;
		
		if (m_Instance != null) {
			return m_Instance;
		}
		try {
			m_Instance = new PolicyManager();
			
			fileName = SpinApiConf.getPolicyFile();
			if (fileName == null) {
				return m_Instance;
			}
			fr = new FileReader(fileName);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				policy = new Policy();
				if (policy.set(line)) {
					m_Instance.m_Policies.put(policy.getPolicyId(), policy);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// With no instance kept, the next call reads the file again.
			m_Instance = null;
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
		
		return m_Instance;
	}
	
	public Policy getPolicy(String id) {
		return (Policy)m_Policies.get(id);
	}
	
}
