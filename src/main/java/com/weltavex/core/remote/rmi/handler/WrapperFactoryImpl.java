/*
 * Exposes the wrapper factory over Java RMI by forwarding each wrap request to the factory from
 * RSPContainerHelper.getWrapperFactory(true) and returning its result. Every wrap method prints a
 * RemoteException's stack trace to standard error and rethrows it, so the failure still reaches
 * the remote caller. Only isEnable asks with false, and it reports whether a factory is available.
 * The wrap methods neither consult isEnable nor check the factory for null.
 */
package com.weltavex.core.remote.rmi.handler;

import com.valtezo.minnal.web.wrapper.ActivityWrapper;
import com.valtezo.minnal.web.wrapper.OrderWrapper;
import com.valtezo.minnal.web.wrapper.ParameterWrapper;
import com.valtezo.minnal.web.wrapper.ParameterizedElementWrapper;
import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.valtezo.minnal.web.wrapper.TaskWrapper;
import com.valtezo.minnal.web.wrapper.WorkflowWrapper;
import com.valtezo.minnal.web.wrapper.WrapperFactory;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.remote.rmi.RMIClientHandlerImpl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

public class WrapperFactoryImpl extends UnicastRemoteObject implements WrapperFactory {

    private static final long serialVersionUID = 1L;

    /**
     * Fallback port used when "server.wrapper.factory.port" has no configured value.
     */
    public static final int DEFAULT_RMI_PORT = 40504;
    public static final String DEFAULT_RMI_PORT_KEY = "server.wrapper.factory.port";

    public WrapperFactoryImpl() throws RemoteException {
        // Reads the port under the RMIClientHandlerImpl class name, like the other handlers, and
        // exports this object on it through the UnicastRemoteObject constructor.
        super(RSPConfig.getPropertyInt(RMIClientHandlerImpl.class.getName(), DEFAULT_RMI_PORT_KEY, DEFAULT_RMI_PORT));
    }

    /**
     * The parent wrapper and the isTypeParamOnly flag reach the delegate unchanged. The returned
     * wrappers carry the same element type T as the parent.
     */
    @Override
    public <T extends ParameterizedElement> List<ParameterWrapper<T>> wrapParametersFor(
                                                                                        ParameterizedElementWrapper<T> wrapperParent,
                                                                                        boolean isTypeParamOnly) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapParametersFor(wrapperParent, isTypeParamOnly);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Wraps a single parameter under the given parent. Because the parameter is typed
     * Parameter<?>, its value type is not checked here.
     */
    @Override
    public <T extends ParameterizedElement> ParameterWrapper<T> wrapParameter(
                                                                              ParameterizedElementWrapper<T> wrapperParent,
                                                                              Parameter<?> parameter) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapParameter(wrapperParent, parameter);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The list forms hand the whole list to the delegate in one call, so the delegate handles an
     * empty or null list. The singular forms such as wrapOrder each wrap one element.
     */
    @Override
    public List<OrderWrapper> wrapOrders(List<Order> orders) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapOrders(orders);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public OrderWrapper wrapOrder(Order order) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapOrder(order);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public ResourceWrapper wrapResource(Resource resource) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapResource(resource);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public List<ResourceWrapper> wrapResources(List<Resource> resources) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapResources(resources);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public TaskWrapper wrapTask(Task task) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapTask(task);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public List<TaskWrapper> wrapTasks(List<Task> tasks) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapTasks(tasks);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public ActivityWrapper wrapActivity(Activity activity) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapActivity(activity);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;


        }
    }

    @Override
    public List<ActivityWrapper> wrapActivities(List<Activity> activities) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapActivities(activities);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public WorkflowWrapper wrapWorkflow(Workflow workflow) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapWorkflow(workflow);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public List<WorkflowWrapper> wrapWorkflows(List<Workflow> workflows) throws RemoteException {
        try {
            return RSPContainerHelper.getWrapperFactory(true).wrapWorkflows(workflows);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Returns a boxed Boolean that is true exactly when getWrapperFactory(false) is non-null.
     * Unlike the WebClientHandlerImpl version, it declares no RemoteException.
     */
    @Override
    public Boolean isEnable() {
        if(RSPContainerHelper.getWrapperFactory(false) != null){
            return true;
        }
        return false;
    }

}
