package com.weltavex.core.base.query;

import com.weltavex.core.base.model.MemoryInfo;
import com.weltavex.core.base.query.navigator.MemoryInfoNavigator;

import java.util.List;

/**
 * Query to get current memory statistics in a one-element list of MemoryInfo.
 */
public class MemoryInfoQuery extends AbstractRSPQuery<MemoryInfo> {

	private static final long serialVersionUID = 1L;
	/**
	 * Navigator to create and return a one-element list of MemoryInfo;
	 */
	private MemoryInfoNavigator memoryInfoNavigator;

	/**
	 * Empty constructor.
	 */
	public MemoryInfoQuery() {

	}

	/**
	 * Constructor to use a MemoryInfoNavigator that creates and returns a
	 * one-element list of MemoryInfo.
	 * 
	 * @param theNavigator the navigator that will be used
	 */
	public MemoryInfoQuery(MemoryInfoNavigator theNavigator) {
		memoryInfoNavigator = theNavigator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<MemoryInfo> doQuery() {
		// A null navigator throws NullPointerException here. Unlike the other queries, failures
		// are not wrapped in RSPException. The inherited getResult runs this again on every call.
		return memoryInfoNavigator.perform();
	}	

	/**
	 * Sets the MemoryInfoNavigator
	 * 
	 * @param theNavigator the {@link MemoryInfoNavigator} that will be used
	 */
	public void setMemoryInfoNavigator(MemoryInfoNavigator theNavigator) {
		memoryInfoNavigator = theNavigator;
	}
	
	/**
	 * Get the MemoryInfoNavigator
	 * 
	 * @return the MemoryInfoNavigator that is used
	 */
	public MemoryInfoNavigator getMemoryInfoNavigator() {
		return memoryInfoNavigator;
	}	
}
