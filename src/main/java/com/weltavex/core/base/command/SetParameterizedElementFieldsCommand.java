/*
 * Renames a parameterized element and persists the change through the element's top-level core
 * object; undo restores the previous name. doCommand resolves the top-level core object and keeps
 * it in a field, locks it and records the current name. It applies the new name only when one was
 * given, informs the transaction filter and, when intrinsic persistence is on, updates the core
 * object. undo reuses the stored core object.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Set the name of a parameterized object.
 *
 */
public class SetParameterizedElementFieldsCommand extends AbstractCommand {
	private ParameterizedElement element;
	/**
	 * Set by doCommand and reused by undo, which does not resolve it again.
	 */
	private ICoreObject coreObject;
	private String name;
	private String initialName;

	public SetParameterizedElementFieldsCommand() {
		super();
	}

	@Override
	public void doCommand() {
		if (element == null) {
			throw new RSPException("ParameterizedElement is null!",
					"rsp.null", "something", "ParameterizedElement");
		}

		coreObject = element.getTopLevelCoreObject();
		lockObject(coreObject);

		// Recorded even when name is null, in which case undo rewrites the unchanged name and
		// persists it anyway.
		initialName = element.getName();
		if (name != null) {
			element.setName(name);
		}

		TransactionThreadLocal.getTransaction().getFilter()
				.update(coreObject);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				updateCoreObject(coreObject);
			} catch (Exception e) {
				// The original exception is logged here and not chained into the RSPException that
				// is thrown.
				logger.error(e, e);

				RSPException e2 = new RSPException(
						"Persistence operation failed in command "
								+ getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				e2.addProperty("command", getClass().getSimpleName());

				throw e2;
			}
		}
	}

	public void setElement(final ParameterizedElement element) {
		this.element = element;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public void undo() {
		// Persistence errors in undo are logged and swallowed, so undo never throws because of
		// them.
		element.setName(initialName);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				updateCoreObject(coreObject);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}
}
