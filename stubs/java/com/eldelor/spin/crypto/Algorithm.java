/*
 * Stand-in for the maker's SEED algorithm: SEED-CBC with PKCS#5 padding, by BouncyCastle.
 */
package com.eldelor.spin.crypto;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;

public class Algorithm {

	/**
	 * Decrypts base64 text.
	 */
	public byte[] decrypt_b64eIn(String input, byte[] key, byte[] iv) throws Exception {
		PaddedBufferedBlockCipher cipher = null;
		byte[] in = null;
		byte[] out = null;
		byte[] result = null;
		int len = 0;

		in = Base64.decode(input);
		cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		cipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));
		out = new byte[cipher.getOutputSize(in.length)];
		len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
