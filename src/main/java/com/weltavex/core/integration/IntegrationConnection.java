package com.weltavex.core.integration;

import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.communication.base.AbstractRSPConnection;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.communication.base.RSPConnectionMode;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionException;
import com.weltavex.core.helper.ClassLoadingHelper;
import com.weltavex.core.integration.components.IOAcceptor;
import com.weltavex.core.integration.components.IOConnector;
import com.weltavex.core.integration.components.IOConverter;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.simulation.SimulatedIOAcceptor;
import com.weltavex.core.integration.simulation.SimulatedIOConnector;
import com.weltavex.core.integration.simulation.SimulatedIOConverter;

import java.util.concurrent.LinkedBlockingQueue;

import org.dom4j.Element;

/**
 * A generic handler for receiving messages from an external system/component and sending messages to the same external system/component
 */
public class IntegrationConnection extends AbstractRSPConnection implements Runnable {

    /**
     * The connection is serializable, but the queue, thread, listener and components are transient
     * and must be rebuilt by reset() after deserialization.
     */
    private static final long serialVersionUID = 1L;
		
	//means the logical application for which the IntegrationHandler receives messages
	protected String inbound;
	
	//means the logical application for which an IntegrationHandler sends messages through this IntegrationConnection
	protected String outbound;
    /** the class name for the IOConverter for data/object conversion.*/
    protected String ioConverterClassName;
    /** the class name for the IOAcceptor responsible for accepting incoming messages */
    protected String ioAcceptorClassName;
    /** the class name for the IOConnector used to submit messages*/
    protected String ioConnectorClassName;  
    /** a shared object between an IOConnector and an IOAcceptor of a single IntegrationConnection.*/
    protected String sharedComponentClassName;
    
    /** a queue with messages waiting to be sent through an IOConnector */
    protected transient LinkedBlockingQueue<IntegrationMessage> messageQueue;
    
	//stops the thread reserved to process messages from the queue, when set to false
	protected transient boolean runState = true;
	//reference to the thread reserved to process messages from the queue
	protected transient Thread queueThread;
    
    /**
     * Must be set through setMessageListener before any message is accepted or finished, because
     * notify() and done() call it without a null check.
     */
    protected transient IntegrationHandler messageListener;
    /** generates messages to be sent through an external integration channel.*/
    protected transient IOConnector ioConnector;
    /** accepts messages from an external integration channels.*/
    protected transient IOAcceptor ioAcceptor;
    
    /**
     * Constructor for Integration Connection. One IntegrationConnection will be instantiated per connection
     *
     * @param connectionId - unique id of this Integration Connection
     * @param connectionName - verbose name of this Integration Connection
     * @param connectionType - a name for the type of the connection. Right now this is fixed to IntegrationConnection
     * @param connectionElem - the XML element that defined this Integration Connection
     *
     */
    public IntegrationConnection(String connectionId, String connectionName, String connectionType, Element connectionElem) {
    	super(connectionId, connectionName, connectionType, connectionElem);
    	
		//this is setting the incoming direction for this IntegrationConnection
        inbound = connectionElem.attributeValue(IntegrationConstants.XML_INBOUND);
        // Both directions are mandatory; an empty attribute is rejected the same as a missing one.
        if (inbound == null || inbound.isEmpty()) {
    		throw new IntegrationException("An IntegrationConnection must have the 'inbound' attribute set", "rsp.connection.integration.inbound.missing");
        }
                
		//this is setting the outgoing direction for this IntegrationConnection
        outbound = connectionElem.attributeValue(IntegrationConstants.XML_OUTBOUND);
        if (outbound == null || outbound.isEmpty()) {
    		throw new IntegrationException("An IntegrationConnection must have the 'outbound' attribute set", "rsp.connection.integration.outbound.missing");
        }
                
        //get the information concerning the IOConverter class
        Element converterElem = connectionElem.element(IntegrationConstants.XML_IO_CONVERTER);
        if (converterElem != null) {
        	ioConverterClassName = converterElem.attributeValue(IntegrationConstants.XML_CLASS);
        }
        
        //at least one of the IOConnector or IOAcceptor must be defined
        //get the information concerning the IOAcceptor component
        Element ioAcceptorElem = connectionElem.element(IntegrationConstants.XML_IO_ACCEPTOR);
        if (ioAcceptorElem != null) {
        	ioAcceptorClassName = ioAcceptorElem.attributeValue(IntegrationConstants.XML_CLASS);
        }
                
        //get the information concerning the IOConnector component
        Element ioConnectorElem = connectionElem.element(IntegrationConstants.XML_IO_CONNECTOR);
        if (ioConnectorElem != null) {
        	ioConnectorClassName = ioConnectorElem.attributeValue(IntegrationConstants.XML_CLASS);
        }
        
        //get the information concerning the shared component between the IOConnector and IOAcceptor
        Element sharedComponentElem = connectionElem.element(IntegrationConstants.XML_SHARED_COMPONENT);
        if (sharedComponentElem != null) {
        	sharedComponentClassName = sharedComponentElem.attributeValue(IntegrationConstants.XML_CLASS);
        }
        
        // The converter is checked only after the optional elements are read, so a missing
        // converter is reported even when the acceptor and connector are set.
        if (ioConverterClassName == null || ioConverterClassName.isEmpty() ) {
    		throw new IntegrationException("An IntegrationConnection must have an IOConverter class set", "rsp.connection.integration.converter.missing");
        }
        // A connection may be receive-only (acceptor only), send-only (connector only) or both,
        // but never neither.
        if ( ((ioConnectorClassName == null || ioConnectorClassName.isEmpty()) && (ioAcceptorClassName == null || ioAcceptorClassName.isEmpty())) ) {
    		throw new IntegrationException("An IntegrationConnection needs at least an IOAcceptor or an IOConnector class or both", "rsp.connection.integration.acceptorAndConnectorDef.missing");
        }
        
        // CREATED is announced before reset(), which then moves the connection to INITIALIZED.
        notifyStateChange(RSPConnectionState.CREATED, RSPConnectionState.CREATED.toString());
        
        // Building the queue and components here makes a new connection usable right away; any
        // failure in class loading escapes from the constructor.
        reset();
	}

	/**
	 *  Starts the connection and sets the send flag so the messages can be sent.
	 */
	@Override
	public void connect() {
		// In OFF mode connect does nothing, not even starting the components.
		if (mode == RSPConnectionMode.OFF) {
			logger.warn(id + ": Not connecting. Integration mode is " + mode);
			
			return;
		}
		
		// A non-null queueThread marks the connection as connected, which keeps a second queue
		// thread from being started.
		if (queueThread != null) {
			logger.warn(id + ": Already connected!");
		} else {
			logger.info("Starting Integration connection " + id + "...");
			
			// disconnect() leaves runState false, so it has to be set again before a new thread
			// starts.
			runState = true;
			
			//start the acceptor
			if (ioAcceptor != null) {
				// Components are started before the queue thread, so the first message taken is
				// sent through a started connector.
				ioAcceptor.start();
			}
			//start the connector
			if (ioConnector != null) {
				ioConnector.start();
			}
			
			//start the queue running thread
			queueThread = new Thread(this, id);
			queueThread.start();
		}		
	}
	
	/**
	 *  Stops the connection and clears the send flag so the messages cannot be sent.
	 */
	@Override
	public void disconnect() {
		if (mode == RSPConnectionMode.OFF) {
			logger.warn(id + ": Not disconnecting. Integration mode is " + mode);
			
			return;
		}
		
		if (queueThread == null) {
			logger.warn(id + ": Already disconnected!");
		} else {
			// Clearing runState first makes the loop end once interrupt() wakes the thread out of
			// take().
			runState = false;
			
			//stop the queue running thread
			try {
				queueThread.interrupt();
				// waits as long as 2 secs, so the old thread cannot clear runState after a later connect()
				queueThread.join(2000);
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage());
			}
			
			//stop the connector
			if (ioConnector != null) {
				// The connector is stopped before the acceptor. Messages still queued are kept.
				ioConnector.stop();
			}
			//stop the acceptor
			if (ioAcceptor != null) {
				ioAcceptor.stop();
			}

			logger.info(queueThread.getName() + " is stopped");
			
			// Clearing the reference lets a later connect() start a fresh thread.
			queueThread = null;
		}
	}
	
	
    public void setMessageListener(IntegrationHandler integrationListener) {
        this.messageListener = integrationListener;
    }

	/**
     * @return the IntegrationConnection direction to inbound
     */
    public String getInbound() {
        return inbound;
    }
	
	/**
     * @return the IntegrationConnection direction to outbound
     */
    public String getOutbound() {
        return outbound;
    }
	
    /**
     *  Returns a string representation of this IntegrationConnection object
     */
    @Override
    public String toString() {
        return "IntegrationConnection [id=" + id +", inbound=" + inbound + ", outbound=" + outbound + ", getUri()=" + getUri() + "]";
    }
    
    /**
     * Removes all messages waiting in the queue.
     */
	@Override
    public void clearQueue() {
        if (messageQueue != null) {
        	messageQueue.clear();
        }
    }
	
	/**
	 * Returns -1 only while no queue exists; after construction one always does.
	 */
	@Override
	public int getQueueSize() {
		if (messageQueue == null) {
			return -1;
		} else {
			return messageQueue.size();
		}
	}

	public IOAcceptor getIoAcceptor() {
		return ioAcceptor;
	}

	public IOConnector getIoConnector() {
		return ioConnector;
	}	
	
	/**
	 * Builds the uri from the uris of the IOConnector and the IOAcceptor.
	 */
	@Override
	public void updateUri() {
		// Example: with both components the uri reads "IOConnector: <connector uri> / IOAcceptor:
		// <acceptor uri>".
		if (ioConnector == null && ioAcceptor == null) {
			uri = "(error)";
		} else {
			if (ioConnector == null) {
				uri = "IOAcceptor: " + ioAcceptor.getUri();
			} else if (ioAcceptor == null) {
				uri = "IOConnector: " + ioConnector.getUri();
			} else {
				uri = "IOConnector: " + ioConnector.getUri() + " / IOAcceptor: " + ioAcceptor.getUri();
			}				
		}
	}
	
	@Override
	public void reset() {
		// The queue is replaced below, so resetting with pending messages would drop them;
		// clearQueue() must be called first.
		if (messageQueue != null && !messageQueue.isEmpty()) {
			String errorMsg = id + ": Message Queue is not empty, not resetting. Clear queue first!";
			throw new ConnectionException(errorMsg, "rsp.connection.queueNotEmpty", "id", id);
		}
		
		// Relies on the declaration order of RSPConnectionState: any state after INITIALIZED is
		// disconnected so the old thread and components stop before being replaced.
		if (getState().compareTo(RSPConnectionState.INITIALIZED) > 0) {
			disconnect();
		}
		
		messageQueue = new LinkedBlockingQueue<IntegrationMessage>();
		
		// The mode is global to all connections and fixed when IntegrationConnectionMode is
		// loaded. In OFF mode the components are left as they were, so on a new connection both
		// are null and the uri becomes "(error)".
		if (IntegrationConnectionMode.isOff()) {
				//the IntegrationConnection is OFF
				setMode(RSPConnectionMode.OFF);
				
				logger.warn(id + ": Connection mode is OFF! IntegrationConnection is not available!");
			} else if (IntegrationConnectionMode.isSimulation()) {
				//this IntegrationConnection is in simulation
				setMode(RSPConnectionMode.SIMULATION);
				
				// Simulation always sets both a connector and an acceptor, whatever class names
				// were configured.
				SimulatedIOConverter simIOConverter = SimulatedIOConverter.getInstance();
				
				IOConnector simIOConnector = SimulatedIOConnector.getInstance();
				simIOConnector.setIOConverter(simIOConverter);
				simIOConnector.configure(this);
				
				ioConnector = simIOConnector;
				
				IOAcceptor simIOAcceptor = SimulatedIOAcceptor.getInstance();
				simIOAcceptor.setIOConverter(simIOConverter);
				simIOAcceptor.configure(this);
				
				ioAcceptor = simIOAcceptor;
				
				logger.info(id + ": Loaded simulated IntegrationConnection: " + 
	        			 IntegrationConstants.XML_IO_CONVERTER + ": " + SimulatedIOConverter.class.getName() + " / " +
	        			 IntegrationConstants.XML_IO_CONNECTOR + ": " + SimulatedIOConnector.class.getName() + " / " +
	        			 IntegrationConstants.XML_IO_ACCEPTOR + ": " + SimulatedIOAcceptor.class.getName()
        		);		
			} else {
				//this IntegrationConnection is using real communication channels
				setMode(RSPConnectionMode.ON);
				
				// Stays null when no shared component is configured. The same converter and shared
				// component are handed to both the connector and the acceptor.
				RSPConnectionComponent sharedComponent = null;
		
				if (sharedComponentClassName != null && !sharedComponentClassName.isEmpty()) {
					//instantiate the SharedComponent
					sharedComponent = ClassLoadingHelper.getInstanceByName(RSPConnectionComponent.class, sharedComponentClassName);
					logger.info("Loaded SharedComponent " + sharedComponent + " for connection " + id);
				}
				
				//instantiate the IOConverter using the class name
		        IOConverter ioConverter = ClassLoadingHelper.getInstanceByName(IOConverter.class, ioConverterClassName);		        
		        //set the shared component
		        ioConverter.setSharedComponent(sharedComponent);
		        //configure the IOConverter
		        ioConverter.configure(this);
		                
		        //instantiate the IOConnector if defined using the class name
		        if (ioConnectorClassName != null && !ioConnectorClassName.isEmpty()) {
			        // This local shadows the field, which is only assigned once the instance is
			        // fully configured.
			        IOConnector ioConnector = ClassLoadingHelper.getInstanceByName(IOConnector.class, ioConnectorClassName);	
			        
			        //set the IOConverter
			        ioConnector.setIOConverter(ioConverter);
			        //set the shared component
			        ioConnector.setSharedComponent(sharedComponent);
			        //configure the IOConnector
			        ioConnector.configure(this);
			        
			        this.ioConnector = ioConnector;
		        } else {
		        	// This is the field, not the local: it drops a connector left from an earlier
		        	// reset or from simulation.
		        	ioConnector = null;
		        }
		        
		        //instantiate the IOAcceptor if defined using the class name
		        if (ioAcceptorClassName != null && !ioAcceptorClassName.isEmpty()) {
			        IOAcceptor ioAcceptor = ClassLoadingHelper.getInstanceByName(IOAcceptor.class, ioAcceptorClassName);	
			        
			        //set the IOConverter
			        ioAcceptor.setIOConverter(ioConverter);
			        //set the shared component
			        ioAcceptor.setSharedComponent(sharedComponent);
			        //configure the IOAcceptor
			        ioAcceptor.configure(this);
			        
			        this.ioAcceptor = ioAcceptor;
		        } else {
		        	// This is the field: it drops an acceptor left from an earlier reset or from
		        	// simulation.
		        	ioAcceptor = null;
		        }
		        
		        
		        logger.info(id + ": Loaded IntegrationConnection: " + 
			        	 IntegrationConstants.XML_IO_CONVERTER + ": " + ioConverterClassName + " / " +
			        	 IntegrationConstants.XML_IO_CONNECTOR + ": " + ioConnectorClassName + " / " +
			        	 IntegrationConstants.XML_IO_ACCEPTOR + ": " + ioAcceptorClassName
		        );
			}	
			
			// INITIALIZED is reported in every mode, OFF included.
			notifyStateChange(RSPConnectionState.INITIALIZED, RSPConnectionState.INITIALIZED.toString());
			
			// Must run after the components are assigned, since the uri is built from them.
			updateUri();
	}
	
	/**
	 * Puts a message into the queue to be sent through the IOConnector.
	 * 
	 * @param message
	 */
    public void process(IntegrationMessage message) {
    	validateProcessState();
    	
    	// A receive-only connection cannot send, so the message is refused before it is queued.
    	if (ioConnector == null) {
    		throw new IntegrationException("This IntegrationConnection is not configured to process messages, as no IOConnector is defined",
    				"rsp.connection.integration.connector.notDef");
    	}
    	
        try {
        	// The queue is unbounded, so put only fails when the calling thread is interrupted;
        	// the message is then reported to the listener as FATAL_ERROR.
        	messageQueue.put(message);
        } catch (InterruptedException e) {
			logger.error("Integration Connection " + id + " has been interruped! Can not send message " + message.getId());
			logger.error(e.getLocalizedMessage());
			
			message.setIntegrationMessageState(RSPCommunicationMessageState.FATAL_ERROR);
			message.setIntegrationMessageStateMsg(e.getLocalizedMessage());
			done(message);
        }
    }
    
    /**
     * Marks the message as accepted and passes it to the message listener.
     * 
     * @param message
     */
    public void notify(IntegrationMessage message) {
    	// The state is only ever raised to ACCEPTED, never lowered.
    	if (message.getIntegrationMessageState().compareTo(RSPCommunicationMessageState.ACCEPTED)<0) {
    		message.setIntegrationMessageState(RSPCommunicationMessageState.ACCEPTED);
    	}

    	messageListener.notify(message);
    }
    
    /**
     * Reports a processed message to the message listener.
     * 
     * @param message
     */
    public void done(IntegrationMessage message) {
    	// Only messages still below ACCEPTED become SUCCESSFUL; a state at or above ACCEPTED is
    	// passed on unchanged.
    	if (message.getIntegrationMessageState().compareTo(RSPCommunicationMessageState.ACCEPTED)<0) {
    		message.setIntegrationMessageState(RSPCommunicationMessageState.SUCCESSFUL);
    	}

    	messageListener.processDone(message);
    }

	
    /**
     * Takes the messages from the queue and sends them through the IOConnector.
     */
	@Override
	public void run() {
    	while (runState && queueThread == Thread.currentThread()) {
    		IntegrationMessage message = null;
    		
			try {
				// Blocks until a message arrives or the thread is interrupted.
				message = messageQueue.take();
				
				logger.info("Processing message " + message.getId() + "...");
				ioConnector.process(message);
				
				done(message);

    		} catch (InterruptedException e) {
    			// An interrupt during take() leaves message null, so nothing is reported; the loop
    			// ends either way.
    			logger.warn(id + " connection has been interruped!");

    			//mark the message as failed
    			if (message != null) {
        			logger.error("Can not send message " + message.getId());
        			
        			message.setIntegrationMessageState(RSPCommunicationMessageState.FATAL_ERROR);
        			message.setIntegrationMessageStateMsg(e.getLocalizedMessage());
        			done(message);
    			}
    			
    			//stop the thread
    			break;
			} catch (Exception e) {
				// Any other failure marks only this message as failed; the loop keeps running for
				// the next one.
				logger.error(e, e);
				
    			//mark the message as failed
    			if (message != null) {
        			logger.error("Can not send message " + message.getId());
        			
        			message.setIntegrationMessageState(RSPCommunicationMessageState.FATAL_ERROR);
        			message.setIntegrationMessageStateMsg(e.getLocalizedMessage());
        			done(message);
    			}
			}
    	}
	}
	
	@Override
	public IntegrationConnection getCopy() {
		// Returns this same instance, so callers share its queue, thread and components.
		return this;
	}
}
