/*
 * Stand-in for the maker's radix-36 cipher: FF1 over 0-9 and A-Z; FF1 has its own ten rounds.
 */
package com.eldelor.spin.fpe.ffx.radix36uc;

import com.eldelor.spin.fpe.SpinFPE;

public class SpinFFX36UCLong extends SpinFPE {

	public SpinFFX36UCLong(int rounds, byte[] key, byte[] tweak) {
		super("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", key, tweak);
	}
}
