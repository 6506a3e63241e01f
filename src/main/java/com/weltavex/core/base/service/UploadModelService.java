/*
 * Replaces the whole model with the lists in its Argument. doService first clears the model
 * through ClearModelHelper. It then imports resources, orders, scripts, workflows and work
 * calendars in that order, and each collection gets its own transaction from FeatherliteAgent that
 * is committed before the next one is fetched. Because each import is a separate commit, an
 * exception in a later step comes after the clearing and the earlier commits have already run.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddOrderCollectionCommand;
import com.weltavex.core.base.command.AddResourceCollectionCommand;
import com.weltavex.core.base.command.AddScriptCollectionCommand;
import com.weltavex.core.base.command.AddWorkCalendarCollectionCommand;
import com.weltavex.core.base.command.AddWorkflowCollectionCommand;
import com.weltavex.core.base.command.ClearModelHelper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.List;

/**
 * This <code>Service</code> uploads all supplied objects to the model. Any old
 * data is deleted before inserting the supplied data.
 * 
 * Note: This service does no locking of the model.
 */
public class UploadModelService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		Argument serviceArg = (Argument) arg;

		// Clearing runs before any import transaction is opened, so the old data is removed even
		// when none of the supplied lists is used.
		ClearModelHelper.clearModel();

		logger.info("Importing data from service...");

		// import Resources
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		// Resources are imported first, and their commit completes before orders are added in the
		// next transaction.
		AddResourceCollectionCommand resourceCommand = new AddResourceCollectionCommand();
		resourceCommand.setResources(serviceArg.resources);
		transaction.addCommand(resourceCommand);
		transaction.commit();

		// import Orders
		transaction = FeatherliteAgent.getTransaction(this);
		// A new transaction is fetched here and below because the previous one has already been
		// committed.
		AddOrderCollectionCommand orderCommand = new AddOrderCollectionCommand();
		orderCommand.setOrders(serviceArg.orders);
		transaction.addCommand(orderCommand);
		transaction.commit();

		// import Scripts
		transaction = FeatherliteAgent.getTransaction(this);
		AddScriptCollectionCommand scriptCommand = new AddScriptCollectionCommand();
		scriptCommand.setScripts(serviceArg.scripts);
		transaction.addCommand(scriptCommand);
		transaction.commit();

		// import Workflows
		transaction = FeatherliteAgent.getTransaction(this);
		AddWorkflowCollectionCommand workflowCommand = new AddWorkflowCollectionCommand();
		workflowCommand.setWorkflows(serviceArg.workflows);
		transaction.addCommand(workflowCommand);
		transaction.commit();

		// import WorkCalendars
		transaction = FeatherliteAgent.getTransaction(this);
		AddWorkCalendarCollectionCommand workCalendarCommand = new AddWorkCalendarCollectionCommand();
		workCalendarCommand.setWorkCalendars(serviceArg.workCalendars);
		transaction.addCommand(workCalendarCommand);
		transaction.commit();

		logger.info("Done.");

		// The result carries no counts; success only means that all five commits returned.
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		/**
		 * Each list is handed to its command as it is. Nothing defaults these fields, so each
		 * stays null unless the caller sets it.
		 */
		public List<Resource> resources;
		public List<Order> orders;
		public List<Script> scripts;
		public List<Workflow> workflows;
		public List<WorkCalendar> workCalendars;
	}
}
