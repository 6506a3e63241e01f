package com.weltavex.core.base.query;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * Base class for a RSPComparator. A RSPComparator is used to compare two generic
 * types of objects.
 *
 */
public abstract class RSPComparator<T> implements Comparator<T>, Serializable {

	protected static Logger logger = Logger.getLogger(RSPComparator.class);

	/**
	 * Serializable, so a comparator can be held by a Serializable query.
	 */
	private static final long serialVersionUID = 1L;
}
