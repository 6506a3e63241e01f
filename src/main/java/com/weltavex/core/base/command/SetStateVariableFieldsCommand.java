/*
 * Changes any of name, unit of measure, interpretation and hidden flag on a state variable and can
 * reverse the change. doCommand locks the parent resource, snapshots all four current values and
 * applies only the supplied ones. It then marks the parent in the transaction filter and saves the
 * variable when intrinsic persistence is available; undo writes all four snapshots back.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class SetStateVariableFieldsCommand extends AbstractCommand {
	protected StateVariable<?> stateVariable;
	protected String name;
	protected String uom;
	protected String interpretation;
	/**
	 * Boxed so that null can mean leave the hidden flag as it is.
	 */
	protected Boolean hidden;

	protected String initialName;
	protected String initialUOM;
	protected String initialInterpretation;
	protected boolean initialHidden;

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
		
		initialName = stateVariable.getName();
		initialUOM = stateVariable.getUom();
		initialInterpretation = stateVariable.getInterpretation();
		initialHidden = stateVariable.isHidden();

		// Each field is set only when supplied, so a command with just uom set, e.g. "kg", changes
		// the unit and keeps the other three values.
		if (name != null)
			stateVariable.setName(name);

		if (uom != null)
			stateVariable.setUom(uom);

		if (interpretation != null)
			stateVariable.setInterpretation(interpretation);

		if (hidden != null)
			stateVariable.setHidden(hidden);

		/**
		 * Mark the updated objects as updated in the filter,
		 * so that they are updated in the filter,
		 * if it is a filter transaction context
		 */
		TransactionThreadLocal.getTransaction().getFilter().update(parent);
		
		// Unlike the bound and slot-size commands, saving here depends only on intrinsic
		// persistence support, not on whether scripts come from the database.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper
						.getPersistenceHandler(true).getStateVariableDAO().save(stateVariable);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException rspE = new RSPException(
						"Persistence operation failed in command "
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

	public void setName(String name) {
		this.name = name;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public void setInterpretation(String interpretation) {
		this.interpretation = interpretation;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public void undo() {
		// All four snapshots are written back unconditionally, including values doCommand did not
		// change, so a null snapshot becomes null again.
		stateVariable.setName(initialName);
		stateVariable.setUom(initialUOM);
		stateVariable.setInterpretation(initialInterpretation);
		stateVariable.setHidden(initialHidden);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
			try {
				RSPContainerHelper
						.getPersistenceHandler(true).getStateVariableDAO().save(stateVariable);
			} catch (Exception e) {
				// Save failures in undo are logged only.
				logger.error(e, e);
			}
	}
}
