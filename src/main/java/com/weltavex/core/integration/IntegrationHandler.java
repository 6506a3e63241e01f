package com.weltavex.core.integration;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.integration.archive.IntegrationMessageArchivator;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.service.IOService;

import java.util.List;

/**
 * This interface is the abstract definition for a backend Integration handler.
 * The interface mainly defines the methods for processing/executing Integration messages (communication) respective:
 * <ul>
 *  <li>Methods for starting and stopping the Integration handler</li>
 *  <li>Methods for setting/getting different properties of the Integration handler</li>
 *  <li>Methods for receiving Integration messages (sibling messages) from backend</li>
 *  <li>Methods for sending back Integration messages (sibling messages) to backend</li>
 * </ul>
 */
public interface IntegrationHandler extends RSPComponentLifecycle {
	
    /**
     * Both process overloads are entry points into the handler; IntegrationConnection itself calls
     * only notify and processDone.
     */
    void process(String operation, String componentIdFrom, String componentIdTo, String integrationMessageId, IOService endPointService, List<IAgentObject> objects);
    
	/**
	 * Messages handed on from here reach a connection through IntegrationConnection.process, which
	 * queues them.
	 */
	void process(IntegrationMessage intMessage, IOService serviceRequestor);
	
	/**
	 * Called when an IntegrationConnection has finished processing a message.
	 */
	void processDone(IntegrationMessage intMessage);
	
	/**
	 * Called when an IntegrationConnection has accepted a message.
	 */
	void notify(IntegrationMessage intMessage);


	/**
	 * Register an IOService that will be notified when the Integration Handler
	 * has finished processing a request.
	 */
	void register(String integrationMessageId, IOService service);
	
	/**
	 * Unregister an IOService registered to be notified when the Integration Handler
	 * has finished processing a request.
	 */
	void unregister(String integrationMessageId, IOService service);

	/**
	 * Get a list of IOServices registered on the IntegrationHandler
	 *
	 */
	List<IOService> getIoServices(String integrationMessageId);
	

	/**
	 * Exposes the handler's archivator to callers.
	 */
	IntegrationMessageArchivator getArchivator();
}
