/*
 * Orders orders by date in descending order, so the most recent date sorts first.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting orders by date
 * 
 *
 */
public class OrderByDateComparator extends RSPComparator<Order> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Order left, Order right) {
		long l = left.getDate();
		long r = right.getDate();
		if (l == r) {
			return 0;
		} else if (l < r) {
			return 1;
		} else {
			return -1;
		}
	}

}
