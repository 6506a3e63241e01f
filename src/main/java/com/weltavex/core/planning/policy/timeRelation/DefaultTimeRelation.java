package com.weltavex.core.planning.policy.timeRelation;

import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.TimeDirection;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;

import java.util.List;

/**<p>
 * This class is the default implementation of the {@link TimeRelation} Policy.
 * </p>
 *
 * <p>
 * The behaviour depends on the properties of Workflows of the WorkflowElements.
 * </p>
 * <p>
 * When planning backward, the earliest time is the current time; when planning forward,
 * the latest time is unbounded.
 *
 * If the Element is a top-level element with no parent, its own planned date is returned.
 *
 * If the Parent is a Workflow with a midpoint <code>TimeDirection</code> and exactly two Children,
 * and the relevant Child is not yet planned, the date of the Parent is returned.
 *
 * Otherwise, the rest of the function depends on the value of the <code>TimeOrdering</code> of the Parent.
 * <ul>
 * <li>Collection: The Parent Workflow's <code>TimeRelation</code> Policy is used.</li>
 * <li>Linked: If the Element has a Parameter (<code>StringListParameter</code>) with the name
 * 'predecessor', the maximum of the end dates of the referenced WorkflowElements is returned.
 * Else, the Parent Workflow's <code>TimeRelation</code> Policy is used.</li>
 * <li>Series: If the current Element is the first in the List of Children of the Workflow,
 * the Parent Workflow's <code>TimeRelation</code> Policy is used.
 * Else, the end of the predecessor is used.</li>
 * <li>Group: If the current Element is the first in the List of Children of the Workflow,
 * the Parent Workflow's <code>TimeRelation</code> Policy is used.
 * Else, the start of the predecessor is used.</li>
 * <li>Parallel orderings: the Parent Workflow's <code>TimeRelation</code> Policy is used.</li>
 * </ul>
 * </p>
 **/
public class DefaultTimeRelation extends AbstractTimeRelation {


	private static final long serialVersionUID = 1L;


	/**
	 * Returns the earliest allowed time in milliseconds. The checks run in a fixed order
	 * (direction, top level, midpoint, then time ordering), and the first one that matches decides
	 * the result.
	 */
	@Override
	public long getEarliest(WorkflowElement element, String direction) {

		// Backward planning never starts before now, whatever the element's place in the
		// hierarchy.
		if (TimeDirection.isBackward(direction)) {

			return System.currentTimeMillis();
		}

		Workflow parent = element.getParent();

		//Top level Elements can set their time dependent on the planned start
		//date of the plan
		if (parent == null) {

			// A parentless element must be a Workflow, because the cast assumes it.
			return ((Workflow) element).getDate();
		}

		//If the time counts back from the middle of the parent, and the parent
		//has exactly two children AND the first child is not yet planned,
		//the parent's date is returned as this is the exact middle
		if (TimeDirection.isMidpoint(((StringParameter) parent.getObjectiveBy("direction")).getValue())
				&& parent.getElements().size() == 2
				&& parent.getElements().get(0).getState().compareTo(PlanningState.PLANNED) < 0) {

			return parent.getDate();
		}

		String timeOrdering = parent.getTimeOrdering();

		//Collections are always planned in the way specified by the parent's
		//TimeRelation
		if (timeOrdering.equals("Collection")) {

			return parent.getTimeRelation().getEarliest(parent, direction);
		}
		// A Linked element has an own List parameter with predecessors specified, the
		// parent/successor relations are not in the elementList of parent, but in this parameter
		else if (timeOrdering.equals("Linked")) {

			StringListParameter lovPredecessorsParameter =
					(StringListParameter) element.getParameterBy("predecessor");
			// if we have a prdecessor List, we use it, else we revert to the default behaviour
			if (lovPredecessorsParameter != null && ! lovPredecessorsParameter.getValue().isEmpty()) {

				Workflow rootPlanElement = element.getTopLevelWorkflow();
				// Seeding the maximum with the root's start keeps the result from being earlier
				// than the plan start. Example: root start 1000 and predecessors ending at 800 and
				// 1200 give 1200.
				long latestPredecessorEndTime = rootPlanElement.getStart();
				for (String lovPredecessor : lovPredecessorsParameter.getValue()) {

					Locator predecessorLocator = new Locator(lovPredecessor);
					WorkflowElement predecessorElement =
							(WorkflowElement) rootPlanElement.getChildObject( predecessorLocator, predecessorLocator.iterator());
					// A predecessor locator that cannot be resolved aborts the calculation instead
					// of being skipped.
					if (predecessorElement == null) {

						throw RSPMessages.newRspMsgEx("Could not find predecessor " + lovPredecessor 
								+ " for Element " + element.getLocator().toString());
					}
					latestPredecessorEndTime = Math.max(latestPredecessorEndTime, predecessorElement.getEnd());
				}
				return latestPredecessorEndTime;
			} else {

				return parent.getTimeRelation().getEarliest(parent, direction);
			}
		}

		// Sibling order comes from the original element list.
		List<WorkflowElement> originalElementList = parent.getOriginalElementList();
		int idx = originalElementList.indexOf(element);

		// The first sibling has nothing before it, so its bound comes from the parent. This holds
		// for Series, Group and parallel orderings, and also for an unknown ordering.
		if (idx == 0) {

			return parent.getTimeRelation().getEarliest(parent, direction);
		}

		if (timeOrdering.equals("Series")) {

			// Series: the element may start only after the previous sibling ends.
			return originalElementList.get(idx - 1).getEnd();
		}

		if (timeOrdering.equals("Group")) {

			// Group: the element may start once the previous sibling has started, so the two can
			// overlap.
			return originalElementList.get(idx - 1).getStart();
		}

		if (OrderingRestrictorFactory.isParallelPlanning(timeOrdering)) {

			return parent.getTimeRelation().getEarliest(parent, direction);
		}

		// Reached only for a non-first element whose ordering is none of the kinds handled above.
		throw RSPMessages.newRspMsgEx("Unexpected TimeOrdering " + timeOrdering);
	}


	/**
	 * Mirror of getEarliest. It uses successors instead of predecessors and the last sibling
	 * instead of the first.
	 */
	@Override
	public long getLatest(WorkflowElement element, String direction) {

		// Only the exact string "forward" makes the upper bound unbounded.
		if (direction.equals("forward")) {

			return Long.MAX_VALUE;
		}

		Workflow parent = element.getParent();

		//Top level Elements can set their time dependent on the planned start
		//date of the plan
		if (parent == null) {

			return ((Workflow) element).getDate();
		}

		//If the time counts back from the middle of the parent, and the parent
		//has exactly two children AND the last child is not yet planned,
		//the parent's date is returned as this is the exact middle
		if (TimeDirection.isMidpoint(((StringParameter) parent.getObjectiveBy("direction")).getValue())
				&& parent.getElements().size() == 2
				&& parent.getElements().get(1).getState().compareTo(PlanningState.PLANNED) < 0) {

			return parent.getDate();
		}

		String timeOrdering = parent.getTimeOrdering();

		//Collections are always planned in the way specified by the parent's
		//TimeRelation
		if (timeOrdering.equals("Collection")) {

			return parent.getTimeRelation().getLatest(parent, direction);
		}
		// A Linked element has an own List parameter with successors specified, the
		// parent/successor relations are not in the elementList of parent, but in this parameter
		else if (timeOrdering.equals("Linked")) {

			StringListParameter lovSuccessorsParameter =
					(StringListParameter) element.getParameterBy("successor");
			// if we have a successor List, we use it, else we revert to the default behaviour
			if (lovSuccessorsParameter != null && ! lovSuccessorsParameter.getValue().isEmpty()) {

				Workflow rootPlanElement = element.getTopLevelWorkflow();
				// Because the minimum starts at Long.MAX_VALUE, the bound stays unbounded if every
				// listed successor is skipped as unplanned.
				long earliestSuccessorStartTime = Long.MAX_VALUE;
				for (String lovSuccessor : lovSuccessorsParameter.getValue()) {

					Locator successorLocator = new Locator(lovSuccessor);
					WorkflowElement successorElement =
							(WorkflowElement) rootPlanElement.getChildObject( successorLocator, successorLocator.iterator());
					if (successorElement == null) {

						throw RSPMessages.newRspMsgEx("Could not find successor " + lovSuccessor 
								+ " for Element " + element.getLocator().toString());
					}
					// An unplanned successor has no start to rely on yet, so it is logged and
					// ignored. A successor that cannot be found still aborts.
					if (successorElement.getState() != PlanningState.PLANNED) {

						logger.error("WorkElement " + element + " has successor " + lovSuccessor + " which is not yet planned. Ignoring reference!"); 
						continue;
					}
					earliestSuccessorStartTime = Math.min(earliestSuccessorStartTime, successorElement.getStart());
				}
				return earliestSuccessorStartTime;
			} else {

				return parent.getTimeRelation().getLatest(parent, direction);
			}
		}

		List<WorkflowElement> originalElementList = parent.getOriginalElementList();
		int idx = originalElementList.indexOf(element);

		// The last sibling has nothing after it, so the parent's bound applies.
		if (idx == originalElementList.size() - 1) {

			return parent.getTimeRelation().getLatest(parent, direction);
		}

		if (timeOrdering.equals("Series")) {

			// Series: the element must end before the next sibling starts.
			return originalElementList.get(idx + 1).getStart();
		}

		if (timeOrdering.equals("Group")) {

			// Group: the element must end no later than the next sibling ends.
			return originalElementList.get(idx + 1).getEnd();
		}

		if (OrderingRestrictorFactory.isParallelPlanning(timeOrdering)) {

			return parent.getTimeRelation().getLatest(parent, direction);
		}

		throw RSPMessages.newRspMsgEx("Unexpected TimeOrdering " + timeOrdering);
	}


	/**
	 * Returns the window from earliest to latest, or null when there is no usable window.
	 */
	@Override
	public TimeInterval getPlanningHorizon(WorkflowElement element,
			String direction) {

		long earliest = getEarliest(element, direction);
		// An earliest time of zero or less means no horizon. getLatest is then not called at all.
		if (earliest < 1)
			return null;

		long latest = getLatest(element, direction);
		// Equal bounds still give a zero-length interval. Only an earliest strictly after the
		// latest gives null.
		if (earliest > latest) {

			logger.error("The horizon for " + element.getLocator().toString() 
					+ " is invalid as the earliest is before the latest - earliest: "
					+ ISO8601FormatFactory.getInstance().formatDate(earliest) 
					+ " / latest: "
					+ ISO8601FormatFactory.getInstance().formatDate(latest));
			return null;
		}

		return new TimeInterval(earliest, latest);
	}

}
