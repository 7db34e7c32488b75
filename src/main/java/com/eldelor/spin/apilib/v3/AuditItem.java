/*
 * Captures one encrypt or decrypt call as an audit record and renders it as a single delimited
 * line. The constructor snapshots sender name, date, time, local IP and, for decryption, every
 * item's input. get() then joins these in the fixed order, so the timestamp is when the record was
 * built, not when it is written.
 */
package com.eldelor.spin.apilib.v3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class AuditItem {
	private class EventCode {
		public static final int Encrypt = 0;
		public static final int Decrypt = 1;
	};

	private static final String ENCRYPT = "ENCRYPT";
	private static final String DECRYPT = "DECRYPT";
	private static final String Separator = "||";
	private static final String DataSeparator = ";";

	private String m_SenderName = null;
	private String m_SenderDate = null;
	private String m_SenderTime = null;
	private String m_UserId = null;
	private String m_UserIp = null;
	private String m_PolicyId = null;
	private int m_DataCount = 0;
	private int m_EventCode;
	private ArrayList m_DecData = null;

	/*
	 * Sender Name||yyyy-MM-dd||HH:mm:ss||User ID||ENCRYPT or
	 * DECRYPT||IP||Policy ID||Count||Data[;]||
	 */
	public AuditItem(String user, String policyId, int dataCount, boolean isEnc, ArrayList decData)
			throws Exception {
		Date date = new Date();
		int i = 0;

		m_SenderName = SpinApiConf.getSenderName();
		m_SenderDate = (new SimpleDateFormat("yyyy-MM-dd")).format(date);
		m_SenderTime = (new SimpleDateFormat("HH:mm:ss")).format(date);
		m_UserId = user;
		m_UserIp = Connector.LocalIp;
		m_PolicyId = policyId;

		if (isEnc) {
			m_DataCount = dataCount;
			m_EventCode = EventCode.Encrypt;
		} else {
			// For decryption the count is taken from the list, so the dataCount argument is
			// ignored and the count matches the stored inputs.
			m_DataCount = decData.size();
			m_EventCode = EventCode.Decrypt;
			m_DecData = new ArrayList();
			for (i = 0; i < m_DataCount; i++)
				m_DecData.add(((SpinApiData) decData.get(i)).getInput());
		}
	}

	public String get() {
		StringBuffer sb = null;
		int i = 0;

		sb = new StringBuffer();
		sb.append(m_SenderName + Separator);
		sb.append(m_SenderDate + Separator);
		sb.append(m_SenderTime + Separator);
		sb.append(m_UserId + Separator);
		sb.append((m_EventCode == EventCode.Encrypt ? ENCRYPT : DECRYPT) + Separator);
		sb.append(m_UserIp + Separator);
		sb.append(m_PolicyId + Separator);
		sb.append(String.valueOf(m_DataCount) + Separator);
		// Only decrypt records carry per-item data, each input followed by ";". With inputs a and
		// b the line ends "...||P1||2||a;b;||", while an encrypt record of five items ends
		// "...||P1||5||||".
		if (m_EventCode == EventCode.Decrypt) {
			for (i = 0; i < m_DataCount; i++)
				sb.append(m_DecData.get(i) + DataSeparator);
		}
		sb.append(Separator);
		return sb.toString();
	}
}
