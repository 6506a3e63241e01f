/*
 * Key names for planning tasks split between a master side and a slave side, each reachable by its
 * own IP address and port. A remote type key holds either the master or the slave value. Each role
 * has keys for its peer's address, task locator and order, and the slave side adds keys for task
 * duration, end, quantity and a dependent task. The remaining keys describe an agent itself and
 * where a change request came from.
 */
package com.weltavex.core.planning.constants;

public class RemotePlanningConstants {

    public static final String REMOTE_TASK_TYPE = "remoteType";
    public static final String REMOTE_ORDER_TYPE = "Remote_Order";
    
    /* we define Being a Master Task with the following attributes */
    public static final String REMOTE_TASK_TYPE_MASTER = "master";
    public static final String MASTER_IP = "masterIP";
    public static final String MASTER_PORT = "masterPort";
    public static final String MASTER_TASK_LOCATOR = "masterTaskLocator";
    public static final String MASTER_ORDER_ID = "masterOrderId";
    
    /* we define Being a Slave Task with the following attributes */
    public static final String REMOTE_TASK_TYPE_SLAVE = "slave";
    public static final String SLAVE_ORDER_TEMPLATE_LOCATOR = "slaveOrderTemplateLocator";
    public static final String SLAVE_TASK_LOCATOR = "slaveTaskLocator";
    public static final String SLAVE_IP = "slaveIP";
    public static final String SLAVE_PORT = "slavePort";
    public static final String SLAVE_TASK_DURATION = "slaveTaskDuration";
    public static final String SLAVE_TASK_END = "slaveTaskEnd";
    public static final String SLAVE_TASK_QUANTITY = "slaveTaskQuantity";
    public static final String DEPENDENT_TASK_ID = "dependentTaskId";
    public static final String THIS_TASK = "thisTask";

    /**
     * Keys describing an agent rather than a master or slave task.
     */
    public static final String AGENT_TYPE = "agentType";
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String SELECTABLE_RESOURCE_ID = "selectableResourceId";

	public static final String CHANGE_REQUEST_FROM = "changeRequestFrom";
}
