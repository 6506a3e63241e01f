/*
 * Orders strings by their natural lexicographic order.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting strings by comparation
 * 
 *
 */
public class StringComparator extends RSPComparator<String> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(String left, String right) {
		// The comparison is case-sensitive and works by UTF-16 code units, so "Z" sorts before
		// "a".
		return left.compareTo(right);
	}
	
}
