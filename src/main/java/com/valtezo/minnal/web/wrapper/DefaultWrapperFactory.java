/*
 * Remote factory that turns core model objects into web wrappers and is exported over RMI on a
 * configurable port. Each single-object method builds a wrapper, with fixed flags and a new action
 * wrapper where the type takes them, and then attaches the model object. Each list method maps the
 * elements through these in input order. Parameters are filtered by their hidden flag and sorted
 * by sort index. The lifecycle callbacks do no work because export happens in the constructor.
 */
package com.valtezo.minnal.web.wrapper;

import com.valtezo.minnal.web.comparator.BySortIndexComparator;
import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.remote.rmi.RMIClientHandlerImpl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DefaultWrapperFactory extends UnicastRemoteObject implements
		RSPComponentLifecycle, WrapperFactory {

	private static final long serialVersionUID = 1L;

	/**
	 * Logger for this class
	 */
	protected static final Logger logger = Logger
			.getLogger(DefaultWrapperFactory.class);
	/**
	 * Default RMI port of the server
	 */
	public static final int DEFAULT_RMI_PORT = 40501;

	/**
	 * Property key for the RMI port of the server
	 */
	public static final String DEFAULT_RMI_PORT_KEY = "server.serviceHandler.port";

	/**
	 * @throws RemoteException
	 */
	public DefaultWrapperFactory() throws RemoteException {
		// UnicastRemoteObject exports this object on the port read from RSPConfig under the
		// RMIClientHandlerImpl class name and server.serviceHandler.port, falling back to
		// DEFAULT_RMI_PORT; a failed export surfaces as RemoteException.
		super(RSPConfig
				.getPropertyInt(RMIClientHandlerImpl.class.getName(),
						DEFAULT_RMI_PORT_KEY, (Integer) DEFAULT_RMI_PORT));
	}

	/*
	 * a) Setup of this DefaultWrapperFactory is done within the constructor.
	 * c) Nothing to be done here.
	 * 
	 * @see com.weltavex.core.base.RSPComponentLifecycle#initializeRSP()
	 */
	public boolean initializeRSP() {
		return true;
	}

	/*
	 * Nothing to be done here.
	 * 
	 * @see com.weltavex.core.base.RSPComponentLifecycle#runRSP()
	 */
	public boolean runRSP() {
		return true;
	}

	/*
	 * Nothing to be done here.
	 * 
	 * @see com.weltavex.core.base.RSPComponentLifecycle#shutdownRSP()
	 */
	public boolean shutdownRSP() {
		return true;
	}

	/*
	 * Nothing to be done here.
	 * 
	 * @see com.weltavex.core.base.RSPComponentLifecycle#stopRSP()
	 */
	public boolean stopRSP() {
		return true;
	}

	public <T extends ParameterizedElement> ParameterWrapper<T> wrapParameter(
			ParameterizedElementWrapper<T> idw, Parameter<?> parameter) {

		// Both flags are passed as true and the four string arguments are fixed literals; the new
		// wrapper is tied to the owning element wrapper idw.
		ParameterWrapper<T> pw = new ParameterWrapper<T>(idw,
				new ParameterActionWrapper<T>(), true, true, "",
				"Prefix", "", "Suffix");

		pw.setWrappedObject(parameter);

		return pw;
	}

	public <T extends ParameterizedElement> List<ParameterWrapper<T>> wrapParametersFor(
			ParameterizedElementWrapper<T> idw, boolean includeHidden) {

		// Keys come from the wrapped element, so a wrapper with no wrapped object throws
		// NullPointerException here.
		Set<String> keySet = idw.getWrappedObject().getParameterKeySet();

		List<ParameterWrapper<T>> resList = new ArrayList<ParameterWrapper<T>>(
				keySet.size());

		Parameter<?> parameter;
		for (String key : keySet) {
			parameter = idw.getWrappedObject().getParameterBy(key);
			// Hidden parameters are skipped unless includeHidden is set, and only the kept ones
			// are sorted afterwards; an empty key set yields an empty list.
			if (includeHidden || !parameter.isHidden())
				resList.add(wrapParameter(idw, parameter));
		}

		// Sort resList by sort index
		Collections.sort(resList, new BySortIndexComparator());

		return resList;
	}

	public OrderWrapper wrapOrder(Order order) {
		// Orders, resources and workflows get all flags true and a new action wrapper each, so no
		// action wrapper is shared between wrappers.
		OrderWrapper ow = new OrderWrapper(new OrderActionWrapper(), true,
				true, true);

		ow.setWrappedObject(order);

		return ow;
	}

	public ResourceWrapper wrapResource(Resource resource) {
		ResourceWrapper rw = new ResourceWrapper(new ResourceActionWrapper(),
				true, true, true);

		rw.setWrappedObject(resource);

		return rw;
	}
	
	public List<OrderWrapper> wrapOrders(List<Order> orderList) {

		// Sized to the input and filled in input order; a null list throws NullPointerException on
		// size().
		List<OrderWrapper> resList = new ArrayList<OrderWrapper>(
				orderList.size());

		for (Order order : orderList) {
			resList.add(wrapOrder(order));
		}

		return resList;
	}

	public List<ResourceWrapper> wrapResources(List<Resource> resourceList) {

		List<ResourceWrapper> resList = new ArrayList<ResourceWrapper>(
				resourceList.size());

		for (Resource re : resourceList) {
			resList.add(wrapResource(re));
		}

		return resList;
	}
	
	public TaskWrapper wrapTask(Task task) {
		// Tasks and activities get a bare wrapper with no action wrapper and no flags.
		TaskWrapper aw = new TaskWrapper();
		aw.setWrappedObject(task);

		return aw;
	}

	public List<TaskWrapper> wrapTasks(List<Task> taskList) {
		List<TaskWrapper> resList = new ArrayList<TaskWrapper>(taskList.size());

		for (Task a : taskList) {
			resList.add(wrapTask(a));
		}

		return resList;
	}
	
	public ActivityWrapper wrapActivity(Activity activity) {
		ActivityWrapper aw = new ActivityWrapper();
		aw.setWrappedObject(activity);

		return aw;
	}

	public List<ActivityWrapper> wrapActivities(List<Activity> activityList) {
		List<ActivityWrapper> resList = new ArrayList<ActivityWrapper>(activityList.size());

		for (Activity a : activityList) {
			resList.add(wrapActivity(a));
		}

		return resList;
	}
	
	public WorkflowWrapper wrapWorkflow(Workflow workflow) {
		WorkflowWrapper ww = new WorkflowWrapper(new WorkflowActionWrapper(), true, true,
				true);

		ww.setWrappedObject(workflow);

		return ww;
	}

	public List<WorkflowWrapper> wrapWorkflows(List<Workflow> workflowList) {

		List<WorkflowWrapper> resList = new ArrayList<WorkflowWrapper>(
				workflowList.size());

		for (Workflow workflow : workflowList) {
			resList.add(wrapWorkflow(workflow));
		}

		return resList;
	}

	@Override
	public Boolean isEnable() {
		// Returns true unconditionally, with no configuration check.
		return true;
	}
}
