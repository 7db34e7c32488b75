/*
 * Stand-in for the maker's hash: SHA-256 of a string's UTF-8 bytes, as lowercase hex.
 */
package com.eldelor.spin.crypto;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.encoders.Hex;

public class Hash {

	public String hash(String input) throws Exception {
		SHA256Digest digest = null;
		byte[] in = null;
		byte[] out = null;

		digest = new SHA256Digest();
		in = input.getBytes("UTF-8");
		out = new byte[digest.getDigestSize()];
		digest.update(in, 0, in.length);
		digest.doFinal(out, 0);
		return Hex.toHexString(out);
	}
}
