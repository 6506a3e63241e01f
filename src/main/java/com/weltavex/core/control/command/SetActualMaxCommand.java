/*
 * Moves a state variable's actual max to a target value by computing the difference from the
 * current max and applying it as a change operator. After validating its inputs, it locks the
 * parent resource and hands it to the current transaction's filter. It then dispatches on the
 * variable type: float and integer variables receive a delta, boolean variables receive a new
 * value only when it differs, and string variables only log. The applied change is kept so undo
 * can apply its inverse. The variable is saved on its own when the container has intrinsic
 * persistence.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.BooleanChange;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.IntegerChange;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.persistence.InfrastructureException;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Command used to increase/decrease actual max to reach target value.
 */
public class SetActualMaxCommand extends AbstractCommand {
// ---------------------------------------------------------------------------------------------
// ATTRIBUTES
// ---------------------------------------------------------------------------------------------
	protected Object targetValue;
	/**
	 * Held as Object but cast to a StateValue of the variable's type in doCommand; the setter
	 * accepts only a StateValue.
	 */
	protected StateVariable<?> stateVariable;

	/**
	 * Stays null when nothing was changed (a string variable, or equal boolean values), which
	 * makes undo return at once.
	 */
	protected Operator<?>  appliedChange;
		

// ---------------------------------------------------------------------------------------------
// METHODS
// ---------------------------------------------------------------------------------------------
	public void doCommand() {
		// validate mandatory fields (stateVariable, targetValue)
		this.validate();

		// lock parent resource
		Resource resource = stateVariable.getParent();
		lockObject(resource);
		
		// The resource goes to the filter of the transaction bound to the current thread before
		// any change is made.
		TransactionThreadLocal.getTransaction().getFilter().update(resource);
				
		// determine change
		long stamp = System.currentTimeMillis();

		if (stateVariable instanceof FloatState) {
			StateVariable<Double> var = (StateVariable<Double>)stateVariable;			
			double current = var.getActualMax().getValue();
			// Example: a current max of 4.5 and a target of 7.0 give a delta of 2.5; a target
			// below the current max gives a negative delta.
			double delta   = ((StateValue<Double>)targetValue).getValue() - current;		
			FloatChange change = new FloatChange(var.getId(), stamp, delta);
			
			var.changeActualMax(change);
			appliedChange = change;
			this.saveStateVariable(var);
		} else if (stateVariable instanceof IntegerState) {
			StateVariable<Integer> var = (StateVariable<Integer>)stateVariable;
			int current = var.getActualMax().getValue();
			// Example: a current max of -2 and a target of 3 give a delta of 5 applied through an
			// IntegerChange.
			int delta = ((StateValue<Integer>) targetValue).getValue() - current;		 
			IntegerChange change = new IntegerChange(var.getId(), stamp, delta);
			var.changeActualMax(change);
			appliedChange = change;
			this.saveStateVariable(var);
		} else if (stateVariable instanceof StringState) {
			logger.error("Not supported.");
		} else if (stateVariable instanceof BooleanState) {
			// skip change if both values are equal
			StateVariable<Boolean> var = (StateVariable<Boolean>)stateVariable;
			Boolean currentValue = var.getActualMax().getValue();
			// Both Boolean values are unboxed, so a null current or target value throws
			// NullPointerException. Only true-to-false or false-to-true produces a change.
			if (currentValue && !(((StateValue<Boolean>) targetValue).getValue())) {
				BooleanChange change = new BooleanChange(var.getId(), stamp, false);
				var.changeActualMax(change);
				appliedChange = change;
				this.saveStateVariable(var);
			} else if (!currentValue && ((StateValue<Boolean>) targetValue).getValue()) {
				BooleanChange change = new BooleanChange(var.getId(), stamp, true);				
				var.changeActualMax(change);
				appliedChange = change;
				this.saveStateVariable(var);
			}
		}
	}
	
	public void setTargetValue(StateValue<?> value) {
		this.targetValue = value;
	}
	
	public void setStateVariable(StateVariable<?> stateVariable) {
		this.stateVariable = stateVariable;
	}	

	
	/** store StateVariable without saving parent resource */
	protected void saveStateVariable(StateVariable<?> stateVariable) {
		// Saves only with intrinsic persistence support. Save errors are logged and rethrown,
		// so the command does not complete and undo reverts the in-memory change.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				// get Persistence Handler and save model
				RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().save(stateVariable);
			} catch (InfrastructureException e) {
				logger.error(e,e);
				throw new IllegalStateException(e.getMessage(), e);
			} catch (Exception e) {
				logger.error(e,e);
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}
	
	
	/**
	 * Runs before any lock is taken, so a missing field fails without touching the resource.
	 */
	protected void validate() {
		// validate mandatory field statevariable
		if (stateVariable == null) {
			RSPException ex = new RSPException("$state with id $stateId on resource $resourceId does not exist", "rsp.state.notExistOnResource");
			ex.addProperty("state","FloatState");
			ex.addProperty("stateId","statevariable");
			ex.addProperty("resourceId","resource");
			throw ex;
		}
		// validate mandatory field targetValue
		if (targetValue == null) {
			String msg = "Field targetValue of " + this.getClass().getSimpleName() + " is null.";
			RSPException ex = new RSPException(msg, "datamodel.nullPointer"); 
			ex.addProperty("fieldName","targetValue");
			ex.addProperty("className",this.getClass().getSimpleName());
			throw ex;
		}
	}

	
	
	// ---------------------------------------------------------------------------------------------
	// IMPLEMENTATION : RSPUnmodifyableCommand
	// ---------------------------------------------------------------------------------------------

	public void undo() {
		// skip undo for changes without effect
		if (appliedChange == null) {
			return;
		}
		// The inverse is applied to the in-memory variable only; undo does not call
		// saveStateVariable.
		if (stateVariable instanceof FloatState) {
			StateVariable<Double> var = (StateVariable<Double>)stateVariable;
			var.changeActualMax((Operator<Double>) appliedChange.getInverse());
		} else if (stateVariable instanceof IntegerState) {
			StateVariable<Integer> var = (StateVariable<Integer>) stateVariable; 
			var.changeActualMax((Operator<Integer>) appliedChange.getInverse());
			} 
		else if (stateVariable instanceof BooleanState) {
			StateVariable<Boolean> var = (StateVariable<Boolean>)stateVariable; 
			var.changeActualMax((Operator<Boolean>) appliedChange.getInverse());
			} 
		else if (stateVariable instanceof StringState) {
			logger.error("Not supported.");
		}
	}
}
