/*
 * Forwards web client view updates, content-provider registration and session cleanup to the
 * WebClientHandler from RSPContainerHelper, through an object exported over Java RMI. All methods
 * except removeClientsForSession fetch the delegate with getWebClientHandler(false) and do
 * nothing, or return null, when that yields null, and isEnable reports exactly that condition.
 * Failures are handled in two ways. Void methods and the content-provider getters print a
 * RemoteException's stack trace and swallow it. The three view-provider getters print it and then
 * rethrow it.
 */
package com.weltavex.core.remote.rmi.handler;

import ch.eitchnet.privilege.model.Certificate;

import com.valtezo.minnal.web.provider.ContentProvider;
import com.valtezo.minnal.web.provider.OrderContentProvider;
import com.valtezo.minnal.web.provider.OrderViewProvider;
import com.valtezo.minnal.web.provider.ResourceContentProvider;
import com.valtezo.minnal.web.provider.ResourceViewProvider;
import com.valtezo.minnal.web.provider.WorkflowContentProvider;
import com.valtezo.minnal.web.provider.WorkflowViewProvider;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.remote.ClientHandler;
import com.weltavex.core.remote.WebClientHandler;
import com.weltavex.core.remote.rmi.RMIClientHandlerImpl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * Implementing both WebClientHandler and ClientHandler lets one exported instance be used wherever
 * either interface is expected.
 */
public class WebClientHandlerImpl extends UnicastRemoteObject implements WebClientHandler, ClientHandler {

    private static final long serialVersionUID = 1L;
    public static final int DEFAULT_RMI_PORT = 40503;
    /**
     * Key for the export port; when it is not configured, the constructor falls back to 40503.
     */
    public static final String DEFAULT_RMI_PORT_KEY = "server.webclientHandler.port";

    public WebClientHandlerImpl() throws RemoteException {
        // The port is looked up with the RMIClientHandlerImpl class name as its scope, as in the
        // other handlers, and the UnicastRemoteObject constructor exports this object on that
        // port.
        super(RSPConfig.getPropertyInt(RMIClientHandlerImpl.class.getName(), DEFAULT_RMI_PORT_KEY, DEFAULT_RMI_PORT));
    }

    /**
     * The delegate is fetched with true rather than false and is called without a null check. A
     * RemoteException is printed and dropped, so the caller gets no sign that the session's
     * clients were not removed.
     */
    @Override
    public void removeClientsForSession(String sessionId) {
        try {
            RSPContainerHelper.getWebClientHandler(true).removeClientsForSession(sessionId);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

    }

    /*------------------- Client Handler Operations ----------------*/

    @Override
    public void update(String viewId, IObservable element) {
        // Pushes one element to the view named viewId. When there is no delegate the update is
        // skipped silently, and a remote failure is only printed, so the caller cannot tell
        // whether the view received it.
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.update(viewId, element);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * updateAll, removeAll, addAll and inputChanged hand the whole list to the delegate in one
     * call rather than element by element. The list is passed on as given, so the delegate decides
     * what an empty or null list does.
     */
    @Override
    public void updateAll(String viewId, List<? extends IObservable> elements) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.updateAll(viewId, elements);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void remove(String viewId, IObservable element) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.remove(viewId, element);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void removeAll(String viewId, List<? extends IObservable> elements) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.removeAll(viewId, elements);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void add(String viewId, IObservable element) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.add(viewId, element);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void addAll(String viewId, List<? extends IObservable> elements) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.addAll(viewId, elements);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void inputChanged(String viewId, List<? extends IObservable> elements) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.inputChanged(viewId, elements);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The reported exception is forwarded, not rethrown. A RemoteException raised while forwarding
     * is caught as exe, so it does not clash with the parameter ex.
     */
    @Override
    public void handleException(final Exception ex) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.handleException(ex);
            }
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Registration and unregistration are keyed by view id, while addContentProvider and
     * getContentProvider are keyed by a type string. Both pairs only pass the provider through, so
     * the delegate holds the registry.
     */
    @Override
    public void registerContentProvider(String viewId, ContentProvider provider) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.registerContentProvider(viewId, provider);
            }
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }
    }

    @Override
    public void unregisterContentProvider(String viewId, ContentProvider provider) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.unregisterContentProvider(viewId, provider);
            }
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }
    }

    /**
     * The caller picks T, and the explicit type argument is passed on to the delegate. Null comes
     * back both when there is no delegate and when the remote call fails, so a null result does
     * not show which of the two happened.
     */
    @Override
    public <T extends ContentProvider> T getContentProvider(String type) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            return webClientHandler == null ? null : webClientHandler.<T> getContentProvider(type);
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }
        return null;
    }

    @Override
    public void addContentProvider(String type, ContentProvider provider) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.addContentProvider(type, provider);
            }
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }

    }

    /**
     * The three typed content-provider getters share one shape: null when the delegate is missing,
     * and null after a printed RemoteException.
     */
    @Override
    public ResourceContentProvider getResourceContentProvider() {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            return webClientHandler == null ? null : webClientHandler.getResourceContentProvider();
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }
        return null;
    }

    @Override
    public WorkflowContentProvider getWorkflowContentProvider() {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            return webClientHandler == null ? null : webClientHandler.getWorkflowContentProvider();
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }
        return null;
    }
    @Override
    public OrderContentProvider getOrderContentProvider() {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            return webClientHandler == null ? null : webClientHandler.getOrderContentProvider();
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }
        return null;
    }
    /**
     * Skipped when no delegate exists, unlike removeClientsForSession, which always calls the
     * handler it gets.
     */
    @Override
    public void sessionDestroyed(String sessionKey) {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            if(webClientHandler != null) {
                webClientHandler.sessionDestroyed(sessionKey);
            }
        } catch (RemoteException exe) {
            exe.printStackTrace();
        }
    }

    /**
     * The view-provider getters are the only methods here that rethrow a RemoteException after
     * printing it, so remote callers see the failure. With no delegate they return null, and
     * selectors and certificate are passed on untouched.
     */
    @Override
    public OrderViewProvider getOrderViewProvider(String viewId, String sessionKey, List<RSPSelector<Order>> selectors, Certificate certificate ) throws RemoteException {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            return webClientHandler == null ? null : webClientHandler.getOrderViewProvider(viewId, sessionKey, selectors, certificate);
        } catch (RemoteException exe) {
            exe.printStackTrace();
            throw exe;
        }
    }

    @Override
    public ResourceViewProvider getResourceViewProvider(String viewId, String sessionKey, List<RSPSelector<Resource>> selectors, Certificate certificate ) throws RemoteException {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            return webClientHandler == null ? null : webClientHandler.getResourceViewProvider(viewId, sessionKey, selectors, certificate);
        } catch (RemoteException exe) {
            exe.printStackTrace();
            throw exe;
        }
    }

    @Override
    public WorkflowViewProvider getWorkflowViewProvider(String viewId, String sessionKey, List<RSPSelector<Workflow>> selectors, Certificate certificate ) throws RemoteException {
        try {
            WebClientHandler webClientHandler = RSPContainerHelper.getWebClientHandler(false);
            return webClientHandler == null ? null : webClientHandler.getWorkflowViewProvider(viewId, sessionKey, selectors, certificate);
        } catch (RemoteException exe) {
            exe.printStackTrace();
            throw exe;
        }
    }

    /**
     * Uses the same null test the forwarding methods rely on. For example, with no web client
     * handler present, isEnable returns false, and every update, add and remove call above does
     * nothing.
     */
    @Override
    public Boolean isEnable() throws RemoteException {
        if(RSPContainerHelper.getWebClientHandler(false) != null){
            return true;
        }
        return false;
    }
}
