package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.persistence.dao.ScriptDAO;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.List;

/**
 * The <code>CachedScriptMap</code> implements an {@link ElementMap} for Scripts that caches all Scripts in memory.
 * ({@link ElementMap})
 *
 */

public class CachedScriptMap extends AbstractElementMap<Script> {

	private static final long					serialVersionUID	= 1L;

	@Override
	/**
	 * Reads all Scripts from the DB and caches them for runtime use.
	 * Depending on the PersistenceHandler, this routine might resort to fetching the Scripts in multiple
	 * DB queries and transactions, using result paging to retrieve chunks of data.
	 * The caller needs to watch that a) he can hold the Scripts in memory and
	 * b) that the available memory is relatively stored (no GCs) even for lengthy fetch processes
	 */
	public boolean runRSP() {

		ScriptDAO scriptDAO = RSPContainerHelper.getPersistenceHandler(true).getScriptDAO();
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		// Counting runs in its own transaction, committed before the timed load begins.
		long size = scriptDAO.size();
		tx.commit();
		long start = System.currentTimeMillis();

		int   chunkThreshold = 1100;
		boolean usePaging     = RSPContainerHelper.getPersistenceHandler(true).implementsPaging();
		// Paging applies only from 1100 scripts when the handler supports it, reading 1000 rows
		// per transaction. For 1100 scripts, two reads start at 0 and 1000, the second returning
		// 100.
		if (size >= chunkThreshold && usePaging) {
			logger.info("Reading " + size + " Scripts from DB in multiple Sessions and Queries..." );
			int pos = 0;
			while (pos < size) {
				tx = FeatherliteAgent.getTransaction(this);
				List<Script> scripts = scriptDAO.get(pos, 1000);
				for (Script script : scripts) {
					// A duplicate id throws from addEntry and leaves the method with this page's
					// transaction uncommitted.
					this.addEntry(script);
					}
				// Advances by the rows returned; pos 1000 of 1100 logs 90%.
				pos += scripts.size();
				tx.commit();
				if (scripts.isEmpty()) {
					break;
				}
				logger.info("Completed " +  100*pos/size + "% / Position " + pos + " of " + size + " / Last fetch " + scripts.size()  );
		}

		} else {
			// Without paging, or below the threshold, all scripts come from getAll in one
			// transaction.
			logger.info("Reading " + size + " Scripts from DB in one Session..." );
			tx = FeatherliteAgent.getTransaction(this);
			List<Script> scripts = scriptDAO.getAll();
			for (Script script : scripts) {
				this.addEntry(script);
}
			tx.commit();
		}
		long duration = System.currentTimeMillis() - start;
		logger.info("Took: " + duration + "ms");
		return true; 
	}
}
