/*
 * Adds an activity to a resource under a lock, refreshes the transaction filter for that resource,
 * and saves the activity when intrinsic persistence is available. Two flags record which steps
 * completed, so undo reverses only those.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddActivityCommand extends AbstractCommand {
	
	private Resource resource;
	private Activity activity;
	private boolean addedActivity, performedDao;
	
	@Override
	public void doCommand() {
		
		if (resource == null) {
			throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");
		}
		
		if (activity == null) {
			throw new RSPException("Activity is null!", "rsp.null", "something", "Activity");
		}
		
		// The resource is locked before it is modified, so the add happens while holding the lock.
		lockObject(resource);
		resource.addActivity(activity);
		addedActivity = true;
		
		// Update Filter
		TransactionThreadLocal.getTransaction().getFilter().update(resource);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getActivityDAO().save(activity);
				// Set only after the save returns; if the save fails, the activity stays in the
				// resource but undo will skip the DAO removal.
				performedDao = true;
				
			} catch (Exception e) {
				
				logger.error(e, e);
				RSPException ex = new RSPException(
						"Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				
				throw ex;
			}
		}
		
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void undo() {
		// Returns early if doCommand never got as far as adding, for example after a null-argument
		// exception.
		if (!addedActivity) return;
		
		resource.removeActivity(activity);
		
		if (performedDao) {
			RSPContainerHelper.getPersistenceHandler(true).getActivityDAO().remove(activity);
		}
	}
}
