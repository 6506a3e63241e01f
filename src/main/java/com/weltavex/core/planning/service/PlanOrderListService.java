package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.db.DBUtil;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.PlanOrderCommand;
import com.weltavex.core.planning.command.WorkflowPlanning;
import com.weltavex.core.planning.policy.PlacementResult;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The service for planning a list of orders.
 */
public class PlanOrderListService extends AbstractService
{
    private static final long serialVersionUID = 1L;

    /**
     * The service argument
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        /**
         * The list of ids of the objects on which the service is to be applied.
         */
        public List<String> idList = new ArrayList<String>();
        /**
         * if true, throw an exception if an error occurs during planning
         */
        public boolean breakOnError = true;
        /**
         * set to true if the analyze policy is to be executed
         */
        public boolean isAnalyzeRequired = false;
        /**
         * set to true if a database connection is to be created for the analyze policy
         */
        public boolean isConnectionRequired = false;
        /**
         * The fully qualified classname of the analyze policy implementation.
         */
        public String className;
        /**
         * The driver for the database connection of the analyze policy
         */
        public String jdbcDriver = null;
        /**
         * The password for the database connection of the analyze policy
         */
        public String jdbcPassword = null;
        /**
         * The url for the database connection of the analyze policy
         */
        public String jdbcUrl = null;
        /**
         * The path for the database connection of the analyze policy
         */
        public String jdbcPath = null;
        /**
         * The userId for the database connection of the analyze policy
         */
        public String jdbcUserId = null;
        /**
         * Any custom properties for the analyze policy
         */
        public Map<String, Object> customProperties = new HashMap<String, Object>();
    }

    public PlanOrderListService()
    {
        super();
    }

    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument serviceArgument) throws Exception
    {
        Argument arg = (Argument) serviceArgument;
        List<Command> commands = new ArrayList<Command>();
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        try {
	        RSPTransaction ta = FeatherliteAgent.getTransaction(this);
	        // Intrinsic updates are suppressed for the whole batch of plan commands in this
	        // transaction.
	        ta.setSuppressIntrinsicUpdates(true);
	        Iterator<String> i = arg.idList.iterator();
	        while (i.hasNext())
	        {
	            String orderId = i.next();
	            Order order = (Order) orderMap.getEntryBy(orderId);
	            // Template orders are never planned; with breakOnError they abort the whole list,
	            // otherwise they are skipped with a warning.
	            if (order.getType().equals("Template")) {
	            	String msg = ("The order ".concat(orderId).concat(" is a Template and may not be planned!"));
	                if (arg.breakOnError) {
	                    throw new RSPException(msg, "rsp.message", "message", msg);
	                } else {
	                	logger.warn(msg);
	                	continue;
	                }
	            }
	            PlanOrderCommand command = new PlanOrderCommand();
	            command.setOrder(order);
	            // breakOnError is passed on to each command as its exception-on-error setting.
	            command.setExceptionOnError(arg.breakOnError);
	            command.setAnalyzeRequired(arg.isAnalyzeRequired);
	            ta.addCommand(command);
	            commands.add(command);
	        }
	        // All collected commands are committed together after the loop.
	        ta.commit();
        } catch (Exception e) {
        	// The exception is printed and rethrown unchanged, and the finally block still runs
        	// analysis before it propagates.
        	e.printStackTrace();
        	throw e;
        } finally {
            // Analysis runs in finally, so it also runs after a failure, over whatever commands
            // were created so far.
            if (arg.isAnalyzeRequired) {
                List<Map<String,Map<String,PlacementResult>>> details = new ArrayList<Map<String,Map<String,PlacementResult>>>();
                Iterator<Command> it = commands.iterator();
                while (it.hasNext()) {
                	Command command = it.next();
                	Map<String, Map<String, PlacementResult>> taskDetail = ((PlanOrderCommand)command).getTaskDetails();
                	// Commands with null or empty task details contribute nothing; the details
                	// keep the order of the id list.
                	if (taskDetail != null && !taskDetail.isEmpty()) details.add(taskDetail);
                }
                Connection connection = null;
                // A connection is opened only on request; otherwise the analyzer receives null.
                if (arg.isConnectionRequired) {
                	connection = DBUtil.getDBConnection(arg.jdbcDriver, arg.jdbcUrl, arg.jdbcUserId, arg.jdbcPassword, arg.jdbcPath);
                }
                try {
                    WorkflowPlanning.analyzeWorkflow(details, arg.customProperties, arg.className, connection);
                } finally {
                    // The connection is closed here only when one was opened and is still open.
                    if (connection != null && !connection.isClosed()) connection.close();
                }
            }
        }    
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
}
