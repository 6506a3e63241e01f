/*
 * Contract for a policy bound to one task, which setTask stores and getTask returns; execute,
 * reactivate and stop take no arguments, and POLICY_KEY names the policy type.
 */
package com.weltavex.core.control.policy;

import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.policy.Policy;

public interface ExecutionPolicy extends Policy
{
   public static final String POLICY_KEY = "ExecutionPolicy";
   
   boolean isSchedulable(Task task);
   void execute();
   void reactivate();
   void stop();
   
   void setTask(Task task);
   Task getTask();
   
   @Override
   void validate(IPolicyContainer container);
}
