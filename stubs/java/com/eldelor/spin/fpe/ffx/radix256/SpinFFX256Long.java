/*
 * Stand-in for the maker's radix-256 cipher: FF1 over the characters 0-255; FF1 has its own ten
 * rounds.
 */
package com.eldelor.spin.fpe.ffx.radix256;

import com.eldelor.spin.fpe.SpinFPE;

public class SpinFFX256Long extends SpinFPE {

	public SpinFFX256Long(int rounds, byte[] key, byte[] tweak) {
		super(alphabet(), key, tweak);
	}

	private static String alphabet() {
		StringBuffer sb = null;
		int i = 0;

		sb = new StringBuffer();
		for (i = 0; i < 256; i++) {
			sb.append((char) i);
		}
		return sb.toString();
	}
}
