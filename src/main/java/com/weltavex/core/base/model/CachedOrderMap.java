package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.persistence.dao.OrderDAO;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.List;

/**
 * The <code>CachedOrderMap</code> implements an {@link ElementMap} for Orders that caches all Orders in memory.
 * ({@link ElementMap})
 *
 */

public class CachedOrderMap extends AbstractElementMap<Order> {

	private static final long					serialVersionUID	= 1L;

	@Override
	/**
	 * Reads all Orders from the DB and caches them for runtime use.
	 * Depending on the PersistenceHandler, this routine might resort to fetching the Orders in multiple
	 * DB queries and transactions, using result paging to retrieve chunks of data.
	 * The caller needs to watch that a) he can hold the Orders in memory and
	 * b) that the available memory is relatively stored (no GCs) even for lengthy fetch processes
	 */
	public boolean runRSP() {

		// The count is read in its own transaction, committed before loading starts.
		OrderDAO orderDAO = RSPContainerHelper.getPersistenceHandler(true).getOrderDAO();
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		long size = orderDAO.size();
		tx.commit();
		long start = System.currentTimeMillis();

		// Paging is used only from 1100 orders and only if the handler implements it; pages hold
		// 1000 rows. For 2500 orders, reads start at 0, 1000 and 2000, each in its own
		// transaction.
		int   chunkThreshold = 1100;
		boolean usePaging     = RSPContainerHelper.getPersistenceHandler(true).implementsPaging();
		if (size >= chunkThreshold && usePaging) {
			logger.info("Reading " + size + " Orders from DB in multiple Sessions and Queries..." );
			int pos = 0;
			while (pos < size) {
				tx = FeatherliteAgent.getTransaction(this);
				List<Order> orders = orderDAO.get(pos, 1000);
				for (Order order : orders) {
					// A duplicate id makes addEntry throw, which leaves this method before
					// tx.commit.
					this.addEntry(order);
					}
				// pos grows by the rows actually returned, not by the page size; pos 1000 of 2500
				// logs 40%.
				pos += orders.size();
				tx.commit();
				if (orders.isEmpty()) {
					break;
				}
				logger.info("Completed " +  100*pos/size + "% / Position " + pos + " of " + size + " / Last fetch " + orders.size()  );
		}

		} else {
			// Below the threshold, or without paging, everything is read with getAll in a single
			// transaction.
			logger.info("Reading " + size + " Orders from DB in one Session..." );
			tx = FeatherliteAgent.getTransaction(this);
			List<Order> orders = orderDAO.getAll();
			for (Order order : orders) {
				this.addEntry(order);
}
			tx.commit();
		}
		long duration = System.currentTimeMillis() - start;
		logger.info("Took: " + duration + "ms");
		return true; 
	}
}
