package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Command for changing some of the data of a WorkCalendar, like the
 * length of the cycle, the name, the start and end times.
 * <p>
 * This command locks the WorkCalendar, stores the former data, sets the new 
 * data values and reinitializes the WorkCalendar through its initialize() method.
 * The WorkCalendar is added to the ObjectFilter as updated and, if persistence
 * is present, it is saved using the WorkCalendarDAO.
 * <p>
 * For undo, the initial WorkCalendar data is restored and its initialize() method
 * called again. If persistence is present, the WorkCalendar data are also saved
 * using the WorkCalendarDAO.
 */
public class SetWorkCalendarDataCommand extends AbstractCommand {

	/** the changed WorkCalendar*/
	private WorkCalendar workCalendar;
	/** new workCalendar name */
	private String name;
	/** the new length of the cycle the work calendar manages */
	private int cycleLength;
	/** the new start time the work calendar is valid from */
	private long start;
	/** the new end time the work calendar is valid until */
	private long end;
	
	/**
	 * Snapshot taken in doCommand and restored by undo.
	 */
	private String undoName;
	private int undoCycleLength;
	private long undoStart;
	private long undoEnd;
	
	/**
	 * Locks the WorkCalendar, sets the new values, calls its initialize() method,
	 * adds it to the ObjectFilter as updates and, if persistence is set, saves
	 * the WorkCalendar through the WorkCalendarDAO.
	 * <p>
	 * If the WorkCalendar is not set, throws an RSPException.
	 * 
	 */
	@Override
	public void doCommand() {
		if (workCalendar == null) {
			throw new RSPException(
					"WorkCalendar is null!", "rsp.null", "something",
					"WorkCalendar");
		}
		// The lock is taken before the snapshot, so the saved values are the ones being replaced.
		lockObject(workCalendar);
		undoCycleLength = workCalendar.getCycleLength();
		undoStart = workCalendar.getStartValidityTimeAsLong();
		// Undo restores this value through setEndValidityTime.
		undoEnd = workCalendar.getEndValidityTime();
		undoName = workCalendar.getName();
		// Every field is written. An unset name becomes null and unset numbers become 0.
		workCalendar.setName(name);
		workCalendar.setCycleLength(cycleLength);
		workCalendar.setEndValidityTime(end);
		workCalendar.setStartValidityTimeAsLong(start);
		// Runs only after all four values are set, so initialize() sees the complete new
		// combination. If it throws, the new values stay on the calendar and the filter is not
		// updated.
		workCalendar.initialize();
		
		// The filter is updated before the save, so a failed save throws after the in-memory
		// change has been made and reported.
		TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			//persistence saving
			try {
				// On failure the original exception is only logged. The RSPException thrown
				// carries just the command name.
				RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException exc;
				exc =
					new RSPException(
								"Persistence operation failed in command "
								+ this.getClass()
									.getSimpleName(), 
								"rsp.command.persistence.failed");
				exc.addProperty("command", this.getClass().getSimpleName());
				throw exc;
			}
		}
	}

	/**
	 * Undo of a SetWorkCalendarDataCommand command. Sets the initial name,
	 * cycle length, start and end times on the changed WorkCalendar and calls
	 * its initialize() method. If persistence is set, saves the WorkCalendar 
	 * through the WorkCalendarDAO.
	 */
	@Override
	public void undo() {
		// undoName is null until doCommand has taken its snapshot. If the original name was null,
		// undo also does nothing.
		if ((undoName != null) && (workCalendar != null)) {
			workCalendar.setName(undoName);
			workCalendar.setCycleLength(undoCycleLength);
			workCalendar.setEndValidityTime(undoEnd);
			workCalendar.setStartValidityTimeAsLong(undoStart);
			// Failures are only logged, so the save below is still attempted and undo never
			// propagates them.
			try {
				workCalendar.initialize();
			} catch (RSPException e) {
				logger.error(e, e);
			}
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				//persistence saving
				try {
					RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
				} catch (Exception e) {
					// Save failures during undo are only logged.
					logger.error(e, e);
				}
			}
		}
	}
	
	/**
	 * Sets the changed WorkCalendar 
	 * 
	 * @param workCalendar the changed WorkCalendar 
	 */
	public void setWorkCalendar(WorkCalendar workCalendar) {
		this.workCalendar = workCalendar;
	}
	/**
	 * Sets the new name of the changed WorkCalendar
	 * @param name the new name of the changed WorkCalendar
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Sets the new cycle length of the changed WorkCalendar
	 * @param cycleLength a int containing the new cycle length
	 */
	public void setCycleLength(int cycleLength) {
		this.cycleLength = cycleLength;
	}
	/**
	 * Sets the new start time of the changed WorkCalendar
	 * @param start a long containing the new start time in as long time
	 */
	public void setStart(long start) {
		this.start = start;
	}
	/**
	 * Sets the new end time of the changed WorkCalendar
	 * @param end a long containing the new end time in as long time
	 */
	public void setEnd(long end) {
		this.end = end;
	}
}// end class SetWorkCalendarDataCommand
