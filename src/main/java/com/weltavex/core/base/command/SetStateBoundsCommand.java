/*
 * Sets new lower and/or upper bounds on a state variable and can restore the old ones. doCommand
 * locks the variable's parent resource and snapshots both current bounds. It then casts the
 * supplied bounds to the type of the concrete state class, writes the non-null ones, marks the
 * parent in the transaction filter and, when persistence applies, saves the variable. undo runs
 * the same type dispatch with the snapshots and saves again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.i18n.RSPMessages;

/**
 * Command to set the bounds on a state variable
 */
public class SetStateBoundsCommand extends AbstractCommand {
	protected StateVariable<?> state;
	protected Object lowerBound;
	protected Object upperBound;

	protected Object initialLowerBound;
	protected Object initialUpperBound;

	public void doCommand() {
		if (state == null) {
			throw new RSPException("StateVariable is null!",
					"rsp.null", "something",
					"StateVariable");
		}
		
		// Get the parent object, to lock it
		Resource parent = state.getParent();
		// Lock the parent object
		lockObject(parent);
		
		// The snapshot is taken before any write, so undo can restore both values even when only
		// one bound changes.
		initialLowerBound = state.getLowerBound();
		initialUpperBound = state.getUpperBound();

		if (state instanceof FloatState) {
			// The supplied bound must already have the boxed type of the state class, here Double;
			// an Integer passed for a FloatState fails with a ClassCastException before anything
			// is written.
			Double typedLowerBound = (Double) lowerBound;
			Double typedUpperBound = (Double) upperBound;

			// A null bound leaves that side unchanged, e.g. lowerBound 0.5 with upperBound null
			// changes only the lower bound.
			if (lowerBound != null)
				((FloatState) state).setLowerBound(typedLowerBound);

			if (upperBound != null)
				((FloatState) state).setUpperBound(typedUpperBound);

		} else if (state instanceof IntegerState) {
			Integer typedLowerBound = (Integer) lowerBound;
			Integer typedUpperBound = (Integer) upperBound;

			if (lowerBound != null)
				((IntegerState) state).setLowerBound(typedLowerBound);

			if (upperBound != null)
				((IntegerState) state).setUpperBound(typedUpperBound);

		} else if (state instanceof BooleanState) {
			Boolean typedLowerBound = (Boolean) lowerBound;
			Boolean typedUpperBound = (Boolean) upperBound;

			if (lowerBound != null)
				((BooleanState) state).setLowerBound(typedLowerBound);

			if (upperBound != null)
				((BooleanState) state).setUpperBound(typedUpperBound);

		} else if (state instanceof LongState) {
			Long typedLowerBound = (Long) lowerBound;
			Long typedUpperBound = (Long) upperBound;

			if (lowerBound != null)
				((LongState) state).setLowerBound(typedLowerBound);

			if (upperBound != null)
				((LongState) state).setUpperBound(typedUpperBound);

			
		} else {
			// Any type other than the four handled ones is rejected after the parent is locked and
			// the snapshots are taken, but before the filter or the store is touched.
			throw RSPMessages.newRspMsgEx("State variable of Type " + state.getType()
					+ " not yet implemented!");
		}
		
		/**
		 * Mark the updated objects as updated in the filter,
		 * so that they are updated in the filter,
		 * if it is a filter transaction context
		 */
		TransactionThreadLocal.getTransaction().getFilter().update(parent);
		
		// Both conditions must hold for the variable to be saved; otherwise the change stays in
		// memory and the filter only.
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
					.getStateVariableDAO().save(state);
			} catch (Exception e) {
				// The underlying error is logged in full and replaced by an RSPException whose
				// command property holds this class's simple name.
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

	public void setLowerBound(Object lowerBound) {
		this.lowerBound = lowerBound;
	}

	public void setUpperBound(Object upperBound) {
		this.upperBound = upperBound;
	}

	@Override
	public void undo() {

		// Same dispatch as doCommand, fed with the snapshots; a null snapshot leaves that bound as
		// it is, and an unknown state type restores nothing.
		if (state instanceof FloatState) {
			Double typedLowerBound = (Double) initialLowerBound;
			Double typedUpperBound = (Double) initialUpperBound;

			if (initialLowerBound != null)
				((FloatState) state).setLowerBound(typedLowerBound);

			if (initialUpperBound != null)
				((FloatState) state).setUpperBound(typedUpperBound);

		} else if (state instanceof IntegerState) {
			Integer typedLowerBound = (Integer) initialLowerBound;
			Integer typedUpperBound = (Integer) initialUpperBound;

			if (initialLowerBound != null)
				((IntegerState) state).setLowerBound(typedLowerBound);

			if (initialUpperBound != null)
				((IntegerState) state).setUpperBound(typedUpperBound);

		} else if (state instanceof BooleanState) {
			Boolean typedLowerBound = (Boolean) initialLowerBound;
			Boolean typedUpperBound = (Boolean) initialUpperBound;

			if (initialLowerBound != null)
				((BooleanState) state).setLowerBound(typedLowerBound);

			if (initialUpperBound != null)
				((BooleanState) state).setUpperBound(typedUpperBound);

		} else if (state instanceof LongState) {
			Long typedLowerBound = (Long) initialLowerBound;
			Long typedUpperBound = (Long) initialUpperBound;

			if (initialLowerBound != null)
				((LongState) state).setLowerBound(typedLowerBound);

			if (initialUpperBound != null)
				((LongState) state).setUpperBound(typedUpperBound);

		} 
		
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
					.getStateVariableDAO().save(state);
			} catch (Exception e) {
				// A failed save during undo is only logged, so undo returns normally with the
				// in-memory bounds restored.
				logger.error(e, e);
			}
		}		
	}
}
