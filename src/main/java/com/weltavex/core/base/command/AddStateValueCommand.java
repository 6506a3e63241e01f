/*
 * Records a single value on a resource's state variable as a change operator, and removes that
 * operator again on undo. doCommand checks the resource and variable and locks the resource. By
 * the variable's concrete type it then chooses one of five helpers, each of which wraps the
 * variable id with the value's time and payload in the matching change and passes it to
 * addOperator. Finally the resource is reported to the transaction filter. undo builds a change
 * from the same id, time and value and asks the variable to remove it.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.BooleanChange;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.IntegerChange;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.IntegerValue;
import com.weltavex.core.base.model.stateVariable.LongChange;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.LongValue;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.stateVariable.StringChange;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.model.stateVariable.StringValue;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddStateValueCommand extends AbstractCommand {
	private Resource resource;
	/**
	 * Raw types let the stored value reach the typed helpers through unchecked casts.
	 */
	private StateVariable stateVariable;
	/**
	 * Neither doCommand nor the helpers check that this value's payload type matches the
	 * variable's type.
	 */
	private StateValue value;

	@Override
	public void doCommand() {
		if (resource == null) 
			throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");
		if (stateVariable == null) 
			throw new RSPException("StateVariable is null!", "rsp.null", "something", "StateVariable");
		
		// Locked only after both null checks pass; value itself is not checked, so a missing value
		// fails inside the helper when its time is read.
		lockObject(resource);
		
		if (stateVariable instanceof FloatState) {
			// Only the variable's class is tested here, so the casts are unchecked and a
			// StateValue of another payload type is not rejected at this point.
			addToFloatStatevariable(value, (StateVariable<Double>) stateVariable);
		} else if (stateVariable instanceof IntegerState) {
			addToIntegerStatevariable(value, (StateVariable<Integer>) stateVariable);
		} else if (stateVariable instanceof StringState) {
			addToStringStatevariable(value, (StateVariable<String>) stateVariable);
		} else if (stateVariable instanceof BooleanState) {
			addToBooleanStatevariable(value, (StateVariable<Boolean>) stateVariable);
		} else if (stateVariable instanceof LongState) {
			addToLongStatevariable(value, (StateVariable<Long>) stateVariable);
		} else {
			// Any other variable class fails after the lock has been taken, with no operator
			// added.
			throw new RSPException("Change for state variable from type $className not implemented",
					"rsp.state.changeNotImplemented", "className", stateVariable.getClass().getName());							
		} // if

		TransactionThreadLocal.getTransaction().getFilter().update(resource);

	} // doCommand

	/**
	 * Each helper builds a change from the variable id, the value's time and its payload, and adds
	 * it as one operator; e.g. a FloatValue at time 100 holding 2.5 becomes a FloatChange with
	 * that id, time 100 and 2.5.
	 */
	private void addToStringStatevariable(StateValue<String> value, StateVariable<String> variable) {
		variable.addOperator(new StringChange(variable.getId(), value.getTime(), value.getValue()));
	}

	private void addToIntegerStatevariable(StateValue<Integer> value, StateVariable<Integer> variable) {
		variable.addOperator(new IntegerChange(variable.getId(), value.getTime(), value.getValue()));
	}

	private void addToLongStatevariable(StateValue<Long> value, StateVariable<Long> variable) {
		variable.addOperator(new LongChange(variable.getId(), value.getTime(), value.getValue()));
	}

	private void addToFloatStatevariable(StateValue<Double> value, StateVariable<Double> variable) {
		variable.addOperator(new FloatChange(variable.getId(), value.getTime(), value.getValue()));
	}
	
	private void addToBooleanStatevariable(StateValue<Boolean> value, StateVariable<Boolean> variable) {
		variable.addOperator(new BooleanChange(variable.getId(), value.getTime(), value.getValue()));
	}
	
	/**
	 * @param resource
	 *            the resource to set
	 */
	public void setResource(Resource resource) {
		this.resource = resource;
	} // setResource

	/**
	 * @param stateVariable
	 *            the stateVariable to set
	 */
	public void setStateVariable(StateVariable<?> stateVariable) {
		this.stateVariable = stateVariable;
	} // setStateVariable

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(StateValue<?> value) {
		this.value = value;
	} // setValue

	/**
	 * Unlike doCommand, undo also tests the value's class, and it does nothing when that class
	 * does not match the variable type or when the variable is of an unlisted type.
	 */
	@Override
	public void undo() {
		if (this.stateVariable instanceof FloatState) {
			FloatState stateVariable = (FloatState) this.stateVariable;
			if (this.value instanceof FloatValue) {
				StateValue<Double> value = this.value;
				// A fresh FloatChange with the same id, time and value as the added one is passed,
				// so what gets removed depends on how removeOperator matches operators.
				stateVariable.removeOperator(new FloatChange(
						this.stateVariable.getId(), value.getTime(), value
								.getValue()));
			} 
		} // if
		else if (this.stateVariable instanceof IntegerState) {
			IntegerState stateVariable = (IntegerState) this.stateVariable;
			if (this.value instanceof IntegerValue) {
				StateValue<Integer> value = this.value;
				stateVariable.removeOperator(new IntegerChange(
						this.stateVariable.getId(), value.getTime(), value
								.getValue()));
			}
		} // if
		else if (this.stateVariable instanceof StringState) {
			StringState stateVariable = (StringState) this.stateVariable;
			if (this.value instanceof StringValue) {
				StateValue<String> value = this.value;
				stateVariable.removeOperator(new StringChange(
						this.stateVariable.getId(), this.value.getTime(), value
								.getValue()));
			}
		} // if
		else if (this.stateVariable instanceof BooleanState) {
			BooleanState stateVariable = (BooleanState) this.stateVariable;
			if (this.value instanceof BooleanValue) {
				StateValue<Boolean> value = this.value;
				stateVariable.removeOperator(new BooleanChange(
						this.stateVariable.getId(), this.value.getTime(), value
								.getValue()));
			}
		} // if
		else if (this.stateVariable instanceof LongState) {
			LongState stateVariable = (LongState) this.stateVariable;
			if (this.value instanceof LongValue) {
				StateValue<Long> value = this.value;
				stateVariable.removeOperator(new LongChange(
						this.stateVariable.getId(), this.value.getTime(), value
								.getValue()));
			}
		} // if

	} // undo

} // AddStateValueCommand
