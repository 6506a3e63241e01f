/*
 * Corrects the end of one task, found through its locator, by queuing a CorrectTaskEndCommand with
 * the new end value and committing it on the service's transaction. The workflow is resolved first
 * because the task lookup searches inside that root object.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.planning.command.CorrectTaskEndCommand;

public class SetTaskEndService extends AbstractService {

  private static final long serialVersionUID = 1L;

  public class Argument implements ServiceArgument {
    private static final long serialVersionUID = 1L;
    public Locator taskLocator;
    /**
     * Handed to the command unchanged; no range or ordering against the task's start is checked
     * here.
     */
    public long newEnd;
  }

  @Override
  public Argument getArgumentInstance() {
    return new Argument();
  }

  @Override
  public ServiceResult doService(ServiceArgument argument) {
    Argument args = (Argument) argument;
    Workflow workflow = (Workflow) FeatherliteAgent.getRootObject(args.taskLocator);
    // The same locator addresses both the root workflow and the task within it.
    Task task = (Task) FeatherliteAgent.getChildElement(workflow, args.taskLocator);
    CorrectTaskEndCommand command = new CorrectTaskEndCommand();
    command.setTask(task);
    command.setEnd(args.newEnd);
    RSPTransaction tx = FeatherliteAgent.getTransaction(this);
    tx.addCommand(command);
    tx.commit();
    // SUCCESS is returned only once the commit returns without throwing.
    return new SimpleServiceResult(ServiceResult.SUCCESS);
  }

}
