/*
 * Registers an error with the container's error handler, updates the transaction filter, and on
 * undo removes it again by its id.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.errorHandling.model.RSPError;

public class AddErrorCommand extends AbstractCommand {

	protected RSPError error;
	
	@Override
	public void doCommand() {
		RSPContainerHelper.getErrorHandler(true).addElement(error);
		
		// Update filter
		TransactionThreadLocal.getTransaction().getFilter().update(error);
	}
	
	public void setError(RSPError error) {
		this.error = error;
	}

	@Override
	public void undo() {
		RSPContainerHelper.getErrorHandler(true).removeElementBy(error.getId());
		
	}

}
