/*
 * Plans a batch of workflows, each given by id, inside one transaction and can then pass the
 * per-task placement details from each planning command to an analysis step. doService looks up
 * every id in the workflow map and builds one PlanWorkflowCommand per workflow, using the flags
 * from Argument. It queues each command on the service's transaction and commits once. The
 * commands are also kept in a local list so the finally block can read their task details whether
 * the commit succeeded or failed.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.db.DBUtil;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.PlanWorkflowCommand;
import com.weltavex.core.planning.policy.PlacementResult;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanWorkflowCollectionService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The flags are copied onto every command, while customProperties and className go unchanged
	 * to the analysis step; the jdbc fields are read only when both isAnalyzeRequired and
	 * isConnectionRequired are true.
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		public List<String> workflowIdList = new ArrayList<String>();
		public boolean breakOnError = true;
		public boolean isAnalyzeRequired = false;
		public boolean isPlanWithSameResource = true;
		public boolean isConnectionRequired = false;
		public String jdbcDriver = null;
		public String jdbcPassword = null;
		public String jdbcUrl = null;
		public String jdbcPath = null;
		public String jdbcUserId = null;
		public Map<String, Object> customProperties = new HashMap<String, Object>();
		public String className;
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {
		Argument args = (Argument) argument;
		ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		List<Command> commands = new ArrayList<Command>();
		try {
			// An unknown id throws inside the loop, so commit is never reached, and the exception
			// passes through the catch and finally blocks below.
			for (String id : args.workflowIdList) {
				Workflow wf = (Workflow) workflowMap.getEntryBy(id);
				if (wf == null)
					throw new RSPException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound")
												.addProperty("className", Workflow.class.getSimpleName())
												.addProperty("key", id);
				PlanWorkflowCommand command = new PlanWorkflowCommand();
				command.setWorkflow(wf);
				command.setPlanWithSameResource(args.isPlanWithSameResource);
				command.setExceptionOnPlanningFailure(args.breakOnError);
				command.setAnalyzeRequired(args.isAnalyzeRequired);
				commands.add(command);
				tx.addCommand(command);
			}
			tx.commit();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	// The same exception is rethrown after its trace is printed, so callers still see the
	    	// failure.
	    	throw e;
	    }
	    finally {
			// the collected task details are analyzed whether or not planning succeeded
			if (args.isAnalyzeRequired) {
				List<Map<String,Map<String,PlacementResult>>> tasksDetailsList = new ArrayList<Map<String,Map<String,PlacementResult>>>();
				// Commands whose task details are null or empty are skipped, so with three ids
				// where one planning yields no details the list holds two maps; after an early
				// failure it only holds commands built so far.
				for (Object command : commands) {
				  Map<String,Map<String,PlacementResult>> taskDetails = ((PlanWorkflowCommand) command).getTaskDetails();
				  if ((taskDetails != null) && (!taskDetails.isEmpty()))
				  	tasksDetailsList.add(taskDetails);
				}
				Connection connection = null;
				if (args.isConnectionRequired) {
		        connection = DBUtil.getDBConnection(args.jdbcDriver, args.jdbcUrl, args.jdbcUserId, args.jdbcPassword, args.jdbcPath);
				}
				try {
					// connection is still null here unless isConnectionRequired is true, and it is
					// closed in the inner finally even if the analysis throws.
					com.weltavex.core.planning.command.WorkflowPlanning.analyzeWorkflow(tasksDetailsList,args.customProperties, args.className, connection);
				} finally {
					if (connection != null) 
						if (!connection.isClosed())
							connection.close();		
				}
			}		 	
	    }
		// The result carries no data; success is signalled by returning normally.
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
}
