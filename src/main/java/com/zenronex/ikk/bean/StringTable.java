/*
 * Parallel key and value arrays whose index lookups return an empty string when the array is null
 * or the index is out of range.
 */
package com.zenronex.ikk.bean;

public class StringTable {

	private String[] keys;

	private String[] values;

	public String getKeyAt(int index) {
		if (keys != null && index >= 0 && index < keys.length) {
			return keys[index];
		}
		return "";
	}

	public String getValueAt(int index) {
		if (values != null && index >= 0 && index < values.length) {
			return values[index];
		}
		return "";
	}

	public String[] getKeys() {
		return keys;
	}

}
