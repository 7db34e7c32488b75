/*
 * Base class holding one server connection that exchanges a batch of items. exchange() opens the
 * socket lazily through ConnectionScheduler and keeps it for later calls. It builds a request
 * header and body with BinPacket, sends each as a length-prefixed block, reads one length-prefixed
 * response and copies the outputs back into the caller's SpinApiData objects. Any error closes the
 * connection so the next call reconnects.
 */
package com.eldelor.spin.apilib.v3;

import com.eldelor.spin.packet.BinPacket;
import com.eldelor.spin.packet.SPINItem;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

class Connector {
	protected Socket m_Socket = null;
	protected DataInputStream m_DIS = null;
	protected DataOutputStream m_DOS = null;

	public static String LocalIp = null;
	/**
	 * Tweak bytes shared with subclasses and passed to the local FFX ciphers in Decryptor.
	 */
	static protected byte[] Tweak = null;

	static {
		try {
			Tweak = "0192837465".getBytes();
			InetAddress addr = InetAddress.getLocalHost();
			LocalIp = addr.getHostAddress();
		} catch (Exception e) {
			// If the local host cannot be resolved, the loopback address is reported in request
			// headers and audit records instead.
			LocalIp = "127.0.0.1";
		}
	}

	public Connector() {

	}

	public void close() {
		try {
			if (m_DIS != null) {
				m_DIS.close();
				m_DIS = null;
			}
			if (m_DOS != null) {
				m_DOS.close();
				m_DOS = null;
			}
			if (m_Socket != null) {
				m_Socket.close();
				m_Socket = null;
			}
		} catch (IOException ioe) {

		}
	}

	public boolean exchange(boolean isEnc, String user, String clientIp, ArrayList data) {
		BinPacket packet = null;
		SPINItem[] items = null;
		int i = 0;
		int numOfItems = 0;
		SpinApiData temp = null;
		byte[] reqHeader = null;
		byte[] reqBody = null;
		int rspLength = 0;
		byte[] rsp = null;

		try {
			if (m_Socket == null) {
				m_Socket = ConnectionScheduler.getInstance().getSocket();
				if (m_Socket != null) {
					m_DOS = new DataOutputStream(m_Socket.getOutputStream());
					m_DIS = new DataInputStream(m_Socket.getInputStream());
				} else {
					return false;
				}
			}

			// Packetize
			packet = new BinPacket();
			// A null clientIp is replaced by this host's address.
			reqHeader = packet.makeReqHeader(isEnc, (byte) 0x30, (byte) 0x30, user,
					(clientIp == null) ? LocalIp : clientIp, SpinApiConf.getSenderName());
			numOfItems = data.size();
			items = new SPINItem[numOfItems];
			for (i = 0; i < numOfItems; i++) {
				temp = (SpinApiData) data.get(i);
				items[i] = new SPINItem();
				items[i].policyID = temp.getPolicyId();
				items[i].input = temp.getInput();
				items[i].output = temp.getOutput();
			}
			reqBody = packet.makeReqBody(items);

			// Send
			m_DOS.writeInt(reqHeader.length);
			m_DOS.write(reqHeader);
			m_DOS.writeInt(reqBody.length);
			m_DOS.write(reqBody);
			m_DOS.flush();

			// Receive
			rspLength = m_DIS.readInt();
			if (rspLength < 0)
				throw new Exception("Received length is invalid. rsp length: " + rspLength);
			rsp = readChunked(rspLength);

			// Depacketize
			i = packet.bind(rsp, items);
			// bind returns how many items it filled; a count that differs from the request fails
			// the exchange, closing the connection and returning false. Outputs are copied back by
			// position, so item i of the response belongs to data.get(i).
			if (i != numOfItems)
				throw new Exception("Received num-of-items is invalid. " + "req num-of-items: " + numOfItems + ", "
						+ "rsp num-of-items: " + i);

			for (i = 0; i < numOfItems; i++) {
				temp = (SpinApiData) data.get(i);
				temp.setOutput(items[i].output);
			}
		} catch (Exception e) {
			close();
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private byte[] readChunked(int length) throws Exception {
		// Grows the result in reads of at most 8192 bytes instead of allocating the declared
		// length up front; 20000 bytes arrive in reads of at most 8192, 8192 and 3616. A length of
		// 0 returns an empty array without reading.
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
		int remaining = length;

		while (remaining > 0) {
			int nread = m_DIS.read(chunk, 0, Math.min(chunk.length, remaining));
			if (nread < 0)
				throw new EOFException("Connection closed before " + length + " bytes were received.");
			bos.write(chunk, 0, nread);
			remaining -= nread;
		}

		return bos.toByteArray();
	}

	private void read(byte[] buff) throws Exception {
		int total = 0;
		int offset = 0;
		int nread = 0;

		try {
			total = buff.length;
			offset = 0;

			while (total > 0) {
				nread = m_DIS.read(buff, offset, total);
				total -= nread;
				offset += nread;
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
