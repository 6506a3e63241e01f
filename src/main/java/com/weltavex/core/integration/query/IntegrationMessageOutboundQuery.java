package com.weltavex.core.integration.query;

import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.base.query.RSPNavigator;
import com.weltavex.core.integration.IntegrationHelper;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of the outbound IntegrationMsg query.
 */
public class IntegrationMessageOutboundQuery extends
		AbstractRSPQuery<IntegrationMessage> {

	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(IntegrationMessageOutboundQuery.class);

	/**
	 * Empty until doQuery runs, so calling getResult before any query returns an empty list.
	 */
	private List<IntegrationMessage> result = new ArrayList<IntegrationMessage>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.base.query.AbstractRSPQuery#setNavigator(com.weltavex.core.base
	 * .query.RSPNavigator)
	 */
	@Override
	public void setNavigator(RSPNavigator<IntegrationMessage> navigator) {
		// TODO implement it, with some default
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.base.query.AbstractRSPQuery#setComparator(java.util.Comparator
	 * )
	 */
	@Override
	public void setComparator(Comparator<IntegrationMessage> comparator) {
		// TODO implement it, with some default
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.query.AbstractRSPQuery#doQuery()
	 */
	@Override
	public List<IntegrationMessage> doQuery() {
		// get the outbound integration msg list
		result = IntegrationHelper.getIntegrationHandler(true)
				.getArchivator().getOutboundMessages();
		// The earlier list is replaced by the archivator's outbound messages. The query adds no
		// filtering or sorting of its own.
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.query.AbstractRSPQuery#getResult()
	 */
	@Override
	public List<IntegrationMessage> getResult() {
		// Returns whatever doQuery last stored, without querying again.
		return result;
	}

}
