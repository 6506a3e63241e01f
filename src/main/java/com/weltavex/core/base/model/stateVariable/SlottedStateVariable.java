package com.weltavex.core.base.model.stateVariable;

/**
 * A SlottedStateVariable can only get an operator applied at slotted (e.g. every hour) time.
 * A slot-size of 1 means that there is a slot for every time point. A slot-size of 60
 * means that there is a time slot for every minute (when measured in seconds) and so on.
 */
public interface SlottedStateVariable {
	
	/**
	 * Returns <code>true</code> if param time specifies a slotsize-multiple,
	 * <code>false</code> if not. 
	 * @param time the time to check
	 * @return <code>true</code> if param time specifies a multiple of slotsize,
	 * <code>false</code> if not. 
	 */
	public boolean isInTimeSlot(long time);
	
	/**
	 * Returns param time if it specifies a slotsize-multiple, the next higher time value 
	 * that specifies a slotsize-multiple if its not,
	 * or <code>Long.MAX_VALUE</code> if operation fails.
	 * (returns <code>Long.MAX_VALUE</code> if "param time + next greater mod slotsize > <code>Long.MAX_VALUE</code>")
	 * @param time the time point to return a slotsize-multiple for
	 * @return param time if it specifies a slotsize-multiple, the next higher time value that specifies a slotsize-multiple if its not,
	 * or <code>Long.MAX_VALUE</code> if operation fails.
	 */
	public long roundUp(long time);
	
	/**
	 * Returns param time if it specifies a slotsize-multiple, the next lower time value that specifies a slotsize-multiple if its not,
	 * @param time the time point to return a slotsize-multiple for
	 * @return param time if it specifies a slotsize-multiple, the next lower time value that specifies a slotsize-multiple if its not,
	 */
	public long roundDown(long time);
	
	

	
	
	/**
	 * This will overwrite the current instance slotsize setting.
	 * @param slotsize the new slotsize
	 */
	public abstract void setSlotsize(long slotsize);

	/**
	 * This will return the current slotsize of this state variable.
	 * @return the current slotsize of this state variable
	 */
	public abstract long getSlotsize();
}
