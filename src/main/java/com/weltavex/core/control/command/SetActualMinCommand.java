/*
 * Moves a state variable's actual minimum to a target value by building a change operator,
 * applying it and saving the state, and undo applies that operator's inverse. doCommand checks the
 * fields set through the setters, locks the state's parent resource in the current transaction,
 * registers the resource with the transaction filter, and then branches on the state's concrete
 * type. The operator it applies is kept in appliedChange, so undo reverses exactly what was
 * applied.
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

public class SetActualMinCommand extends AbstractCommand {

	/**
	 * Value the actual minimum should end at. Its payload must be a Double for FloatState, an
	 * Integer for IntegerState or a Boolean for BooleanState, or the casts in doCommand throw
	 * ClassCastException.
	 */
	protected StateValue<?> targetValue;
	protected StateVariable<?> stateVariable;
	/**
	 * Last operator applied by doCommand. undo reads it and does nothing while it is null.
	 */
	protected Operator<?> appliedChange;

	@Override
	public void doCommand() {
		// Validation runs before any locking, so a missing field throws RSPException before the
		// transaction is touched.
		validate();
		Resource res = this.stateVariable.getParent();
		lockObject(res);
		TransactionThreadLocal.getTransaction().getFilter().update(res);
		// One timestamp taken up front is used for whichever change operator gets built.
		long time = System.currentTimeMillis();
		Operator<?> change = null;
		if(this.stateVariable instanceof FloatState){
			FloatState fstate = (FloatState) this.stateVariable;
			double act = fstate.getActualMin().getValue();
			double target = ((Double)targetValue.getValue()).doubleValue();
			// The operator carries the difference, not the target itself: an actual minimum of 2.5
			// and a target of 4.0 give 1.5.
			double changeValue =  target - act;
			change = new FloatChange(fstate.getId(), time, changeValue);
			fstate.changeActualMin((FloatChange) change);
			this.appliedChange = change;
			saveStateVariable(fstate);
		} else if(this.stateVariable instanceof IntegerState){
			IntegerState istate = (IntegerState) this.stateVariable;
			int act = istate.getActualMin().getValue(); 
			int target = ((Integer)targetValue.getValue()).intValue();
			// Same difference-based change as the float branch, with int arithmetic: an actual
			// minimum of 3 and a target of 7 give 4.
			int changeValue =  target - act;
			change = new IntegerChange(istate.getId(), time, changeValue);
			istate.changeActualMin((IntegerChange) change);
			this.appliedChange = change;
			saveStateVariable(istate);
		} else if(this.stateVariable instanceof StringState){
			//this state does not support the actual state
			logger.error("Not supported.");
		} else if(this.stateVariable instanceof BooleanState){
			BooleanState bstate = (BooleanState) this.stateVariable;
			boolean act = bstate.getActualMin().getValue();
			// A Boolean change is built only when the current value differs from the target. If
			// the value already matches, nothing is applied or saved and appliedChange keeps its
			// earlier value.
			if(act && !((Boolean)targetValue.getValue()).booleanValue()){
				change = new BooleanChange(bstate.getId(), time, false);
				bstate.changeActualMin((BooleanChange) change);
				this.appliedChange = change;
				saveStateVariable(bstate);
			}else if(!act && ((Boolean)targetValue.getValue()).booleanValue()){
				change = new BooleanChange(bstate.getId(), time, true);
				bstate.changeActualMin((BooleanChange) change);
				this.appliedChange = change;
				saveStateVariable(bstate);
			}
		}
		// keep the previously applied change when nothing was changed
		if(change != null){
			this.appliedChange = change;
		}
	}

	public void setTargetValue(StateValue<?> targetValue) {
		this.targetValue = targetValue;
	}

	public void setStateVariable(StateVariable<?> stateVariable) {
		this.stateVariable = stateVariable;
	}



	/**
	 * Saves only when the container has intrinsic persistence. Failures are logged and rethrown,
	 * so doCommand does not complete and undo reverts the in-memory change.
	 */
	protected static void saveStateVariable(StateVariable<?> stateVariable) {
		// Without intrinsic persistence support the change stays in memory only.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
						.getStateVariableDAO().save(stateVariable);
			} 
			catch (InfrastructureException e) {
				logger.error(e,e);
				// Both catch blocks log the failure and rethrow it as an IllegalStateException
				// that keeps the original exception as its cause.
				throw new IllegalStateException(e.getMessage(), e);
			}
			catch (Exception e) {
				logger.error(e,e);
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}

	protected void validate(){
		if (stateVariable == null) {
			RSPException e = new RSPException("$state with id $stateId on resource $resourceId does not exist", "rsp.state.notExistOnResource");
			e.addProperty("state", "FloatState");
			e.addProperty("stateId", "statevariable");
			e.addProperty("resourceId", "resource");
			throw e;
		}
		// Both checks throw an RSPException carrying a message key and properties, instead of
		// failing later on a null dereference.
		if(targetValue == null) {
			RSPException e = new RSPException("Field targetValue of " + this.getClass().getSimpleName() +" is null." ,"datamodel.nullPointer");
			e.addProperty("fieldName", "targetValue");
			e.addProperty("className", this.getClass().getSimpleName());
			throw e;
		}
	}


	@Override
	public void undo() {
		// No change was ever applied here, either because doCommand did not run or because it
		// changed nothing (a StringState, or a Boolean already at its target).
		if(appliedChange == null){
			return;
		}
		// Each branch feeds the stored operator's inverse back into changeActualMin. The casts are
		// unchecked and rely on appliedChange having been built by the matching branch of
		// doCommand.
		if(this.stateVariable instanceof FloatState){
			((StateVariable<Double>) this.stateVariable).changeActualMin((Operator<Double>) appliedChange.getInverse());
		} else if(this.stateVariable instanceof IntegerState){
			((StateVariable<Integer>) this.stateVariable).changeActualMin((Operator<Integer>) appliedChange.getInverse());
		} else if(this.stateVariable instanceof StringState){
			//this state does not support a set operation
			logger.error("Not supported.");
		} else if(this.stateVariable instanceof BooleanState){
			((StateVariable<Boolean>) this.stateVariable).changeActualMin((Operator<Boolean>) appliedChange.getInverse());
		}

	}
}
