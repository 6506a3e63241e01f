package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.HashSet;
import java.util.Set;

/**
 * Moves a task to another resource by setting its resource id. Both the task and the new resource
 * are required.
 */
public class SetTaskOnResourceCommand extends AbstractCommand {

	private Task task;
	private Resource resource;

	private String oldResourceId;

	public void doCommand() {
		if(task == null) {
			throw new RSPException("Task is null!",
					"rsp.null", "something",
					"Task");
		}
		
		if(resource == null) {
			throw new RSPException("NewResource is null!",
					"rsp.null", "something",
					"Resource to assign the task to");
		}
		
		// The lock set holds the top-level workflow, the current resource and the new resource. If
		// the new resource is the current one, the set holds it only once.
		Set<ICoreObject> lockObjects = getLockObjects();
		
		
		// Lock the Objects that are modified in this command
		lockObjects(lockObjects);
		
		// save the state from before updating the task or resource
		oldResourceId = task.getResourceId();
		
		// update the task
		task.setResourceId(resource.getId());
		
		/**
		 * Mark the updated objects as updated in the filter,
		 * so that they are updated in the filter,
		 * if it is a filter transaction context
		 */
		for(ICoreObject lockObject : lockObjects) {
			// Every locked object is marked in the filter, not only the task.
			TransactionThreadLocal.getTransaction().getFilter().update(lockObject);
		}
		
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).
					getTaskDAO().save(task);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException rspE = new RSPException("Persistence operation failed in command "
						+ getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				rspE.addProperty("command", getClass().getSimpleName());
				throw rspE;
			}
		}
	}
	
	public void setNewResource(Resource resource) {
		this.resource = resource;
	}
	
	public void setTask(Task task) {
		this.task = task;
	}
	
	private Set<ICoreObject> getLockObjects() {
		Set<ICoreObject> lockObjects = new HashSet<ICoreObject>();
		
		if(task != null) {
			// Add all objects that are changed
			lockObjects.add(task.getTopLevelWorkflow());
			lockObjects.add(task.getResource());
			lockObjects.add(resource);
		}

		return lockObjects;
	}
	
	@Override
	public void undo() {
		// Undo restores only the resource id and saves the task. Persistence errors are logged
		// and rethrown.
		task.setResourceId(oldResourceId);
		
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
			try {
				RSPContainerHelper.getPersistenceHandler(true).
					getTaskDAO().save(task);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException rspE = new RSPException("Persistence operation failed in command "
						+ getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				rspE.addProperty("command", getClass().getSimpleName());
				throw rspE;
			}
	}
}
