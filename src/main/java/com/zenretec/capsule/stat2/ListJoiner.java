/*
 * Joins a list of strings with a separator.
 */
package com.zenretec.capsule.stat2;

import java.util.List;

public class ListJoiner {
public static String join(List<String> data, String split) { 
		// Null list, null separator or empty list give null, and a single element is returned
		// unchanged; ["a","b","c"] with "_" gives "a_b_c".
		if (data == null || split == null || data.size()==0) {
			return null;
		} 
		StringBuilder sb = null; 
		if (data.size() == 1) {
			return data.get(0);
		}
		for (String v : data) {
			if (sb == null) {
				sb = new StringBuilder();
			} else {
				sb.append(split);
			} 
			sb.append(v);
		}
		return sb.toString();
	}
}
