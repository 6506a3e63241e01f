/*
 * Orders state values by ascending time, but first treats two values sharing the same non-null oid
 * as equal, whatever their times.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting state values by time,
 * like {@link StateChangeComparator}
 * 
 *
 */
public class StateValueComparator extends RSPComparator<StateValue<?>> {

	private static final long serialVersionUID = 1L;

	/**
	 * synchronized locks this comparator instance, so concurrent compare calls on one instance run
	 * one at a time.
	 */
	@Override
	public synchronized int compare(StateValue<?> o1, StateValue<?> o2) {
		Long o1o = o1.getOid();
		Long o2o = o2.getOid();
		// Long.equals compares the boxed values; when either oid is null, time decides. Equal oids
		// at times 10 and 20 return 0.
		if (o1o != null && o2o != null) {
			if (o1o.equals(o2o))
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
