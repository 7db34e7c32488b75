/*
 * Opens a socket to one of the configured servers. Active-standby tries them in fixed order; any
 * other schedule value rotates the starting server between calls. Configuration is read once when
 * the singleton is created, and a failure on every server yields null.
 */
package com.eldelor.spin.apilib.v3;

import java.net.Socket;
import java.util.ArrayList;

public class ConnectionScheduler {
	private static ConnectionScheduler m_Instance = null;

	private ArrayList m_ConnInfos = null;
	private int m_Schedule = 0;
	private int m_Pos = 0;

	public static synchronized ConnectionScheduler getInstance() throws Exception {
		if (m_Instance != null)
			return m_Instance;

		m_Instance = new ConnectionScheduler();
		m_Instance.m_ConnInfos = SpinApiConf.getConnInfos();
		m_Instance.m_Schedule = SpinApiConf.getConnInfoSchedule();
		return m_Instance;
	}

	public synchronized Socket getSocket() {
		try {
			switch (m_Schedule) {
			case SpinApiConf.ConnInfoScheduleActiveStandby:
				return connectActiveStandby();
			}

			return connectRoundRobin();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private Socket connectActiveStandby() {
		int size = 0;
		int i = 0;
		Socket s = null;

		size = m_ConnInfos.size();
		for (i = 0; i < size; i++) {
			s = connect(i);
			if (s != null)
				return s;
		}

		return null;
	}

	private Socket connectRoundRobin() {
		int size = 0;
		int i = 0;
		Socket s = null;

		size = m_ConnInfos.size();
		for (i = 0; i < size; i++) {
			// m_Pos keeps advancing across calls. With three servers and m_Pos at 4 this tries
			// index 1, then 2, then 0. If index 1 answers, the next call starts at index 2.
			s = connect(m_Pos++ % size);
			if (s != null)
				return s;
		}

		return null;
	}

	private Socket connect(int pos) {
		Socket s = null;
		String ip = null;
		int port = 0;

		try {
			ip = ((SpinApiConf.ConnInfo) m_ConnInfos.get(pos)).getIp();
			port = ((SpinApiConf.ConnInfo) m_ConnInfos.get(pos)).getPort();
			s = new Socket(ip, port);
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
