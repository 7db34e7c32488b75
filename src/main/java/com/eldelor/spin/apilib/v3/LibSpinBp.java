/*
 * Wraps a native block-pin library through JNA so Java code can encrypt and decrypt single values
 * by policy id. SpinBpLibrary declares the native functions and the two C structures they
 * exchange, while LibSpinBp holds the library instance and the native handle. Calls must follow
 * the order constructor, initialize, encrypt or decrypt, then close. initialize fills the handle,
 * and until it does, encrypt and decrypt return their input unchanged. Each call fills a fresh
 * SPINAPI_DATA with setDataBP, runs the native function on it and reads the output block back as a
 * string.
 */
package com.eldelor.spin.apilib.v3;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

public class LibSpinBp {

	interface SpinBpLibrary extends Library {
		
		/**
		 * The native library is loaded from a fixed absolute path when this interface is first
		 * initialized, which happens on the first LibSpinBp construction, so a load failure
		 * appears there.
		 */
		SpinBpLibrary INSTANCE = Native.loadLibrary("C:/spinblockpin/libspinbp.dll", SpinBpLibrary.class);
		
		int initSpinApiLib(String server, int port, String senderName, PointerByReference handle);
		
		int encryptSpinBP(Pointer handle, String user, String clientIp, SPINAPI_DATA.ByReference data);
		
		int decryptSpinBP(Pointer handle, String user, String clientIp, SPINAPI_DATA.ByReference data);
		
		void setDataBP(SPINAPI_DATA.ByReference data, String policyId, String input);
		
		void closeSpinApiLib(PointerByReference handle);
		
		public static class Block extends Structure
	    {
	        /**
	         * JNA lays the structure out in this field order, which must match the native
	         * declaration: a 1024-byte buffer followed by its int length.
	         */
	        protected List getFieldOrder() { return Arrays.asList("data", "length"); }
	        public static class ByReference extends Block implements Structure.ByReference {}

	        public byte[] data = new byte[MAX_BLOCK_DATA];
	        public int length;
	        
		}
		
		public static class SPINAPI_DATA extends Structure {
			
			protected List getFieldOrder() {
				return Arrays.asList("input", "output", "policyId");
			}
			public static class ByReference extends SPINAPI_DATA implements Structure.ByReference {}
			
			public Block input;
			public Block output;
			/**
			 * The policy id is a fixed 5-byte array embedded in the structure, not a pointer.
			 */
			public byte[] policyId = new byte[POLICY_ID_SIZE];
			/**
			 * Only the first length bytes are decoded, using the platform default charset; a
			 * length above 1024 makes arraycopy throw.
			 */
			public String getInput() {
				byte[] b = null;
				b = new byte[input.length];
				System.arraycopy(input.data, 0, b, 0, input.length);
				return new String(b);
			}
			public String getOutput() {
				byte[] b = null;
				b = new byte[output.length];
				System.arraycopy(output.data, 0, b, 0, output.length);
				return new String(b);
			}
			/**
			 * All five bytes are decoded, so any unused trailing bytes remain in the returned
			 * string.
			 */
			public String getPolicyId() {
				return new String(policyId);
			}
		}
	}
	
	private static final int MAX_BLOCK_DATA = 1024;
	private static final int POLICY_ID_SIZE = 5;
	
	private SpinBpLibrary m_Lib = null;
	private PointerByReference m_Handle = null;
	
	public LibSpinBp() throws Exception {
		m_Lib = SpinBpLibrary.INSTANCE;
		m_Handle = new PointerByReference();
	}
	
	public int initialize(String server, int port, String senderName) throws Exception {
		int ret = 0;
		
		ret = m_Lib.initSpinApiLib(server, port, senderName, m_Handle);
		
		return ret;
	}
	
	public String encrypt(String policyId, String input, String user, String clientIp) throws Exception {
		
		SpinBpLibrary.SPINAPI_DATA.ByReference data = null;
		int ret = 0;
		
		// Without an opened handle, the input is returned unchanged. A negative return code of
		// encryptSpinBP is thrown as an error.
		if (m_Lib == null || m_Handle == null || m_Handle.getValue() == Pointer.NULL) {
			return input;
		}
			
		data = new SpinBpLibrary.SPINAPI_DATA.ByReference();
		
		m_Lib.setDataBP(data, policyId, input);
		
		// getValue passes the pointer that initSpinApiLib stored, while close passes the reference
		// itself.
		ret = m_Lib.encryptSpinBP(m_Handle.getValue(), user, clientIp, data);
		if (ret < 0)
			throw new Exception("BlockPin encrypt error(" + ret + ")");
		
		return data.getOutput();
	}
	
	public String decrypt(String policyId, String input, String user, String clientIp) throws Exception {
		
		SpinBpLibrary.SPINAPI_DATA.ByReference data = null;
		int ret = 0;
		
		if (m_Lib == null || m_Handle == null || m_Handle.getValue() == Pointer.NULL) {
			return input;
		}
			
		data = new SpinBpLibrary.SPINAPI_DATA.ByReference();
		
		m_Lib.setDataBP(data, policyId, input);
		
		ret = m_Lib.decryptSpinBP(m_Handle.getValue(), user, clientIp, data);
		if (ret < 0)
			throw new Exception("BlockPin decrypt error(" + ret + ")");
		
		return data.getOutput();
	}
	
	public void close() throws Exception {
		if (m_Lib == null || m_Handle == null || m_Handle.getValue() == Pointer.NULL) {
			return;
		} else {
			m_Lib.closeSpinApiLib(m_Handle);
		}
	}
	
	/**
	 * Demonstrates one round trip: it initializes, encrypts a sample value under policy P001,
	 * decrypts it back, prints both steps and closes.
	 */
	public static void main(String[] args) {
		try {
			LibSpinBp lib = new LibSpinBp();
			
			String input = null;
			String enc = null;
			String dec = null;
			int ret = 0;
			String policyId = null;
			
			ret = lib.initialize("10.10.11.155", 5910, "JNA");
			if (ret < 0) {
				System.out.println("init error:\t"+ret);
				return;
			}
			
			policyId = "P001";
			input = "123456-1234567";
			enc = lib.encrypt(policyId, input, "jna", null);
			System.out.println(policyId+"\t"+"'"+input+"'"+"\t>>\t"+"'"+enc+"'");
			dec = lib.decrypt(policyId, enc, "jna", null);
			System.out.println(policyId+"\t"+"'"+enc+"'"+"\t>>\t"+"'"+dec+"'");
			
			lib.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
