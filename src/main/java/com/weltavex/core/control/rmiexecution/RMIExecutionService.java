/*
 * Receiver and callback for the handler: it is notified on its key pair and told whether
 * processing succeeded.
 */
package com.weltavex.core.control.rmiexecution;

public interface RMIExecutionService {

    void notify(String key1, String key2, Object origin);
    
    void processDone(String key1, String key2, boolean isSuccessful);
    
    void register();
    
    void unregister();
	
}
