package com.eldelor.spin.apilib.v3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Starts programs in JVMs of their own, with the test's class path, from the project's root.
 */
public class ChildJvm {

	public static Process start(String mainClass, String[] args, File log) throws Exception {
		ArrayList cmd = null;
		ProcessBuilder pb = null;
		int i = 0;

		cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		for (i = 0; i < args.length; i++) {
			cmd.add(args[i]);
		}
		pb = new ProcessBuilder(cmd);
		pb.redirectErrorStream(true);
		if (log != null) {
			pb.redirectOutput(log);
		}
		return pb.start();
	}

	/**
	 * Runs a program to its end and returns what it printed.
	 */
	public static String run(String mainClass, String[] args) throws Exception {
		Process p = null;
		BufferedReader br = null;
		StringBuffer sb = null;
		String line = null;

		p = start(mainClass, args, null);
		br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		sb = new StringBuffer();
		while ((line = br.readLine()) != null) {
			sb.append(line).append("\n");
		}
		p.waitFor();
		return sb.toString();
	}

	/**
	 * A port of 127.0.0.1 that was free a moment ago: nothing listens on it.
	 */
	public static int freePort() throws Exception {
		ServerSocket ss = null;
		int port = 0;

		ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		port = ss.getLocalPort();
		ss.close();
		return port;
	}

	/**
	 * Starts the SPIN server stand-in on port with stubs/server.spd and waits until it listens.
	 */
	public static Process startServer(int port) throws Exception {
		Process p = null;
		Socket s = null;
		int i = 0;

		p = start("com.eldelor.spin.server.SpinServer", new String[] {String.valueOf(port), "stubs/server.spd"},
				new File("target/spin-server-" + port + ".log"));
		for (i = 0; i < 100; i++) {
			try {
				s = new Socket("127.0.0.1", port);
				s.close();
				return p;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		p.destroy();
		throw new Exception("SPIN server stand-in did not start on port " + port);
	}
}
