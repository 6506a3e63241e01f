/*
 * Declares the remote read interface for model data. It covers a generic query execution, lookups
 * of single orders, resources, workflows, scripts, work calendars, agent objects, users and roles,
 * and whole element maps per type. Every method takes the caller's Certificate with its arguments
 * and may throw RemoteException, because each one is called over RMI.
 */
package com.weltavex.core.remote;

import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.RoleRep;
import ch.eitchnet.privilege.model.UserRep;

import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.helper.Locator;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface RMIQueryHandler extends Remote {

	/**
	 * The list's element type follows from the query's type parameter T, so the caller gets a
	 * typed list without casting.
	 */
	public <T> List<T> executeQuery(RSPQuery<T> query, Certificate certificate)
			throws RemoteException;

	public Order getOrderById(String orderId, Certificate certificate)
			throws RemoteException;

	public Resource getResourceById(String resourceId, Certificate certificate)
			throws RemoteException;

	public Workflow getWorkflowById(String typeId, Certificate certificate)
			throws RemoteException;

	public Script getScriptById(String scriptId, Certificate certificate)
			throws RemoteException;

	public WorkCalendar getWorkCalendarById(String calendarId, Certificate certificate)
			throws RemoteException;

	/**
	 * Unlike the id lookups, this one is addressed by a Locator and returns only the common
	 * IAgentObject type, so a caller needing a concrete class must narrow it.
	 */
	public IAgentObject getAgentObject(Locator locator, Certificate certificate) throws RemoteException;

	public UserRep getUserRep(String userId, Certificate certificate)
			throws RemoteException;

	public RoleRep getRoleRep(String roleId, Certificate certificate)
			throws RemoteException;

	/**
	 * These map getters take no id and return the whole collection of one element type.
	 */
	public ElementMap<Order> getOrderMap(Certificate certificate)
			throws RemoteException;

	public ElementMap<Resource> getResourceMap(Certificate certificate)
			throws RemoteException;

	public ElementMap<Workflow> getWorkflowMap(Certificate certificate)
			throws RemoteException;

	public ElementMap<WorkCalendar> getWorkCalendarMap(Certificate certificate)
			throws RemoteException;

	public ElementMap<Script> getScriptMap(Certificate certificate)
			throws RemoteException;
}
