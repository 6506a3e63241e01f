package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Implements a command to set the ID of a state variable
 */
public class SetStateVariableIdCommand extends AbstractCommand {
	/**
	 * State variable whose id changes. Must be set before doCommand.
	 */
	private StateVariable<?> stateVariable;
	private String id;
	private String oldId;

	public void doCommand() {
		if (stateVariable == null) {
			throw new RSPException("StateVariable is null!",
					"rsp.null", "something",
					"StateVariable");
		}
		
		// Get the parent object, to lock it
		Resource parent = stateVariable.getParent();
		
		// Lock the parent object
		lockObject(parent);
		
		// The old id is saved for undo.
		this.oldId = stateVariable.getId();
		
		// The variable is removed before the id changes and added back after, so the parent
		// registers it under the new id.
		parent.removeStateVariable(stateVariable);
		stateVariable.setId(id);
		parent.addStateVariable(stateVariable);
		
		/**
		 * Mark the updated objects as updated in the filter,
		 * so that they are updated in the filter,
		 * if it is a filter transaction context
		 */
		TransactionThreadLocal.getTransaction().getFilter().update(parent);
		
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
					.getStateVariableDAO().save(stateVariable);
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

	public void setStateVariable(StateVariable<?> stateVariable) {
		this.stateVariable = stateVariable;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void undo() {
		// Undo repeats the remove, set and add sequence with the old id. Persistence errors here
		// are only logged.
		Resource parent = stateVariable.getParent();
		
		parent.removeStateVariable(stateVariable);
		stateVariable.setId(oldId);
		parent.addStateVariable(stateVariable);

		if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
			try {
				RSPContainerHelper.getPersistenceHandler(true)
					.getStateVariableDAO().save(stateVariable);
			} catch (Exception e) {
				logger.error(e, e);
			}
	}
}
