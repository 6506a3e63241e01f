package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.persistence.dao.ResourceDAO;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.List;

/**
 * The <code>CachedResourceMap</code> implements an {@link ElementMap} for Resources that caches all Resources in memory.
 * ({@link ElementMap})
 *
 */

public class CachedResourceMap extends AbstractElementMap<Resource> {

	private static final long					serialVersionUID	= 1L;

	@Override
	/**
	 * Reads all Resources from the DB and caches them for runtime use.
	 * Depending on the PersistenceHandler, this routine might resort to fetching the Resources in multiple
	 * DB queries and transactions, using result paging to retrieve chunks of data.
	 * The caller needs to watch that a) he can hold the Resources in memory and
	 * b) that the available memory is relatively stored (no GCs) even for lengthy fetch processes
	 */
	public boolean runRSP() {

		ResourceDAO resourceDAO = RSPContainerHelper.getPersistenceHandler(true).getResourceDAO();
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		// The count is taken in a separate transaction, committed before any Resource is read.
		long size = resourceDAO.size();
		tx.commit();
		long start = System.currentTimeMillis();

		int   chunkThreshold = 1100;
		boolean usePaging     = RSPContainerHelper.getPersistenceHandler(true).implementsPaging();
		// Paging starts at 1100 resources and needs handler support; each page holds 1000 rows.
		// For 3200 resources, pages start at 0, 1000, 2000 and 3000, the last one returning 200.
		if (size >= chunkThreshold && usePaging) {
			logger.info("Reading " + size + " Resources from DB in multiple Sessions and Queries..." );
			int pos = 0;
			while (pos < size) {
				tx = FeatherliteAgent.getTransaction(this);
				List<Resource> resources = resourceDAO.get(pos, 1000);
				for (Resource resource : resources) {
					// addEntry throws on a duplicate id, ending the load before this page's
					// transaction is committed.
					this.addEntry(resource);
					}
				// Advances by the rows returned; pos 2000 of 3200 logs 62%, as integer division
				// drops the fraction.
				pos += resources.size();
				tx.commit();
				if (resources.isEmpty()) {
					break;
				}
				logger.info("Completed " +  100*pos/size + "% / Position " + pos + " of " + size + " / Last fetch " + resources.size()  );
		}

		} else {
			// Smaller tables, or handlers without paging, are read with getAll in one transaction.
			logger.info("Reading " + size + " Resources from DB in one Session..." );
			tx = FeatherliteAgent.getTransaction(this);
			List<Resource> resources = resourceDAO.getAll();
			for (Resource resource : resources) {
				this.addEntry(resource);
}
			tx.commit();
		}
		long duration = System.currentTimeMillis() - start;
		logger.info("Took: " + duration + "ms");
		return true; 
	}
}
