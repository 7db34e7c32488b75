/*
 * Stand-in for the maker's binary packet, which can't be had. Its layout is this stand-in's own,
 * written with DataOutputStream (strings as writeUTF, null as ""):
 *
 *   header:   byte 'E' (encrypt) or 'D' (decrypt), byte code1, byte code2,
 *             UTF user, UTF client ip, UTF sender name
 *   body:     int count, then per item UTF policy id, UTF input
 *   response: int count, then per item UTF output, in request order
 *
 * The caller frames each part with an int length.
 */
package com.eldelor.spin.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class BinPacket {

	public static final byte ENCRYPT = 'E';
	public static final byte DECRYPT = 'D';

	public BinPacket() {
	}

	public byte[] makeReqHeader(boolean isEnc, byte code1, byte code2, String user, String clientIp, String senderName) throws Exception {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;

		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		dos.writeByte(isEnc ? ENCRYPT : DECRYPT);
		dos.writeByte(code1);
		dos.writeByte(code2);
		dos.writeUTF(user == null ? "" : user);
		dos.writeUTF(clientIp == null ? "" : clientIp);
		dos.writeUTF(senderName == null ? "" : senderName);
		dos.flush();
		return bos.toByteArray();
	}

	public byte[] makeReqBody(SPINItem[] items) throws Exception {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		int i = 0;

		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		dos.writeInt(items.length);
		for (i = 0; i < items.length; i++) {
			dos.writeUTF(items[i].policyID == null ? "" : items[i].policyID);
			dos.writeUTF(items[i].input == null ? "" : items[i].input);
		}
		dos.flush();
		return bos.toByteArray();
	}

	/**
	 * Sets the output of each item the response holds and returns how many it holds.
	 */
	public int bind(byte[] response, SPINItem[] items) throws Exception {
		DataInputStream dis = null;
		String output = null;
		int count = 0;
		int i = 0;

		dis = new DataInputStream(new ByteArrayInputStream(response));
		count = dis.readInt();
		for (i = 0; i < count; i++) {
			output = dis.readUTF();
			if (i < items.length) {
				items[i].output = output;
			}
		}
		return count;
	}
}
