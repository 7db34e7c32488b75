/*
 * Stand-in for the SPIN server, which can't be had. It listens on 127.0.0.1, answers requests in
 * BinPacket's layout, and encrypts or decrypts their items through a SpinApiLib of its own set up
 * from a conf file in the local mode. A connection may carry many requests.
 *
 * Usage: SpinServer port conf-file
 */
package com.eldelor.spin.server;

import com.eldelor.spin.apilib.v3.SpinApiData;
import com.eldelor.spin.apilib.v3.SpinApiLib;
import com.eldelor.spin.packet.BinPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class SpinServer extends Thread {
	private static SpinApiLib m_Api = null;

	private Socket m_Socket = null;

	public SpinServer(Socket socket) {
		m_Socket = socket;
	}

	public void run() {
		DataInputStream dis = null;
		DataOutputStream dos = null;
		byte[] header = null;
		byte[] body = null;
		byte[] rsp = null;

		try {
			dis = new DataInputStream(m_Socket.getInputStream());
			dos = new DataOutputStream(m_Socket.getOutputStream());
			while (true) {
				header = new byte[dis.readInt()];
				dis.readFully(header);
				body = new byte[dis.readInt()];
				dis.readFully(body);
				rsp = process(header, body);
				dos.writeInt(rsp.length);
				dos.write(rsp);
				dos.flush();
			}
		} catch (EOFException eof) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				m_Socket.close();
			} catch (Exception e) {}
		}
	}

	private byte[] process(byte[] header, byte[] body) throws Exception {
		DataInputStream dis = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		ArrayList items = null;
		boolean isEnc = false;
		String user = null;
		String clientIp = null;
		int count = 0;
		int i = 0;

		dis = new DataInputStream(new ByteArrayInputStream(header));
		isEnc = dis.readByte() == BinPacket.ENCRYPT;
		dis.readByte();
		dis.readByte();
		user = dis.readUTF();
		clientIp = dis.readUTF();

		dis = new DataInputStream(new ByteArrayInputStream(body));
		count = dis.readInt();
		items = new ArrayList();
		for (i = 0; i < count; i++) {
			items.add(new SpinApiData(dis.readUTF(), dis.readUTF()));
		}

		try {
			if (isEnc) {
				m_Api.encryptEx(items, user, clientIp);
			} else {
				m_Api.decryptEx(items, user, clientIp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		dos.writeInt(count);
		for (i = 0; i < count; i++) {
			dos.writeUTF(((SpinApiData) items.get(i)).getOutput());
		}
		dos.flush();
		return bos.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		ServerSocket server = null;

		if (args.length != 2) {
			System.out.println("SpinServer [port] [conf file]");
			return;
		}
		m_Api = new SpinApiLib();
		m_Api.initializeConf(args[1]);

		server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("SPIN server stand-in listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			new SpinServer(server.accept()).start();
		}
	}
}
