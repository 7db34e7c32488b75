/*
 * Stand-in for the maker's format-preserving cipher, which can't be had: FF1 from BouncyCastle
 * over the alphabet that each subclass gives. A character outside the alphabet, or an input too
 * short for FF1, throws.
 */
package com.eldelor.spin.fpe;

import org.bouncycastle.crypto.fpe.FPEFF1Engine;
import org.bouncycastle.crypto.params.FPEParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.BasicAlphabetMapper;

public abstract class SpinFPE {
	private BasicAlphabetMapper m_Mapper = null;
	private KeyParameter m_Key = null;
	private byte[] m_Tweak = null;

	protected SpinFPE(String alphabet, byte[] key, byte[] tweak) {
		m_Mapper = new BasicAlphabetMapper(alphabet);
		m_Key = new KeyParameter(key);
		m_Tweak = tweak;
	}

	public String encrypt(String input) throws Exception {
		return process(true, input);
	}

	public String decrypt(String input) throws Exception {
		return process(false, input);
	}

	private String process(boolean forEncryption, String input) throws Exception {
		FPEFF1Engine engine = null;
		byte[] in = null;
		byte[] out = null;

		in = m_Mapper.convertToIndexes(input.toCharArray());
		out = new byte[in.length];
		engine = new FPEFF1Engine();
		engine.init(forEncryption, new FPEParameters(m_Key, m_Mapper.getRadix(), m_Tweak));
		engine.processBlock(in, 0, in.length, out, 0);
		return new String(m_Mapper.convertToChars(out));
	}
}
