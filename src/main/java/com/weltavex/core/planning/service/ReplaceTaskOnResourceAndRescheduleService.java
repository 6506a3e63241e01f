/*
 * Moves a task to another resource and lets the command reschedule it, reusing the Argument
 * inherited from ReplaceTaskOnResourceService (task locator and new resource id). The locator
 * gives the root workflow and then the task inside it, and a null from either lookup raises an
 * RSPException. The request is also refused when the new id equals the task's current resource id
 * or is missing from the resource map. Only after every check passes is one
 * ReplaceTaskOnResourceAndRescheduleCommand queued and committed.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.ReplaceTaskOnResourceAndRescheduleCommand;

public class ReplaceTaskOnResourceAndRescheduleService extends
		ReplaceTaskOnResourceService {

	private static final long serialVersionUID = 1L;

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
		String currentResource = task.getResourceId();
		// Ids are compared, so a task on R1 asked to move to R1 fails here before the resource map
		// is even read.
		if (args.newResourceId.equals(currentResource)) {
			RSPException e = new RSPException("$taskLocator is scheduled to $currentResource cannot be re-assigned to $newResource .", "rsp.task.cannotBeAssignedToResource");
			e.addProperty("taskLocator", task.getLocator().toString());
			e.addProperty("currentResource", currentResource);
			e.addProperty("newResource", args.newResourceId);
			throw e;
		}
		ElementMap map = RSPContainerHelper.getResourceMap(true);
		Resource toResource = (Resource) map.getEntryBy(args.newResourceId);
		if (toResource==null)
			throw new RSPException("Lookup failed for "+ Resource.class.getSimpleName()+ " with key " + args.newResourceId, "datamodel.agentObjectNotFound")
			.addProperty("className", Resource.class.getSimpleName())
			.addProperty("key", args.newResourceId);
		// The initial resource comes from the task itself, while the parent service looks it up by
		// id in the resource map.
		Resource fromResource = task.getResource();
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		
		ReplaceTaskOnResourceAndRescheduleCommand command = new ReplaceTaskOnResourceAndRescheduleCommand();
		command.setTask(task);
		command.setInitialResource(fromResource);
		command.setTargetResource(toResource);
		tx.addCommand(command);
		tx.commit();
		// Reaching this line means every check passed and the commit returned without throwing.
		return new SimpleServiceResult(ServiceResult.SUCCESS);		
	}
}
