/*
 * Resolves locators to agent model objects and sets up the element maps that hold those objects
 * across the component lifecycle. A locator is read as string tokens. The first token names the
 * root type, the second its id, and any further tokens are handed to the root object to find a
 * child. initializeRSP picks transient, cached or EhCached maps from configuration and registers
 * them. runRSP later loads or runs those maps and binds all workflows to the schedule through a
 * transaction. The static lookups read the maps through RSPContainerHelper, so they only find
 * objects once the maps have been registered and filled.
 */
package com.weltavex.core.base;

import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.core.base.command.BindAllWorkflowsToScheduleCommand;
import com.weltavex.core.base.command.ImportAgentModelFromFile;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.CachedOrderMap;
import com.weltavex.core.base.model.CachedResourceMap;
import com.weltavex.core.base.model.CachedScriptMap;
import com.weltavex.core.base.model.CachedWorkCalendarMap;
import com.weltavex.core.base.model.CachedWorkflowMap;
import com.weltavex.core.base.model.EhCachedOrderMap;
import com.weltavex.core.base.model.EhCachedResourceMap;
import com.weltavex.core.base.model.EhCachedWorkCalendarMap;
import com.weltavex.core.base.model.EhCachedWorkflowMap;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.TransientModelMap;
import com.weltavex.core.base.model.TransientOrderMap;
import com.weltavex.core.base.model.TransientResourceMap;
import com.weltavex.core.base.model.TransientScriptMap;
import com.weltavex.core.base.model.TransientWorkCalendarMap;
import com.weltavex.core.base.model.TransientWorkflowMap;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;

import java.io.File;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * Lifecycle work happens in initializeRSP and then runRSP; stopRSP and shutdownRSP do nothing and
 * return true.
 */
public class FeatherliteAgent extends AbstractComponentLifecycle {

	/**
	 * Both precision settings are read once, when the class loads, from configuration keyed by
	 * this class's name; without a configured value they default to 100000000 and 3.
	 */
	public static final double				PRECISION			= RSPConfig.getPropertyDouble(
																		FeatherliteAgent.class.getName(),
																		"rsp.precision", 100000000d);
	public static final int					PRECISION_DIGITS	= RSPConfig.getPropertyInt(
																		FeatherliteAgent.class.getName(),
																		"rsp.precision.digits", 3);

	private static final long	serialVersionUID	= 1L;

	/**
	 * <p>
	 * Returns a {@link IAgentObject} from a locator.
	 * </p>
	 * <p>
	 * Uses a type safe check.
	 * <p>
	 * 
	 * @param type
	 *        type of result
	 * @param locator
	 * @return
	 * @throws RSPException
	 */
	public static <T extends IAgentObject> T getAgentObject(Class<T> type, Locator locator)
			throws RSPException {
		// Needs at least two tokens, a type name and an id; a shorter locator, or a root lookup
		// that returns null, raises the invalid-locator exception. The result must be exactly of
		// type, because a subclass instance fails the getClass comparison and raises a message
		// exception. For example, tokens Order and O1 with type Order.class return that order,
		// while type Resource.class throws.
		IAgentObject result = null;
		if (locator.length() >= 2) {
			ListIterator<String> iterator = locator.iterator();
			result = getRootObject(locator, iterator);
			if (result != null) {
				// Only descends when tokens remain after the id; getChildElement restarts from the
				// start of the locator and skips the first two tokens itself.
				if (iterator.hasNext()) {
					result = getChildElement(result, locator);
				}
			}
			else {
				throw newInvalidLocatorException(locator);
			}
		}
		else {
			throw newInvalidLocatorException(locator);
		}
		T r = null;
		if (result.getClass() == type) {
			r = (T) result;
		}
		else {
			throw RSPMessages.newRspMsgEx("Expected class from Locator " + locator + " is "
					+ type + " found was " + result.getClass());
		}

		return r;
	}

	/**
	 * <p>
	 * Returns a {@link IAgentObject} from a locator.
	 * </p>
	 * 
	 * @param locator
	 * @return
	 * @throws RSPException
	 */
	public static <T extends IAgentObject> T getAgentObject(Locator locator) throws RSPException {
		// Same resolution as the typed variant but with no class check, so a wrong T only shows up
		// as a ClassCastException where the caller uses the result.
		IAgentObject result = null;
		if (locator.length() >= 2) {
			ListIterator<String> iterator = locator.iterator();
			result = getRootObject(locator, iterator);
			if (result != null) {
				if (iterator.hasNext()) {
					result = getChildElement(result, locator);
				}
			}
			else {
				throw newInvalidLocatorException(locator);
			}
		}
		else {
			throw newInvalidLocatorException(locator);
		}
		@SuppressWarnings("unchecked")
		T r = (T) result;
		return r;
	}

	/**
	 * Logs as error and returns exception.
	 * 
	 * @param locator
	 * @return {@link RSPException} has been logged to error stream
	 */
	public static RSPException newInvalidLocatorException(Locator locator) {
		// Only builds and logs the exception, so callers must throw it themselves, as every caller
		// here does. The message text is also passed as the value of the message parameter.
		RSPException result;
		String msg = "Invalid locator " + locator;
		logger.error(msg);
		result = new RSPException(msg, "rsp.message", "message", msg);
		return result;
	}

	/**
	 * <p>
	 * Get the root object type identified by {@link IAgentObject} of the
	 * {@link Locator}
	 * </p>
	 * 
	 * @param locator
	 * @return
	 * @throws RSPException
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IAgentObject> T getRootObject(Locator locator) {
		// Starts a fresh iterator, so only the type and id tokens are consumed and any further
		// tokens are ignored.
		return (T) getRootObject(locator, locator.iterator());
	}

	/**
	 * return root {@link IAgentObject} for {@link Locator} and leaves
	 * {@link ListIterator} after {@link IAgentObject} position
	 */
	protected static IAgentObject getRootObject(Locator locator, ListIterator<String> iterator) {
		// Reads two tokens with no length check of its own; getAgentObject checks the length
		// first. The type token must equal a model class's simple name, such as Resource, compared
		// case-sensitively. Whatever getEntryBy returns for the id is returned unchanged.
		String element = iterator.next();
		String id = iterator.next();
		ICoreObject owner = null;

		if (element.equals(Order.class.getSimpleName())) {
			owner = RSPContainerHelper.getOrderMap(true).getEntryBy(id);
		}
		else if (element.equals(Resource.class.getSimpleName())) {
			owner = RSPContainerHelper.getResourceMap(true).getEntryBy(id);
		}
		else if (element.equals(Workflow.class.getSimpleName())) {
			owner = RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
		}
		else if (element.equals(Script.class.getSimpleName())) {
			owner = RSPContainerHelper.getScriptMap(true).getEntryBy(id);
		}
		else if (element.equals(WorkCalendar.class.getSimpleName())) {
			owner = RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(id);
		}
		else {
			// Any other type token, including a misspelled one, is rejected before any map is
			// touched.
			throw newInvalidLocatorException(locator);
		}
		return owner;
	}

	/**
	 * Get the {@link IAgentObject} for a {@link Locator}
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IAgentObject> T getChildElement(IAgentObject owner, Locator locator) {
		// The owner is taken as given: its two locator tokens are skipped, not compared, so the
		// remaining tokens are resolved against whatever owner is passed. A locator with exactly
		// two tokens returns the owner itself.
		ListIterator<String> iterator = locator.iterator();
		iterator.next(); // skip class
		iterator.next(); // skip owner Id
		IAgentObject result = null;
		if (iterator.hasNext()) {
			if (owner instanceof Resource) {
				Resource resource = (Resource) owner;
				result = resource.getChildObject(locator, iterator);
			}
			else if (owner instanceof Order) {
				Order order = (Order) owner;
				result = order.getChildObject(locator, iterator);
			}
			else if (owner instanceof Script) {
				Script script = (Script) owner;
				result = script.getChildObject(locator, iterator);
			}
			else if (owner instanceof Workflow) {
				Workflow workflow = (Workflow) owner;
				result = workflow.getChildObject(locator, iterator);
			}
			else {
				// WorkCalendar is accepted as a root by getRootObject but has no branch here, so
				// extra tokens after a work-calendar root raise the invalid-locator exception.
				throw newInvalidLocatorException(locator);
			}
		}
		else {
			result = owner;
		}
		return (T) result;
	}

	/**
	 * <p>
	 * Get the {@link IAgentObject} for a {@link Locator}
	 * </p>
	 * 
	 * @param locator
	 * @return
	 */
	public static IAgentObject getChildElement(Locator locator) {
		// Unlike the two-argument form, this resolves the root itself and does no length check, so
		// the locator must hold at least a type and an id. If the root lookup returns null and
		// tokens remain, no instanceof branch matches and the invalid-locator exception is raised;
		// with no tokens left, the null is returned.
		ListIterator<String> iterator = locator.iterator();
		IAgentObject owner = getRootObject(locator, iterator);

		IAgentObject result = null;
		if (iterator.hasNext()) {
			if (owner instanceof Resource) {
				Resource resource = (Resource) owner;
				result = resource.getChildObject(locator, iterator);
			}
			else if (owner instanceof Order) {
				Order order = (Order) owner;
				result = order.getChildObject(locator, iterator);
			}
			else if (owner instanceof Script) {
				Script script = (Script) owner;
				result = script.getChildObject(locator, iterator);
			}
			else if (owner instanceof Workflow) {
				Workflow workflow = (Workflow) owner;
				result = workflow.getChildObject(locator, iterator);
			}
			else {
				throw newInvalidLocatorException(locator);
			}
		}
		else {
			result = owner;
		}
		return result;
	}

	/**
	 * Service instances, lists, maps
	 */
	@Override
	public boolean initializeRSP() {
		// Single-session mode registers one map set in the component container, chosen first by
		// persistence support and then by the cache setting. Multi-session mode instead stores
		// transient maps per session in RSPContainerHelper's map of maps.
		if (!RSPConfig.getPropertyBool(getClass().getName(), "isMultiSessionEnable", null)) {
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				initializeCachedMaps();
			}
			else {
				if (RSPContainerHelper.isCacheEnable()) {
					initializeEhCachedMaps();
				}
				else {
					initializeTransientMaps();
				}
			}
		}
		else {
			Map<String, Map<String, ElementMap>> elementMapOfMap = RSPContainerHelper.getElementMapOfMap();
			// The session key is fixed, so only one session entry is created here; the null check
			// means a repeated initialize leaves existing session maps untouched.
			String sessionId = "admin";
			// configure and create elements for all supported object types
			if (null == elementMapOfMap.get(sessionId)) {
				Map<String, ElementMap> elementMap = new HashMap<String, ElementMap>();
				ElementMap resourceMap = new TransientResourceMap();
				ElementMap orderMap = new TransientOrderMap();
				ElementMap scriptMap = new TransientScriptMap();
				ElementMap workflowMap = new TransientWorkflowMap();
				ElementMap wcalendarMap = new TransientWorkCalendarMap();
				ElementMap modelMap = new TransientModelMap();
				// Each map is initialized before it is put into the session entry.
				resourceMap.initializeRSP();
				orderMap.initializeRSP();
				scriptMap.initializeRSP();
				workflowMap.initializeRSP();
				wcalendarMap.initializeRSP();
				modelMap.initializeRSP();
				elementMap.put("ResourceMap", resourceMap);
				elementMap.put("OrderMap", orderMap);
				elementMap.put("ScriptMap", scriptMap);
				elementMap.put("WorkflowMap", workflowMap);
				elementMap.put("WorkCalendarMap", wcalendarMap);
				elementMap.put("ModelMap", modelMap);
				elementMapOfMap.put(sessionId, elementMap);
			}
		}
		return true;
	}

	@Override
	public boolean runRSP() {
		// Chooses the run path with the same two checks as initializeRSP but does not consult the
		// multi-session flag.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			runCachedMaps();
		}
		else {
			if (RSPContainerHelper.isCacheEnable()) {
				runEhCachedMaps();
			}
			else {
				runTransientMaps();
			}
		}
		return true;
	}

	@Override
	public boolean stopRSP() {
		// pass through
		return true;
	}

	@Override
	public boolean shutdownRSP() {
		return true;
	}

	protected void initializeTransientMaps() {
		// perform basic validity checks on passed properties
		String modelFile = RSPContainerHelper.getDefaultModelFile();
		// The model file is checked before any map is created, so a missing file throws
		// RSPException and leaves the registered components unchanged. The path is built by
		// joining the model path and file name with "/".
		String absoluteModelFile = RSPContainerHelper.getModelPath() + "/" + modelFile;
		if (!new File(absoluteModelFile).exists()) {
			throw new RSPException(
					"The defined model file " + modelFile + " is missing",
					"rsp.init.modelfile.missing",
					"modelFile", modelFile);
		}

		Map<String, Object> components = RSPComponentContainer.getInstance().getComponents();
		ElementMap resourceMap = new TransientResourceMap();
		ElementMap orderMap = new TransientOrderMap();
		ElementMap scriptMap = new TransientScriptMap();
		ElementMap workflowMap = new TransientWorkflowMap();
		ElementMap wcalendarMap = new TransientWorkCalendarMap();
		ElementMap modelMap = new TransientModelMap();
		resourceMap.initializeRSP();
		orderMap.initializeRSP();
		scriptMap.initializeRSP();
		workflowMap.initializeRSP();
		wcalendarMap.initializeRSP();
		modelMap.initializeRSP();
		// These keys are the names the maps are registered under in the shared component
		// container; a later initialize replaces earlier maps under the same keys.
		components.put("ResourceMap", resourceMap);
		components.put("OrderMap", orderMap);
		components.put("ScriptMap", scriptMap);
		components.put("WorkflowMap", workflowMap);
		components.put("WorkCalendarMap", wcalendarMap);
		components.put("ModelMap", modelMap);

	}

	protected void initializeCachedMaps() {
		Map<String, Object> components = RSPComponentContainer.getInstance().getComponents();
		ElementMap resourceMap = new CachedResourceMap();
		ElementMap orderMap = new CachedOrderMap();
		ElementMap scriptMap = null;
		// Scripts use a cached map only when configured to come from the database; otherwise they
		// stay transient, as the model map always does. There is no model file check here because
		// runCachedMaps does not import a file.
		if (RSPContainerHelper.isScriptsFromDB()) {
			scriptMap = new CachedScriptMap();
		}
		else {
			scriptMap = new TransientScriptMap();
		}
		ElementMap workflowMap = new CachedWorkflowMap();
		ElementMap wcalendarMap = new CachedWorkCalendarMap();
		ElementMap modelMap = new TransientModelMap();
		resourceMap.initializeRSP();
		orderMap.initializeRSP();
		scriptMap.initializeRSP();
		workflowMap.initializeRSP();
		wcalendarMap.initializeRSP();
		modelMap.initializeRSP();
		components.put("ResourceMap", resourceMap);
		components.put("OrderMap", orderMap);
		components.put("ScriptMap", scriptMap);
		components.put("WorkflowMap", workflowMap);
		components.put("WorkCalendarMap", wcalendarMap);
		components.put("ModelMap", modelMap);

	}

	private void initializeEhCachedMaps() {
		// perform basic validity checks on passed properties
		String modelFile = RSPContainerHelper.getDefaultModelFile();
		String absoluteModelFile = RSPContainerHelper.getModelPath() + "/" + modelFile;
		if (!new File(absoluteModelFile).exists()) {
			throw new RSPException(
					"The defined model file " + modelFile + " is missing",
					"rsp.init.modelfile.missing",
					"modelFile", modelFile);
		}

		Map<String, Object> components = RSPComponentContainer.getInstance().getComponents();
		ElementMap resourceMap = new EhCachedResourceMap();
		ElementMap orderMap = new EhCachedOrderMap();
		// Scripts and the model map stay transient even with EhCache enabled; only resources,
		// orders, workflows and calendars use EhCached maps.
		ElementMap scriptMap = new TransientScriptMap();
		ElementMap workflowMap = new EhCachedWorkflowMap();
		ElementMap wcalendarMap = new EhCachedWorkCalendarMap();
		ElementMap modelMap = new TransientModelMap();
		resourceMap.initializeRSP();
		orderMap.initializeRSP();
		scriptMap.initializeRSP();
		workflowMap.initializeRSP();
		wcalendarMap.initializeRSP();
		modelMap.initializeRSP();
		components.put("ResourceMap", resourceMap);
		components.put("OrderMap", orderMap);
		components.put("ScriptMap", scriptMap);
		components.put("WorkflowMap", workflowMap);
		components.put("WorkCalendarMap", wcalendarMap);
		components.put("ModelMap", modelMap);
	}

	protected void runTransientMaps() {
		String modelFile = RSPContainerHelper.getDefaultModelFile();
		String basePath = RSPContainerHelper.getModelPath();
		// Now load model file
		ImportAgentModelFromFile importService = new ImportAgentModelFromFile();
		importService.setPath(basePath);
		importService.setFileName(modelFile);
		// The import clears the current model first and does not overwrite existing objects; all
		// five object kinds are imported from the default model file.
		importService.setModelCleared(true);
		importService.setOverwriteObjects(false);
		importService.setImportOrders(true);
		importService.setImportResources(true);
		importService.setImportWorkflows(true);
		importService.setImportWorkCalendars(true);
		importService.setImportScripts(true);
		importService.importModel();
		// bind all workflow instances to the schedule

		RSPTransaction modelTransaction = FeatherliteAgent.getTransaction(ImportModelService.class);
		// Binding is added as a command to a transaction opened with ImportModelService.class as
		// originator, then committed after the import has finished.
		modelTransaction.addCommand(new BindAllWorkflowsToScheduleCommand());
		modelTransaction.commit();
	}

	protected void runCachedMaps() {
		// Runs the six registered maps in the same order they were initialized; the variable named
		// initialize holds the resource map.
		ElementMap initialize = RSPContainerHelper.getResourceMap(true);
		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
		ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
		ElementMap wcalendarMap = RSPContainerHelper.getWorkCalendarMap(true);
		ElementMap modelMap = RSPContainerHelper.getModelMap(true);
		initialize.runRSP();
		orderMap.runRSP();
		scriptMap.runRSP();
		workflowMap.runRSP();
		wcalendarMap.runRSP();
		modelMap.runRSP();

		// Here the bind command is executed directly with doCommand rather than added to the
		// transaction. The transaction, opened with this class as originator before the command
		// runs, is then committed.
		RSPTransaction modelTransaction = FeatherliteAgent.getTransaction(getClass());
		BindAllWorkflowsToScheduleCommand bindAllWorkflowsToScheduleCommand = new BindAllWorkflowsToScheduleCommand();
		bindAllWorkflowsToScheduleCommand.doCommand();
		modelTransaction.commit();
	}

	private void runEhCachedMaps() {
		// Same import and bind steps as runTransientMaps, used when the maps are EhCached.
		String modelFile = RSPContainerHelper.getDefaultModelFile();
		String basePath = RSPContainerHelper.getModelPath();
		// Now load model file
		ImportAgentModelFromFile importService = new ImportAgentModelFromFile();
		importService.setPath(basePath);
		importService.setFileName(modelFile);
		importService.setModelCleared(true);
		importService.setOverwriteObjects(false);
		importService.setImportOrders(true);
		importService.setImportResources(true);
		importService.setImportWorkflows(true);
		importService.setImportWorkCalendars(true);
		importService.setImportScripts(true);
		importService.importModel();
		// bind all workflow instances to the schedule

		RSPTransaction modelTransaction = FeatherliteAgent.getTransaction(ImportModelService.class);
		modelTransaction.addCommand(new BindAllWorkflowsToScheduleCommand());
		modelTransaction.commit();
	}

	public static RSPTransaction getTransaction(Object originator) {
		// Delegates to TransactionThreadLocal with the originator unchanged; callers here pass a
		// Class object.
		return TransactionThreadLocal.openTransaction(originator);
	}
}
