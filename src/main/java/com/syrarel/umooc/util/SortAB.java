package com.syrarel.umooc.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortAB {

	/**
	 * Returns the option letters in alphabetical order, e.g. [C, A] gives [A, C].
	 */
	public static List<String> SortAb(List<String> letters) {
		List<String> sorted = new ArrayList<String>(letters);
		Collections.sort(sorted);
		return sorted;
	}
}
