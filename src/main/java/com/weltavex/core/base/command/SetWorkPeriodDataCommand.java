package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Command for changing some of the data of a WorkPeriod in a
 * WorkCalendar, like the name, the start and end times.
 * <p>
 * This command locks the WorkCalendar, stores the former data of the
 * WorkPeriod, sets the new data values on it and reinitializes the 
 * WorkCalendar through its initialize() method. Then the WorkCalendar is added 
 * to the ObjectFilter as updated and, if persistence is present, it is saved 
 * using the WorkCalendarDAO.
 * <p>
 * For undo, the initial WorkPeriod data is restored and the initialize() method
 * of the WorkCalendar called again. If persistence is present, the WorkCalendar
 * is also saved with the WorkCalendarDAO.
 * 
 */
public class SetWorkPeriodDataCommand extends AbstractCommand {

	/** the WorkCalendar that hosts the changed WorkPeriod */
	private WorkCalendar workCalendar;
	/** the WorkPeriod changed by this command */
	private WorkPeriod workPeriod;
	
	/** new start time as long */
	private long start;
	/** new end time as long */
	private long end;
	/** the new WorkPeriod name */
	private String id;

	/**
	 * Snapshot taken in doCommand and restored by undo.
	 */
	private long undoStart;
	
	private long undoEnd;
	
	private String undoID;
    
	/**
	 * Locks the parent WorkCalendar of the WorkPeriod, sets the new values to
	 * the WorkPeriod, calls the initialize method of the parent WorkCalendar,
	 * adds the WorkCalendar to the ObjectFilter as updates and, if persistence 
	 * is set, saves the WorkCalendar through the WorkCalendarDAO.
	 * <p>
	 * If the parent WorkCalendar is not set or the WorkPeriod is not set,
	 * an RSPException is thrown.
	 * 
	 */
	@Override
	public void doCommand() {
		if (workCalendar == null) {
			throw new RSPException(
					"WorkCalendar is null!", "rsp.null", "something",
					"WorkCalendar");
		}
		if (workPeriod == null) {
			throw new RSPException(
					"WorkPeriod is null!", "rsp.null", "something",
					"WorkPeriod");
		}
		// Only the WorkCalendar is locked; the WorkPeriod is changed as part of it.
		lockObject(workCalendar);

		// Fields are read and written directly, with no setter between them and the calendar.
		undoStart = workPeriod.start;
		undoEnd = workPeriod.end;
		undoID = workPeriod.name;
		// End and start are written with no check against each other; only initialize() below sees
		// the pair.
		workPeriod.end = end;
		workPeriod.start = start;
		// The id becomes the period name, or null if setId was never called.
		workPeriod.name = id;
		// Runs after all three fields are changed. If it throws, the WorkPeriod keeps its new
		// values and the filter is not updated.
		workCalendar.initialize();

		
		// The filter is updated before the save, so a failed save throws after the in-memory
		// change has been made and reported.
		TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			//persistence saving
			try {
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
	 * Undo of a SetWorkPeriodDataCommand command. Sets the initial name,
	 * start and end times of the changed WorkPeriod and calls
	 * the initialize() method of the parent WorkCalendar. If persistence is set,
	 * saves the WorkCalendar through the WorkCalendarDAO.
	 */
	@Override
	public void undo() {
		// undoID is null until doCommand has taken its snapshot. If the original name was null,
		// undo also does nothing.
		if ((undoID != null) && (workPeriod != null)) {
			workPeriod.end = undoEnd;
			workPeriod.start = undoStart;
			workPeriod.name = undoID;
			try {
				// Failures are only logged, so the save below is still attempted.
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
	 * Sets the parent WorkCalendar of the WorkPeriod.
	 * 
	 * @param workCalendar the parent WorkCalendar of the WorkPeriod.
	 */
	public void setWorkCalendar(WorkCalendar workCalendar) {
		this.workCalendar = workCalendar;
	}
	
	/**
	 * Sets the start time of the WorkPeriod
	 * 
	 * @param start the new start time of the WorkPeriod as long
	 */
	public void setStart(long start) {
		this.start = start;
	}
	
	/**
	 * Sets the end time of the WorkPeriod
	 * @param end the new end time of the WorkPeriod as long
	 */
	public void setEnd(long end) {
		this.end = end;
	}
    
	/**
	 * Sets the WorkPeriod 
	 * @param workPeriod the WorkPeriod
	 */
	public void setWorkPeriod(WorkPeriod workPeriod) {
		this.workPeriod = workPeriod;
	}

	/**
	 * Sets the new name of the WorkPeriod
	 * @param id the new name of the WorkPeriod
	 */
	public void setId(String id) {
		this.id = id;
	}
}// end class SetWorkPeriodDataCommand
