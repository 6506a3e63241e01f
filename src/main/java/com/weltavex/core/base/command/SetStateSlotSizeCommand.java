/*
 * Replaces the slot size of a slotted state variable and can put the old size back. doCommand
 * locks the parent resource, stores the current size, writes the new one, marks the parent in the
 * transaction filter and saves the variable when persistence applies; undo writes the stored size
 * back and saves again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.SlottedStateVariable;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class SetStateSlotSizeCommand extends AbstractCommand {
	protected StateVariable<?> state;
	protected Long slotSize;
	
	protected Long initialSlotSize;
	
	public void doCommand() {
		if(state == null) {
			throw new RSPException("StateVariable is null!",
					"rsp.null", "something",
					"StateVariable");
		}
		
		// Get the parent object, to lock it
		Resource parent = state.getParent();
		// Lock the parent object
		lockObject(parent);
		
		// The state must be a SlottedStateVariable; any other StateVariable fails here with a
		// ClassCastException after the parent is already locked.
		SlottedStateVariable svar = (SlottedStateVariable) state;
		
		initialSlotSize = svar.getSlotsize();
		
		svar.setSlotsize(slotSize);
		
		/**
		 * Mark the updated objects as updated in the filter,
		 * so that they are updated in the filter,
		 * if it is a filter transaction context
		 */
		TransactionThreadLocal.getTransaction().getFilter().update(parent);
		
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
					.getStateVariableDAO().save(state);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException rspE = new RSPException("Persistence operation failed in command "
						+ getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				rspE.addProperty("command", getClass().getSimpleName());
				throw rspE;
			}
		}
	}
	
	public void setState(StateVariable<?> state) {
		this.state = state;
	}

	public void setSlotSize(Long slotSize) {
		this.slotSize = slotSize;
	}
	
	@Override
	public void undo() {
		// A null snapshot, as when doCommand never reached this point, leaves the slot size
		// untouched.
		if(initialSlotSize != null)
			((SlottedStateVariable) state).setSlotsize(initialSlotSize);

		if(RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB())
			try {
				RSPContainerHelper.getPersistenceHandler(true)
					.getStateVariableDAO().save(state);
			} catch (Exception e) {
				// Save errors during undo are logged and not rethrown.
				logger.error(e, e);
			}
	}
}
