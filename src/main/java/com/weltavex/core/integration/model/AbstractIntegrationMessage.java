package com.weltavex.core.integration.model;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.helper.Locator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default abstract implementation of the <code>IntegrationMessage</code>
 * interface (just a subset of the standard msg properties are given here).
 */
public abstract class AbstractIntegrationMessage implements IntegrationMessage {
	private static final long serialVersionUID = 1L;

	protected final long timestamp;

	protected final String id;

	/**
	 * Mutable, unlike the identity fields; whoever processes the message moves it on from CREATED.
	 */
	protected RSPCommunicationMessageState state;

	protected String stateMsg;

	protected final String senderId;

	protected final String senderTransporterId;

	protected final String receiverId;

	protected final String receiverTransporterId;

	/**
	 * Never null after construction, but setParameters and setBodyElements may later store any
	 * reference, including null.
	 */
	protected Map<String, String> parameters;

	protected List<IAgentObject> bodyElements;

	/**
	 * Constructor for the default integration message.
	 * 
	 * @param timestamp
	 *            timestamp of creating this msg
	 * @param id
	 *            msg id
	 * @param senderId
	 *            sender id
	 * @param senderTransporterId
	 *            transporter id of the sender
	 * @param receiverId
	 *            receiver id
	 * @param receiverTransporterId
	 *            transporter id of the receiver
	 */
	public AbstractIntegrationMessage(long timestamp, String id,
			String senderId, String senderTransporterId, String receiverId,
			String receiverTransporterId) {
		this.timestamp = timestamp;
		this.id = id;
		this.senderId = senderId;
		this.senderTransporterId = senderTransporterId;
		this.receiverId = receiverId;
		this.receiverTransporterId = receiverTransporterId;
		// Every new message starts as CREATED, since the shorter constructor delegates here.
		state = RSPCommunicationMessageState.CREATED;
		parameters = new HashMap<String, String>();
		bodyElements = new ArrayList<IAgentObject>();
	}

	/**
	 * Constructor for the default integration message.
	 * 
	 * @param id
	 *            msg id
	 * @param senderId
	 *            sender id
	 * @param senderTransporterId
	 *            transporter id of the sender
	 * @param receiverId
	 *            receiver id
	 * @param receiverTransporterId
	 *            transporter id of the receiver
	 */
	public AbstractIntegrationMessage(String id, String senderId,
			String senderTransporterId, String receiverId,
			String receiverTransporterId) {
		// Stamps the message with the current wall-clock time in milliseconds.
		this(System.currentTimeMillis(), id, senderId, senderTransporterId,
				receiverId, receiverTransporterId);
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getTimestamp()
	 */
	@Override
	public long getTimestamp() {
		return timestamp;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getIntegrationMessageState
	 * ()
	 */
	@Override
	public RSPCommunicationMessageState getIntegrationMessageState() {
		return state;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#setIntegrationMessageState
	 * (com.weltavex.core.communication.base.RSPCommunicationMessageState)
	 */
	@Override
	public void setIntegrationMessageState(RSPCommunicationMessageState state) {
		this.state = state;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getIntegrationMessageStateMsg
	 * ()
	 */
	@Override
	public String getIntegrationMessageStateMsg() {
		return stateMsg;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#setIntegrationMessageStateMsg
	 * (java.lang.String)
	 */
	@Override
	public void setIntegrationMessageStateMsg(String msg) {
		stateMsg = msg;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getBodyElements()
	 */
	@Override
	public List<IAgentObject> getBodyElements() {
		// Returns the live list, so adding to it changes this message's body.
		return bodyElements;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#setBodyElements(java
	 * .util.List)
	 */
	@Override
	public void setBodyElements(List<IAgentObject> bodyElements) {
		// Stores the given list itself, so later changes made by the caller show through.
		this.bodyElements = bodyElements;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see com.weltavex.core.integration.model.IntegrationMessage#getParameters()
	 */
	@Override
	public Map<String, String> getParameters() {
		return parameters;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#setParameters(java
	 * .util.Map)
	 */
	@Override
	public void setParameters(Map<String, String> parameters) {
		// Stores the given map itself. After setParameters(null), getParameterBy and setParameter
		// throw NullPointerException.
		this.parameters = parameters;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getParameterBy(java
	 * .lang.String)
	 */
	@Override
	public String getParameterBy(String key) {
		// Returns null both for a missing key and for a key mapped to null.
		return parameters.get(key);
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#setParameter(java
	 * .lang.String, java.lang.String)
	 */
	@Override
	public void setParameter(String key, String value) {
		// A duplicate key overwrites the earlier value.
		parameters.put(key, value);
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getReceiverId()
	 */
	@Override
	public String getReceiverId() {
		return receiverId;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see com.weltavex.core.integration.model.IntegrationMessage#getSenderId()
	 */
	@Override
	public String getSenderId() {
		return senderId;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getMessageString()
	 */
	@Override
	public abstract String getMessageString();

	/*
	 * public accessor (non-Javadoc)
	 * 
	 * @see com.weltavex.core.integration.model.IntegrationMessage#getMsgId()
	 */
	@Deprecated
	@Override
	public String getMsgId() {
		// Alias of getId, kept for callers of the old name.
		return getId();
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getReceiverTransporterId
	 * ()
	 */
	@Override
	public String getReceiverTransporterId() {
		return receiverTransporterId;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getSenderTransporterId
	 * ()
	 */
	@Override
	public String getSenderTransporterId() {
		return senderTransporterId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public abstract boolean equals(Object object);

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public abstract int hashCode();

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Requires a non-null bodyElements list; the body is reported only by its size.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("msgId: ").append(id);
		stringBuilder.append(" / senderId: ").append(senderId);
		stringBuilder.append(" / senderTransporterId: ").append(
				senderTransporterId);
		stringBuilder.append(" / receiverId: ").append(receiverId);
		stringBuilder.append(" / receiverTransporterId: ").append(
				receiverTransporterId);
		stringBuilder.append(" / Number of body elements: ").append(
				bodyElements.size());
		return stringBuilder.toString();
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.model.IObservable#getCopy()
	 */
	@Override
	public IObservable getCopy() {
		// Returns this same instance, not a copy, so anyone holding the result sees later changes
		// to the message.
		return this;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.model.IObservable#getId()
	 */
	@Override
	public String getId() {
		return id;
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.model.IObservable#getLocator()
	 */
	@Override
	public Locator getLocator() {
		// locator of the default integration msg
		// IntegrationMessage/{msgId}/
		Locator locator = new Locator();
		// Two path segments: the fixed type name, then the id. For example, id "m1" gives
		// IntegrationMessage/m1/.
		locator.append("IntegrationMessage");
		locator.append(getId());
		return locator;
	}

}
