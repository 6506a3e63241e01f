package com.weltavex.core.integration.model;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;

import java.util.List;
import java.util.Map;

/**
 * Interface of the integration messages
 */
public interface IntegrationMessage extends IObservable {

	/**
	 * Returns the timestamp this msg was created
	 * 
	 * @return timestamp this msg was created
	 */
	public long getTimestamp();

	/**
	 * Getting the integration message state.
	 * 
	 * @return the integration message state
	 */
	public RSPCommunicationMessageState getIntegrationMessageState();

	/**
	 * Sets the IntegrationMessageState.
	 * 
	 * @param state
	 *            state to be set
	 */
	public void setIntegrationMessageState(RSPCommunicationMessageState state);

	/**
	 * Sets the IntegrationMessageStateMsg.
	 * 
	 * @param msg
	 *            msg to be set
	 */
	public void setIntegrationMessageStateMsg(String msg);

	/**
	 * Getting the integration message state message.
	 * 
	 * @return the integration message state message
	 */
	public String getIntegrationMessageStateMsg();

	/**
	 * Getting the list of body <code>IAgentObject</code> elements in this integration msg.
	 * 
	 * @return list of body <code>IAgentObject</code> elements in this integration msg
	 */
	public List<IAgentObject> getBodyElements();

	/**
	 * Sets the body information (list of <code>IAgentObject</code> instances contained).
	 * 
	 * @param bodyElements
	 *            list of body <code>IAgentObject</code> elements in this integration msg
	 */
	public void setBodyElements(List<IAgentObject> bodyElements);

	/**
	 * Returns the parameter key value map.
	 * 
	 * @return parameter key-value map of the parameters contained by this
	 *         message
	 */
	public Map<String, String> getParameters();

	/**
	 * Sets the map of parameters of this integration <code>Message</code>
	 * instance.
	 * 
	 * @param parameters
	 *            map of parameters
	 */
	public void setParameters(Map<String, String> parameters);

	/**
	 * Returns the value for the given parameter key.
	 * 
	 * @param key
	 *            parameter key
	 * @return parameter value
	 */
	public String getParameterBy(String key);

	/**
	 * Sets the parameter value for the parameter key.
	 * 
	 * @param key
	 *            parameter key
	 * @param value
	 *            parameter value
	 */
	public void setParameter(String key, String value);

	/**
	 * Getting the receiver id.
	 * 
	 * @return the receiver id.
	 */
	public String getReceiverId();

	/**
	 * Getting the sender id.
	 * 
	 * @return the sender id
	 */
	public String getSenderId();

	/**
	 * Getting the string of this integration msg.
	 * 
	 * @return the msg string
	 */
	public String getMessageString();

	/**
	 * Getting the msg id.
	 * 
	 * @return the msg id
	 */
	public String getMsgId();

	/**
	 * Getting an id of the message receiver transporter.
	 * 
	 * @return id of the message receiver transporter
	 */
	public String getReceiverTransporterId();

	/**
	 * Getting an id of the message sender transporter.
	 * 
	 * @return the id of the message sender transporter
	 */
	public String getSenderTransporterId();
}
