/*
 * Routes payloads by a pair of string keys. Receivers register under a pair, and notify passes a
 * payload to every receiver registered locally for it. process sends a payload to a remote host,
 * whose RMIExecutionNotifyService hands it to that host's handler's notify, then reports the
 * outcome to a callback through processDone. The lifecycle methods do nothing and return true.
 */
package com.weltavex.core.control.rmiexecution;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.communication.base.CommandKey;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultRMIExecutionHandler implements RMIExecutionHandler {
    
	private static final long serialVersionUID = 1L;

	protected final static Logger logger = Logger.getLogger(DefaultRMIExecutionHandler.class);

    /**
     * Holds one list per key pair, created on the first register for that pair and never taken
     * out, so an emptied list stays in the map after its last receiver unregisters.
     */
    private Map<CommandKey, List<RMIExecutionService>> rmiExecutionServiceMap = new HashMap<CommandKey, List<RMIExecutionService>>();
    
    public void notify(String key1, String key2, Object payload) {
        CommandKey ck = new CommandKey(key1, key2);
        List<RMIExecutionService> serviceList = rmiExecutionServiceMap.get(ck);
        // An empty list counts as no listener; that is the state left after every receiver for the
        // pair has unregistered.
        if (serviceList == null || serviceList.size() == 0) {
            logger.error("No RMIExecutionService listening on " + key1 + " / " + key2);
        } else {
            List<RMIExecutionService> serviceListCpy;
            // Receivers are called on a copy taken under the list lock, so one that registers or
            // unregisters from inside its own notify does not disturb this loop.
            synchronized (serviceList) {
                serviceListCpy = new ArrayList<RMIExecutionService>(serviceList);
            }
            for (RMIExecutionService waitService : serviceListCpy) {
                // A failing receiver is logged and the loop goes on, so one exception does not
                // keep the rest from being notified.
                try {
                    waitService.notify(key1, key2, payload);
                } catch (Exception e) {
                    logger.error("Exception while notifying receiver " + waitService + " on keys " + key1 + " / "
                            + key2);
                    logger.error(e,e);
                }
            }
        }
    }
    
    public void process(String key1, String key2, Object payload, String remoteConnection,
            RMIExecutionService callbackService) {

        String hostname = null;
        int port = 0;
	    // remoteConnection must read host:port, so "node1:1099" gives hostname node1 and port
	    // 1099. A missing colon, a non-numeric port or a null string throws an RSPException before
	    // any remote call, and the callback is not told.
	    try {
	    String[] splitted = remoteConnection.split(":");
        hostname = splitted[0];
        port = Integer.parseInt(splitted[1]);
	    } catch (Exception e) {
	        throw new RSPException("Could not parse the connection $remoteConnection", "rsp.rmiexecutionhndl.parseconnection.failed", "remoteConnection", remoteConnection);
	    }
        logger.info("Processing keys " + key1 + " / " + key2 + " on host " + remoteConnection);
        
        RMIExecutionNotifyService execNotifySvc = new RMIExecutionNotifyService();
        RMIExecutionNotifyService.Argument arg = execNotifySvc.getArgumentInstance();
        arg.key1 = key1;
        arg.key2 = key2;
        arg.payload = payload;
        
        try {
            // The remote server accepts only certificates of its own sessions, so the call logs in
            // there as the configured user and ends that session afterwards.
            Certificate certificate = RSPRemoteHelper.authenticate(RSPConfig.getProperty(getClass().getName(), "rmiExecution.username", null),
                    RSPConfig.getProperty(getClass().getName(), "rmiExecution.password", null), hostname, port);
            ServiceResult sr;
            try {
                sr = RSPRemoteHelper.doService(execNotifySvc, arg, hostname, port, certificate);
            } finally {
                RSPRemoteHelper.invalidateSession(certificate, hostname, port);
            }
            if(sr.getStatus() != ServiceResult.SUCCESS) {
                RSPException rspex = new RSPException("Execution of notification on keys $key1 / $key2 failed on connection $hostname:$port",
                        "rsp.rmiexecutionhndl.svc.failed");
                rspex.addProperty("key1", key1);
                rspex.addProperty("key2", key2);
                rspex.addProperty("hostname", hostname);
                rspex.addProperty("port", "" + port);
                throw rspex;
            }
            
            // Reached only when the remote status is SUCCESS. Any earlier failure, including
            // authentication, the remote call or a bad status, goes to the catch below and becomes
            // processDone(false).
            callbackService.processDone(key1, key2, true);
            
        } catch (Exception e) {
            logger.error(e, e);
            callbackService.processDone(key1, key2, false);
        }
    }

    public void register(String key1, String key2, RMIExecutionService service) {
        CommandKey ck = new CommandKey(key1, key2);
        List<RMIExecutionService> serviceList;
        // The map lock makes lookup and creation of the list one step, so two concurrent registers
        // for the same new pair share one list.
        synchronized (rmiExecutionServiceMap) {
            serviceList = rmiExecutionServiceMap.get(ck);
            if (serviceList == null) {
                serviceList = new LinkedList<RMIExecutionService>();
                rmiExecutionServiceMap.put(ck, serviceList);
            }
        }
        // Duplicates are not checked, so registering a service twice adds it twice and notify then
        // calls it twice.
        synchronized (serviceList) {
            serviceList.add(service);
        }

        logger.info("Receiver registered: " + key1 + " / " + key2 + " / " + service);
    }

    public void unregister(String key1, String key2, RMIExecutionService service) {
        boolean removed = false;
        CommandKey ck = new CommandKey(key1, key2);
        List<RMIExecutionService> serviceList = rmiExecutionServiceMap.get(ck);
        if (serviceList == null || serviceList.isEmpty()) {
            logger
                    .error("Receiver " + key1 + " / " + key2 + " / " + service + " is not registered" + " serviceList: " + serviceList);
            return;

        }

        // List.remove drops only the first match, so a service registered twice stays registered
        // once after one unregister.
        synchronized (serviceList) {
            removed = serviceList.remove(service);
        }
        if (removed) {
            logger.info("Unregistered receiver: " + key1 + " / " + key2 + " / " + service);
        } else {
            logger.error("Receiver " + key1 + " / " + key2 + " / " + service + " is not registered");
        }
    }
    
    public boolean initializeRSP() {
        return true;
    }

    public boolean runRSP() {
        return true;
    }

    public boolean stopRSP() {
        return true;
    }

    public boolean shutdownRSP() {
        return true;
    }

}
