/*
 * Holds one policy parsed from a semicolon-separated record and decides how an input is checked
 * and split into a kept prefix and an encrypted suffix. validateLength should pass before
 * splitInput, because the fixed split uses the configured input length rather than the actual one.
 * The pin format selects the cipher used in the encryptor.
 */
package com.eldelor.spin.apilib.v3;

import java.util.ArrayList;

class Policy {
	private String m_PolicyId = null;
	private String m_Name = null;
	private int m_InputLength = 0;
	private int m_PinLength = 0;
	private boolean m_IsFixed = false;
	private int m_PinFormat = 0;
	
	public static final int RADIX10_MAP_LARGESMALL = 8;
	public static final int RADIX10_MAP_LARGE = 9;
	public static final int RADIX62 = 10;
	public static final int RADIX62_HEX = 11;
	public static final int RADIX256 = 12;
	public static final int RADIX36UC_MAP_SMALL = 13;
	
	public Policy() {
		
	}
	
	public boolean set(String info) {
		String[] s = null;
		int i = 0;
		
		// Expects exactly six fields: id, name, input length, pin length, a fixed flag that is
		// true only for F in either case, and pin format. A non-numeric length or format throws
		// NumberFormatException.
		s = info.split(";");
		if (s.length != 6) {
			return false;
		}
		
		i = 0;
		m_PolicyId = s[i++];
		m_Name = s[i++];
		m_InputLength = Integer.parseInt(s[i++]);
		m_PinLength = Integer.parseInt(s[i++]);
		m_IsFixed = s[i++].compareToIgnoreCase("F") == 0;
		m_PinFormat = Integer.parseInt(s[i++]);
		
		return true;
	}
	
	public String getPolicyId() {
		return m_PolicyId;
	}
	
	public String getName() {
		return m_Name;
	}
	
	public int getInputLength() {
		return m_InputLength;
	}
	
	public int getPinLength() {
		return m_PinLength;
	}
	
	public boolean isFixed() {
		return m_IsFixed;
	}
	
	public boolean validateFormat(String input) {
		// split drops trailing empty strings, so an all-digit input like "123" yields an empty
		// array and passes, while an empty string yields one empty element and fails.
		if (input.split("[0-9]").length == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean validateLength(String input) {
		// Fixed policies need exactly m_InputLength characters; others accept any length up to it,
		// including zero.
		if (m_IsFixed) {
			if (input.length() != m_InputLength) {
				return false;
			} else {
				return true;
			}
		} else {
			if (input.length() <= m_InputLength) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public ArrayList splitInput(String input) {
		if (m_IsFixed) {
			return splitFixed(input);
		} else {
			return splitRelative(input);
		}
	}
	
	private ArrayList splitFixed(String input) {
		int pos = 0;
		
		// The last m_PinLength characters are encrypted. For example, input length 14 with pin
		// length 7 keeps 7 and encrypts 7. This relies on validateLength having passed first.
		pos = m_InputLength - m_PinLength;
		
		ArrayList s = new ArrayList();
		s.add(input.substring(0, pos));
		s.add(input.substring(pos));
		
		return s;
	}
	
	private ArrayList splitRelative(String input) {
		int length = 0;
		int pos = 0;
		
		// Here the pin length is a percentage, and the product is truncated. At 50, a 14-character
		// input encrypts its last 7 characters. A 13-character input gives 6.5, which truncates to
		// 6, so 7 are kept.
		length = (int)(input.length() * ((double)m_PinLength / 100));
		pos = input.length() - length;
		
		ArrayList s = new ArrayList();
		s.add(input.substring(0, pos));
		s.add(input.substring(pos));
		
		return s;
	}
	
	public int getPinFormat() {
		return m_PinFormat;
	}
	
}
