package com.weltavex.core.planning.command;

import com.weltavex.bedplate.base.Activator;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetStateCommand;
import com.weltavex.core.base.command.SetToPlannedCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.TimeDirection;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.policy.TimeRelation;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.helper.ISO8601;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;
import com.weltavex.core.planning.policy.PlanningPolicy;
import com.weltavex.core.planning.policy.placement.DefaultPlacementResult;
import com.weltavex.core.planning.policy.resourceSelection.ResourceSelectionPolicy;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Static planning helpers that place the tasks and sub-workflows of a workflow forward, backward
 * or around a midpoint.
 */
public abstract class WorkflowPlanning extends SetStateCommand{
	
	@Deprecated
	public final static String PLACEMENT_POLICY_KEY = "PlacementPolicy";
	@Deprecated
	public final static String PLANNING_POLICY_KEY = "PlanningPolicy";
	@Deprecated
	public final static String RESOURCE_SELECTION_POLICY_KEY = "ResourceSelectionPolicy";
	
	
	/**
	 * Choose the direction of planning based on the "plan direction" parameter.
	 * This parameter should always be present in the workflow element.
	 * @param workflow
	 * @param byResourceId
	 */
	public static PlacementResult planWorkflow(Workflow workflow, boolean byResourceId) {
		StringParameter direction = (StringParameter) workflow.getObjectiveBy("direction");
		if (direction == null) {
			throw new RSPException(
					(("Parameter lookup with key direction failed" +
							" on element ") + workflow.getClass().getSimpleName()
							+ (" with id " + workflow.getLocator().toString())),
							"datamodel.parameterNotFound").addProperty("key", "direction").addProperty(
									"className", workflow.getClass().getSimpleName()).addProperty("id", workflow.getLocator().toString());
		}
		
		return planWorkflow(workflow, direction.getValue(), byResourceId);
	}
	
	/**
	 * Choose the direction of planning based on a direction string passed from the caller. 
	 * This direction overrides the "plan direction" parameter of the workflow element.
	 * @param workflow
	 * @param dirPlanning Expected values are forward, backward or midpoint.
	 * @return PlacementResult
	 */
	public static PlacementResult planWorkflow(Workflow workflow, final String dirPlanning, boolean byResourceId) {
		// dirPlanning must not be null. Midpoint is handled before any horizon is computed, since
		// it plans each sub-workflow in its own window.
		if (dirPlanning.equals("midpoint")) {
			return midPointPlanning(workflow, byResourceId);
		}
		TimeInterval timeInterval = workflow.getTimeRelation().getPlanningHorizon(workflow, dirPlanning);
		if(timeInterval  == null) { // no way to compute lower or upper time bound
			String message ="No valid time horizon was found for "+workflow.getLocator()+" with date "+new ISO8601().format(workflow.getDate())+" in direction "+dirPlanning;
			return new DefaultPlacementResult(PlacementResult.FAILURE, message);
		} else {
			return planSubworkflow(workflow, timeInterval, false, true, dirPlanning, byResourceId);
		}
	}
	
	/**
	 * Plan a task on one of the resources suitable for this task and decide which  
	 * of the placement policies of the different resources are to be considered for placement.
	 * The feasible placements on all candidate resources are collected and the
	 * ResourceSelectionPolicy of the task chooses among them.
	 * 
	 * @param task		task to be planned.
	 * @param iterator	current position in the iterator. 
	 */
	public static PlacementResult planTask(
			Task task, TimeInterval timeInterval, 
			ListIterator<WorkflowElement> iterator, boolean inTransaction, boolean fixPlans, String direction, boolean byResourceId) {
		List<String> resourceIds;			
		String resourceId = task.getResourceId();
		// With byResourceId and an assigned resource, only that resource is tried; otherwise the
		// task's alternative resources are used.
		if (resourceId != null && !resourceId.isEmpty() && byResourceId) {
			resourceIds = new LinkedList<String>();
			resourceIds.add(resourceId);			
		} else {
			// consider list of compatible resources instead
			resourceIds = task.getAlternativeResourceIds();
		}
	
		ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
		List<PlacementResult> alternateResults = new ArrayList<PlacementResult>(resourceIds.size());
		ResourceSelectionPolicy rsPolicy = (ResourceSelectionPolicy)task.getPolicyBy(RESOURCE_SELECTION_POLICY_KEY);
		PlacementResult result = null;
		
		// result is still null on every pass, so each candidate resource is tried; the selection
		// policy below then chooses among all successful placements.
		for(Iterator<String> resIt=resourceIds.iterator(); result==null && resIt.hasNext();) {
			String resId = resIt.next();
			Resource resource = (Resource) resourceMap.getEntryBy(resId);
			if (resource == null) {
					logger.error("Cannot find resource with key = "+resId+" referenced from task "+task.getLocator());
					RSPException rspException = new RSPException(
							"Lookup failed for $className with key $key",
							"datamodel.agentObjectNotFound");
					rspException.addProperty("className", Resource.class.getSimpleName());
					rspException.addProperty("key", resId);
					throw rspException;
		    }
			
		    PlacementResult placement = placeOnResource(task, resource, timeInterval, direction);
		    // Every placement, failed or not, is recorded per resource id, so the task keeps the
		    // outcome for each candidate; a repeated id overwrites the earlier entry.
		    if (task.getResourceInfo() != null)
		    	task.getResourceInfo().put(resource.getId(), placement);
			// Only placements with status SUCCESS go to the selection policy, so it may receive an empty
			// list; failed placements are kept only in the task's resource info.
			if(placement.getStatus() == PlacementResult.SUCCESS) {
			    alternateResults.add(placement);
			}
		}
		
		result = rsPolicy.selectPlacementResult(task, alternateResults);
		if (result != null) {
			Resource resource = result.getResource();
			// Backward fixes the task before the planning policy runs; forward assigns the
			// resource, runs the planning policy first, and fixes the task only after any
			// re-placement succeeds. A direction that is neither falls through to the failure
			// message below.
			if(TimeDirection.isBackward(direction)) {
				if(fixPlans) fixTask(task, resource, result, iterator, inTransaction);
				((PlanningPolicy)resource.getPolicyBy(PLANNING_POLICY_KEY)).plan(task, iterator, "backward");
				return result;
			} else if(TimeDirection.isForward(direction)) {
				task.setResource(resource);
				// on a non-null planning result the task is placed again within its updated planning horizon
				Workflow tSucc = ((PlanningPolicy)resource.getPolicyBy(PLANNING_POLICY_KEY)).plan(task, iterator, "forward");
				if(tSucc != null) {
					TimeInterval ti = task.getTimeRelation().getPlanningHorizon(task, "forward");
					if(ti == null) {
						return new DefaultPlacementResult(PlacementResult.FAILURE);
					}

					// The re-placement horizon is clipped to the caller's interval, so a
					// successor-driven horizon can narrow the window but never widen it.
					ti = TimeInterval.overlap(ti, timeInterval);
					result = placeOnResource(task, resource, ti, "forward");
				} 
				if(result.getStatus() == PlacementResult.SUCCESS) {
					if(fixPlans) fixTask(task, resource, result, iterator, inTransaction);
					return result;
				}
			}
		}
		
		StringWriter sb = new StringWriter();
		sb.append("Task ");
		sb.append(task.getLocator().toString());
		// An empty resource list also takes this branch and prints "{}".
		if(resourceIds.size() != 1) {
			
			sb.append(" could not be placed to a resource from the configured list: ");
			sb.append("{");
			for(int i=0; i < resourceIds.size(); i++) {
				sb.append(resourceIds.get(i));
				if(i < resourceIds.size() -1) {
					sb.append(" ");
				}
			}
			sb.append("}");
		} else {
			sb.append(" could not be placed to resource ");
			sb.append(resourceIds.get(0));
		}

		return new DefaultPlacementResult(PlacementResult.FAILURE, sb.toString());
	}
	
	/**
	 * Places a task on one resource with that resource's placement policy, calendar policy and
	 * work calendar.
	 */
	public static PlacementResult placeOnResource(Task task, Resource resource, TimeInterval timeInterval, String direction) {
		PlacementPolicy ppolicy = (PlacementPolicy)resource.getPolicyBy(PLACEMENT_POLICY_KEY);
		/*
		 *  check if the lookup to the PlacementPolicy was successful
		 */
		if (ppolicy == null) {
			RSPException exception = new RSPException(
					"Lookup failed for policy with key " + PLACEMENT_POLICY_KEY, 
					"datamodel.agentObjectNotFound", (Throwable) null);
				exception.addProperty("className", "PlacementPolicy");
				exception.addProperty("key",PLACEMENT_POLICY_KEY);
				throw exception;
		}
		
		// if already planned, make a placement result from the planned values
		if (task.getState().compareTo(PlanningState.PLANNED) >= 0) {
			PlacementResult pr = new DefaultPlacementResult(PlacementResult.SUCCESS);
			pr.setEnd(task.getEnd());
			pr.setStart(task.getStart());
			pr.setQuantity(task.getQuantity());
			pr.setResource(task.getResource());
			pr.setPolicy(ppolicy);
			return pr;
		}
		
		CalendarPolicy calendarPolicy = (CalendarPolicy) resource.getPolicyBy("CalendarPolicy");
		
		WorkCalendar workCalendar = null;
		StringParameter workCalendarP = (StringParameter) resource.getParameterBy("workCalendar");
		if (workCalendarP != null) {
			String wcId = workCalendarP.getValue();
			workCalendar = 
					RSPContainerHelper.getWorkCalendarMap(true)
					.getEntryBy(wcId);
			// A missing calendar is accepted only under the NoCalendar policy. Without a
			// workCalendar parameter the calendar stays null and is passed on as null.
			if (!(calendarPolicy.getClass().getSimpleName().equals("NoCalendar")) && (workCalendar == null)) {
					throw new RSPException(
							"The work calendar $wcId referenced by Resource $resId does not exist",
							"rsp.workCalendar.nullForResource").addProperty("wcId", wcId).
							addProperty("resId", resource.getId());
			}
		}
		
		// Policy and resource are set on the result because fixTask calls the policy's
		// updateStateVariables and planTask reads the chosen resource.
		PlacementResult result = ppolicy.place(task, resource, timeInterval, direction, calendarPolicy, workCalendar);
		result.setPolicy(ppolicy);
		result.setResource(resource);
		return result;
	}
	
	
	/** 
	 * Update the planned times of a task with planning results and apply them using SetToPlannedCommand. 
	 * Inside a transaction the command is added to the current transaction,
	 * outside a transaction it is executed directly.
	 * @param task
	 * @param resource
	 * @param result
	 * @param iterator
	 * @param inTransaction
	 */
	public static void fixTask(Task task, Resource resource, PlacementResult result, ListIterator<WorkflowElement> iterator, boolean inTransaction) {
		// fixTask never changes a task in state PLANNED or later.
		if (task.getState().compareTo(PlanningState.PLANNED) >= 0) {
			/*
			 * the task is already planned, 
			 * so its planned time is not changed
			 */
			return;
		}

		task.setResource(resource);
		long startTime = result.getStart();
		long endTime = result.getEnd();
		double quantity = result.getQuantity();

		task.setStart(startTime);
		// Duration is derived from the placement, e.g. start 1000 and end 1600 give a duration of
		// 600.
		task.setDuration(endTime - startTime);
		task.setQuantity(quantity);
		// State variables are updated before the command marks the task as planned.
		result.getPolicy().updateStateVariables(task, resource, result);

		SetToPlannedCommand addPlannedCommand = new SetToPlannedCommand();
		addPlannedCommand.setTask(task);
		
		// Inside a transaction the command runs with the transaction, so the task is marked
		// planned only when the transaction runs its commands.
		if (inTransaction)
			TransactionThreadLocal.getTransaction().addCommand(addPlannedCommand);
		else
			addPlannedCommand.doCommand();
	}
	
	protected void checkOrderProcessingState() {
		checkOrderProcessingState(task.getOrderNetId());
	}
	
	/**
	 * This overload always fixes the resulting plans.
	 */
	public static PlacementResult planSubworkflow(final Workflow workflow, final TimeInterval timeInterval, final boolean inTransaction, 
			final String dirPlanning, boolean byResourceId) {
		return planSubworkflow(workflow, timeInterval, inTransaction, true, dirPlanning, byResourceId);
	}
	
	/**
	 * Plan a workflow, direction already chosen from direction string. 
	 * 
	 * If the time ordering of the workflow is parallel, planning is delegated to ParallelWorkflowPlanning.
	 * 
	 * @param workflow
	 * @param timeInterval
	 * @param inTransaction
	 * @param fixPlans
	 * @param dirPlan 		The direction of planning (e.g. midpoint must be handled by caller)
	 * @param byResourceId	true if set of resources for planning have to be taken from Task.resourceId
	 * @return the placement result spanning all elements of the workflow
	 */
	public static PlacementResult planSubworkflow(final Workflow workflow, final TimeInterval timeInterval, final boolean inTransaction, final boolean fixPlans,
			final String dirPlan, boolean byResourceId) {
		if (OrderingRestrictorFactory.isParallelPlanning(workflow.getTimeOrdering())) 
			return ParallelWorkflowPlanning.planSubworkflow(workflow, timeInterval, dirPlan, fixPlans);
		else {
			// The element iterator is passed into planTask so the planning policy works at the
			// current position in the list.
			ListIterator<WorkflowElement> elementIterator = workflow.getOriginalElementList().listIterator();
			// These sentinels are replaced by the first element's times. With elements spanning
			// 10..20 and 15..30 the result is 10..30. For an empty element list the result keeps
			// start MAX_VALUE and end MIN_VALUE.
			long minTime = Long.MAX_VALUE;
			long maxTime = Long.MIN_VALUE;										
			
			if (TimeDirection.isBackward(dirPlan)) {
				// Backward planning walks the elements from last to first, so the iterator is
				// first moved past the end.
				while(elementIterator.hasNext()) {
					elementIterator.next();										
				}
				while(elementIterator.hasPrevious()) {
					WorkflowElement element = elementIterator.previous();
					PlacementResult result;
						
					// Elements already planned are not placed again; their existing times still
					// widen the overall span.
					if(element.getState().compareTo(PlanningState.PLANNED) >= 0) {
						minTime = Math.min(element.getStart(), minTime);
						maxTime = Math.max(element.getEnd(), maxTime);
					}
					else {
						if(element instanceof Task) {
							Task task = (Task) element;
							TimeInterval elementInterval = task.getTimeRelation().getPlanningHorizon(task, dirPlan);
							if(elementInterval  == null) {
								return new DefaultPlacementResult(PlacementResult.FAILURE);
							}
							result = WorkflowPlanning.planTask(task, elementInterval, elementIterator, inTransaction, fixPlans, "backward", byResourceId);
						} else {
							Workflow subworkflow = (Workflow) element;
							TimeInterval elementInterval = element.getTimeRelation().getPlanningHorizon(element, dirPlan);
							if(elementInterval  == null) {
								return new DefaultPlacementResult(PlacementResult.FAILURE);
							}
							result = WorkflowPlanning.planSubworkflow(subworkflow, elementInterval, inTransaction, fixPlans, "backward", byResourceId);
						}
						
						// FAILURE stops the loop at once. Elements handled before the failure
						// keep whatever fixTask already applied to them.
						if ( result.getStatus() == PlacementResult.FAILURE ) {
							return result;
						}
						minTime = Math.min(result.getStart(), minTime);
						maxTime = Math.max(result.getEnd(), maxTime);
					}
				}
			} else {
				while(elementIterator.hasNext()) {
					WorkflowElement element = elementIterator.next();
					PlacementResult result;
					
					if (element.getState().compareTo(PlanningState.PLANNED) >= 0) {
						minTime = Math.min(element.getStart(), minTime);
						maxTime = Math.max(element.getEnd(), maxTime);
					}
					else {
						if (element instanceof Task) {
							Task task = (Task) element;
							TimeInterval elementInterval = task.getTimeRelation().getPlanningHorizon(task, "forward");
							if (elementInterval == null) {
								return new DefaultPlacementResult(PlacementResult.FAILURE);
							}
							result = WorkflowPlanning.planTask(task, elementInterval, elementIterator, inTransaction, fixPlans, "forward", byResourceId);
						} else {
							Workflow subworkflow = (Workflow) element;
							TimeInterval elementInterval = element.getTimeRelation().getPlanningHorizon(element, "forward");
							if (elementInterval == null) {
								return new DefaultPlacementResult(PlacementResult.FAILURE);
							} 
							result = WorkflowPlanning.planSubworkflow(subworkflow, elementInterval, inTransaction, fixPlans, "forward", byResourceId);
						}
						
						if ( result.getStatus() == PlacementResult.FAILURE ) {
							return result;
						}
						minTime = Math.min(result.getStart(), minTime);
						maxTime = Math.max(result.getEnd(), maxTime);
					}
				}
			}
			
			PlacementResult planRes = new DefaultPlacementResult(PlacementResult.SUCCESS);
			planRes.setStart( minTime );
			planRes.setEnd( maxTime );
			return planRes;
		}
	}

	/**
	 * Plan a workflow using mid point planning. 
	 * @param workflow
	 * @return
	 */
	public static PlacementResult midPointPlanning(Workflow workflow, boolean byResourceId) {
		// mid point planning supports only one or two sub-workflows
		List<WorkflowElement> subworkflows = workflow.getOriginalElementList();
		int numberOfSubworkflows = subworkflows.size();
		// Only one or two sub-elements are accepted; both must be workflows with a direction
		// objective, because they are cast and their direction is read.
		if (numberOfSubworkflows>0 && numberOfSubworkflows<3) {
			// The workflow date is the branching point: a forward sub-workflow gets the window
			// from this date to its latest time, a backward one from its earliest time to this
			// date.
			long branchingDate = workflow.getDate();
			WorkflowElement mainWorkflow = subworkflows.get(0);
			StringParameter directionParam = (StringParameter) mainWorkflow.getObjectiveBy("direction");
			String direction = directionParam.getValue();
			TimeInterval subwfTimeInterval;
			TimeRelation ti = mainWorkflow.getTimeRelation();
			if (direction.equals("forward")) {
				long upperBoundary = ti.getLatest(mainWorkflow, "forward");
				subwfTimeInterval = new TimeInterval(branchingDate, upperBoundary); 	
			} else if (direction.equals("backward")) {
				long lowerBoundary = ti.getEarliest(mainWorkflow, "backward");
				subwfTimeInterval = new TimeInterval(lowerBoundary, branchingDate);
			} else {
				throw new RSPException(
						"Unable to plan workflow "+workflow.getId()+". "+
						"Planning of workflows containing workflows with midpoint planning " +
						"has not yet been implemented.",
						"datamodel.midpoint.notimplemented.recursive", "workflowid", workflow.getId());
			}
			
			// the first subworkflow is always the "main workflow" and must be planned first
			PlacementResult res = planSubworkflow((Workflow)mainWorkflow, subwfTimeInterval, false, true, direction, byResourceId);
			if (res.getStatus() == PlacementResult.FAILURE) {
				return res;
			}
			// plan the second subworkflow
			if (numberOfSubworkflows == 2) {
				WorkflowElement secondSubworkflow = subworkflows.get(1);
				directionParam = (StringParameter) secondSubworkflow.getObjectiveBy("direction");
				direction = directionParam.getValue();
				ti = secondSubworkflow.getTimeRelation();
	    		// The second sub-workflow must be forward; the combined result spans the earliest
	    		// start and latest end of both. Example: 8..12 and 12..20 give 8..20.
	    		if (direction.equals("forward")) {
					long upperBoundary = ti.getLatest(secondSubworkflow, "forward");
					subwfTimeInterval = new TimeInterval(branchingDate, upperBoundary);
					PlacementResult res2 = planSubworkflow((Workflow)secondSubworkflow, subwfTimeInterval, false, true, "forward", byResourceId);
					if (res2.getStatus() == PlacementResult.FAILURE) {
		   				return res2;
	    			}
					PlacementResult res1 = new DefaultPlacementResult(PlacementResult.SUCCESS);
					res1.setStart(Math.min(res.getStart(), res2.getStart()));
					res1.setEnd(Math.max(res.getEnd(), res2.getEnd()));
					return res1;
	    		} else {	
					throw new RSPException(
							"Unable to plan workflow "+workflow.getId()+". "+
							"Planning of workflows containing workflows with midpoint planning " +
							"has not yet been implemented.",
							"datamodel.midpoint.notimplemented.recursive", "workflowid", workflow.getId());
				}
			}
			// With a single sub-workflow its own result is returned unchanged.
			return res;
		} else {
			throw new RSPException(
					"Unable to plan workflow "+workflow.getId()+". "+
					"Planning of workflows with direction midpoint currently only works for "+
					"workflows having two sub-workflows, one with direction forward and one" +
					" with direction backward.",
					"datamodel.midpoint.notimplemented.moreSubElements", "workflowid", workflow.getId());
		}
	}
	
	/**
	 * The class is loaded with the Activator class loader and needs a no-argument constructor and
	 * a public doService(List, Map, Connection) that returns a String. Only "true" is logged as
	 * success. The reflective exceptions caught here are printed, not rethrown, and the connection
	 * is closed in every case, also when className is null.
	 */
	public static void analyzeWorkflow(List<Map<String, Map<String, PlacementResult>>> resultsList,Map<String,Object> parameters,String className,Connection conn) {
		// load the given class and invoke its doService method with the planning results;
		// the connection is closed afterwards in any case
		Class<?> impClass = null;
		Object neworderObj=null;
		try {
			if(className!=null){
				impClass = Activator.class.getClassLoader().loadClass(className);
				neworderObj = impClass.newInstance();
				Object result = null;
				String doActionResult = "false";
				Method method = impClass.getMethod("doService", new Class[]{List.class,Map.class,Connection.class});
				result = method.invoke(neworderObj, new Object[] {resultsList,parameters,conn});
				doActionResult = (String) result;
				if(!doActionResult.equals("true")){
					logger.info("returnValue--> "+doActionResult);
				} else {
					logger.info("SUCCESSFULLY DONE......");
				}
				logger.info("Return Value from "+className+" with method doService is "+doActionResult);
			}else {
				logger.error("className cannot be null.");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} finally{
			try {
				if(conn!=null && !conn.isClosed())
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
	}
}
