/*
 * Adds a descriptive parameter to a descriptive element within the current transaction. doCommand
 * throws for a null element or parameter, for an id already present on the element unless the
 * isOverWriteAgentObject configuration is true for this class, and for a null or blank id. After
 * adding, it finds the top-level script that owns the element and reports that script to the
 * transaction filter. When persistence is intrinsic and scripts come from the database, the
 * parameter itself is saved through the descriptive parameter DAO. Undo removes it by id, and from
 * storage under the same conditions, logging storage errors only.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * The {@link AddScriptParameterCommand} is used to add a parameter to a
 * descriptive parameterized descriptive element.
 * 
 */
public class AddScriptParameterCommand extends AbstractCommand {

	protected DescriptiveElement descriptiveElement;
	protected DescriptiveParameter parameter;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doCommand() {
		if (descriptiveElement == null)
			throw new RSPException("ScriptElement is null!",
					"rsp.null", "something", "ScriptElement");
		if (parameter == null)
			throw new RSPException("DescriptiveParameter is null!",
					"rsp.null", "something",
					"DescriptiveParameter");
		String id = parameter.getId();

		// The duplicate check runs before the blank-id check, so hasParameter also receives null
		// ids.
		if (descriptiveElement.hasParameter(id)
				&& !RSPConfig.getPropertyBool(this.getClass().getName(),
						"isOverWriteAgentObject", null)) {
			throw new RSPException("$something with id $id already exists!",
					"rsp.existWithId", "id", id, "something", "Parameter");
		}
		if (parameter.getId() == null || parameter.getId().trim().length() == 0) {
			RSPException ex = new RSPException("Will not add a parameter to "
					+ descriptiveElement.getLocator().toString()
					+ " with empty id", "datamodel.nullPointer");
			ex.addProperty("fieldName", "id");
			ex.addProperty("className", parameter.getClass().getSimpleName());
			throw ex;
		}
		descriptiveElement.addParameter(parameter);
		Script s = null;
		// A ScriptElement gives its top-level script directly; any other descriptive element is
		// resolved through getParent, which must therefore return a non-null value for such
		// elements.
		if (descriptiveElement instanceof ScriptElement) {
			s = ((ScriptElement) descriptiveElement).getTopLevelScript();
		} else {
			s = descriptiveElement.getParent().getTopLevelScript();
		}
		// The transaction filter receives the owning top-level script, not the element or the
		// parameter.
		TransactionThreadLocal.getTransaction().getFilter().update(s);
		// If intrinsic support for persistence, save the parameter
		// Only save to database if scripts database backed.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()
				&& RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper
						.getPersistenceHandler(true)
						.getDescriptiveParameterDAO()
						.save(parameter);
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

	public void setDescriptiveElement(DescriptiveElement element) {
		descriptiveElement = element;
	}

	public void setParameter(DescriptiveParameter param) {
		parameter = param;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void undo() {
		// Removal goes by the parameter's id, so the element loses whichever parameter holds that
		// id when undo runs.
		descriptiveElement.removeParameterBy(parameter.getId());
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()
				&& RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper
						.getPersistenceHandler(true)
						.getDescriptiveParameterDAO()
						.remove(parameter);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}
}
