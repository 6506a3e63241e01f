package com.weltavex.core.integration.archive;

import com.weltavex.core.integration.model.IntegrationMessage;

import java.util.List;

/**
 * Archive of integration messages, with inbound and outbound kept apart. Each direction has its
 * own archive, update, list, clear and remove calls.
 */
public interface IntegrationMessageArchivator {

    /**
     * Called when a new IntegrationMessage is received by an IOAcceptor. Should
     * either add the message to a list of all the received messages, or clear
     * and add depending on how the archivator works.
     *
     * @param msg The received message.
     */
    public void archiveInbound(IntegrationMessage msg);

    /**
     * Called when a new IntegrationMessage is created by an IOConnector. Should
     * add the message to a list of all the sent messages.
     *
     * @param msg The sent message.
     */
    public void archiveOutbound(IntegrationMessage msg);

    /**
     * Called when an existing IntegrationMessage is updated by an IOAcceptor.
     * Should add the message to a list of all the received messages, or
     * otherwise cache it until it is asked for by the controller.
     *
     * @param msg The received message.
     */
    public void updateInbound(IntegrationMessage msg);

    /**
     * Called when an existing IntegrationMessage is updated/archived by an
     * IOConnector. Should add the message to a list of all the sent messages
     * depending on how the archivator works.
     *
     * @param msg The sent message.
     */
    public void updateOutbound(IntegrationMessage msg);

    /**
     * @return All incoming IntegrationMessages in list form.
     */
    public List<IntegrationMessage> getInboundMessages();

    /**
     * @return All outgoing IntegrationMessages in list form.
     */
    public List<IntegrationMessage> getOutboundMessages();

    /**
     * Called to completely empty out all the outbound messages from the
     * archive, for instance from the controller API.
     */
    public void clearOutboundMessages();

    /**
     * Called to completely empty out all the inbound messages from the
     * archive, for instance from the controller API.
     */
    public void clearInboundMessages();

    /**
     * Removes one outbound message by id. In the default implementation an unknown id changes
     * nothing and notifies no one.
     */
    public void removeOutboundMessage(String msgId);

    /**
     * Removes one inbound message by id. In the default implementation an unknown id changes
     * nothing and notifies no one.
     */
    public void removeInboundMessage(String msgId);

}
