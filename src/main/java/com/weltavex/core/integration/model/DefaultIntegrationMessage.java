package com.weltavex.core.integration.model;

/**
 * Default implementation of the <code>IntegrationMessage</code> interface
 * (just a subset of the standard msg properties are given here).
 */
public class DefaultIntegrationMessage extends AbstractIntegrationMessage {
	private static final long serialVersionUID = 1L;

	private String messageString;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		// instanceof admits subclasses, so a subclass instance with the same id compares equal.
		if (!(object instanceof DefaultIntegrationMessage)) {
			return false;
		}
		DefaultIntegrationMessage defaultIntegrationMessage = (DefaultIntegrationMessage) object;
		// Identity is the id alone; timestamp, parties, parameters and body are ignored. Requires
		// a non-null id.
		return getId().equals(defaultIntegrationMessage.getId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same field as equals, so equal messages share a hash code.
		return id.hashCode();
	}

	/**
	 * Constructor for the default integration message.
	 * 
	 * @param timestamp
	 *            timestamp of creating this msg
	 * @param msgId
	 *            id of the msg
	 * @param senderId
	 *            sender id
	 * @param senderTransporterId
	 *            transporter id of the sender
	 * @param receiverId
	 *            receiver id
	 * @param receiverTransporterId
	 *            transporter id of the receiver
	 */
	public DefaultIntegrationMessage(long timestamp, String msgId, String senderId,
			String senderTransporterId, String receiverId,
			String receiverTransporterId) {
		super(timestamp, msgId, senderId, senderTransporterId, receiverId,
				receiverTransporterId);
	}

	/**
	 * Constructor for the default integration message.
	 * 
	 * @param msgId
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
	public DefaultIntegrationMessage(String msgId, String senderId,
			String senderTransporterId, String receiverId,
			String receiverTransporterId) {
		this(System.currentTimeMillis(), msgId, senderId, senderTransporterId,
				receiverId, receiverTransporterId);
	}

	/*
	 * public modifier (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.model.IntegrationMessage#getMessageString()
	 */
	@Override
	public String getMessageString() {
		// generate msg string
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Parameters:");
		if (parameters != null) {
			// HashMap gives no fixed key order, so the lines come out in varying order when there
			// are several parameters.
			for (String key : parameters.keySet()) {
				stringBuilder.append("\n" + key + ": "
						+ parameters.get(key));
			}
		}
		if (bodyElements != null) {
			// Appended on its own line after the parameter lines.
			stringBuilder.append("\n" + bodyElements.size() + " IAgentElements in body");
		}
		// Rebuilt on every call; the field only holds the latest result.
		messageString = stringBuilder.toString();
		return messageString;
	}
}
