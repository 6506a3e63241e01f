/*
 * Filters query elements: select tests one object, and selectFrom returns the objects that pass.
 */
package com.weltavex.core.base.query;

import java.io.Serializable;
import java.util.List;

public interface RSPSelector<T> extends Serializable {
	List<T> selectFrom(List<T> objectsWithStringAttributes);
	boolean select(T objectToMatch);
}
