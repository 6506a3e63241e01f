/*
 * Resets a state variable's actual min and max to the first of its values. It locks the variable's
 * parent resource, then delegates to SetActualMinCommand and SetActualMaxCommand in turn. The
 * previous min and max are captured before either change, so undo can issue the reverse commands.
 * Two flags record which of the delegated commands completed.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;

/**
 * This Command sets actual min and actual max of a StateVariable to the first of its StateValues.
 */
public class ResetStateVariableCommand extends AbstractCommand {

	// ---------------------------------------------------------------------------------------------
	// ATTRIBUTES
	// ---------------------------------------------------------------------------------------------
	StateVariable<?> variable;
	/**
	 * Values read before any change; undo uses them as restore targets.
	 */
	StateValue<?> currentActualMin;
	StateValue<?> currentActualMax;
	boolean undoCurrentActualMin = false;
	boolean undoCurrentActualMax = false;

	
	// ---------------------------------------------------------------------------------------------
	// METHODS
	// ---------------------------------------------------------------------------------------------
	public void doCommand() {
		// lock parent resource
		lockObject(variable.getParent());
		// The same value is the target for both bounds, so afterwards actual min and actual max
		// are equal.
		StateValue<?> targetSV = (StateValue<?>) variable.getValues().first();
		currentActualMin = variable.getActualMin();
		currentActualMax = variable.getActualMax();
		
		SetActualMinCommand cmd_min = new SetActualMinCommand();
		cmd_min.setStateVariable(variable);
		cmd_min.setTargetValue(targetSV);
		cmd_min.doCommand();
		// Set only after the delegated command returns without throwing.
		undoCurrentActualMin = true;
		
		SetActualMaxCommand cmd_max = new SetActualMaxCommand();
		cmd_max.setStateVariable(variable);
		cmd_max.setTargetValue(targetSV);
		cmd_max.doCommand();
		undoCurrentActualMax = true;
	}
	
	public void undo() {
		// Failures while restoring are logged, not rethrown.
		try {
			if (undoCurrentActualMax) {
				SetActualMinCommand cmd_min = new SetActualMinCommand();
				cmd_min.setStateVariable(variable);
				cmd_min.setTargetValue(currentActualMin);
				cmd_min.doCommand();
			}
			if (undoCurrentActualMin) {
				SetActualMaxCommand cmd_max = new SetActualMaxCommand();
				cmd_max.setStateVariable(variable);
				cmd_max.setTargetValue(currentActualMax);
				cmd_max.doCommand();
			}
		} catch (Exception ex) {
			logger.error(ex,ex);
		}
	}


	public void setVariable(StateVariable<?> variable) {
		this.variable = variable;
	}	
}
