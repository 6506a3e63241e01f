package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

import java.util.ArrayList;
import java.util.List;

/**
 * to set the name and timeOrdering of a Workflow
 *
 */
public class SetWorkflowFieldsService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		Argument argument = (Argument) serviceArgument;
		Workflow rootObject = (Workflow) FeatherliteAgent.getRootObject(argument.locator);
		// Fields are set directly on the object, before any transaction, so they change in memory
		// even without persistence.
		Workflow targetObject = (Workflow) FeatherliteAgent.getChildElement(rootObject, argument.locator);
		
		if (argument.name != null) {
			targetObject.setName(argument.name);
		}

		if (argument.timeOrdering != null) {
			targetObject.setTimeOrdering(argument.timeOrdering);
		}

		// push through to DB if present
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			RSPTransaction t = FeatherliteAgent.getTransaction(this);
			RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(rootObject);
			t.commit();
		}

		// update observers
		ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
		// When no observer handler is available, notification is skipped. Observers always receive
		// the root workflow.
		if (observerHandler != null) {
			List<Workflow> objects = new ArrayList<>();
			objects.add(rootObject);
			observerHandler.updateAll(Workflow.class.getName(), objects);
		}

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * the location of the object to be set
		 */
		public Locator locator;
		/**
		 * the new name to be set (if null, no name change is done)
		 */
		public String name;
		
		/**
		 * the new time ordering (if null no change is done)
		 */
		public String timeOrdering;
	}
}
