/*
 * Removes the parameter with a given id from a descriptive element and keeps the removed parameter
 * for undo. The element must be either DescriptiveObjectives, whose parent's top-level script is
 * used, or a ScriptElement, whose own top-level script is used. That script is sent to the
 * transaction filter. When scripts come from the database and intrinsic persistence is on, the
 * parameter is deleted through its DAO; undo adds it back and saves it.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.DescriptiveObjectives;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.i18n.RSPMessages;

public class RemoveDescriptiveParameterCommand extends AbstractCommand {

	/**
	 * Must be set before doCommand, which rejects null with an RSPException.
	 */
	private DescriptiveElement element;
	/**
	 * Id looked up on element; set through setParameterId.
	 */
	private String parameterId;
	private DescriptiveParameter parameter;

	@Override
	public void doCommand() {
		if (element == null) {
			throw new RSPException("DescriptiveElement is null!", "rsp.null", "something", "DescriptiveElement");
		}

		// The parameter is fetched before removal so undo and the DAO still hold the object after
		// it leaves the element.
		parameter = element.getParameterBy(parameterId);
		element.removeParameterBy(parameterId);
		
		Script topLevelScript = null;
		// The top-level script is found by type: through the parent for DescriptiveObjectives,
		// directly for a ScriptElement; any other element type throws an RSP message exception.
		if (element instanceof DescriptiveObjectives) {
			DescriptiveObjectives doc = (DescriptiveObjectives)element;
			topLevelScript = doc.getParent().getTopLevelScript();
		} else if (element instanceof ScriptElement) {
			ScriptElement se = (ScriptElement)element;
			topLevelScript = se.getTopLevelScript();
		} else {
			throw RSPMessages.newRspMsgEx("Unexpected parent " + element.getClass().getName());
		}
		TransactionThreadLocal.getTransaction().getFilter().update(topLevelScript);
				
		// DAO failures are logged and rethrown as an RSPException naming the command.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getDescriptiveParameterDAO().remove(parameter);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException ex = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				throw ex;
			}
		}
	}


	public void setParameterId(final String parameterId) {
		this.parameterId = parameterId;
	}

	public void setElement(final DescriptiveElement element) {
		this.element = element;
	}

	@Override
	public void undo() {
		// undo relies on the parameter captured by doCommand; a save failure is only logged.
		element.addParameter(parameter);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getDescriptiveParameterDAO().save(parameter);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}
}
