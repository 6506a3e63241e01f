package com.weltavex.core.planning.policy.workflowcreation;

import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.planning.policy.WorkflowCreationPolicy;

import org.apache.log4j.Logger;

/**
 * Base class for all workflow creation policies.
 */
public abstract class AbstractWorkflowCreation extends AbstractPolicy implements WorkflowCreationPolicy
{
    private static final long serialVersionUID = 1L;
    public final static Logger logger = Logger.getLogger(AbstractWorkflowCreation.class);
    
	/**
	 * Create a workflow from an order.
	 */
    public abstract Workflow create(Order order, Script script);
    
	/**
	 * The simple class name is the name of this policy
	 */
	@Override
	public String getName()
	{
		// Each subclass reports its own simple class name, for example DefaultWorkflowCreation,
		// without overriding this method.
		return this.getClass().getSimpleName();
	}

	/**
	 * The type of this policy
	 */
	@Override
	public String getType()
	{
		// The type string is the same for every subclass, while the name differs per class.
		return "WorkflowCreationPolicy";
	}

    /**
     * By default, do nothing
     */
	@Override
    public void validate(IPolicyContainer parent)
    {
        // Accepts any container; subclasses override this to impose their own checks.
        return;
    }
}
