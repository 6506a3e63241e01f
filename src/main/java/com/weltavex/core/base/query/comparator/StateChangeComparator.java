/*
 * Orders operators by ascending time, but first treats two operators sharing the same non-null oid
 * as equal, whatever their times.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting operators by time.
 * Operators with the same oid are treated as equal.
 * 
 *
 */
public class StateChangeComparator extends RSPComparator<Operator<?>> {

	private static final long serialVersionUID = 1L;

	/**
	 * synchronized locks this comparator instance, so concurrent compare calls on one instance run
	 * one at a time.
	 */
	@Override
	public synchronized int compare(Operator<?> o1, Operator<?> o2) {
		// The oid check runs only when both oids are non-null; otherwise time decides. Equal oids
		// at times 10 and 20 return 0.
		if (o1.getOid() != null && o2.getOid() != null) {
			if (o1.getOid().equals(o2.getOid()))
				return 0;
		}
		long t1 = o1.getTime();
		long t2 = o2.getTime();
		if (t1 == t2) {
			return 0;
		} else if (t1 > t2) {
			return 1;
		} else {
			return -1;
		}
	}

}
