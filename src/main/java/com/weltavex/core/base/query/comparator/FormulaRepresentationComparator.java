/*
 * Orders formula representations by their key field, using the key's natural ordering.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.query.RSPComparator;
import com.weltavex.core.helper.FormulaRepresentation;

/**
 * 
 * Sorting {@link FormulaRepresentation}s by their keys
 */
public class FormulaRepresentationComparator extends RSPComparator<FormulaRepresentation> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(FormulaRepresentation o1, FormulaRepresentation o2) {
		// Reads the key field directly, which is public since it is accessed from another package.
		return o1.key.compareTo(o2.key);
	}

}
