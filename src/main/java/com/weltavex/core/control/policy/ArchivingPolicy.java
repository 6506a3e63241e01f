package com.weltavex.core.control.policy;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.Policy;

/**
 * Policy which is invoked when a workflow is to be archived.
 */

public interface ArchivingPolicy extends Policy
{
   /**
    * Returned as the policy type by AbstractArchivingPolicy.getType.
    */
   public static final String POLICY_KEY = "ArchivingPolicy";
   /**
    * Archives the given workflow.
    *
    * @param wf the workflow which is supposed to be archived.
    */
   void archive(Workflow wf);
}
