package com.weltavex.core.control.policy;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.Policy;

/**
 * Policy which is invoked when a workflow is to be finalized.
 */

public interface FinalizingPolicy extends Policy
{
   /**
    * finalize takes a Workflow, so it overloads Object.finalize() and is not the garbage
    * collection hook.
    */
   public static final String POLICY_KEY = "FinalizingPolicy";
   /**
    * Finalizes the given workflow.
    *
    * @param wf the workflow which is supposed to be finalized.
    */
   void finalize(Workflow wf);
}
