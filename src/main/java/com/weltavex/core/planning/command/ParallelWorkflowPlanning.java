package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetToPlannedCommand;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.OrderingRestrictor;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;
import com.weltavex.core.planning.policy.placement.DefaultPlacementResult;
import com.weltavex.core.planning.policy.placement.ParallelPlacementResult;
import com.weltavex.core.planning.policy.resourceSelection.ResourceSelectionPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility class for the planning of subWorkflows and single Tasks
 * also alternative Resources are supported
 * all the methods in this class are static
 */
public class ParallelWorkflowPlanning {

	
	/** The logger. */
	protected static final Logger logger = Logger.getLogger(ParallelWorkflowPlanning.class);
	

	private ParallelWorkflowPlanning()
	{		
	}
	
	/**
	 * small method for planning a single task
	 * @param task
	 * @param horizonClone
	 * @param agentId
	 * @param resource
 	 * @param calendarPolicy
	 * @return
	 */
	public static PlacementResult planTask(Task task, TimeInterval horizonClone, String agentId, Resource resource, CalendarPolicy calendarPolicy, WorkCalendar workCalendar)
	{

		logger.debug("try to plan task " + task.getId() + " named " + task.getName());
		
		// A task already at PLANNED or later counts as placed with status SUCCESS, and placeOnResource
		// is not called.
		if (task.getState().compareTo(PlanningState.PLANNED) >= 0) {
			return new DefaultPlacementResult(PlacementResult.SUCCESS,"");
		}
	
		PlacementResult placementResult;
		
		// Null arguments fall back to the resource's own CalendarPolicy and to the work calendar
		// named by its "workCalendar" parameter. Without that parameter workCalendar stays null.
		if (calendarPolicy==null)
			calendarPolicy = (CalendarPolicy) resource.getPolicyBy("CalendarPolicy");
		
		if (workCalendar==null)
		{
			StringParameter workCalendarKey = (StringParameter) resource.getParameterBy("workCalendar");
			if (workCalendarKey!=null)
			{
				String workCalendarId = workCalendarKey.getValue();
				ElementMap workCalendarMap  = RSPContainerHelper.getWorkCalendarMap(true);
				workCalendar = (WorkCalendar) workCalendarMap.getEntryBy(workCalendarId);	
			}
			
		}		

					
		placementResult = placeOnResource(task, horizonClone, agentId, resource, calendarPolicy, workCalendar);
		
		return placementResult;
	}
	
	/**
	 * place the task on the resource
	 * 
	 * @param task
	 * @param horizon
	 * @param agentId
	 * @param selectedResource
	 * @param calendarPolicy
	 */
	public static PlacementResult placeOnResource(
			Task task,			
			TimeInterval horizon,
			String agentId,
			Resource selectedResource,
			CalendarPolicy calendarPolicy, 
			WorkCalendar workCalendar) {

		PlacementPolicy placementPolicy = null;
		try {
			placementPolicy = (PlacementPolicy) selectedResource
					.getPolicyBy("PlacementPolicy");
		} catch (DataModelException te) {
			throw te;
		}

		// A resource without a PlacementPolicy is a data-model error and is thrown, not returned
		// as status FAILURE.
		if (placementPolicy == null) {
			RSPException te = new RSPException(
					"Lookup failed for policy with key "
							+ "PlacementPolicy",
					"datamodel.agentObjectNotFound", (Throwable) null);
			te.addProperty("className", "PlacementPolicy");
			te.addProperty("key", "PlacementPolicy");
			throw te;
		}

		PlacementResult placementResult = placementPolicy.place(task,
				selectedResource, horizon, agentId, calendarPolicy, workCalendar);		
		// fixTask calls updateStateVariables on this policy, and fixAllTasks reads this resource,
		// so both are set on every result.
		placementResult.setPolicy(placementPolicy);
		placementResult.setResource(selectedResource);
		return placementResult;
	}
	
	/**
	 * small helper to fix a task to a resource according to a placement result.
	 * 
	 * @param task
	 * @param resource
	 * @param placementResult
	 */
	public static void fixTask(Task task, Resource resource,
            PlacementResult placementResult, ListIterator<WorkflowElement> taskIterator) {
	
		long start;
		long end;
		double quantity;
		task.setResource(resource);
		start = placementResult.getStart();
		end = placementResult.getEnd();
		quantity = placementResult.getQuantity();
	
		task.setStart(start);
		// The policy reports start and end, but the task stores a duration; for example, start
		// 1000 and end 1600 give duration 600.
		task.setDuration(end - start);
		task.setQuantity(quantity);
	
		// The resource's state variables are updated before the task is set to planned.
		placementResult.getPolicy().updateStateVariables(task, resource,
				placementResult);
	
		SetToPlannedCommand setToPlannedCommand = new SetToPlannedCommand();
		setToPlannedCommand.setTask(task);
		setToPlannedCommand.doCommand();
	
	}	
	
	/**
	 * Plan a workflow that represents a workflow-group regarding calendarPolicy of resource.
	 * all WorkflowElements in the original List get planned  
	 * The sequence of the planning of the indiviual tasks is rescheduled if necessary.
	 * 
	 * @param workflow
	 * @param horizon
	 * @param agentId
	 * @return
	 */
	public static PlacementResult planSubworkflow(Workflow workflow, TimeInterval horizon, String agentId, boolean bFixTasks)
	{   
	    
	    logger.debug("Parallel planning of sub workflow  " + workflow + " named " + workflow.getName());
	    
		List<WorkflowElement> tasks = workflow.getOriginalElementList();
	    int workflowSize = tasks.size();
	    
	    // An empty workflow fails with status FAILURE instead of throwing.
	    if (tasks.isEmpty())
	    {		
		    String errMsg = "Attempted to plan worfklow " + workflow.getLocator().toString() + " in parallel, but it contains no elements (tasks).";
	    	logger.error(errMsg);
    		return new DefaultPlacementResult(PlacementResult.FAILURE, errMsg);
	    }

	        	    
		ResourceSelectionPolicy rsPolicy = (ResourceSelectionPolicy) workflow.getPolicyBy("ResourceSelectionPolicy");	    
	    ArrayList<PlacementResult> successfulPlacements; 
	    PlacementResult otherwiseFailed = null;
	    PlacementResult finalPlacementResult = null;
	    
	    // When every task already has a resource, only that one assignment is tried and
	    // evaluatePlacements is never called. If it succeeds, it still goes through
	    // selectPlacementResult below.
	    if (havePreferredResource(tasks))
	    {
	    	successfulPlacements = new ArrayList<PlacementResult>(1);
	    	ArrayList<Integer> preferredResourceIds = getResourceIndicesForTasks(tasks);
	    	PlacementResult placementResult = parallelPlanOnResourceSelection(workflow, horizon, agentId, new ArrayList<WorkflowElement>(tasks), preferredResourceIds);
		    if (placementResult.getStatus()==PlacementResult.SUCCESS)
		    {
		    	successfulPlacements.add(placementResult);
		    }
		    else
		    	otherwiseFailed = placementResult;
	    }
	    else
	    {												
		    ArrayList<Integer> combinations = new ArrayList<Integer>(workflowSize);
		    ArrayList<Integer> maxValues = new ArrayList<Integer>(workflowSize);
		    // One copy of the element list is reused for every combination.
		    ArrayList<WorkflowElement> tasksClone = new ArrayList<WorkflowElement>(tasks);
		    initializeCombinations(combinations, maxValues, tasks);
		    
		    int numberOfCombinations = getNumberOfCombinations(maxValues);		    
		    
		    successfulPlacements = new ArrayList<PlacementResult>(numberOfCombinations);
		    
		    // try resource combinations until the selection policy accepts a placement
		    while (finalPlacementResult==null && setNextCombination(combinations, maxValues))
		    {			    
		    	PlacementResult placementResult = parallelPlanOnResourceSelection(workflow, horizon, agentId, tasksClone, combinations);
			    if (placementResult.getStatus()==PlacementResult.SUCCESS)
			    {
			    	successfulPlacements.add(placementResult);
			    	finalPlacementResult = rsPolicy.evaluatePlacements(workflow, successfulPlacements);
			    }
			    else
			    	otherwiseFailed = placementResult;
		    }
	    }
	    
	    // Without early acceptance the selection policy chooses among all successful placements. A
	    // null choice falls through to the failure result below.
	    if (finalPlacementResult==null)
	    {
	    	if (successfulPlacements.size()==0)
	    		finalPlacementResult = new DefaultPlacementResult(PlacementResult.FAILURE, "Failed to place " + workflow.getLocator().toString() + " in parallel. Latest failure message was:" +(otherwiseFailed==null?"null":otherwiseFailed.getMessage()));
	    	else
	    		finalPlacementResult = rsPolicy.selectPlacementResult(workflow, successfulPlacements);	    		
	    }

	    if (finalPlacementResult==null)
	    	finalPlacementResult = new DefaultPlacementResult(PlacementResult.FAILURE, "Failed to place " + workflow.getLocator().toString() + " in parallel. Latest failure message was:" +(otherwiseFailed==null?"null":otherwiseFailed.getMessage()));
	    	    
	    // fixAllTasks checks the status itself, so a failed result leaves all tasks unchanged.
	    if (bFixTasks)	    	
	    	fixAllTasks(finalPlacementResult, tasks.listIterator());
	    
	    return finalPlacementResult;		
	}
	
	/**
	 * index of each task's current resource within its alternative resources
	 */
	private static ArrayList<Integer> getResourceIndicesForTasks(List<WorkflowElement> tasks)
	{
		ArrayList<Integer> list = new ArrayList<Integer>(tasks.size());
		for (WorkflowElement wel : tasks)
		{
			Task task = (Task)wel;
			list.add(task.getAlternativeResourceIds().indexOf(task.getResourceId()));
		}
		return list;
	}
	
	/**
	 * true if every task already has a resource assigned
	 */
	private static boolean havePreferredResource(List<WorkflowElement> tasks)
	{
		for (WorkflowElement wel : tasks)
		{
			if (wel instanceof Task)
			{
				Task task = (Task)wel;
				if (task.getResource()==null)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * plans all workflow elements in parallel, each on the alternative resource
	 * chosen by the given resource selection index
	 */
	private static PlacementResult parallelPlanOnResourceSelection(Workflow workflow, TimeInterval horizon, String agentId, ArrayList<WorkflowElement> workflowElements, ArrayList<Integer> resourceSelection)
	{
		// Both stay null unless the workflow is calendar restricted, so planTask falls back to
		// each task's own resource.
		CalendarPolicy calendarPolicy = null;	
		WorkCalendar workCalendar = null;
			
		// theoretically the first element couldn't produce insights about some general calendarPolicy and work calendar so this will work only for the general (/default) resource.  
		if (OrderingRestrictorFactory.isCalendarRestricted(workflow))
		{
			ElementMap resourceMap  = RSPContainerHelper.getResourceMap(true);
			int selectedResourceIndex0 = resourceSelection.get(0);
			WorkflowElement firstElement= workflowElements.get(0);
			if (firstElement instanceof Task) {
				String resourceId = ((Task)firstElement).getAlternativeResourceIds().get(selectedResourceIndex0);			
				Resource selectedResource = (Resource) resourceMap.getEntryBy(resourceId);
				calendarPolicy = (CalendarPolicy) selectedResource.getPolicyBy("CalendarPolicy");
				StringParameter workCalendarKey = (StringParameter) selectedResource.getParameterBy("workCalendar");
				if (workCalendarKey!=null)
				{
					String workCalendarId = workCalendarKey.getValue();
					ElementMap workCalendarMap  = RSPContainerHelper.getWorkCalendarMap(true);
					workCalendar = (WorkCalendar) workCalendarMap.getEntryBy(workCalendarId);	
				}
			}
		}
		
		int workflowSize = workflowElements.size();		
				
		ArrayList<PlacementResult> placements = new ArrayList<PlacementResult>(workflowSize); 
		
		OrderingRestrictor orderingRestrictor = OrderingRestrictorFactory.getOrderingRestrictor(workflow, agentId);
				
		PlacementResult placementResult;
		Task task = null;
		TimeInterval initializationInterval;
		
		// The horizon is copied because the ordering restrictor changes it while planning. The
		// caller's horizon stays unchanged and is logged beside the clone.
		TimeInterval horizonClone = new TimeInterval(horizon.getLower(), horizon.getUpper());
		
		WorkflowElement element;
		// The first pass places every task once in its initialization interval. An ordering
		// violation here only updates the horizon clone, and the placement is kept as the starting
		// point for the rendezvous phase.
		for (int i=0;i<workflowSize;i++)
		{
			element = workflowElements.get(i);
			if (!(element instanceof Task))
			{
				String errMsg = "Attempted to plan a worfklows in parallel. This is not yet implemented. Workflow:  " + workflow.getLocator().toString();
				logger.error(errMsg);
	    		return new DefaultPlacementResult(PlacementResult.FAILURE, errMsg);
			}
		    							

			task = (Task)element;
			initializationInterval = orderingRestrictor.getInitializationInterval(horizonClone, task);

			int selectedResourceIndex = resourceSelection.get(i);
			if (selectedResourceIndex<0)
				logger.info("");
			String resourceId = task.getAlternativeResourceIds().get(selectedResourceIndex);			
			Resource selectedResource = RSPContainerHelper.getResourceMap(true).getEntryBy(resourceId);
			
			// An unknown resource id throws instead of moving on to the next combination.
			if (selectedResource==null)
			{
				RSPException e = new RSPException(
						"Object $object with $id referenced by $path is NULL",
						"datamodel.referenceIsNull.loc");
				e.addProperty("object", Resource.class.getSimpleName());
				e.addProperty("id", resourceId);
				e.addProperty("path", task.getLocator()
						.toString());
				throw e;
			}
			else
			{				
				placementResult = planTask(task, initializationInterval, agentId, selectedResource, calendarPolicy, workCalendar);
				// FAILURE from any task abandons this resource combination at once and returns
				// that task's result. Placements made so far are dropped.
				if (placementResult.getStatus()==PlacementResult.FAILURE)
				{
					return placementResult;		  
				}
				else
				{					
					if (!orderingRestrictor.isOrderingSatisfied(placementResult, horizonClone))
					    orderingRestrictor.updateOrderingInterval(placementResult, horizonClone);
					
					
					placements.add(i,placementResult);
				}
			}
		}
		
		boolean needsAnotherRendezvous = true;

		int pos = 0;
		int numberOfRuns = 0;

		// Rendezvous phase: each task is re-placed inside an interval derived from its previous
		// placement. A placement that breaks the ordering updates the shared horizon clone and
		// restarts from the first task. The loop ends when all tasks pass in one run, or after at
		// most 11 runs.
		while ((pos < workflowSize) && (numberOfRuns <= 10)) {
			numberOfRuns++;
			
			while (needsAnotherRendezvous && (pos < workflowSize)) {

				element = workflowElements.get(pos);				
				if (!(element instanceof Task))
				{
					String errMsg = "Attempted to plan a worfklows in parallel. This is not yet implemented. Workflow:  " + workflow.getLocator().toString();
					logger.error(errMsg);
		    		return new DefaultPlacementResult(PlacementResult.FAILURE, errMsg);
				}
			    
				task = (Task) element;

				TimeInterval newInterval = orderingRestrictor.getInterval(horizonClone, task, placements.get(pos));

				int selectedResourceIndex = resourceSelection.get(pos);
				if (selectedResourceIndex<0)
					logger.info("");
				String resourceId = task.getAlternativeResourceIds().get(selectedResourceIndex);			
				Resource selectedResource = RSPContainerHelper.getResourceMap(true).getEntryBy(resourceId);
						
				if (selectedResource==null)
				{
					RSPException e = new RSPException(
							"Object $object with $id referenced by $path is NULL",
							"datamodel.referenceIsNull.loc");
					e.addProperty("object", Resource.class.getSimpleName());
					e.addProperty("id", resourceId);
					e.addProperty("path", task.getLocator()
							.toString());
					throw e;
				}
				else
				{				
					placementResult = planTask(task, newInterval, agentId, selectedResource, calendarPolicy, workCalendar);
					if (placementResult.getStatus()==PlacementResult.FAILURE)
					{
						return placementResult;		  
					}
					else
					{					
						if (!orderingRestrictor.isOrderingSatisfied(placementResult, horizonClone))
						{
						    // ordering violated: update the interval and start a new pass over all tasks
						    orderingRestrictor.updateOrderingInterval(placementResult, horizonClone);
						    // False makes the outer loop reset pos to 0 and start a new run.
						    needsAnotherRendezvous = false;
						}
						else
						{
						    placements.set(pos,placementResult);
						    pos++;	
						}
					}
				}
			} // end restrict task
			
			// Warns only on runs 10 and 11 that end in a restart. Both horizons are logged only on
			// run 10.
			if (!needsAnotherRendezvous && (numberOfRuns>9))
			{
				logger.warn("Already looping " + numberOfRuns + " times for subWorkflow: " + workflow.getLocator().toString());
				if (numberOfRuns%10==0)
				{
					logger.warn("Original Horizon: "+ horizon);
					logger.warn("Current Horizon: "+horizonClone);	
				}
			}

			if (!needsAnotherRendezvous && (numberOfRuns>10)) {
				String errMsg = "Reached an endliess loop for parallel planning of workflow " + workflow.getLocator().toString();
				logger.error(errMsg);
	    		return new DefaultPlacementResult(PlacementResult.FAILURE, errMsg);
			}

			if (!needsAnotherRendezvous) {
				pos = 0;
				needsAnotherRendezvous = true;
			}
			
		} // end while
				
		return new ParallelPlacementResult(0, "Success", workflowElements, placements);
	}	


	
	private static int getNumberOfCombinations(ArrayList<Integer> maxValues)
	{
		// Product of the alternatives per element; for example, [2,3,1] gives 6. It is used only
		// as list capacity.
		int result = 1;
		for (Integer i : maxValues)		
			result *= i;		
		return result;		
	}
	
	/**
	 * advances the combination like a counter with the given maximum per digit;
	 * returns false when all combinations are exhausted
	 */
	private static boolean setNextCombination(ArrayList<Integer> combinations, ArrayList<Integer> maxValues)
	{
		int position;
        int varsCounter;
        int value;
        
        value = combinations.get(0);
        value++;
        combinations.set(0, value);                        
        varsCounter = combinations.size();
        position = 0;
        
        // Carry: a digit that reached its maximum is reset to 0 and the next digit is incremented.
        // With maxValues [2,3] and start [-1,0] the sequence is [0,0], [1,0], [0,1], [1,1], [0,2],
        // [1,2], and then [0,3] returns false.
        while ((position<varsCounter-1)	&&  ( combinations.get(position) >= maxValues.get(position) ) )
        {
            combinations.set(position, 0);                                
            value = combinations.get(position+1);                                
            value++;
            combinations.set(position+1, value);                                
            position++;
        }

        // Only an overflow of the last digit ends the enumeration.
        if ( (position>=varsCounter-1)	&&  ( combinations.get(varsCounter-1) >= maxValues.get(varsCounter-1) ) )
        {
        	return false;        
        }
        else
        {
        	return true;
        }			
	}
	
	
	/*
	 * initialize the list of combinations to 0 (for each element, the first one to -1) make the max values
	 * equal to the number of alternative resources for each task (or one, if the
	 * Workflowelement is not a task)
	 */
	private  static void initializeCombinations(
			ArrayList<Integer> combinations, ArrayList<Integer> maxValues,
			List<WorkflowElement> tasks) {

		/**
		 * rebuild the list of combinations - set all to 0 and for each element
		 * set the maximum value; the first is set to -1 so that the first
		 * call of setNextCombination yields all zeros
		 */
		int size = tasks.size();
		WorkflowElement element;
		for (int i = 0; i < size; i++) {

			element = tasks.get(i);

			if (element instanceof Task) {
				maxValues.add(((Task) element).getAlternativeResourceIds()
						.size());
			} else {
				maxValues.add(1);
			}
			combinations.add(0);
		}

		combinations.set(0, -1);
	}	

	/**
	 * 
	 * changes the state of all tasks from the succesful placement to planned
	 * 
	 * @param placementResult
	 * @param taskIterator current position of a the task iterator
	 */
	public static void fixAllTasks(PlacementResult placementResult, ListIterator<WorkflowElement> taskIterator)
	{
		if (placementResult.getStatus()==PlacementResult.SUCCESS)
		{
			// A status SUCCESS result must be a ParallelPlacementResult, otherwise the cast throws.
			Map<WorkflowElement, PlacementResult> placements = ((ParallelPlacementResult)placementResult).getPlacements();
			Iterator<Map.Entry<WorkflowElement, PlacementResult>> iterator = placements.entrySet().iterator();
			Map.Entry<WorkflowElement, PlacementResult> placement;
			// Moves the caller's iterator past one element before the placements are applied.
			taskIterator.next();
						
			WorkflowElement task;
			while (iterator.hasNext())
			{
				placement = iterator.next();
				task = placement.getKey();	
				// Elements already at PLANNED or later keep their current placement.
				if (task.getState().compareTo(PlanningState.PLANNED)>=0)
					continue;
				if (task instanceof Task)
					fixTask((Task)task, placement.getValue().getResource(), placement.getValue(), taskIterator);
			}		
		}
	}


	
}
