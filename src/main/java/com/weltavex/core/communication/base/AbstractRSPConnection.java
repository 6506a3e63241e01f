/*
 * Base connection built from an XML configuration element. The constructor reads parameters, gets
 * the container's connection handler and starts in CREATED. State changes go through
 * notifyStateChange, which records the state and message and tells the handler. setMode and
 * validateProcessState guard operations by state and mode. Identity, hashing and equality rest on
 * id alone, and id and name cannot be changed after construction.
 */
package com.weltavex.core.communication.base;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.RSPConnectionHandler;
import com.weltavex.core.communication.i18n.ConnectionException;
import com.weltavex.core.helper.Locator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public abstract class AbstractRSPConnection implements RSPConnection {

	private static final long serialVersionUID = 1L;

	protected static final Logger logger = Logger.getLogger(AbstractRSPConnection.class);

	protected transient long txID = 0;

	protected String id;
	protected String name;
	protected String type;

	protected Map<String, String> parameters;
	protected RSPConnectionMode	mode;
	protected RSPConnectionState state;
	protected String stateMsg;
	protected String uri;
	/**
	 * Marked transient, so it is left out of serialization.
	 */
	protected transient RSPConnectionHandler connectionHandler;
	

	@SuppressWarnings("unchecked")
	public AbstractRSPConnection(final String id, final String name, final String type, final Element connectionElement) {
		this.id = id;
		this.name = name;
		this.type = type;
		parameters = new HashMap<String, String>();
		// A Parameters child is required. Each Parameter child adds its name and value attributes,
		// and if a name repeats, the last value wins.
		for (final Element parameterElement : (List<Element>) connectionElement.element(RSPCommunicationConstants.XML_PARAMETERS).elements(RSPCommunicationConstants.XML_PARAMETER)) {
			final String pName = parameterElement.attributeValue(RSPCommunicationConstants.XML_NAME);
			final String pValue = parameterElement.attributeValue(RSPCommunicationConstants.XML_VALUE);
			parameters.put(pName, pValue);
		}
		
		// notifyStateChange checks this handler for null before using it.
		connectionHandler = RSPContainerHelper.getConnectionHandler(false);
		state = RSPConnectionState.CREATED ;
	}

	public String getId() {
		return id;
	}
		
	/**
	 * id and name are fixed at construction, so these setters always throw.
	 */
	public void setId(final String id) {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		throw new UnsupportedOperationException();
	}

	public String getType() {
		return type;
	}
	
	public Map<String, String> getParameters() {
		// Returns the live map, so changes made by a caller show up in this connection.
		return parameters;
	}
	
	public RSPConnectionMode getMode() {
		return mode;
	}
	
	public RSPConnectionState getState() {
		return state;
	}
	
	public String getStateMsg() {
		return stateMsg;
	}
	
	/**
	 * The mode field stays null until first set. It may change only in CREATED, INITIALIZED or
	 * DISCONNECTED; in any other state, for example CONNECTED, this throws a ConnectionException
	 * carrying the id and state.
	 */
	public void setMode(final RSPConnectionMode connectionMode) {
		if (state != RSPConnectionState.CREATED &&  
				state != RSPConnectionState.INITIALIZED && 
				state != RSPConnectionState.DISCONNECTED) {
			final String msg = "The mode cannot not be changed for connection "+
				id +" because the connection is in a connecting state: "+state;
			final ConnectionException connectionException = new ConnectionException(msg, "rsp.connection.mode.illegal");
			connectionException.addProperty("id", id); 
			connectionException.addProperty("state", state.name());
			throw connectionException;
		}
		this.mode = connectionMode;
	}
	
	public void notifyStateChange (final RSPConnectionState rspConnectionState
										, final String rspConnectionStateMsg) {
		// Reporting the same state twice is ignored, so CONNECTING followed by CONNECTING notifies
		// the handler only once. A null message keeps the previous message.
		if (state == rspConnectionState) {
			return; // No change in state 
		}
		state = rspConnectionState;
		if (rspConnectionStateMsg != null) {
			stateMsg = rspConnectionStateMsg;
		}
		if (connectionHandler != null) {
			connectionHandler.notifyStateChange(this);
		}
	}

	/**
	 * The checks run in order: mode OFF first, then CREATED, then DISCONNECTED. A null mode and
	 * states such as BROKEN pass.
	 */
	protected void validateProcessState() {
		if (mode == RSPConnectionMode.OFF) {
			final String msg = "The connection has mode OFF and can not process commands";
			throw new ConnectionException(msg, "rsp.connection.off");
		}
		if (state == RSPConnectionState.CREATED) {
			final String msg = "The connection has not yet been initialized";
			throw new ConnectionException(msg, "rsp.connection.notinitialized");
		}
		if (state == RSPConnectionState.DISCONNECTED) {
			final String msg2 = "The connection has been interrupted and can not be connected";
			throw new ConnectionException(msg2, "rsp.connection.interrupted");
		}
	}

	public String getUri() {
		return uri;
	}
	
	public abstract void clearQueue();
	public abstract int getQueueSize();
	public abstract void connect();
	public abstract void disconnect();
	public abstract void reset();
	
	// ------------------------------------------------------------------------
	// IObservable interface
	// ------------------------------------------------------------------------

	public AbstractRSPConnection getCopy() {
		// Returns this same instance, not a copy, so observers share the live connection.
		return this;
	}

	public Locator getLocator() {
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------------------
	// Java interface
	// ------------------------------------------------------------------------

	@Override
	public int hashCode() {
		// id must be non-null. Two connections with the same id are equal even if they are
		// different subclasses.
		return id.hashCode();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AbstractRSPConnection))
			return false;
		final AbstractRSPConnection connection = (AbstractRSPConnection) obj;
		return id.equals(connection.id);
	}
}
