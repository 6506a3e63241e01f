/*
 * Keeps a class-wide registry that maps a type key to a three-character prefix, with one map each
 * for orders, resources, workflows, scripts and work calendars, and builds prefixed ids from it.
 * The register methods check a prefix's length and store it. The prefix methods look a prefix up
 * and put it in front of an id, and the get methods return the prefix on its own. The isRegistered
 * methods only test whether a key is present, and stripPrefix cuts the first three characters off
 * a value. A type must be registered before ids are built for it: an unregistered type logs a
 * warning and gets an empty prefix, so the id comes back unchanged.
 */
package com.weltavex.core.helper;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.i18n.RSPMessages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class FeatherliteIdHelper {

	/**
	 * Receives the warning written each time a lookup finds no prefix for the type asked for.
	 */
	private static final Logger logger = Logger
			.getLogger(FeatherliteIdHelper.class);

	/**
	 * Maps a type key to its prefix. A key is either a type string passed in directly or the
	 * getId() of the Order given as the type argument. It is filled by registerOrderPrefix and
	 * read by prefixOrder, getOrderPrefix and isOrderRegistered.
	 */
	private static Map<String, String> orderPrefixMap = new HashMap<String, String>();

	private static Map<String, String> resourcePrefixMap = new HashMap<String, String>();

	private static Map<String, String> workflowPrefixMap = new HashMap<String, String>();

	private static Map<String, String> scriptPrefixMap = new HashMap<String, String>();
	
	private static Map<String, String> workCalendarPrefixMap = new HashMap<String, String>();

	/**
	 * The key is the first argument's getId(), and the second argument only supplies the id that
	 * gets the prefix. If "work" is registered with "WRK" and the item's id is "17", the result is
	 * "WRK17".
	 */
	public static String prefixOrder(Order order, Order item) {
		if (orderPrefixMap == null)
			logger.warn("No prefix defined for order type " + order.getId());
		String prefix = orderPrefixMap.get(order.getId());
		// With no prefix, the empty string is used so that concatenation still works. The caller
		// gets the bare id, for example "17", and the only sign of the miss is the logged warning.
		if (prefix == null) {
			logger.warn("No prefix defined for order type " + order.getId());
			prefix = "";
		}
		return prefix + item.getId();
	}

	/**
	 * Same lookup as the Order overload, but the type key and id are passed as strings. For
	 * example, ("work", "17") gives "WRK17" once "work" maps to "WRK".
	 */
	public static String prefixOrder(String type, String id) {
		if (orderPrefixMap == null)
			logger.warn("No prefix defined for order type " + type);
		String prefix = orderPrefixMap.get(type);
		if (prefix == null) {
			logger.warn("No prefix defined for order type " + type);
			prefix = "";
		}
		return prefix + id;
	}

	/**
	 * The key is resource.getId() and the suffix is item.getId(). A missing entry falls back to
	 * the empty prefix in the same way as for orders.
	 */
	public static String prefixResource(Resource resource, Resource item) {
		if (resourcePrefixMap == null)
			logger.warn("No prefix defined for resource type "
					+ resource.getId());
		String prefix = resourcePrefixMap.get(resource.getId());
		if (prefix == null) {
			logger.warn("No prefix defined for resource type "
					+ resource.getId());
			prefix = "";
		}
		return prefix + item.getId();
	}

	/**
	 * String form of the resource lookup. A type that is not registered returns the id unchanged
	 * after a warning.
	 */
	public static String prefixResource(String type, String id) {
		if (resourcePrefixMap == null)
			logger.warn("No prefix defined for resource type " + type);
		String prefix = resourcePrefixMap.get(type);
		if (prefix == null) {
			logger.warn("No prefix defined for resource type " + type);
			prefix = "";
		}
		return prefix + id;
	}

	/**
	 * The key is workflow.getId(). The returned value is the prefix followed by the item's id, or
	 * just the item's id when nothing is registered for that key.
	 */
	public static String prefixWorkflow(Workflow workflow, Workflow item) {
		if (workflowPrefixMap == null)
			logger.warn("No prefix defined for workflow type "
					+ workflow.getId());
		String prefix = workflowPrefixMap.get(workflow.getId());
		if (prefix == null) {
			logger.warn("No prefix defined for workflow type "
					+ workflow.getId());
			prefix = "";
		}
		return prefix + item.getId();
	}

	/**
	 * String form of the workflow lookup.
	 */
	public static String prefixWorkflow(String type, String id) {
		if (workflowPrefixMap == null)
			logger.warn("No prefix defined for workflow type " + type);
		String prefix = workflowPrefixMap.get(type);
		if (prefix == null) {
			logger.warn("No prefix defined for workflow type " + type);
			prefix = "";
		}
		return prefix + id;
	}

	/**
	 * The key is script.getId(), and the result is the prefix plus item.getId(), with an empty
	 * prefix on a miss.
	 */
	public static String prefixScript(Script script, Script item) {
		if (scriptPrefixMap == null)
			logger.warn("No prefix defined for script type " + script.getId());
		String prefix = scriptPrefixMap.get(script.getId());
		if (prefix == null) {
			logger.warn("No prefix defined for script type " + script.getId());
			prefix = "";
		}
		return prefix + item.getId();
	}

	/**
	 * String form of the script lookup.
	 */
	public static String prefixScript(String type, String id) {
		if (scriptPrefixMap == null)
			logger.warn("No prefix defined for script type " + type);
		String prefix = scriptPrefixMap.get(type);
		if (prefix == null) {
			logger.warn("No prefix defined for script type " + type);
			prefix = "";
		}
		return prefix + id;
	}
	
	/**
	 * The first parameter, named type, is itself a WorkCalendar, and its getId() is the key. The
	 * id of item gets the prefix.
	 */
	public static String prefixWorkCalendar(WorkCalendar type, WorkCalendar item) {
		if (workCalendarPrefixMap == null)
			logger.warn("No prefix defined for workCalendar type " + type.getId());
		String prefix = workCalendarPrefixMap.get(type.getId());
		if (prefix == null) {
			logger.warn("No prefix defined for workCalendar type " + type.getId());
			prefix = "";
		}
		return prefix + item.getId();
	}
	
	/**
	 * String form of the work-calendar lookup.
	 */
	public static String prefixWorkCalendar(String type, String id) {
		if (workCalendarPrefixMap == null)
			logger.warn("No prefix defined for workCalendar type " + type);
		String prefix = workCalendarPrefixMap.get(type);
		if (prefix == null) {
			logger.warn("No prefix defined for workCalendar type " + type);
			prefix = "";
		}
		return prefix + id;
	}

	/**
	 * Returns the prefix alone and never returns null. A miss gives "" after a warning, so callers
	 * can concatenate without a null check.
	 */
	public static String getOrderPrefix(String type) {
		if (orderPrefixMap == null)
			logger.warn("No prefix defined for order type " + type);
		String result = orderPrefixMap.get(type);
		if (result == null) {
			logger.warn("No prefix defined for order type " + type);
			result = "";
		}
		return result;
	}

	/**
	 * Same as the String overload, keyed on order.getId().
	 */
	public static String getOrderPrefix(Order order) {
		if (orderPrefixMap == null)
			logger.warn("No prefix defined for order type " + order.getId());
		String result = orderPrefixMap.get(order.getId());
		if (result == null) {
			logger.warn("No prefix defined for order type " + order.getId());
			result = "";
		}
		return result;
	}

	/**
	 * Returns the resource prefix for the type, or "" with a warning when none is registered.
	 */
	public static String getResourcePrefix(String type) {
		if (resourcePrefixMap == null)
			logger.warn("No prefix defined for resource type " + type);
		String result = resourcePrefixMap.get(type);
		if (result == null) {
			logger.warn("No prefix defined for resource type " + type);
			result = "";
		}
		return result;
	}

	/**
	 * Keyed on resource.getId(), like prefixResource.
	 */
	public static String getResourcePrefix(Resource resource) {
		if (resourcePrefixMap == null)
			logger.warn("No prefix defined for resource type "
					+ resource.getId());
		String result = resourcePrefixMap.get(resource.getId());
		if (result == null) {
			logger.warn("No prefix defined for resource type "
					+ resource.getId());
			result = "";
		}
		return result;
	}

	/**
	 * Returns the workflow prefix, or "" when the type is unknown.
	 */
	public static String getWorkflowPrefix(String type) {
		if (workflowPrefixMap == null)
			logger.warn("No prefix defined for workflow type " + type);
		String result = workflowPrefixMap.get(type);
		if (result == null) {
			logger.warn("No prefix defined for workflow type " + type);
			result = "";
		}
		return result;
	}

	public static String getWorkflowPrefix(Workflow workflow) {
		if (workflowPrefixMap == null)
			logger.warn("No prefix defined for workflow type "
					+ workflow.getId());
		String result = workflowPrefixMap.get(workflow.getId());
		if (result == null) {
			logger.warn("No prefix defined for workflow type "
					+ workflow.getId());
			result = "";
		}
		return result;
	}

	/**
	 * Returns the script prefix, or "" when the type is unknown.
	 */
	public static String getScriptPrefix(String type) {
		if (scriptPrefixMap == null)
			logger.warn("No prefix defined for script type " + type);
		String result = scriptPrefixMap.get(type);
		if (result == null) {
			logger.warn("No prefix defined for script type " + type);
			result = "";
		}
		return result;
	}

	public static String getScriptPrefix(Script script) {
		if (scriptPrefixMap == null)
			logger.warn("No prefix defined for script type " + script.getId());
		String result = scriptPrefixMap.get(script.getId());
		if (result == null) {
			logger.warn("No prefix defined for script type " + script.getId());
			result = "";
		}
		return result;
	}
	
	/**
	 * Returns the work-calendar prefix, or "" when the type is unknown.
	 */
	public static String getWorkCalendarPrefix(String type) {
		if (workCalendarPrefixMap == null)
			logger.warn("No prefix defined for workCalendar type " + type);
		String result = workCalendarPrefixMap.get(type);
		if (result == null) {
			logger.warn("No prefix defined for workCalendar type " + type);
			result = "";
		}
		return result;
	}

	/**
	 * Keyed on calendar.getId().
	 */
	public static String getWorkCalendarPrefix(WorkCalendar calendar) {
		if (workCalendarPrefixMap == null)
			logger.warn("No prefix defined for workCalendar type " + calendar.getId());
		String result = workCalendarPrefixMap.get(calendar.getId());
		if (result == null) {
			logger.warn("No prefix defined for workCalendar type " + calendar.getId());
			result = "";
		}
		return result;
	}

	/**
	 * The length is checked before anything is stored, so the map only ever holds three-character
	 * prefixes. That is what lets stripPrefix cut a fixed three characters. A null prefix fails at
	 * length() with a NullPointerException.
	 */
	public static void registerOrderPrefix(String type, String prefix) {
		if (prefix.length() != PREFIX_LENGTH) {
			throw RSPMessages
					.newRspMsgEx("Prefixes must be exactly three characters long. Invalid: "
							+ prefix + " for " + type);
		}

		if (orderPrefixMap == null) {
			orderPrefixMap = Collections
					.synchronizedMap(new HashMap<String, String>());
		}
		// Registering the same type again replaces its earlier prefix. Two types may share one
		// prefix, because nothing checks values for uniqueness.
		orderPrefixMap.put(type, prefix);
	}

	/**
	 * Same length rule and replace-on-repeat behaviour as for orders, applied to resource types.
	 */
	public static void registerResourcePrefix(String type, String prefix) {
		if (prefix.length() != PREFIX_LENGTH) {
			throw RSPMessages
					.newRspMsgEx("Prefixes must be exactly three characters long. Invalid: "
							+ prefix + " for " + type);
		}

		if (resourcePrefixMap == null) {
			resourcePrefixMap = Collections
					.synchronizedMap(new HashMap<String, String>());
		}
		resourcePrefixMap.put(type, prefix);
	}

	/**
	 * Applies the three-character rule to workflow types before storing.
	 */
	public static void registerWorkflowPrefix(String type, String prefix) {
		if (prefix.length() != PREFIX_LENGTH) {
			throw RSPMessages
					.newRspMsgEx("Prefixes must be exactly three characters long. Invalid: "
							+ prefix + " for " + type);
		}

		if (workflowPrefixMap == null) {
			workflowPrefixMap = Collections
					.synchronizedMap(new HashMap<String, String>());
		}
		workflowPrefixMap.put(type, prefix);
	}

	/**
	 * Applies the three-character rule to script types before storing.
	 */
	public static void registerScriptPrefix(String type, String prefix) {
		if (prefix.length() != PREFIX_LENGTH) {
			throw RSPMessages
					.newRspMsgEx("Prefixes must be exactly three characters long. Invalid: "
							+ prefix + " for " + type);
		}

		if (scriptPrefixMap == null) {
			scriptPrefixMap = Collections
					.synchronizedMap(new HashMap<String, String>());
		}
		scriptPrefixMap.put(type, prefix);
	}
	
	/**
	 * Applies the three-character rule to work-calendar types before storing.
	 */
	public static void registerWorkCalendarPrefix(String type, String prefix) {
		if (prefix.length() != PREFIX_LENGTH) {
			throw RSPMessages
					.newRspMsgEx("Prefixes must be exactly three characters long. Invalid: "
							+ prefix + " for " + type);
		}

		if (workCalendarPrefixMap == null) {
			workCalendarPrefixMap = Collections
					.synchronizedMap(new HashMap<String, String>());
		}
		workCalendarPrefixMap.put(type, prefix);
	}

	/**
	 * Only tests that a key is present, with no warning and no fallback, so a caller can decide
	 * before building an id.
	 */
	public static boolean isOrderRegistered(String type) {
		return orderPrefixMap.containsKey(type);
	}

	/**
	 * Tests the map with order.getType() as the key, whereas the prefix and get methods with an
	 * Order argument look up order.getId().
	 */
	public static boolean isOrderRegistered(Order order) {
		return orderPrefixMap.containsKey(order.getType());
	}

	public static boolean isResourceRegistered(String type) {
		return resourcePrefixMap.containsKey(type);
	}

	/**
	 * Tests the map with resource.getType() as the key.
	 */
	public static boolean isResourceRegistered(Resource resource) {
		return resourcePrefixMap.containsKey(resource.getType());
	}

	public static boolean isWorkflowRegistered(String type) {
		return workflowPrefixMap.containsKey(type);
	}

	/**
	 * Tests the map with workflow.getType() as the key.
	 */
	public static boolean isWorkflowRegistered(Workflow workflow) {
		return workflowPrefixMap.containsKey(workflow.getType());
	}

	public static boolean isScriptRegistered(String type) {
		return scriptPrefixMap.containsKey(type);
	}	

	/**
	 * Tests the map with script.getType() as the key.
	 */
	public static boolean isScriptRegistered(Script script) {
		return scriptPrefixMap.containsKey(script.getType());
	}
	
	public static boolean isWorkCalendarRegistered(String type) {
		return workCalendarPrefixMap.containsKey(type);
	}	

	/**
	 * Tests the map with calendar.getType() as the key.
	 */
	public static boolean isWorkCalendarRegistered(WorkCalendar calendar) {
		return workCalendarPrefixMap.containsKey(calendar.getType());
	}
	
	/**
	 * Shared by the length checks in the register methods and by stripPrefix. Changing it changes
	 * both which prefixes are accepted and how many characters are removed.
	 */
	private static final int PREFIX_LENGTH = 3;

	/**
	 * Removes the first three characters whether or not they are a registered prefix, so "WRK17"
	 * becomes "17". A value of exactly three characters gives "". A shorter value throws
	 * StringIndexOutOfBoundsException, and a null value throws NullPointerException.
	 */
	public static String stripPrefix(final String value) {
		return value.substring(PREFIX_LENGTH);
	}

}
