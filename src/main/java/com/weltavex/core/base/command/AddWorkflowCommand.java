/*
 * Registers one workflow in the container's workflow map, rejecting a duplicate id unless
 * overwriting is configured. On success it records the add in the transaction filter and saves it
 * when persistence is enabled. undo removes it from the map and the DAO, but only if doCommand
 * reached the map insert.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddWorkflowCommand extends AbstractCommand {

	private Workflow workflow;
	/**
	 * True once addEntry has run; undo checks it so a rejected duplicate never removes the
	 * workflow that already held that id.
	 */
	private boolean addedToMap;

	public void doCommand() {

		if (workflow == null) {
			throw new RSPException("Workflow is null!", "rsp.null", "something", "Workflow");
		}

		ElementMap wfMap = RSPContainerHelper.getWorkflowMap(true);

		String id = this.workflow.getId();

		// The duplicate check is skipped when the boolean property "isOverWriteAgentObject" is
		// true for this class name; for example, with id "W1" already mapped and the property
		// false, the command throws "rsp.existWithId" before changing anything.
		if (wfMap.containsKey(id) && (!RSPConfig.getPropertyBool(this.getClass().getName(), "isOverWriteAgentObject", null))) {
			throw new RSPException("$something with id $id already exists!", "rsp.existWithId", "id", id, "something", "Workflow");
		}

		wfMap.addEntry(this.workflow);
		// Set before the filter and save steps, so a later persistence failure still leaves undo
		// able to take the entry back out.
		addedToMap = true;

		TransactionThreadLocal.getTransaction().getFilter().add(this.workflow);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().save(this.workflow);
			}
			catch (Exception e) {
				logger.error(e, e);
				RSPException pe = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				pe.addProperty("command", this.getClass().getSimpleName());
				throw pe ;
			}
		}
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public void undo() {
		// Returns early when doCommand threw on null or duplicate input, leaving the map as it
		// was.
		if (!addedToMap) return;
		RSPContainerHelper.getWorkflowMap(true).removeEntry(this.workflow);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().remove(this.workflow);
			}
			catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

}
