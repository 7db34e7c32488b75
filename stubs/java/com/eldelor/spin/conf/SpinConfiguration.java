/*
 * Stand-in for the maker's configuration base class, which can't be had. It reads values from a
 * Properties object; a missing key throws.
 */
package com.eldelor.spin.conf;

import java.util.Properties;

public class SpinConfiguration {

	public String getValue(Properties props, String key) throws Exception {
		String value = null;

		value = props.getProperty(key);
		if (value == null) {
			throw new Exception("No value for key: " + key);
		}
		return value.trim();
	}

	public int getInt(Properties props, String key) throws Exception {
		return Integer.parseInt(getValue(props, key));
	}
}
