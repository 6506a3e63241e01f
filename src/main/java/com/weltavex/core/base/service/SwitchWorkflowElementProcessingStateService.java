/*
 * Flips the processing state of one workflow element found through its locator. The workflow root
 * is resolved first, then the element inside it, and the new state is written by a command
 * committed in a transaction.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetWorkflowElementProcessingStateCommand;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * toggle the {@link ProcessingState} of any Workflow element
 *
 */
public class SwitchWorkflowElementProcessingStateService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		Argument argument = (Argument) serviceArgument;
		Workflow rootObject = (Workflow) FeatherliteAgent.getRootObject(argument.locator);
		WorkflowElement element = (WorkflowElement) FeatherliteAgent.getChildElement(rootObject, argument.locator);

		// CLOSED becomes OPEN, and every other state, OPEN included, becomes CLOSED. Calling twice
		// on a CLOSED element therefore brings it back to CLOSED.
		ProcessingState processingState = ProcessingState.CLOSED;
		if (element.getProcessingState() == ProcessingState.CLOSED) {
			processingState = ProcessingState.OPEN;
		}

		// The new state is worked out before the command is built, from the element's state as
		// read at that moment.
		SetWorkflowElementProcessingStateCommand command = new SetWorkflowElementProcessingStateCommand();
		command.setElement(element);
		command.setProcessingState(processingState);

		RSPTransaction t = FeatherliteAgent.getTransaction(this);
		t.addCommand(command);
		t.commit();

		// The no-argument result carries status SUCCESS.
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * the locator of the object to be set
		 */
		public Locator locator;
	}
}
