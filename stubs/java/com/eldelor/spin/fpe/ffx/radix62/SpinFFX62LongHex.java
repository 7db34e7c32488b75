/*
 * Stand-in for the maker's radix-62 cipher with hex output: the radix-62 ciphertext is written as
 * the hex of its characters, so it is twice as long as the input.
 */
package com.eldelor.spin.fpe.ffx.radix62;

import org.bouncycastle.util.encoders.Hex;

public class SpinFFX62LongHex extends SpinFFX62Long {

	public SpinFFX62LongHex(int rounds, byte[] key, byte[] tweak) {
		super(rounds, key, tweak);
	}

	public String encrypt(String input) throws Exception {
		return Hex.toHexString(super.encrypt(input).getBytes("US-ASCII"));
	}

	public String decrypt(String input) throws Exception {
		return super.decrypt(new String(Hex.decode(input), "US-ASCII"));
	}
}
