/*
 * Remote RMI interface that turns model objects into their view wrappers, either one at a time or
 * as whole lists. It covers orders, resources, tasks, activities and workflows, plus parameters of
 * a parameterized element. Every method declares RemoteException, so callers must handle failures
 * of the remote call.
 */
package com.valtezo.minnal.web.wrapper;

import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.Parameter;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface WrapperFactory extends Remote {
  /**
   * Returns a Boolean object, not a primitive boolean.
   */
  Boolean isEnable() throws RemoteException;
  
  <T extends ParameterizedElement> List<ParameterWrapper<T>> wrapParametersFor(ParameterizedElementWrapper<T> wrapper, boolean noClasses) throws RemoteException;
  
  <T extends ParameterizedElement> ParameterWrapper<T> wrapParameter(ParameterizedElementWrapper<T> wrapper, Parameter<?> param) throws RemoteException;
  
  /**
   * Each wrapX method has a list form wrapXs that takes a list of the same model type.
   */
  List<OrderWrapper> wrapOrders(List<Order> orders) throws RemoteException;

  OrderWrapper wrapOrder(Order mOrder) throws RemoteException;
  
  ResourceWrapper wrapResource(Resource resource) throws RemoteException;

  List<ResourceWrapper> wrapResources(List<Resource> resources) throws RemoteException;

  TaskWrapper wrapTask(Task task) throws RemoteException;

  List<TaskWrapper> wrapTasks(List<Task> tasks) throws RemoteException;
  
  ActivityWrapper wrapActivity(Activity activity) throws RemoteException;

  List<ActivityWrapper> wrapActivities(List<Activity> activities) throws RemoteException;

  WorkflowWrapper wrapWorkflow(Workflow activity) throws RemoteException;

  List<WorkflowWrapper> wrapWorkflows(List<Workflow> activities) throws RemoteException;
}
