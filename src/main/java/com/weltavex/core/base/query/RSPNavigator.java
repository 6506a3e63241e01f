package com.weltavex.core.base.query;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Some definition and rules that apply to all RSPNavigators
 */
public interface RSPNavigator<V> extends Serializable {
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this
	 * logger.
	 */
	static Logger logger = Logger.getLogger(RSPNavigator.class);

	List<V> perform();

}
