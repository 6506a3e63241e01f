/*
 * Base for controllers that reads clock time through a lazily fetched control handler, queues
 * commands into the transaction bound to the current thread, and follows parent links up to the
 * top workflow controller. Subclasses supply schedule, execute and getState. runInTransaction and
 * the lock helpers all act on the transaction held by TransactionThreadLocal.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.control.handler.ControlHandler;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractController implements Serializable, Controller
{
	private static final long serialVersionUID = 2L;

	protected static long horizon = 1000l;
	
	/**
	 * Static, so the handler is fetched once on first use in getClockTime and then shared by every
	 * controller.
	 */
	protected static transient ControlHandler controlHandler;
	
	protected long getClockTime(){
		if(controlHandler == null){
			controlHandler =  RSPContainerHelper.getControlHandler(true);
		}
		return controlHandler.getClockTime();
	}
	
	protected void runInTransaction(Command c) {
		RSPTransaction transaction = TransactionThreadLocal.getTransaction();
		// A command can only be queued into a transaction, so without one bound to this thread an
		// RSPException naming this method is thrown.
		if(transaction == null){
			RSPException e = new RSPException("Could not execute the method $method , since there is no transaction bound to the current thread." , "transaction.missingInMethod");
			e.addProperty("method","runInTransaction");
			throw e;
		}
		// The command is handed to the transaction, not run here.
		transaction.addCommand(c);
	}
	
	public abstract void schedule() throws RSPException;

	public abstract void execute() throws RSPException;

	protected WorkflowController parent;

	public static final Logger logger = Logger.getLogger(AbstractController.class);

	protected String id;
	
	protected String name;
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public WorkflowController getTopLevelController() {
		Controller curTopLevelController = this;
		Controller parent = this.parent;
		// Climbs getParent until it returns null. For a controller with no parent that is not
		// itself a WorkflowController, the result is null.
		while ((parent = curTopLevelController.getParent()) != null) {
			curTopLevelController = parent;
		}
		if(curTopLevelController instanceof WorkflowController)
			return (WorkflowController) curTopLevelController;
		else
			return null;
	}

	@Override
	public abstract PlanningState getState();

	@Override
	public WorkflowController getParent() {
		return this.parent;
	}

	@Override
	public void setParent(WorkflowController parent) {
		this.parent = parent;
	}
	
	protected void lockObject(ICoreObject obj) {
		getCurrentTransaction().addLockObject(obj);
	}
	
	protected void lockObjects(Collection<ICoreObject> col) {
		RSPTransaction transaction = getCurrentTransaction();
		// Copying into a HashSet collapses duplicates in the given collection before they reach
		// the transaction.
		Set<ICoreObject> objects = new HashSet<ICoreObject>();
		objects.addAll(col);
		transaction.addLockObjects(objects);
	}
	
	protected final RSPTransaction getCurrentTransaction() {
		return TransactionThreadLocal.getTransaction();
	}

}
