/*
 * Accepts service requests over Java RMI and rejects any request that arrives without a
 * certificate. Every other request is forwarded unchanged to the handler from
 * RSPContainerHelper.getServiceHandler(true), and its ServiceResult is returned. Unlike the query
 * handler, this class does not write the certificate into CertificateThreadLocal.
 */
package com.weltavex.core.remote.rmi.handler;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.remote.RMIServiceHandler;
import com.weltavex.core.remote.rmi.RMIClientHandlerImpl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

public class RMIServiceHandlerImpl extends UnicastRemoteObject implements RMIServiceHandler {

    public static final int DEFAULT_RMI_PORT = 40501;
    public static final String DEFAULT_RMI_PORT_KEY = "server.serviceHandler.port";
    private static final long serialVersionUID = 1L;
    protected static final Logger logger = Logger.getLogger(RMIServiceHandlerImpl.class);

    protected final static String NAME = "ServiceHandler";

    public RMIServiceHandlerImpl() throws RemoteException {
        // Exports on the port configured under "server.serviceHandler.port", read with the
        // RMIClientHandlerImpl class name as its scope, or on 40501 when that is unset.
        super(RSPConfig.getPropertyInt(RMIClientHandlerImpl.class.getName(), DEFAULT_RMI_PORT_KEY, DEFAULT_RMI_PORT));
    }

    @Override
    public ServiceResult doService(Service service, ServiceArgument argument, Certificate certificate)
        throws RemoteException {
        // A null certificate ends the call here with the message key
        // "rsp.remoteAccess.missingCertificate", so the service and argument never reach the
        // delegate.
        if (certificate == null) {
            throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
                                            "rsp.remoteAccess.missingCertificate");
        }

        return RSPContainerHelper.getServiceHandler(true).doService(service, argument, certificate);
    }

}
