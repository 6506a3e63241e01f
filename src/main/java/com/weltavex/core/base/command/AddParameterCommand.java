/*
 * Adds a parameter to a parameterized element within the current transaction and, with intrinsic
 * persistence, saves the parameter through the parameter DAO. doCommand rejects null inputs,
 * refuses a duplicate id unless override is set or the isOverWriteAgentObject configuration is
 * true for this class, and rejects a null or blank id. It then locks the element's top-level core
 * object, adds the parameter, records this in the added flag and reports the top-level object to
 * the transaction filter. A save failure is logged and rethrown as an RSPException naming the
 * command.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * The AddParameterCommand is used to add a parameter to a parameterized RSP
 * core object.
 * 
 */
public class AddParameterCommand extends AbstractCommand {

	private ParameterizedElement element;
	private Parameter<?> parameter;
	/**
	 * When true, the duplicate-id check is skipped entirely, so a parameter whose id is already
	 * present is still passed to addParameter.
	 */
	private boolean override = false;
	/**
	 * Flag to remember that something had been added during execution.
	 */
	private boolean added = false;

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doCommand() {
		if (element == null)
			throw new RSPException("ParameterizedElement is null!",
					"rsp.null", "something",
					"ParameterizedElement");
		if (parameter == null)
			throw new RSPException("Parameter is null!",
					"rsp.null", "something", "Parameter");
		if (!override) {
			String id = parameter.getId();

			// A duplicate id throws only when overwriting is not enabled by configuration; for
			// example, an element already holding "speed" with the property false fails here,
			// before any lock is taken.
			if (element.hasParameter(id) && !RSPConfig.getPropertyBool(
					this.getClass().getName(), "isOverWriteAgentObject", null)) {
				throw new RSPException("$something with id $id already exists!",
						"rsp.existWithId", "id", id, "something",
						"Parameter");
			}
		}
		// Ids made only of whitespace, such as "  ", count as empty after trim.
		if (parameter.getId() == null || parameter.getId().trim().length() == 0) {
			RSPException ex = new RSPException("Will not add a parameter to "
					+ element.getLocator().toString()
					+ " with empty id", "datamodel.nullPointer");
			ex.addProperty("fieldName", "id");
			ex.addProperty("className", parameter.getClass().getSimpleName());
			throw ex;
		}
		// The lock and the filter update both use the top-level core object returned for the
		// element rather than the element itself.
		ICoreObject cqo = element.getTopLevelCoreObject();
		lockObject(cqo);

		element.addParameter(parameter);
		// The flag is set before saving, so undo still removes the parameter when the save below
		// fails and throws.
		added = true;
		TransactionThreadLocal.getTransaction().getFilter().update(cqo);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
						.getParameterDAO().save(parameter);
			} catch (Exception ex) {
				logger.error(ex, ex);
				RSPException ex2 = new RSPException(
						"Persistence operation failed in command "
								+ getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				ex2.addProperty("command", getClass().getSimpleName());
				throw ex2;
			}
		}
	}

	public void setParameter(Parameter<?> parameter) {
		this.parameter = parameter;
	}

	public void setElement(ParameterizedElement element) {
		this.element = element;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void undo() {
		// Undo removes the parameter only if it is the one this command added; a failed removal
		// from storage is only logged.
		if (!added)
			return;
		String idx = parameter.getId();
		element.removeParameterBy(idx);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
						.getParameterDAO().remove(parameter);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}

	public void setOverride(boolean override) {
		this.override = override;
	}
}
