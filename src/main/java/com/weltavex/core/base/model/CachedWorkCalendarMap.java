/*
 * Loads every WorkCalendar row into this cached element map in a single read when the RSP runs.
 * The row count is logged first, and the elapsed time is logged at the end.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.persistence.dao.WorkCalendarDAO;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.List;

@SuppressWarnings("deprecation")
public class CachedWorkCalendarMap extends AbstractElementMap<WorkCalendar>
{

	private static final long	serialVersionUID	= 1L;
	

	@Override
	public boolean runRSP() {
		WorkCalendarDAO dao = RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO();
		long start = System.currentTimeMillis();
		
		RSPTransaction ts = FeatherliteAgent.getTransaction(this);
		
		logger.info("Reading "+dao.size() +" WorkCalendar from DB in one Session..." );
		
		List<WorkCalendar> tempList = dao.getAll();
		for (WorkCalendar workCalendar : tempList) {
			// Each calendar is initialized before it is added, so map entries are ready for use.
			// The whole read and initialization pass runs inside one transaction, which is
			// committed after the last entry.
			workCalendar.initialize();
			this.addEntry(workCalendar);
		} 
		ts.commit();
		
		long stop = System.currentTimeMillis();
		logger.info("Took: "+(stop-start)+"ms");

		return true;
	}

}
