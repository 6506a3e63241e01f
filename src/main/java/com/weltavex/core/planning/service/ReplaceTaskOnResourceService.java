package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.ReplaceTaskOnResourceCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * The ReplaceTaskOnResourceService service is used to change the resource of a task within a workflow.
 * Note: Task is replaced in the same position: not rescheduled. 
 * In case the replacement of a task on a resource has to be done by rescheduling the task, 
 * the service ReplaceTaskOnResourceAndRescheduleService should be used.
 * The service accepts the new resource id on which the task has to be assigned and the locator of the task.
 */
public class ReplaceTaskOnResourceService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		public Locator taskLocator;
		public String newResourceId;
	}
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument args = (Argument) argument;
		Workflow workflow = (Workflow) FeatherliteAgent.getRootObject(args.taskLocator);
		if (workflow == null) {
			RSPException e = new RSPException("Workflow " + args.taskLocator + " is null!", "rsp.null");
			e.addProperty("something", "Workflow " + args.taskLocator);
			throw e;
		}
		Task task = (Task) FeatherliteAgent.getChildElement(workflow,args.taskLocator);
		if (task == null) {
			RSPException e = new RSPException("Task " + args.taskLocator + " is null!", "rsp.null");
			e.addProperty("something", "Task " + args.taskLocator);
			throw e;
		}
		ElementMap map = RSPContainerHelper.getResourceMap(true);
		Resource fromResource = (Resource) map.getEntryBy(task.getResourceId());
		Resource toResource = (Resource) map.getEntryBy(args.newResourceId);
		ReplaceTaskOnResourceCommand command = new ReplaceTaskOnResourceCommand();
		command.setTask(task);
		command.setTargetResource(toResource);
		command.setInitialResource(fromResource);
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		tx.addCommand(command);
		tx.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
