package com.weltavex.core.planning.policy.planning;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.planning.policy.PlanningPolicy;

import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * Base class for simple planning implementation policies.
 */
public abstract class AbstractPlanningPolicy
  extends AbstractPolicy
  implements PlanningPolicy {

  private static final long serialVersionUID = 1;
  /** Log4j logger instance for this class. */
  protected static Logger logger = Logger.getLogger(AbstractPlanningPolicy.class);

/**
 * Creates a new AbstractPlanningPolicy object.
 */
public AbstractPlanningPolicy() {
    super();
}

/**
 * Implementations return the workflow they produce for the task, or null when they produce none.
 */
@Override
public abstract Workflow plan(Task task, ListIterator<WorkflowElement> iterator, String direction);

@Override
public abstract Workflow unplan(Task task);

/**
 * Returns the class name of the planning policy.
 * 
 * @return the name of the planning policy
 */
public String getName() {
    // Returns the fully qualified name of the runtime class, so every subclass reports its own
    // name.
    return getClass().getName();
}

/**
 * Returns the policy type ("PlanningPolicy")
 * 
 * @return the policy type ("PlanningPolicy") of a planning policy
 */
public String getType() {
    return "PlanningPolicy";
}

/**
 * Accepts only resources as policy containers.
 */
public void validate(IPolicyContainer container) {
    // Any container that is not a Resource is rejected. The message goes both into the exception
    // text and into its "message" property.
    if (!(container instanceof Resource)) {
        String message = getClass().getSimpleName() + " con be configured on Resource objects only.";
        RSPException rspe = new RSPException(message, "rsp.message");
        rspe.addProperty("message", message);
        throw rspe;
    }
}
}
