/*
 * Holds one run's elapsed seconds, from nanosecond start and end, or -1 when end is negative;
 * instances order by that value, shortest first.
 */
package com.eldelor.spin.apilib.v3.test;

class Perf implements Comparable {
	private double m_Perf = 0;
	
	public Perf(long start, long end) {
		// a negative end marks a failed run
		if (end < 0) {
			m_Perf = -1;
		} else {
			m_Perf = (end - start) / 1E09;
		}
	}

	public double getPerf() {
		return m_Perf;
	}

	public int compareTo(Object o) {
		Perf dest = (Perf)o;
		if (m_Perf < dest.getPerf()) {
			return -1;
		} else if (m_Perf > dest.getPerf()) {
			return 1;
		}
		return 0;
	}
}
