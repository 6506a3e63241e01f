/*
 * Timer task that, when it fires, has the container's execution handler process its key pair with
 * the payload "Executed" against the stored connection, passing itself as callback. Only
 * processDone acts, by logging the outcome; the other callbacks are empty.
 */
package com.weltavex.core.control.rmiexecution;

import com.weltavex.core.base.RSPContainerHelper;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class NotifyExecutionTask extends TimerTask implements RMIExecutionService{
    
    protected final static Logger logger = Logger.getLogger(NotifyExecutionTask.class);
    
    private String key1;
    private String key2;
    private String remoteConnection;
    
    public NotifyExecutionTask(String key1, String key2, String remoteConnection) {
        
        this.key1 = key1;
        this.key2 = key2;
        this.remoteConnection = remoteConnection;
    }
    
    @Override
    public void run() {
        // Exceptions are caught here so they cannot escape into the Timer thread, where an
        // uncaught one would end the timer and its other scheduled tasks.
        try {
            RMIExecutionHandler ex = RSPContainerHelper.getRMIExecutionHandler(true);
            ex.process(key1, key2, "Executed", remoteConnection, this);
        } catch (Exception e) {
            logger.error(e,e);
        }
        
    }
    
    public void notify(String key1, String key2, Object origin) {
    }

    public void processDone(String key1, String key2, boolean isSuccessful) {
        logger.info("ProcessDone on keys: " + key1 + " / " + key2 + " / State: " + isSuccessful);
    }

    public void register() {
    }

    public void unregister() {
    }

}
