/*
 * Stand-in for the maker's radix-10 cipher: FF1 over the digits 0-9. Both modes encrypt digits;
 * FF1 has its own ten rounds.
 */
package com.eldelor.spin.fpe.ffx.radix10;

import com.eldelor.spin.fpe.SpinFPE;

public class SpinFFX10LongMapStrict extends SpinFPE {

	public SpinFFX10LongMapStrict(int rounds, byte[] key, byte[] tweak, int mode) {
		super("0123456789", key, tweak);
	}
}
