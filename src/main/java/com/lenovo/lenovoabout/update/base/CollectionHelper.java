package com.lenovo.lenovoabout.update.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Joins a collection into one string and splits it back.
 */
public class CollectionHelper {

	/**
	 * Null items give "". The separator is added only once text exists, so a leading empty item
	 * vanishes: ["", "a"] gives "a"; ["a", "b"] with "," gives "a,b".
	 */
	public String join(Collection<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (String item : items) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/** Empty parts are left out; the list is a new, changeable one. */
	public List<String> split(String text, String separator) {
		List<String> list = new ArrayList<String>();
		if (text == null) {
			return list;
		}
		int start = 0;
		// The <= lets the last part after the final separator be taken, e.g. "a,,b," with ","
		// gives [a, b].
		while (start <= text.length()) {
			int end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			String part = text.substring(start, end);
			if (part.length() > 0) {
				list.add(part);
			}
			start = end + separator.length();
		}
		return list;
	}
}
