/*
 * String names shared by planning code: the kinds of task (use, produce, consume, wait) and keys
 * for resources, scripts, durations, quantities, capacity state, predecessor and successor links
 * and dependent order ids.
 */
package com.weltavex.core.planning.constants;

public class PlanningConstants {

    public static final String TYPE_USE = "Use";
    public static final String TYPE_PRODUCE = "Produce";
    public static final String TYPE_CONSUME = "Consume";
    public static final String TYPE_WAIT = "Wait";
    
    public static final String RESOURCE_ID = "resourceId";
    public static final String SCRIPT_SELECTION_KEY = "script";
    public static final String OBJ_DURATION = "duration";
    public static final String OBJ_QUANTITY_KEY = "quantity";
    /**
     * Same text as the state variable name that CapacityViolationHandler checks.
     */
    public static final String CAPACITYSTATE_KEY = "Capacity";
	public static final String PARAM_PREDECESSOR = "predecessor";
	public static final String PARAM_SUCCESSOR = "successor";

	public static final String DEPENDENT_ORDER_IDS = "dependentOrderIds"; 
    
}
