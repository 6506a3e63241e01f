/*
 * Contract for routing by key pair: process sends to a remote connection and reports to a
 * callback, notify delivers to local receivers, and register and unregister manage them.
 */
package com.weltavex.core.control.rmiexecution;

import com.weltavex.core.base.RSPComponentLifecycle;

public interface RMIExecutionHandler extends RSPComponentLifecycle{
    
	public void process(String hostConnection, String guid, Object payload, String remoteConnection, RMIExecutionService callbackService);
	
	public void notify(String state, String guid, Object payload);
	
	public void register(String state, String guid, RMIExecutionService receiverService);
	
	public void unregister(String state, String guid, RMIExecutionService receiverService);

}
