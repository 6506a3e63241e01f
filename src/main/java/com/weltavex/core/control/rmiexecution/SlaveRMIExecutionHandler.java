/*
 * Handler variant whose notify skips registered receivers and instead schedules a
 * NotifyExecutionTask on its own timer; the task later sends "Executed" for the same keys to the
 * connection named in the payload.
 */
package com.weltavex.core.control.rmiexecution;

import com.weltavex.core.i18n.RSPMessages;

import java.util.Timer;

public class SlaveRMIExecutionHandler extends DefaultRMIExecutionHandler {
    
	private static final long serialVersionUID = 1L;
	
	private Timer timer = new Timer("SimRmi");
    
    @Override
    public void notify(String key1, String key2, Object payload) {
        logger.info("Called: " + key1 + " / " + key2 + " / " +payload);
        if(!(payload instanceof String)) {
            throw RSPMessages.newRspMsgEx("Can only except a String payload !");
        }
        // The payload must read "connection;delay", so "node1:1099;50" schedules the task for
        // node1:1099 after 100 ms, since delays below 100 are raised to 100. A non-numeric delay
        // throws from Long.valueOf.
        String[] payloadColl = ((String)payload).split(";");
        if(payloadColl.length != 2) {
            throw RSPMessages.newRspMsgEx("Unable to parse payload: " + payload);
        }
        String connection = payloadColl[0];
        long time = Long.valueOf(payloadColl[1]);
        
        time = Math.max(100, time);
        
        logger.info("Scheduling: " + key1 + " / " + key2 + " connection: " + connection + " time: " + time);
        
        timer.schedule(new NotifyExecutionTask(key1, key2, connection), time);
    }
}
