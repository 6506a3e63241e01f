/*
 * Gives static, typed access to the components held by the RSPComponentContainer singleton: each
 * getter passes a key constant to getComponent and casts the result, and the mandatory flag
 * decides between an RSPException and a null return for a missing component. The order, resource,
 * workflow, work-calendar and script maps are read instead from a per-user map of maps when the
 * isMultiSessionEnable property is set, keyed by the username of the certificate on the current
 * thread. Further helpers read on/off flags and file-system paths from RSPConfig, hand out
 * sequential string ids, and copy one user's element maps into another user's.
 */
package com.weltavex.core.base;

import com.valtezo.minnal.web.wrapper.WrapperFactory;
import com.weltavex.bedplate.handler.LicenseHandler;
import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.handler.FormulaHandler;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.handler.PolicyHandler;
import com.weltavex.core.base.handler.QueryHandler;
import com.weltavex.core.base.handler.ServiceHandler;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Model;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.persistence.PersistenceHandler;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.updater.ClientUpdateHandler;
import com.weltavex.core.communication.RSPConnectionHandler;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.control.rmiexecution.RMIExecutionHandler;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.integration.IntegrationHandler;
import com.weltavex.core.remote.ClientHandler;
import com.weltavex.core.remote.WebClientHandler;
import com.weltavex.core.userMgmt.FeatherlitePrivilegeHandler;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RSPContainerHelper {

	/**
	 * Log4j category is RSPComponentContainer, so messages from this helper appear under the
	 * container's logger name.
	 */
	protected static Logger logger = Logger.getLogger(RSPComponentContainer.class);

	/**
	 * Keys under which components are registered in the container; the map keys except MODEL_MAP
	 * are also the inner keys of each user's map in multi-session mode.
	 */
	public static final String ERROR_HANDLER = "ErrorHandler";
	public static final String SCRIPT_MAP = "ScriptMap";
	public static final String WORKFLOW_MAP = "WorkflowMap";
	public static final String ORDER_MAP = "OrderMap";
	public static final String RESOURCE_MAP = "ResourceMap";
	public static final String WORKCALENDAR_MAP = "WorkCalendarMap";
	public static final String MODEL_MAP = "ModelMap";
	public static final String RMI_EXECUTION_HANDLER = "RMIExecutionHandler";
	public static final String CLIENT_HANDLER = "ClientHandler";
	public static final String FORMULA_HANDLER = "FormulaHandler";
	public static final String POLICY_HANDLER = "PolicyHandler";
	public static final String CLIENT_UPDATER_HANDLER = "ClientUpdateHandler";
	public static final String USER_MGMT_HANDLER = "UserMgmtHandler";
	public static final String CONNECTION_HANDLER = "ComHandler";
	public static final String OBSERVER_HANDLER = "ObserverHandler";
	public static final String CONTROL_HANDLER = "ControlHandler";
	public static final String SERVICE_HANDLER = "ServiceHandler";
	public static final String QUERY_HANDLER = "QueryHandler";
	public static final String PERSISTENCE_HANDLER = "PersistenceHandler";
	public static final String INTEGRATION_HANDLER = "IntegrationHandler";
	public static final String PRIVILEGE_HANDLER = "PrivilegeHandler";
	/**
	 * Used here only to test for presence in hasIntrinsicInfinispanSupport; no getter fetches or
	 * casts this component.
	 */
	public static final String INFINISPAN_HANDLER = "InfinispanHandler";

	// ids start from the current time minus a fixed offset
	private static long uniqueId = System.currentTimeMillis() - 1119953500000l;
	/**
	 * Retrieves a component based on the key specified.
	 *
	 * @param key       the key the component is registered under in the
	 *                  container
	 * @param mandatory if true, throws an error when the component is missing,
	 *                  otherwise null is returned
	 * @return the component, or null if it is missing and not mandatory
	 */
	public static RSPComponentLifecycle getComponent(String key, boolean mandatory) {
		// A null or empty key is rejected before any lookup, with error code rsp.null and the
		// property naming "Key" as the missing thing.
		if (key == null || key.isEmpty()) {
			RSPException e = new RSPException("Key is null!", "rsp.null");
			e.addProperty("something", "Key");
			throw e;
		}
		RSPComponentLifecycle component = RSPComponentContainer.getInstance().get(key);
		// A missing component only throws when mandatory is true; with false the null is returned
		// and each caller must check it.
		if (component == null && mandatory) {
			RSPException e = new RSPException(
					new StringBuilder("Component '").append(key).append("' could not be loaded").toString(),
					"rsp.null");
			e.addProperty("something", key);
			throw e;
		}
		return component;
	}

	/**
	 * The typed getters cast without checking, so a component registered under the key with a
	 * different type raises ClassCastException at the call site.
	 */
	public static ServiceHandler getServiceHandler(boolean mandatory) {
		return (ServiceHandler) getComponent(SERVICE_HANDLER, mandatory);
	}

	public static ControlHandler getControlHandler(boolean mandatory) {
		return (ControlHandler) getComponent(CONTROL_HANDLER, mandatory);
	}

	public static ObserverHandler getObserverHandler(boolean mandatory) {
		return (ObserverHandler) getComponent(OBSERVER_HANDLER, mandatory);
	}

	public static RSPConnectionHandler getConnectionHandler(boolean mandatory) {
		return (RSPConnectionHandler) getComponent(CONNECTION_HANDLER, mandatory);
	}

	public static ClientUpdateHandler getClientUpdateHandler(boolean mandatory) {
		return (ClientUpdateHandler) getComponent(CLIENT_UPDATER_HANDLER, mandatory);
	}

	public static PolicyHandler getPolicyHandler(boolean mandatory) {
		return (PolicyHandler) getComponent(POLICY_HANDLER, mandatory);
	}

	public static FormulaHandler getFormulaHandler(boolean mandatory) {
		return (FormulaHandler) getComponent(FORMULA_HANDLER, mandatory);
	}

	public static ClientHandler getClientHandler(boolean mandatory) {
		return (ClientHandler) getComponent(CLIENT_HANDLER, mandatory);
	}

	public static IntegrationHandler getIntegrationHandler(boolean mandatory) {
		return (IntegrationHandler) getComponent(INTEGRATION_HANDLER, mandatory);
	}

	/**
	 * The key is the class's simple name, "WebClientHandler", rather than one of the constants
	 * above; getWrapperFactory uses the same scheme.
	 */
	public static WebClientHandler getWebClientHandler(boolean mandatory) {
		return (WebClientHandler) getComponent(WebClientHandler.class.getSimpleName(), mandatory);
	}

	public static WrapperFactory getWrapperFactory(boolean mandatory) {
		return (WrapperFactory) getComponent(WrapperFactory.class.getSimpleName(), mandatory);
	}

	public static RMIExecutionHandler getRMIExecutionHandler(boolean mandatory) {
		return (RMIExecutionHandler) getComponent(RMI_EXECUTION_HANDLER, mandatory);
	}

	@SuppressWarnings("unchecked")
	public static ElementMap<Resource> getResourceMap(boolean mandatory) {
		ElementMap<Resource> resourceMap = null;
		// Fallback user when the current thread carries no certificate, so multi-session lookups
		// without a certificate read the "admin" entry.
		String userName = "admin";
		// The multi-session branch bypasses getComponent, so the mandatory flag is not consulted
		// there: a missing RESOURCE_MAP entry in the user's map yields null instead of an
		// exception.
		if (RSPConfig.getPropertyBool(RSPConfig.class.getName(), "isMultiSessionEnable", null)) {
			if (CertificateThreadLocal.get() != null) {
				userName = CertificateThreadLocal.get().getUsername();
			}
			// Two-level lookup: outer key is the username, inner key is the map constant, e.g.
			// user "alice" gives elementOfMaps.get("alice").get("ResourceMap").
			Map<String, Map<String, ElementMap>> elementOfMaps = getElementMapOfMap();
			Map<String, ElementMap> userMaps = elementOfMaps.get(userName);
			resourceMap = (ElementMap<Resource>) userMaps.get(RESOURCE_MAP);
		} else {
			resourceMap = (ElementMap<Resource>) getComponent(RESOURCE_MAP, mandatory);
		}
		return resourceMap;
	}

	@SuppressWarnings("unchecked")
	public static ElementMap<Order> getOrderMap(boolean mandatory) {
		// Same per-user or container-wide choice as getResourceMap, keyed by ORDER_MAP.
		ElementMap<Order> orderMap = null;
		String userName = "admin";
		if (RSPConfig.getPropertyBool(RSPConfig.class.getName(), "isMultiSessionEnable", null)) {
			if (CertificateThreadLocal.get() != null) {
				userName = CertificateThreadLocal.get().getUsername();
			}
			Map<String, Map<String, ElementMap>> elementOfMaps = getElementMapOfMap();
			Map<String, ElementMap> userMaps = elementOfMaps.get(userName);
			orderMap = (ElementMap<Order>) userMaps.get(ORDER_MAP);
		} else {
			orderMap = (ElementMap<Order>) getComponent(ORDER_MAP, mandatory);
		}
		return orderMap;
	}

	@SuppressWarnings("unchecked")
	public static ElementMap<Workflow> getWorkflowMap(boolean mandatory) {
		// Same per-user or container-wide choice as getResourceMap, keyed by WORKFLOW_MAP.
		ElementMap<Workflow> workFlowMap = null;
		String userName = "admin";
		if (RSPConfig.getPropertyBool(RSPConfig.class.getName(), "isMultiSessionEnable", null)) {
			if (CertificateThreadLocal.get() != null) {
				userName = CertificateThreadLocal.get().getUsername();
			}
			Map<String, Map<String, ElementMap>> elementOfMaps = getElementMapOfMap();
			Map<String, ElementMap> userMaps = elementOfMaps.get(userName);
			workFlowMap = (ElementMap<Workflow>) userMaps.get(WORKFLOW_MAP);
		} else {
			workFlowMap = (ElementMap<Workflow>) getComponent(WORKFLOW_MAP, mandatory);
		}
		return workFlowMap;
	}

	@SuppressWarnings("unchecked")
	public static ElementMap<WorkCalendar> getWorkCalendarMap(boolean mandatory) {
		// Same per-user or container-wide choice as getResourceMap, keyed by WORKCALENDAR_MAP.
		ElementMap<WorkCalendar> calendarMap = null;
		String userName = "admin";
		if (RSPConfig.getPropertyBool(RSPConfig.class.getName(), "isMultiSessionEnable", null)) {
			if (CertificateThreadLocal.get() != null) {
				userName = CertificateThreadLocal.get().getUsername();
			}
			Map<String, Map<String, ElementMap>> elementOfMaps = getElementMapOfMap();
			Map<String, ElementMap> userMaps = elementOfMaps.get(userName);
			calendarMap = (ElementMap<WorkCalendar>) userMaps.get(WORKCALENDAR_MAP);
		} else {
			calendarMap = (ElementMap<WorkCalendar>) getComponent(WORKCALENDAR_MAP, mandatory);
		}
		return calendarMap;
	}

	@SuppressWarnings("unchecked")
	public static ElementMap<Model> getModelMap(boolean mandatory) {
		// Unlike the other element maps, the model map is always the container-wide component,
		// whatever the multi-session setting.
		return (ElementMap<Model>) getComponent(MODEL_MAP, mandatory);
	}

	@SuppressWarnings("unchecked")
	public static ElementMap<Script> getScriptMap(boolean mandatory) {
		// Same per-user or container-wide choice as getResourceMap, keyed by SCRIPT_MAP.
		ElementMap<Script> scriptMap = null;
		String userName = "admin";
		if (RSPConfig.getPropertyBool(RSPConfig.class.getName(), "isMultiSessionEnable", null)) {
			if (CertificateThreadLocal.get() != null) {
				userName = CertificateThreadLocal.get().getUsername();
			}
			Map<String, Map<String, ElementMap>> elementOfMaps = getElementMapOfMap();
			Map<String, ElementMap> userMaps = elementOfMaps.get(userName);
			scriptMap = (ElementMap<Script>) userMaps.get(SCRIPT_MAP);
		} else {
			scriptMap = (ElementMap<Script>) getComponent(SCRIPT_MAP, mandatory);
		}
		return scriptMap;
	}

	public static ErrorHandler getErrorHandler(boolean mandatory) {
		return (ErrorHandler) getComponent(ERROR_HANDLER, mandatory);
	}

	public static PersistenceHandler getPersistenceHandler(boolean mandatory) {
		return (PersistenceHandler) getComponent(PERSISTENCE_HANDLER, mandatory);
	}

	public static LicenseHandler getLicenseHandler() {
		// Read straight from the container, with no key, mandatory flag or null check.
		return RSPComponentContainer.getInstance().getLicenseHandler();
	}

	public static boolean hasIntrinsicPersistenceSupport() {
		// Non-mandatory lookup, so an absent handler gives false instead of an RSPException.
		if (getPersistenceHandler(false) != null) {
			return true;
		}
		return false;
	}

	public static boolean hasIntrinsicInfinispanSupport() {
		// Tests only that the key is registered; no instance is fetched or cast.
		return RSPComponentContainer.getInstance().getComponents().containsKey(INFINISPAN_HANDLER);
	}

	public static boolean isCacheEnable() {
		// Only the exact string "on" enables caching; "ON", "true" or "yes" all give false.
		String enabled = RSPConfig.getProperty(RSPConfig.class.getName(), "cache.enable", "off");
		return enabled.equals("on");
	}

	public static boolean isTransactionRollback() {
		// Same exact, case-sensitive "on" rule as isCacheEnable.
		String enabled = RSPConfig.getProperty(RSPConfig.class.getName(), "transaction.rollback", "off");
		return enabled.equals("on");
	}

	public static boolean isScriptsFromDB() {
		return true;
	}

	public static boolean hasPlcCommunication() {
		// Same exact, case-sensitive "on" rule as isCacheEnable.
		String plcCommunicationProperty = RSPConfig.getProperty(RSPConfig.class.getName(), "rsp.plcCommunication", "off");
		return plcCommunicationProperty.equals("on");
	}

	/**
	 * Synchronized on the class so concurrent callers read and increment the shared counter one at
	 * a time and receive distinct values.
	 */
	public static synchronized String getUniqueId() {
		// Wraparound before overflow: at Long.MAX_VALUE - 1 the counter resets to 0 and the
		// increment below returns "1"; ids issued before the reset can therefore recur.
		if (uniqueId == (Long.MAX_VALUE - 1))
			uniqueId = 0L;
		++uniqueId;
		return Long.toString(uniqueId);
	}

	public static String getRootPath() {
		return RSPConfig.getProperty(RSPConfig.class.getName(), "rsp.rootPath", null);
	}

	public static String getDefaultModelFile() {
		return RSPConfig.getProperty(RSPConfig.class.getName(), "rsp.defaultProcessFile", null);
	}

	public static String getCurrentModelFile() {
		return RSPConfig.getProperty(RSPConfig.class.getName(), "rsp.currentModelFile", null);
	}

	public static String getModelPath() {
		// Path is root, platform separator and "models", e.g. root "/opt/rsp" gives
		// "/opt/rsp/models" on Unix; if getRootPath returns null, StringBuilder appends the text
		// "null". The four getters below follow the same pattern.
		return new StringBuilder().append(getRootPath()).append(File.separatorChar).append("models").toString();
	}

	public static String getConfigPath() {
		return new StringBuilder().append(getRootPath()).append(File.separatorChar).append("config").toString();
	}

	public static String getDistPath() {
		return new StringBuilder().append(getRootPath()).append(File.separatorChar).append("dist").toString();
	}

	public static String getLogsPath() {
		return new StringBuilder().append(getRootPath()).append(File.separatorChar).append("logs").toString();
	}

	public static String getDataPath() {
		return new StringBuilder().append(getRootPath()).append(File.separatorChar).append("data").toString();
	}

	public static String getJavaTmpPath() {
		// JVM temp directory, independent of rsp.rootPath.
		return System.getProperty("java.io.tmpdir");
	}

	public static QueryHandler getQueryHandler(boolean mandatory) {
		return (QueryHandler) getComponent(QUERY_HANDLER, mandatory);
	}

	public static FeatherlitePrivilegeHandler getPrivilegeHandler(boolean mandatory) {
		return (FeatherlitePrivilegeHandler) getComponent(PRIVILEGE_HANDLER, mandatory);
	}

	/**
	 * Outer map keyed by username, inner maps keyed by the map constants, as read by the per-user
	 * getters above.
	 */
	public static Map<String, Map<String, ElementMap>> getElementMapOfMap() {
		return RSPComponentContainer.getInstance().getElementMapOfMap();
	}

	/**
	 * Appends copies of every order, resource, script, work calendar and workflow of fromUserName
	 * to the matching maps of toUserName, then stores the outer map back into the container.
	 */
	public static void copyAgentMapsBetweenUsers(String fromUserName, String toUserName, boolean overWriteFlag) {
		try {
			Map<String, Map<String, ElementMap>> elementsOfMaps = getElementMapOfMap();
			// Both usernames must already have an entry; a failure in these lookups or casts ends
			// in the generic RSPException from the last catch block.
			Map<String, ElementMap> userMapsFrom = elementsOfMaps.get(fromUserName);
			Map<String, ElementMap> userMapsTo = elementsOfMaps.get(toUserName);
			@SuppressWarnings("unchecked")
			List<Order> orderMapFrom = ((ElementMap<Order>) userMapsFrom.get(ORDER_MAP)).asList();
			@SuppressWarnings("unchecked")
			List<Resource> resourceMapFrom = ((ElementMap<Resource>) userMapsFrom.get(RESOURCE_MAP)).asList();
			@SuppressWarnings("unchecked")
			List<Script> scriptMapFrom = ((ElementMap<Script>) userMapsFrom.get(SCRIPT_MAP)).asList();
			@SuppressWarnings("unchecked")
			List<WorkCalendar> workCalendarMapFrom = ((ElementMap<WorkCalendar>) userMapsFrom.get(WORKCALENDAR_MAP))
					.asList();
			@SuppressWarnings("unchecked")
			List<Workflow> workflowMapFrom = ((ElementMap<Workflow>) userMapsFrom.get(WORKFLOW_MAP)).asList();

			@SuppressWarnings("unchecked")
			ElementMap<Order> orderMapTo = ((ElementMap<Order>) userMapsTo.get(ORDER_MAP));
			@SuppressWarnings("unchecked")
			ElementMap<Resource> resourceMapTo = ((ElementMap<Resource>) userMapsTo.get(RESOURCE_MAP));

			logger.info(new StringBuilder("==orderMap size===>").append(orderMapTo.getSize()).toString());
			logger.info(new StringBuilder("==resourceMap size===>").append(resourceMapTo.getSize()).toString());

			if (!overWriteFlag) {// existing orders or resources are only overwritten when the flag is set
				// Only orders and resources are checked: a target holding 3 scripts but no orders
				// or resources passes, and the source scripts are appended to those 3. With the
				// flag set, existing entries are kept and copies are added beside them.
				if (orderMapTo.getSize() > 0 || resourceMapTo.getSize() > 0) {
					throw RSPMessages.newRspMsgEx(
							"The given to user has orders and resources already, If still needs to be overwrite enable the overWriteFlag");
				}
			}

			@SuppressWarnings("unchecked")
			ElementMap<Script> scriptMapTo = ((ElementMap<Script>) userMapsTo.get(SCRIPT_MAP));
			@SuppressWarnings("unchecked")
			ElementMap<WorkCalendar> workCalendarMapTo = ((ElementMap<WorkCalendar>) userMapsTo.get(WORKCALENDAR_MAP));
			@SuppressWarnings("unchecked")
			ElementMap<Workflow> workflowMapTo = ((ElementMap<Workflow>) userMapsTo.get(WORKFLOW_MAP));

			// Each element is added as its getCopy result rather than the source object itself.
			for (Order order : orderMapFrom) {
				orderMapTo.addEntry(order.getCopy());
			}
			// The same map instance is put back under its key; the puts keep each inner map
			// registered even if the user map had been altered.
			userMapsTo.put(ORDER_MAP, orderMapTo);
			for (Resource resource : resourceMapFrom) {
				resourceMapTo.addEntry(resource.getCopy());
			}
			userMapsTo.put(RESOURCE_MAP, resourceMapTo);
			for (Script script : scriptMapFrom) {
				scriptMapTo.addEntry(script.getCopy());
			}
			userMapsTo.put(SCRIPT_MAP, scriptMapTo);
			for (WorkCalendar workCalendar : workCalendarMapFrom) {
				workCalendarMapTo.addEntry(workCalendar.getCopy());
			}
			userMapsTo.put(WORKCALENDAR_MAP, workCalendarMapTo);
			for (Workflow workflow : workflowMapFrom) {
				workflowMapTo.addEntry(workflow.getCopy());
			}
			userMapsTo.put(WORKFLOW_MAP, workflowMapTo);
			// Writes the outer map back through the container setter after all five maps are
			// filled.
			elementsOfMaps.put(toUserName, userMapsTo);
			RSPComponentContainer.getInstance().setElementMapOfMap(elementsOfMaps);

		} catch (RSPException e) {
			// RSPException, including the overwrite refusal above, passes through unchanged; any
			// other exception is replaced by a generic one with code rsp.null and no cause
			// attached.
			throw e;
		} catch (Exception e) {
			RSPException e2 = new RSPException("Problem while copying data between sessions", "rsp.null");
			e2.addProperty("something", "");
			throw e2;
		}
	}

}
