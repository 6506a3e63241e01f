/*
 * Serializable outcome of one placement: status, message, start, end, quantity, and the policy and
 * resource set on it; the restrictors read duration as end minus start.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Resource;

import java.io.Serializable;

/*
 * Information about Task placement
 */
public interface PlacementResult extends Serializable {
	public static final int SUCCESS = 0;
	public static final int WARNING = 1;
	public static final int FAILURE = 2;

	int getStatus();

	String getMessage();

	long getStart();

	long getEnd();

	double getQuantity();

	void setStart(long start);

	void setEnd(long end);

	void setQuantity(double qty);

	void setPolicy(PlacementPolicy policy);

	PlacementPolicy getPolicy();

	void setResource(Resource resource);

	Resource getResource();
}
