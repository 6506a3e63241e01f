/*
 * Attaches a new state variable to a resource, gives it a default value at time 0, and optionally
 * persists both. doCommand checks its inputs and locks the resource. It refuses an id already
 * present on the resource unless the configuration allows overwriting, and it refuses a blank id.
 * It then adds the variable, seeds the default value by type, reports the resource to the
 * transaction filter and, when the container has persistence support, saves the variable and the
 * value. undo removes the variable only if doCommand got as far as adding it, which the addedSV
 * flag records.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.AbstractStateValue;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.IntegerValue;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.LongValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.model.stateVariable.StringValue;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddStateVariableCommand extends AbstractCommand {

	private Resource resource;

	private StateVariable<?> stateVariable;

	/**
	 * Stays false when a validation check throws, so undo then does nothing.
	 */
	boolean addedSV = false;

	@Override
	public void doCommand() {
		if (resource == null)
			throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");
		if (stateVariable == null)
			throw new RSPException("StateVariable is null!", "rsp.null", "something", "StateVariable");
		lockObject(resource);
		
		String id = stateVariable.getId();
		// The duplicate check runs before the blank-id check; when the isOverWriteAgentObject
		// property is true, an existing variable with the same id no longer blocks the add.
		if (resource.getStateVariableBy(id) != null
				&& !RSPConfig.getPropertyBool(getClass().getName(), "isOverWriteAgentObject", null))
			throw new RSPException("$something with id $id already exists!", "rsp.existWithId", "id", id, "something", StateVariable.class.getSimpleName());
		if (id == null || id.trim().length() == 0) {
			RSPException exception = new RSPException("Will not add a state variable to " + resource.getLocator().toString() + " with empty id", "datamodel.nullPointer");
			exception.addProperty("fieldName", "id");
			exception.addProperty("className", StateVariable.class.getSimpleName());
			throw exception;
		} // if
		
		// Set before addStateVariable, so undo still tries to remove the variable even if that
		// call throws.
		addedSV = true;
		resource.addStateVariable(stateVariable);

		// Standardwert muss gesetzt werden!
		AbstractStateValue value = null;
		// Defaults per type, all at time 0: "?" for strings, 0.0 for floats, 0 for integers and
		// longs, true for booleans. Any other variable type gets no default, value stays null, and
		// only the variable is persisted below.
		if (stateVariable instanceof StringState) {
			StringState stateVariable = (StringState) this.stateVariable;
			value = new StringValue((StringState) this.stateVariable, 0L, "?");
			stateVariable.add((StringValue) value);
		} 
		else if (stateVariable instanceof FloatState) {
			FloatState stateVariable = (FloatState) this.stateVariable;
			value = new FloatValue((FloatState) this.stateVariable, 0L, 0.);
			stateVariable.add((FloatValue) value);
		} 
		else if (stateVariable instanceof IntegerState) {
			IntegerState stateVariable = (IntegerState) this.stateVariable;
			value = new IntegerValue((IntegerState) this.stateVariable, 0L, 0);
			stateVariable.add((IntegerValue) value);
		} 
		else if (stateVariable instanceof BooleanState) {
			BooleanState stateVariable = (BooleanState) this.stateVariable;
			value = new BooleanValue((BooleanState) this.stateVariable, 0L, true);
			stateVariable.add((BooleanValue) value);
		} 
		else if (stateVariable instanceof LongState) {
			LongState stateVariable = (LongState) this.stateVariable;
			value = new LongValue(stateVariable, 0L, 0L);
			stateVariable.add((LongValue) value);
		} // else

		TransactionThreadLocal.getTransaction().getFilter().update(resource);
		
		// Persistent?
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				// The variable is saved before its default value; a failure in either is logged
				// and rethrown as an RSPException carrying only the command name, while the
				// variable remains on the resource.
				RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().save(stateVariable);
				if (value != null)
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(value);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException exception = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				exception.addProperty("command", getClass().getSimpleName());
				throw exception;
			} // catch
		} // if
		
	} // doCommand

	/**
	 * @param resource
	 *            the resource to set
	 */
	public void setResource(Resource resource) {
		this.resource = resource;
	}

	/**
	 * @param stateVariable
	 *            the stateVariable to set
	 */
	public void setStateVariable(StateVariable<?> stateVariable) {
		this.stateVariable = stateVariable;
	} // setStateVariable

	@Override
	public void undo() {
		// Persistence errors during removal are only logged, so undo does not fail on them.
		if (addedSV) {
			resource.removeStateVariable(stateVariable);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				try {
					RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().remove(stateVariable);
				} catch (Exception e) {
					logger.error(e, e);
				} // catch
			} // if
		} // if
	} // undo
	
} // AddStateVariableCommand
