/*
 * Declares the lookup side of the runtime: typed RSPQuery execution through doQuery, single
 * elements by id, agent objects by Locator, privilege role and user representations by name, and
 * whole ElementMaps per element kind. Every method except the first doQuery overload also takes a
 * privilege Certificate.
 */
package com.weltavex.core.base.handler;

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

import java.util.List;

public interface QueryHandler {
	<T extends Object> List<T> doQuery(RSPQuery<T> query);

	<T extends Object> List<T> doQuery(RSPQuery<T> query, Certificate certificate);

	Order getOrderById(String id, Certificate certificate);

	Resource getResourceById(String id, Certificate certificate);

	Workflow getWorkflowById(String id, Certificate certificate);

	Script getScriptById(String id, Certificate certificate);

	WorkCalendar getWorkCalendarById(String id, Certificate certificate);

	IAgentObject getAgentObject(Locator locator, Certificate certificate);

	RoleRep getRoleRep(String roleName, Certificate certificate);

	UserRep getUserRep(String userName, Certificate certificate);

	/**
	 * The map getters return one ElementMap per element kind, the collection counterpart of the
	 * by-id getters above.
	 */
	ElementMap<Order> getOrderMap(Certificate certificate);

	ElementMap<Resource> getResourceMap(Certificate certificate);

	ElementMap<Workflow> getWorkflowMap(Certificate certificate);

	ElementMap<WorkCalendar> getWorkCalendarMap(Certificate certificate);

	ElementMap<Script> getScriptMap(Certificate certificate);

}
