/*
 * Keeps two bounded in-memory archives of integration messages, one inbound and one outbound, each
 * a TreeMap keyed by message id and guarded by synchronizing on the map itself. Archive and update
 * calls share one upsert path. Storing a new id notifies observers with add and may trim the map,
 * while storing a known id replaces the entry and notifies with update. Reads return copied
 * snapshots, and clear, remove and trim report the dropped messages to observers after the lock is
 * released.
 */
package com.weltavex.core.integration.archive;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DefaultIntegrationMessageArchivator implements IntegrationMessageArchivator {

    /**
     * Read once at class load. When true, a message whose state compares at or after SUCCESSFUL
     * has its body element list emptied before it is stored, which also changes the caller's own
     * message object.
     */
    private static final boolean TRIM_BODY_ELEMENTS = RSPConfig.getPropertyBool(DefaultIntegrationMessageArchivator.class.getName(), "rsp.integration.trimBodyElements", false);

    /**
     * The class name gets an _in or _out suffix, so inbound and outbound observers are kept apart.
     */
    public static final String INTEGRATION_INBOUND_NOTIF_KEY = IntegrationMessage.class.getName() + "_in";
    public static final String INTEGRATION_OUTBOUND_NOTIF_KEY = IntegrationMessage.class.getName() + "_out";

    /**
     * When a new id brings a map to this size, trimming drops up to the trim size of entries. For
     * example, the 1000th distinct inbound id leaves 900 stored.
     */
    public static final int INBOUND_LIST_SIZE = 1000;
    public static final int OUTBOUND_LIST_SIZE = 1000;
    public static final int INBOUND_TRIM_SIZE = 100;
    public static final int OUTBOUND_TRIM_SIZE = 100;

    /**
     * Sorted by id string, so snapshots come back in id order and trimming removes the lowest ids,
     * which are not necessarily the earliest received.
     */
    private TreeMap<String, IntegrationMessage> outboundMsgSet = new TreeMap<String, IntegrationMessage>();

    private TreeMap<String, IntegrationMessage> inboundMsgSet = new TreeMap<String, IntegrationMessage>();

    @Override
    public void archiveInbound(IntegrationMessage msg) {
        // Archiving and updating take the same path; whether observers see add or update depends
        // only on whether the id is already stored.
        updateInbound(msg);
    }

    @Override
    public void archiveOutbound(IntegrationMessage msg) {
        updateOutbound(msg);
    }

    @Override
    public void updateInbound(IntegrationMessage msg) {
        if (TRIM_BODY_ELEMENTS && msg.getIntegrationMessageState().compareTo(RSPCommunicationMessageState.SUCCESSFUL) >= 0) {
            msg.getBodyElements().clear();
        }
        boolean exists = false;
        synchronized (inboundMsgSet) {
            // put returns the previous value for this id, so a non-null result means the message
            // replaced an earlier entry with the same id.
            exists = inboundMsgSet.put(msg.getId(), msg) != null;
        }

        // With false the call may return null when no observer handler is available; notifications
        // are then skipped, but the message stays stored.
        ObserverHandler oh = RSPContainerHelper.getObserverHandler(false);
        if (oh != null) {
            if (!exists) {
                oh.add(INTEGRATION_INBOUND_NOTIF_KEY, msg);
            } else {
                oh.update(INTEGRATION_INBOUND_NOTIF_KEY, msg);
            }
        }

        // Only a new id can grow the map, so a replacement never triggers trimming.
        if (!exists) {
            trimInbound();
        }
    }

    @Override
    public void updateOutbound(IntegrationMessage msg) {
        if (TRIM_BODY_ELEMENTS && msg.getIntegrationMessageState().compareTo(RSPCommunicationMessageState.SUCCESSFUL) >= 0) {
            msg.getBodyElements().clear();
        }
        boolean exists = false;
        synchronized (outboundMsgSet) {
            exists = outboundMsgSet.put(msg.getId(), msg) != null;
        }

        ObserverHandler oh = RSPContainerHelper.getObserverHandler(false);
        if (oh != null) {
            if (!exists) {
                oh.add(INTEGRATION_OUTBOUND_NOTIF_KEY, msg);
            } else {
                oh.update(INTEGRATION_OUTBOUND_NOTIF_KEY, msg);
            }
        }

        if (!exists) {
            trimOutbound();
        }
    }

    @Override
    public List<IntegrationMessage> getInboundMessages() {
        synchronized (inboundMsgSet) {
            // The copy is made under the lock, so callers can iterate or change the returned list
            // without touching or blocking the archive.
            return new LinkedList<IntegrationMessage>(inboundMsgSet.values());
        }
    }

    @Override
    public List<IntegrationMessage> getOutboundMessages() {
        synchronized (outboundMsgSet) {
            return new LinkedList<IntegrationMessage>(outboundMsgSet.values());
        }
    }

    @Override
    public void clearInboundMessages() {
        List<IntegrationMessage> oldSet;
        synchronized (inboundMsgSet) {
            // Values are copied before clearing so observers get removeAll with exactly the
            // dropped messages; an empty archive yields an empty list.
            oldSet = new ArrayList<>(inboundMsgSet.values());
            inboundMsgSet.clear();
        }

        ObserverHandler oh = RSPContainerHelper.getObserverHandler(false);
        if (oh != null) {
            oh.removeAll(INTEGRATION_INBOUND_NOTIF_KEY, oldSet);
        }
    }

    @Override
    public void clearOutboundMessages() {
        List<IntegrationMessage> oldSet;
        synchronized (outboundMsgSet) {
            oldSet = new ArrayList<>(outboundMsgSet.values());
            outboundMsgSet.clear();
        }

        ObserverHandler oh = RSPContainerHelper.getObserverHandler(false);
        if (oh != null) {
            oh.removeAll(INTEGRATION_OUTBOUND_NOTIF_KEY, oldSet);
        }
    }

    @Override
    public void removeInboundMessage(String msgId) {
        IntegrationMessage oldMsg;
        synchronized (inboundMsgSet) {
            oldMsg = inboundMsgSet.remove(msgId);
        }
        // An unknown id removes nothing and sends no notification.
        if (oldMsg != null) {
            ObserverHandler oh = RSPContainerHelper.getObserverHandler(false);
            if (oh != null) {
                oh.remove(INTEGRATION_INBOUND_NOTIF_KEY, oldMsg);
            }
        }
    }

    @Override
    public void removeOutboundMessage(String msgId) {
        IntegrationMessage oldMsg;
        synchronized (outboundMsgSet) {
            oldMsg = outboundMsgSet.remove(msgId);
        }
        if (oldMsg != null) {
            ObserverHandler oh = RSPContainerHelper.getObserverHandler(false);
            if (oh != null) {
                oh.remove(INTEGRATION_OUTBOUND_NOTIF_KEY, oldMsg);
            }
        }
    }

    private void trimInbound() {
        // Size is read before taking the lock; below 1000 entries nothing is removed.
        if (inboundMsgSet.size() < INBOUND_LIST_SIZE) {
            // the list is not yet large enough to trim
            return;
        }
        List<IntegrationMessage> toRemoveMessageList = new ArrayList<>(INBOUND_TRIM_SIZE);
        synchronized (inboundMsgSet) {
            // Walks from the smallest key and removes through the iterator, stopping after 100
            // entries or when the map runs out.
            Iterator<Map.Entry<String, IntegrationMessage>> it = inboundMsgSet.entrySet().iterator();
            int counter = 0;
            while (counter < INBOUND_TRIM_SIZE && it.hasNext()) {
                IntegrationMessage msg = it.next().getValue();
                it.remove();
                toRemoveMessageList.add(msg);
                counter++;
            }
        }

        // The observer call happens after the synchronized block, so the handler never runs while
        // the map is locked.
        ObserverHandler oh = RSPContainerHelper.getObserverHandler(false);
        if (oh != null) {
            oh.removeAll(INTEGRATION_INBOUND_NOTIF_KEY, toRemoveMessageList);
        }
    }

    /**
     * Same trimming rule as trimInbound, applied to the outbound map and key.
     */
    private void trimOutbound() {
        if (outboundMsgSet.size() < OUTBOUND_LIST_SIZE) {
            // the list is not yet large enough to trim
            return;
        }
        List<IntegrationMessage> toRemoveMessageList = new ArrayList<>(OUTBOUND_TRIM_SIZE);
        synchronized (outboundMsgSet) {
            Iterator<Map.Entry<String, IntegrationMessage>> it = outboundMsgSet.entrySet().iterator();
            int counter = 0;
            while (counter < OUTBOUND_TRIM_SIZE && it.hasNext()) {
                IntegrationMessage msg = it.next().getValue();
                it.remove();
                toRemoveMessageList.add(msg);
                counter++;
            }
        }

        ObserverHandler oh = RSPContainerHelper.getObserverHandler(false);
        if (oh != null) {
            oh.removeAll(INTEGRATION_OUTBOUND_NOTIF_KEY, toRemoveMessageList);
        }
    }
}
