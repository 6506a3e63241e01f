/*
 * Fills this map with all Workflow rows when the RSP runs, using either one getAll read or a paged
 * read. The row count is fetched in its own short transaction, and only then does timing start.
 * Each full list or page is read in a fresh transaction, which is committed after its rows are
 * added.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.persistence.dao.WorkflowDAO;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.List;

public class CachedWorkflowMap extends AbstractElementMap<Workflow>
{

	private static final long	serialVersionUID	= 1L;

	@Override
	public boolean runRSP() {
		int pagingSize = 1000;
		
		WorkflowDAO dao = RSPContainerHelper
				.getPersistenceHandler(true)
				.getWorkflowDAO();
		
		RSPTransaction ts = FeatherliteAgent.getTransaction(this);
		long rowCount = dao.size();
		ts.commit();
		long start = System.currentTimeMillis();
		
		//Optimization for cases we use DB paging & implement paging
		int largeSizeThreshold = 1100;
		boolean dbImplementsPagingInRangedQueries = RSPContainerHelper
				.getPersistenceHandler(true)
				.implementsPaging();

		// A single pass is used when there are fewer than 1100 rows or when the persistence
		// handler lacks paging. For example, 1099 rows are read at once, while 5000 rows on a
		// paging handler are read in pages of 1000.
		if ((rowCount < largeSizeThreshold) | (!dbImplementsPagingInRangedQueries))  {
			logger.info("Reading "+rowCount +" Workflows from DB in one Session..." );

			ts = FeatherliteAgent.getTransaction(this);
			List<Workflow> tempList = dao.getAll();
			for (Workflow workflow : tempList) {
				this.addEntry(workflow);
			} 
			ts.commit();
		} else {

			logger.info("Reading "+rowCount +" Workflows from DB in multiple Sessions and Queries..." );

			int startPosition = 0; 

			while (startPosition < rowCount) {
				ts = FeatherliteAgent.getTransaction(this);
				List<Workflow> tempList = dao.get(startPosition, pagingSize);
				for (Workflow workflow : tempList) {
					this.addEntry(workflow);
				}
				// Advancing by the number of rows actually returned keeps the offset right after a
				// short page. An empty page ends the loop even if the earlier count promised more
				// rows.
				startPosition+=tempList.size();
				ts.commit();
				if (tempList.isEmpty()) {
					break;
				}
				// For example, after 2000 of 5000 rows this logs 100*2000/5000 = 40%.
				logger.info("Completed "+(100*startPosition/rowCount)+"% / Position "+startPosition + " of "+rowCount+" / Last fetch "+tempList.size());
			}
		}

		
		long stop = System.currentTimeMillis();
		logger.info("Took: "+(stop-start)+"ms");


		
		return true;
	}



}
