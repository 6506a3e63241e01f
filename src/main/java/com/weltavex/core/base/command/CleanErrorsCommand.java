/*
 * Removes every inactive error from the error handler, drops each from the transaction filter and
 * remembers it so undo can add it back.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.errorHandling.model.RSPError;

import java.util.Collection;
import java.util.HashSet;

public class CleanErrorsCommand extends AbstractCommand {

	/**
	 * Holds errors removed so far; repeated doCommand calls add to the same set.
	 */
	protected Collection <RSPError> removed = new HashSet <RSPError> ();
	
	public void doCommand() {
		ErrorHandler handler = RSPContainerHelper.getErrorHandler(true);
		// The loop runs over a copy of the elements, so removing entries from the handler does not
		// disturb the iteration.
		for (RSPError error: handler.getElementsCopy()) {
			if (!error.isActive()) {
				handler.removeElementBy(error.getId());
				TransactionThreadLocal.getTransaction().getFilter().remove(error);
				removed.add(error);
			}
		}
	}

	public void undo() {
		ErrorHandler handler = RSPContainerHelper.getErrorHandler(true);
		for (RSPError error: removed) {
			handler.addElement(error);
		}
	}

}
