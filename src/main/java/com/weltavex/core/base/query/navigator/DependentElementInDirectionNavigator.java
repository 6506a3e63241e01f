/*
 * Collects the workflow elements that depend on a start element in a chosen time direction by
 * climbing from that element through each enclosing workflow. At each level the parent's time
 * ordering, or a "midpoint" direction, picks one helper that returns siblings or linked elements.
 * The results of all levels are joined, innermost level first. perform runs this walk, keeps a
 * copy in dependentElements and wraps any failure in an RSPException; the static linked-ordering
 * helper is also called by DependingFromElementNavigator.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.TimeDirection;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DependentElementInDirectionNavigator extends AbstractNavigator<WorkflowElement> {
	private static final long serialVersionUID = 1L;

	/**
	 * The start element; the midpoint helper compares against it at every level, not only the
	 * first.
	 */
	protected final WorkflowElement element;
	/**
	 * Compared with "midpoint" and passed to TimeDirection. For series and group levels a value
	 * that is neither forward nor backward yields nothing, and for linked levels any value that is
	 * not forward looks up predecessors.
	 */
	protected final String direction;
	/**
	 * perform replaces this list, so a second perform on the same instance returns only the new
	 * entries.
	 */
	protected List<WorkflowElement> dependentElements = new ArrayList<WorkflowElement>();

	public DependentElementInDirectionNavigator(WorkflowElement startElement, String direction) {
		this.element = startElement;
		this.direction = direction;
	}

	@Override
	public List<WorkflowElement> perform() {
		// Any exception from the walk is logged and rethrown as a navigation RSPException with the
		// original as cause, including RSPExceptions thrown inside it, so callers see one error
		// key.
		try {
			List<WorkflowElement> list = getDependentTasks(element);
			dependentElements = new ArrayList<WorkflowElement>(list);

		} catch (Exception e) {
			logger.error(e, e);
			RSPException ie = new RSPException("Exception in element to dependent element navigation. ",
					"rsp.navigation.error", e);
			ie.addProperty("parent", "element");
			ie.addProperty("child", "dependent element");
			throw ie;
		}
		return dependentElements;
	}

	protected List<WorkflowElement> getDependentTasks(WorkflowElement startElement) {
		WorkflowElement current = startElement;
		ArrayList<WorkflowElement> elementsToAdd = new ArrayList<WorkflowElement>();

		// The loop stops at the first ancestor whose parent is not a Workflow, null included. For
		// a task in workflow W1 nested in W2, the W1 dependents come before the W2 dependents.
		while (current.getParent() instanceof Workflow) {
			List<WorkflowElement> foundElements = new ArrayList<WorkflowElement>();
			Workflow parent = current.getParent();
			String timeOrdering = parent.getTimeOrdering();
			// This check runs before the direction test, so a missing time ordering fails even in
			// midpoint mode.
			if (timeOrdering == null) {
				RSPException e = new RSPException("Time ordering of workflow element " + current.getId()
						+ " is null. ", "datamodel.referenceIsNull");
				e.addProperty("object", "TimeOrdering");
				e.addProperty("parent", "WorkflowElement");
				e.addProperty("parentId", current.getId());
				throw e;
			}


			// Midpoint mode takes precedence over the parent's time ordering at every level.
			if (this.direction.equals("midpoint")) {
				foundElements.addAll(addMidpointPlanningTasks(parent, current, elementsToAdd));
			} else if (timeOrdering.equals("Series")
					|| timeOrdering.equals("Group")) {
				foundElements.addAll(findDependentElementsInGroup(parent, current, direction));
			} else if (OrderingRestrictorFactory.isParallelPlanning(timeOrdering)) {
				foundElements.addAll(addSynchronizedDependentElements(parent, current));
			} else if (timeOrdering.equals("Collection")) {
				// elements of a collection have no dependent elements
			} else if (timeOrdering.equals("Linked")) {
				foundElements.addAll(addLinkedDependentElements(current, direction));
			} else {
				throw new RSPException("Workflow with time ordering " + timeOrdering
						+ " is not supported yet!", "rsp.workflow.timeOrderingNotSupported",
						"timeOrdering",timeOrdering);
			}
			// Each level's results are appended with no duplicate check.
			elementsToAdd.addAll(foundElements);
			current = parent;
		}
		return elementsToAdd;
	}

	/**
	 * Follows successor parameters when the direction is forward and predecessor parameters
	 * otherwise, breadth-first: the LinkedList works as a queue, polled at the head and fed at the
	 * tail. cancelSet adds each element once; current is not in it, so a chain that loops back
	 * adds current too. Example: A lists B and C, and B lists C; from A the result is B, C.
	 */
	protected static List<WorkflowElement> addLinkedDependentElements(WorkflowElement current, String direction) {
		List<WorkflowElement> elementsToAdd = new ArrayList<WorkflowElement>();
		String type = TimeDirection.isForward(direction) ? "successor" : "predecessor";
		Workflow topLevelWf = current.getTopLevelWorkflow();
		LinkedList<WorkflowElement> stack = new LinkedList<WorkflowElement>();
		stack.add(current);
		Set<WorkflowElement> cancelSet = new HashSet<WorkflowElement>();
		
		while( !stack.isEmpty() ) {
			WorkflowElement item = stack.poll();
			StringListParameter successors = (StringListParameter) item.getParameterBy(type);
			if( successors != null && !successors.getValue().isEmpty() ) {
				for( String locatorString : successors.getValue()) {
					Locator sLoc = new Locator(locatorString);
					// Locators resolve from current's top-level workflow, so links may point
					// anywhere in that tree; an unresolved locator throws instead of being
					// skipped.
					WorkflowElement successor = (WorkflowElement) topLevelWf.getChildObject( sLoc, sLoc.iterator() );
					if( successor == null )
						throw RSPMessages.newRspMsgEx("Could not find predecessor "+ locatorString+ " for Element "+current.getLocator().toString());
					if( !cancelSet.contains(successor) ) {
						elementsToAdd.add(successor);
						cancelSet.add(successor);
						stack.add(successor);
					}		
				}				
			}
		}

		return elementsToAdd;
	}

	/**
	 * Adds at most one element, the parent's second child, and only when current is the parent's
	 * first child. It descends through first children of current to the innermost leaf. The
	 * sibling is added if that leaf is the start element, or else if the innermost workflow
	 * reached uses parallel ordering and directly holds the start element.
	 */
	protected List<WorkflowElement> addMidpointPlanningTasks(Workflow parent,final WorkflowElement current,
			ArrayList<WorkflowElement> dependentTasks) {

		List<WorkflowElement> elementsToAdd = new ArrayList<WorkflowElement>();

		List<WorkflowElement> workflowElements = parent.getElements();
		if (workflowElements.indexOf(current) == 0) {
			WorkflowElement firstElement = current;
			Workflow wf = parent;
			// descend to the innermost first element
			while (firstElement instanceof Workflow) {
				wf = (Workflow) firstElement;
				// Each nested workflow on this path must have at least one element, or get(0)
				// throws.
				firstElement = wf.getElements().get(0);
			}

			if (firstElement.equals(element) && (workflowElements.size() > 1))
				elementsToAdd.add(workflowElements.get(1));

			// Otherwise adds the second sibling when the innermost workflow is parallel and directly
			// holds the start element.
			else if (OrderingRestrictorFactory.isParallelPlanning(wf.getTimeOrdering()) && wf.equals(element.getParent())) {
                if (workflowElements.size() > 1) { 
                    elementsToAdd.add(workflowElements.get(1));
                }

			}
		}
		return elementsToAdd;
	}

	/**
	 * Under parallel ordering every sibling counts as dependent, so the result is all of the
	 * parent's elements except current, in the parent's order, whatever the direction.
	 */
	protected List<WorkflowElement> addSynchronizedDependentElements(Workflow parent,final WorkflowElement current) {
		List<WorkflowElement> dependentTasksOtherBranches = new ArrayList<WorkflowElement>();

		// add all elements of the workflow because the time ordering is
		// synchronized
		for (WorkflowElement wfe : parent.getElements()) {
			if (!wfe.equals(current))
				dependentTasksOtherBranches.add(wfe);
		}
		return dependentTasksOtherBranches;
	}

	/**
	 * Picks siblings by position. Example: for elements A, B, C, D with current C, backward gives
	 * B, A (nearest first) and forward gives D. If current is not in the list, indexOf returns -1,
	 * so forward collects every element and backward none.
	 */
	protected List<WorkflowElement> findDependentElementsInGroup(Workflow parent,final WorkflowElement current, String direction) {
		List<WorkflowElement> elemsInForwardPath = new ArrayList<WorkflowElement>();
		List<WorkflowElement> elements = parent.getElements();
		int currentIndex = elements.indexOf(current);
		if (TimeDirection.isBackward(direction)) {
			if(currentIndex>0) {
				// add all elements to the left of current.
				for (int i = currentIndex - 1; i >= 0; --i) {
					elemsInForwardPath.add(elements.get(i));
					logger.info("add " + elements.get(i).getId()
							+ " to the dependent elements");
				}
			}
		} else if(TimeDirection.isForward(direction)) {
			// add all elements to the right of current.
			for (int i = currentIndex + 1; i < elements.size(); ++i)
				elemsInForwardPath.add(elements.get(i));
		}
		return elemsInForwardPath;
	}
}
