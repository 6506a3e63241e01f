/*
 * Collects the elements that depend on a start element by climbing through each enclosing
 * workflow, as DependentElementInDirectionNavigator does. Here the direction comes from each
 * parent workflow's "direction" objective, not from the caller. Series and group levels give the
 * later siblings, parallel levels all other siblings, collection levels nothing, and linked levels
 * follow links against the workflow's direction. perform keeps a copy of the result and wraps
 * failures in a navigation RSPException.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.TimeDirection;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;

import java.util.ArrayList;
import java.util.List;

public class DependingFromElementNavigator extends AbstractNavigator<WorkflowElement> {
	private static final long serialVersionUID = 1L;

	/**
	 * The start element; the midpoint helper compares against it at every level.
	 */
	private final WorkflowElement element;
	private List<WorkflowElement> dependentElements = new ArrayList<WorkflowElement>();

	public DependingFromElementNavigator(WorkflowElement startElement) {
		this.element = startElement;
	}

	@Override
	public List<WorkflowElement> perform() {
		logger.debug("perform navigation");
		try {
			List<WorkflowElement> list = getDependentFromElements(element);
			dependentElements = new ArrayList<WorkflowElement>(list);

		} catch (Exception e) {
			logger.error(e, e);
			logger.error(e, e);
			RSPException ie = new RSPException("Exception in element to dependent element navigation. ",
					"rsp.navigation.error", e);
			ie.addProperty("parent", "element");
			ie.addProperty("child", "dependent element");
			throw ie;
		}
		return dependentElements;
	}

	protected List<WorkflowElement> getDependentFromElements(WorkflowElement startElement) {
		WorkflowElement current = startElement;
		ArrayList<WorkflowElement> elementsToAdd = new ArrayList<WorkflowElement>();

		while (current.getParent() instanceof Workflow) {
			List<WorkflowElement> foundElements = null;
			Workflow parent = current.getParent();
			String timeOrdering = parent.getTimeOrdering();
			// Read at every level, so each ancestor workflow needs a "direction" objective; its
			// string value decides both midpoint mode and the linked lookup.
			String workflowDirection = parent.getObjectiveBy("direction").getValueAsString();
			if (timeOrdering == null) {
				RSPException e = new RSPException("Time ordering of workflow element " + current.getId()
						+ " is null. ", "datamodel.referenceIsNull");
				e.addProperty("object", "TimeOrdering");
				e.addProperty("parent", "WorkflowElement");
				e.addProperty("parentId", current.getId());
				throw e;
			}
			
			// Midpoint is tested on this parent's own direction, so it overrides the time ordering
			// for this level only.
			if (workflowDirection.equals("midpoint")) {
				foundElements = addMidpointPlanningTasks(parent, current, elementsToAdd);
			} else if (timeOrdering.equals("Series")
					|| timeOrdering.equals("Group")) {
				foundElements = findDependentElementsInGroup(parent, current);
			} else if (OrderingRestrictorFactory.isParallelPlanning(timeOrdering)) {
				foundElements = addSynchronizedDependentElements(parent, current);
			} else if (timeOrdering.equals("Collection")) {
				// An empty list, so that the addAll below still receives a list.
				foundElements = new ArrayList<WorkflowElement>();
			} 
			// workflow direction has to be used here
			else if (timeOrdering.equals("Linked")) {
				// Links are followed against the workflow direction: "backward" is passed for a
				// forward workflow and "forward" for a backward one, through the shared static
				// helper.
				if( TimeDirection.isForward(workflowDirection) )
					foundElements = DependentElementInDirectionNavigator.addLinkedDependentElements(current, "backward");
				else if( TimeDirection.isBackward(workflowDirection) )
					foundElements = DependentElementInDirectionNavigator.addLinkedDependentElements(current, "forward");
			}
			else {
				throw new RSPException("Workflow with time ordering " + timeOrdering
						+ " is not supported yet!", "rsp.workflow.timeOrderingNotSupported",
						"timeOrdering",timeOrdering);
			}
			// Levels are appended innermost first, with no duplicate check.
			elementsToAdd.addAll(foundElements);
			current = parent;
		}
		return elementsToAdd;
	}

	/**
	 * Uses the same rule as the midpoint helper in DependentElementInDirectionNavigator, but here
	 * the two tests are separate ifs, so when both hold the second sibling is added once per test.
	 */
	private List<WorkflowElement> addMidpointPlanningTasks(Workflow parent, final WorkflowElement current,
			ArrayList<WorkflowElement> dependentTasks) {

		List<WorkflowElement> elementsToAdd = new ArrayList<WorkflowElement>();

		List<WorkflowElement> workflowElements = parent.getElements();
		if (workflowElements.indexOf(current) == 0) {
			WorkflowElement firstElement = current;
			Workflow wf = parent;
			// descend to the innermost first element
			while (firstElement instanceof Workflow) {
				wf = (Workflow) firstElement;
				firstElement = wf.getElements().get(0);
			}

			if (firstElement.equals(element) && (workflowElements.size() > 1))
				elementsToAdd.add(workflowElements.get(1));

			if (OrderingRestrictorFactory.isParallelPlanning(wf.getTimeOrdering()) && wf.equals(element.getParent())) {
                if (workflowElements.size() > 1) {
                    elementsToAdd.add(workflowElements.get(1));
                }

			}
		}
		return elementsToAdd;
	}

	/**
	 * Returns every sibling except current, in the parent's order.
	 */
	private List<WorkflowElement> addSynchronizedDependentElements(Workflow parent,final WorkflowElement current) {
		List<WorkflowElement> dependentTasksOtherBranches = new ArrayList<WorkflowElement>();

		for (WorkflowElement wfe : parent.getElements()) {
			if (!wfe.equals(current))
				dependentTasksOtherBranches.add(wfe);
		}
		return dependentTasksOtherBranches;
	}

	/**
	 * Ignores any direction and returns the siblings after current. Example: for A, B, C with
	 * current A the result is B, C; if current is missing, indexOf returns -1 and every element is
	 * returned.
	 */
	protected List<WorkflowElement> findDependentElementsInGroup(Workflow parent,final WorkflowElement current) {
		List<WorkflowElement> elemsInForwardPath = new ArrayList<WorkflowElement>();
		List<WorkflowElement> elements = parent.getElements();
		int currentIndex = elements.indexOf(current);
		for (int i = currentIndex + 1; i < elements.size(); ++i)
			elemsInForwardPath.add(elements.get(i));
		return elemsInForwardPath;
	}
}
