package com.weltavex.core.integration;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.communication.base.RSPConnectionMode;
import com.weltavex.core.communication.i18n.ConnectionException;
import com.weltavex.core.integration.archive.DefaultIntegrationMessageArchivator;
import com.weltavex.core.integration.archive.IntegrationMessageArchivator;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.service.IOService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * The DefaultIntegrationHandler forwards processed integration messages from
 * the io services to the router. Furthermore the handler accepts notifications
 * from the router to send the incoming messages to the IOServices.
 */
public class DefaultIntegrationHandler implements IntegrationHandler, Runnable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Log4j logger.
	 */
	private static final Logger logger = Logger.getLogger(DefaultIntegrationHandler.class);

	/**
	 * The Thread object of the Default Integration Handler.
	 */
	private Thread thread;

	/**
	 * Reference to the transporter pool.
	 */
	private IntegrationConnectionPool pool;

	/**
	 * The run state.
	 */
	private boolean runState = false;

	/**
	 * The archivator for this DefaultIntegrationHandler..
	 */
	private IntegrationMessageArchivator archivator = new DefaultIntegrationMessageArchivator();

	/**
	 * The map storing the receiver identifier and their corresponding 
	 * IOService.
	 */
	private Map<String, List<IOService>> notificationMap;

	/**
	 * The map storing the process identifier and their corresponding IOService
	 * that is waiting for the result.
	 */
	private Map<String, IOService> processMap;

	/**
	 * The list to build up outbound object to process. 
	 */
	private LinkedBlockingQueue<IntegrationMessage> outboundProcessList;

	
	/**
	 * Constructor.
	 */
	public DefaultIntegrationHandler() {

		this.pool = IntegrationConnectionPool.getInstance();
		this.notificationMap = Collections.synchronizedMap(new HashMap<String, List<IOService>>());
		this.processMap = Collections.synchronizedMap(new HashMap<String, IOService>());
		this.outboundProcessList = new LinkedBlockingQueue<IntegrationMessage>();
	}


	@Override
	public void process(String senderId, String receiverId, String to, String elements,
			IOService receiver, List<IAgentObject> bodyElements) {

		String messageId = "msg" + RSPContainerHelper.getUniqueId();

		IntegrationMessage msg = new DefaultIntegrationMessage(messageId,
				senderId, receiverId, to, elements);

		msg.setBodyElements(bodyElements);
		// The receiver argument becomes the IOService that processDone later notifies.
		this.process(msg, receiver);
	}




	@Override
	public void process(IntegrationMessage msg, IOService sender) {

		// Message may not be null!
		if (null == msg) {
			throw new IntegrationException("The given IntegrationMessage object is null!", "rsp.connection.integration.message.null");
		}

		// Find corresponding connector
		String conId = msg.getSenderTransporterId();
		// The checks run in this order before any state changes: null message, unknown connector,
		// connector OFF, duplicate id. Only the unknown-connector case marks the message itself.
		IntegrationConnection c = this.pool.getIntegrationConnectionBy(conId);

		if (null == c) {
			String error = "Message ("+msg.getId()+") can't be sent because its connector ("+conId+") was not found";
			
			msg.setIntegrationMessageState(RSPCommunicationMessageState.FATAL_ERROR);
			msg.setIntegrationMessageStateMsg(error);
			
			IntegrationException e = new IntegrationException(error, 
					"rsp.connection.integration.noTransporterForMsg");
			
			e.addProperty("msgId", msg.getId());
			e.addProperty("transporterId", conId);
			throw e;
		}
		
		if(c.getMode() == RSPConnectionMode.OFF){
			throw new ConnectionException(
					"The connection "+c.getId()+" has mode OFF and can not process commands", 
					"rsp.connection.off.conn", "conn", c.getId());
		}

		// The message id may not be in process already
		if (this.processMap.containsKey(msg.getId())) {
			throw new ConnectionException("The integration message "
					+msg.getId()+" is already being processed! Did you reuse the message id?", 
					"rsp.connection.integration.imsg.alreadybeingprocessed", 
					"imsg", msg.getId());
		}
		
		// Put the IOService, so we can inform afterwards
		this.processMap.put(msg.getId(), sender);
		
		// The sender was stored before enqueuing so that processDone can find it. If put is
		// interrupted, the entry is removed again so the id can be reused.
		try {
			
			// The queue is unbounded, so put throws only when the calling thread is interrupted.
			this.outboundProcessList.put(msg);	
			
		} catch (InterruptedException e) {
			this.processMap.remove(msg.getId());			
			String error = "Could not add IntegrationMessage to list because of underlying exception";
			throw new IntegrationException(error, 
					"rsp.connection.integration.msg", "msg", error, e);
		}
	}


	@Override
	public void processDone(IntegrationMessage msg) {		

		// Get return address
		String ioKey = msg.getSenderId();

		// Removing the entry means each message id is answered at most once. A later processDone
		// for the same id only logs.
		IOService ioService = this.processMap.remove(msg.getId());		

		if (null == ioService) {
			logger.error("no receiver can be notified for a processDone for message "+msg.getId());			
			return;
		}

		// Inform receiver again
		try {
			// Failures of the service are logged, not rethrown, so the message is still archived
			// below.
			ioService.processDone(ioKey, msg);
			
		} catch (Exception e) {
			logger.error(e, e);
			logger.error("Could not notify service "+ioService+" on processDone for message "+msg.getId());			
		}

		// Archive message
		this.archivator.updateOutbound(msg);
	}


	private void internalProcessOutbound(IntegrationMessage msg) {

		// The connector is looked up again at dequeue time. If it is gone, the message is marked
		// FATAL_ERROR and the worker loop carries on.
		String conId = msg.getSenderTransporterId();
		// Find corresponding connector
		IntegrationConnection c = this.pool.getIntegrationConnectionBy(conId);

		if (null == c) {
			String error = "Skipping message because its connector was not found: "+msg.getId();
			logger.error(error);			
			msg.setIntegrationMessageState(RSPCommunicationMessageState.FATAL_ERROR);
			msg.setIntegrationMessageStateMsg(error);
			this.processDone(msg);
			return;
		}

		try {
			
			// PENDING is set before sending, and the message is archived only if c.process returns
			// normally. An IntegrationException marks ERROR; any other exception marks
			// FATAL_ERROR.
			msg.setIntegrationMessageState(RSPCommunicationMessageState.PENDING);
			c.process(msg);
			
			// Archive message
			this.archivator.archiveOutbound(msg);
			
		} catch (IntegrationException e) {
			// Error occurred
			logger.error("Exception while processing message: "+msg.getId());
			logger.error(e, e);
			// Set its status
			msg.setIntegrationMessageState(RSPCommunicationMessageState.ERROR);
			msg.setIntegrationMessageStateMsg(e.getLocalizedMessage());
			this.processDone(msg);
			
		} catch(Exception e){
			// other error
			logger.error("Exception while processing message: "+msg.getId());
			logger.error(e, e);
			// Set its status
			msg.setIntegrationMessageState(RSPCommunicationMessageState.FATAL_ERROR);
			msg.setIntegrationMessageStateMsg(e.getLocalizedMessage());
			this.processDone(msg);
		}
	}


	@Override
	public void run() {

		// The transporter must be started 
		logger.info("Connecting pool...");
		// The pool is connected and disconnected on the worker thread, around the lifetime of the
		// loop.
		this.pool.connect();
		logger.info("Pool connected.");

		while (this.runState) {
			
			try {
				// take blocks while the queue is empty, and the interrupt from stopRSP is what
				// ends the wait and the loop. Other exceptions are logged and the loop continues.
				IntegrationMessage msg = this.outboundProcessList.take();				
				internalProcessOutbound(msg);
				
			} catch (InterruptedException e) {
				logger.warn("Interrupted!");
				this.runState = false;
				
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		
		logger.info("Disconnecting pool...");
		this.pool.disconnect();
		logger.info("Pool disconnected.");
	}
	
	
	/**
	 * Synchronized, so inbound messages are delivered one at a time.
	 */
	@Override
	public synchronized void notify(IntegrationMessage msg) {
		
		if(msg == null){
			RuntimeException ex = new RuntimeException("Integration Message may not be null!!");
			logger.error("Only logging exception: "+ex, ex);
			return;
		}
		
		logger.info("Received message " + msg);

		List<IOService> recipients = null;

		String receiverKey = msg.getReceiverId();

		synchronized (this.notificationMap) {
			
			// The list is copied under the map lock so that register and unregister can change it
			// while recipients are being notified.
			List<IOService> noRecipient = this.notificationMap.get(receiverKey);
			if (null != noRecipient) {
				recipients = new ArrayList<IOService>(noRecipient);
			}
		}

		if (null != recipients && recipients.size() != 0) {

			for (Iterator<IOService> it = recipients.iterator(); it.hasNext();) {

				IOService serv = it.next();

				// Every recipient is notified even after a failure. The message keeps the
				// root-cause text of the last failing recipient.
				try {
					serv.notify(msg);

				} catch (Exception e) {
					logger.error(e, e);
					logger.error("Exception while notifying receiver " + receiverKey 
							+" for message "+msg.getId());
					
					// NOK, receiver throws an exception: exception must be send back
					// to sender
					msg.setIntegrationMessageState(RSPCommunicationMessageState.ERROR);
					
					// Try to get "root" cause
					Throwable t = e;
					while(t.getCause() != null){
						t = t.getCause();
					}
					msg.setIntegrationMessageStateMsg(t.getLocalizedMessage());
				}
			}
			
			// Only states ordered at or below ACCEPTED are promoted to SUCCESSFUL; all other
			// states stay as set.
			if(msg.getIntegrationMessageState().compareTo(RSPCommunicationMessageState.ACCEPTED) <= 0){				
				msg.setIntegrationMessageState(RSPCommunicationMessageState.SUCCESSFUL);
			}

		} else {
			
			String tmpMsg = "No receiver is waiting on integration object with key: " +
					receiverKey+" for message "+msg.getId();
			logger.error(tmpMsg);			
			msg.setIntegrationMessageState(RSPCommunicationMessageState.FATAL_ERROR);
			msg.setIntegrationMessageStateMsg(tmpMsg);
		}
		
		// Archived whether delivery succeeded, failed or found no receiver. Only a null message is
		// not archived.
		this.archivator.archiveInbound(msg);
	}


	@Override
	public void register(String ioServiceKey, IOService service) {

		synchronized (this.notificationMap) {

			// The same service may be added twice under one key and is then notified twice.
			if (this.notificationMap.containsKey(ioServiceKey)) {

				List<IOService> registered = this.notificationMap.get(ioServiceKey);
				registered.add(service);

			} else {
				List<IOService> nServices = new LinkedList<IOService>();
				nServices.add(service);
				this.notificationMap.put(ioServiceKey, nServices);
			}

			logger.debug("receiver is registered: " + ioServiceKey);
		}
	}


	@Override
	public void unregister(String ioServiceKey, IOService service) {

		synchronized (this.notificationMap) {

			if (!this.notificationMap.containsKey(ioServiceKey)) {
				DefaultIntegrationHandler.error("No IOService is registered with the key " + ioServiceKey);
				
			} else {
				List<IOService> registered = this.notificationMap.get(ioServiceKey);

				// List.remove drops only the first matching registration.
				boolean removed = registered.remove(service);

				if (removed == false) {
					DefaultIntegrationHandler.error("IOService is not registered under "
									+ ioServiceKey + " / " + service);
					
				} else {
					logger.debug("Successfully unregistered IOService for key "
							+ ioServiceKey);

					// If the list for ioService key is at the end empty
					// remove entry in map
					if (registered.isEmpty()) {
						// Empty keys are removed so that containsKey reflects only keys with live
						// registrations.
						this.notificationMap.remove(ioServiceKey);
					}
				}
			}
		}
	}


	@Override
	public List<IOService> getIoServices(String ioServiceKey) {
		// Returns the same list that register and unregister change under the map lock, not a
		// copy.
		return this.notificationMap.get(ioServiceKey);
	}


	/**
	 * Only logs, so unregister never throws for unknown keys or services.
	 */
	private static void error(String msg) {
		IntegrationException e = new IntegrationException(msg, "rsp.connection.integration.msg", "msg", msg);
		logger.error(e, e);
	}
	
	/* RSPComponent methods **********************************************************************/


	/**
	 * Initializes the connection pool and registers this handler as its message listener.
	 */
	@Override
	public boolean initializeRSP() {
		
		this.pool.initialize();
		
		// IntegrationConnectionPool shall inform the DefaultIntegrationHandler for any inbound messages!
		this.pool.setMessageListener(this);		
		
		return true;
	}


	/**
	 * Starts the transporter and starts a thread that waits for integration
	 * messages.
	 */
	@Override
	public boolean runRSP() {

		this.runState = true;
		this.thread = new Thread(this, "IntegrationHandler");
		this.thread.start();
		return true;
	}


	/**
	 * Stops the thread.
	 */
	@Override
	public boolean stopRSP() {

		// Cleared before the interrupt so the loop ends instead of waiting for another message.
		this.runState = false;

		if (null != this.thread) {

			// The interrupt wakes a blocked take. join waits at most 2000 ms, and true is returned
			// even if the thread is still running.
			try {				
				// Stop run state of thread
				this.thread.interrupt();
				// Wait as long as 2 secs for termination:
				this.thread.join(2000);

			} catch (Exception e) {
				logger.error("Exception while interrupting thread: " + e.getLocalizedMessage());
			}
		}
		
		return true;
	}


	/**
	 * Releases the thread reference.
	 */
	@Override
	public boolean shutdownRSP() {
		
		// Only drops the reference; ending the thread is the job of stopRSP.
		this.thread = null;
		
		return true;
	}


	/**
	 * @return the archivator
	 */
	@Override
	public IntegrationMessageArchivator getArchivator() {
		return this.archivator;
	}

}
