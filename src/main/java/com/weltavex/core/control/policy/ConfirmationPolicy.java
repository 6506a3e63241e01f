package com.weltavex.core.control.policy;

import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.policy.Policy;

/**
 * Receives a callback for each task state change: created, started, execution, executed, warning,
 * error, stopped and planned.
 */
public interface ConfirmationPolicy extends Policy 
{

    public static final String POLICY_KEY = "ConfirmationPolicy";
    
    /**
    * Sent when a task is created. 
    * 
    * @param nextTask is the created task.
    */     
    void created(Task nextTask);
    
    /**
    * Sent when a task is started. 
    * 
    * @param startedTask is the started task.
    */ 
    void started(Task startedTask);
    
    /**
    * Sent when a task is executed. 
    * 
    * @param taskToExecute is the task to execute.
    */ 
    void execution(Task taskToExecute);
    /**
    * Sent when a task has been executed. 
    * 
    * @param executedTask is the executed task.
    */ 
    void executed(Task executedTask);
    /**
    * Sent when a task is in warning state. 
    * 
    * @param warnedTask is the task concerned.
    */ 
    void warning(Task warnedTask);
    /**
    * Sent when a task is in error state. 
    * 
    * @param erroredTask is the task concerned.
    */ 
    void error(Task erroredTask);
    /**
    * Sent when a task is stopped. 
    * 
    * @param stoppedTask is the stopped task.
    */         
    void stopped(Task stoppedTask);
    /**
    * Sent when a task is planned. 
    * 
    * @param nextTask is the planned task.
    */ 
    void planned(Task nextTask);
    
    /**
     * Implementations check here the container they are configured on.
     */
    @Override
    void validate(IPolicyContainer container);
    
}
