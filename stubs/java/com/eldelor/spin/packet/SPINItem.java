/*
 * Stand-in for the maker's packet item, which can't be had: one value of a request and its result.
 */
package com.eldelor.spin.packet;

public class SPINItem {
	public String policyID = null;
	public String input = null;
	public String output = null;

	public SPINItem() {
	}
}
