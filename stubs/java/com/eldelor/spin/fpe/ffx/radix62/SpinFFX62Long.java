/*
 * Stand-in for the maker's radix-62 cipher: FF1 over 0-9, A-Z and a-z; FF1 has its own ten rounds.
 */
package com.eldelor.spin.fpe.ffx.radix62;

import com.eldelor.spin.fpe.SpinFPE;

public class SpinFFX62Long extends SpinFPE {

	public SpinFFX62Long(int rounds, byte[] key, byte[] tweak) {
		super("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", key, tweak);
	}
}
