package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting model elements derived from the model element 
 * descriptive element by their types
 * 
 *
 */
public class DescriptiveElementByTypeComparator extends RSPComparator<DescriptiveElement> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(DescriptiveElement left, DescriptiveElement right) {
		return left.getType().compareTo(right.getType());
	}

}
