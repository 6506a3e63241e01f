/*
 * Exposes read-only lookups of the core model over Java RMI. Each remote call first stores the
 * caller's certificate in CertificateThreadLocal for the current thread. It then passes the same
 * arguments and certificate to the handler from RSPContainerHelper.getQueryHandler(true) and
 * returns that handler's result unchanged. The class keeps no per-call state of its own: the only
 * shared state it touches is that thread-local slot, which every method overwrites before
 * delegating. Exporting happens in the constructor, so remote clients can reach a new instance on
 * the configured port as soon as it is built.
 */
package com.weltavex.core.remote.rmi.handler;

import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.RoleRep;
import ch.eitchnet.privilege.model.UserRep;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.remote.RMIQueryHandler;
import com.weltavex.core.remote.rmi.RMIClientHandlerImpl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Extending UnicastRemoteObject exports the instance for incoming calls when it is constructed,
 * and transport failures surface as the declared RemoteException.
 */
public class RMIQueryHandlerImpl extends UnicastRemoteObject implements RMIQueryHandler {

    /**
     * Used when the configuration has no value under DEFAULT_RMI_PORT_KEY. The service, web client
     * and wrapper handlers default to 40501, 40503 and 40504, so each export gets its own port
     * unless configured otherwise.
     */
    public static final int DEFAULT_RMI_PORT = 40502;
    public static final String DEFAULT_RMI_PORT_KEY = "server.queryHandler.port";
    private static final long serialVersionUID = 1L;
    protected static Logger logger = Logger.getLogger(RMIQueryHandler.class);
    protected static final String NAME = "QueryHandler";

    public RMIQueryHandlerImpl() throws RemoteException {
        // The port is read under the RMIClientHandlerImpl class name with key
        // "server.queryHandler.port", falling back to 40502. Passing it to the UnicastRemoteObject
        // constructor exports this object on that port, and a failed export is thrown as
        // RemoteException.
        super(RSPConfig.getPropertyInt(RMIClientHandlerImpl.class.getName(), DEFAULT_RMI_PORT_KEY, DEFAULT_RMI_PORT));
    }

    /**
     * The delegate runs the query object as given. The certificate goes both into the thread-local
     * slot and in as an explicit argument, so it is present on the thread for the whole delegated
     * call.
     */
    @Override
    public <T> List<T> executeQuery(RSPQuery<T> query, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).doQuery(query, certificate);
    }

    /**
     * Resolves a Locator to its object through the delegate. As in every method here, the
     * thread-local certificate is set before the delegate is called, and a new lookup method
     * should keep that order.
     */
    @Override
    public IAgentObject getAgentObject(Locator locator, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getAgentObject(locator, certificate);
    }

    @Override
    public Order getOrderById(String id, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getOrderById(id, certificate);
    }

    @Override
    public Resource getResourceById(String id, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getResourceById(id, certificate);
    }

    @Override
    public Script getScriptById(String id, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getScriptById(id, certificate);
    }

    @Override
    public Workflow getWorkflowById(String id, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getWorkflowById(id, certificate);
    }

    @Override
    public WorkCalendar getWorkCalendarById(String id, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getWorkCalendarById(id, certificate);
    }

    /**
     * Role and user representations from the privilege model use the same set-then-delegate
     * pattern. Names are passed on unchecked, so the delegate decides what a null or unknown name
     * returns.
     */
    @Override
    public RoleRep getRoleRep(String roleName, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getRoleRep(roleName, certificate);
    }

    @Override
    public UserRep getUserRep(String userName, final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getUserRep(userName, certificate);
    }

    /**
     * The whole-map getters take only the certificate, and the ElementMap from the delegate is
     * returned to the remote caller as is.
     */
    @Override
    public ElementMap<Order> getOrderMap(final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getOrderMap(certificate);
    }

    @Override
    public ElementMap<Resource> getResourceMap(final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getResourceMap(certificate);
    }

    @Override
    public ElementMap<Workflow> getWorkflowMap(final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getWorkflowMap(certificate);
    }

    @Override
    public ElementMap<WorkCalendar> getWorkCalendarMap(final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getWorkCalendarMap(certificate);
    }

    @Override
    public ElementMap<Script> getScriptMap(final Certificate certificate) throws RemoteException {
        CertificateThreadLocal.set(certificate);
        return RSPContainerHelper.getQueryHandler(true).getScriptMap(certificate);
    }
}
