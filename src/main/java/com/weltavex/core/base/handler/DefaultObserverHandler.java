package com.weltavex.core.base.handler;

import com.weltavex.core.base.AgentObserver;
import com.weltavex.core.base.ClientUpdater;
import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.ITransactionObject;
import com.weltavex.core.planning.handler.ViolationHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The DefaultObserverHandler implements RSPComponentLifecycle for easy registration at
 * the RSPContainer. It maintains a map of AgentObserver sets, keyed by the observed type.
 * All observation events are forwarded from here to the registered observers and the
 * client updater. Every new AgentObserver has to be added via addObserver, and removed
 * from the registered observers via removeObserver. Access to the internal map is
 * synchronized in the registration and notification methods.
 */
public class DefaultObserverHandler implements ObserverHandler,
	RSPComponentLifecycle,
	Serializable {
	@Deprecated
	public static final String KEY_ALL = "KEY_ALL";

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(DefaultObserverHandler.class);

	/**
	 * Holds one set of observers per key. Because these are sets, an observer added twice under
	 * the same key is notified once. An observer registered under both a key and KEY_ALL is
	 * notified twice for that key. Empty sets are removed, so any key present here has at least
	 * one observer.
	 */
	private Map<String, Set<AgentObserver>> agentObserversMap =
			new HashMap<String, Set<AgentObserver>>();

	/**
	 * Updates Client
	 */
	private ClientUpdater clientUpdater;

	@Override
	@Deprecated
	public synchronized void addObserver(AgentObserver agentObserver) {
		addObserver(KEY_ALL, agentObserver);
	}

	@Override
	public synchronized void addObserver(String who, AgentObserver agentObserver) {
		// lookup set of AgentObservers
		Set<AgentObserver> observers = agentObserversMap.get(who);

		// create the set for this key if missing
		if (observers == null) {
			observers = new HashSet<AgentObserver>();
			agentObserversMap.put(who, observers);
		}
		observers.add(agentObserver);
		logger.info("registered AgentObserver " + who + " / " + agentObserver);
	}

	@Override
	@Deprecated
	public synchronized void removeObserver(AgentObserver agentObserver) {
		// remove from General
		removeObserver(KEY_ALL, agentObserver);
	}

	@Override
	public synchronized void removeObserver(String who, AgentObserver agentObserver) {
		// lookup set of AgentObservers
		Collection<AgentObserver> observers = agentObserversMap.get(who);

		// remove observer from map of agents
		if (observers == null) {
			logger.error("AgentObserver " + agentObserver + " is not registered!");
		} else if (!observers.remove(agentObserver)) {
			logger.error("AgentObserver " + agentObserver + " is not registered!");
		} else {
			if (observers.isEmpty()) {
				// Dropping the empty set keeps containsKey(KEY_ALL) meaning that at least one
				// catch-all observer exists.
				agentObserversMap.remove(who);
			}
			logger.info("removed AgentObserver " + agentObserver);
		}
	}

	@Override
	public synchronized void setClientUpdater(ClientUpdater clientUpdater) {
		logger.info("Set ClientUpdater " + clientUpdater);
		this.clientUpdater = clientUpdater;
	}

	@Override
	@Deprecated
	public synchronized void remove(String who, IObservable removedObject) {
		if (who != null && removedObject != null) {
			// take all observers belonging to who
			Collection<AgentObserver> classObservers = agentObserversMap.get(who);
			// remove for observers with right who
			if (classObservers != null) {
				// Observers are called while this handler's lock is held. An observer that adds or
				// removes an observer under the key being iterated changes the HashSet during
				// iteration and causes a ConcurrentModificationException.
				for (AgentObserver observer : classObservers) {
					observer.remove(who, removedObject);
				}
			}
			// remove for observers with no who
			if (agentObserversMap.containsKey(KEY_ALL) && !who.equals(KEY_ALL) ) {
				for (AgentObserver observer : agentObserversMap.get(KEY_ALL)) {
					observer.remove(who, removedObject);
				}
			}
			// remove in Client
			if (clientUpdater != null) {
				clientUpdater.remove(who, removedObject);
			}
		} else
			logger.error("Received illegal remove with null objects");
	}

	@Override
	public synchronized void removeAll(String who,
			List<? extends IObservable> removedObjects) {
		// A null key or list is only logged. An empty list returns without notifying anyone,
		// including the client updater.
		if (who == null || removedObjects == null) {
			logger.error("Received illegal remove with null objects");
		} else if (removedObjects.size() == 0) {
			return;
		} else {
			// take all observers belonging to who
			Collection<AgentObserver> classObservers = agentObserversMap.get(who);
			// remove for observers with right who
			if (classObservers != null) {
				for (AgentObserver observer : classObservers) {
					observer.removeAll(who, removedObjects);
				}
			}
			// remove for observers with no who
			if (agentObserversMap.containsKey(KEY_ALL) && !who.equals(KEY_ALL)) {
				for (AgentObserver observer : agentObserversMap.get(KEY_ALL)) {
					observer.removeAll(who, removedObjects);
				}
			}
			// remove in Client
			if (clientUpdater != null) {
				clientUpdater.removeAll(who, removedObjects);
			}
		}
	}

	@Override
	@Deprecated
	public synchronized void add(String who, IObservable addedObject) {
		if (who != null && addedObject != null) {
			// take all observers belonging to who
			Collection<AgentObserver> classObservers = agentObserversMap.get(who);
			// add for observers with right who
			if (classObservers != null) {
				for (AgentObserver observer : classObservers)
					observer.add(who, addedObject);
			}
			// add for observers with no who
			if (agentObserversMap.containsKey(KEY_ALL) && !who.equals(KEY_ALL)) {
				for (AgentObserver observer : agentObserversMap.get(KEY_ALL)) {
					observer.add(who, addedObject);
				}
			}
			// add in Client
			if (clientUpdater != null) {
				clientUpdater.add(who, addedObject);
			}
		} else
			logger.error("Received illegal remove with null objects");
	}

	@Override
	public synchronized void addAll(String who, List<? extends IObservable> addedObjects) {
		// A null key or list is only logged. An empty list returns without notifying anyone.
		if (who == null || addedObjects == null)
			logger.error("Received illegal remove with null objects");
		else if (addedObjects.size() == 0) {
			return;
		} else {
			// take all observers belonging to who
			Collection<AgentObserver> classObservers = agentObserversMap.get(who);
			// add for observers with right who
			if (classObservers != null) {
				for (AgentObserver observer : classObservers)
					observer.addAll(who, addedObjects);
			}
			// add for observers with no who
			if (agentObserversMap.containsKey(KEY_ALL) && !who.equals(KEY_ALL)) {
				for (AgentObserver observer : agentObserversMap.get(KEY_ALL)) {
					observer.addAll(who, addedObjects);
				}
			}
			// add in Client
			if (clientUpdater != null) {
				clientUpdater.addAll(who, addedObjects);
			}
		}
	}

	@Override
	@Deprecated
	public synchronized void update(String who, IObservable updatedObject) {
		if (who != null && updatedObject != null) {
			// take all observers belonging to who
			Collection<AgentObserver> classObservers = agentObserversMap.get(who);
			// update for observers with right who
			if (classObservers != null) {
				for (AgentObserver observer : classObservers) {
					observer.update(who, updatedObject);
				}
			}
			// update for observers with no who
			if (agentObserversMap.containsKey(KEY_ALL) && !who.equals(KEY_ALL)) {
				for (AgentObserver observer : agentObserversMap.get(KEY_ALL)) {
					observer.update(who, updatedObject);
				}
			}
			// update in Client
			if (clientUpdater != null)
				clientUpdater.update(who, updatedObject);
		} else
			logger.error("Received illegal remove with null objects");
	}

	@Override
	public synchronized void updateAll(String who, List<? extends IObservable> updatedObjects) {
		// A null key or list is only logged. An empty list returns without notifying anyone.
		if (who == null || updatedObjects == null)
			logger.error("Received illegal remove with null objects");
		else if (updatedObjects.size() == 0) {
			return;
		} else {
			// take all observers belonging to who
			Collection<AgentObserver> classObservers = agentObserversMap.get(who);
			// update for observers with right who
			if (classObservers != null) {
				for (AgentObserver observer : classObservers) {
					observer.updateAll(who, updatedObjects);
				}
			}
			// update for observers with no who
			if (agentObserversMap.containsKey(KEY_ALL) && !who.equals(KEY_ALL)) {
				for (AgentObserver observer : agentObserversMap.get(KEY_ALL)) {
					observer.updateAll(who, updatedObjects);
				}
			}
			// update in Client
			if (clientUpdater != null)
				clientUpdater.updateAll(who, updatedObjects);
		}
	}

	@Override
	public synchronized void inputChanged(String who, Collection<? extends IObservable> updatedObjects) {
		// Unlike the other list methods, an empty collection is logged as an error here rather
		// than silently ignored.
		if (who == null || updatedObjects == null || updatedObjects.size() == 0)
			logger.error("Received illegal remove with null objects");
		else {
			// take all observers belonging to who
			Collection<AgentObserver> classObservers = agentObserversMap.get(who);
			// notify observers with right who
			if (classObservers != null) {
				for (AgentObserver observer : classObservers) {
					observer.inputChanged(who, updatedObjects);
				}
			}
			// notify observers with no who
			if (agentObserversMap.containsKey(KEY_ALL) && !who.equals(KEY_ALL)) {
				for (AgentObserver observer : agentObserversMap.get(KEY_ALL)) {
					observer.inputChanged(who, updatedObjects);
				}
			}
			// update in Client
			if (clientUpdater != null)
				clientUpdater.inputChanged(who, updatedObjects);
		}
	}

	/**
	 * Observers are called outside this handler's lock, unlike in the notifying methods. Observers registered under
	 * several keys are gathered into one set, so each receives the exception only once.
	 */
	@Override
	public void handleException(Exception exception) {
		// Iterate over all observers
		Set<AgentObserver> uniqueAgentObservers = new HashSet<AgentObserver>();
		synchronized (this) {
			for (Set<AgentObserver> currentObservers : agentObserversMap
					.values()) {
				uniqueAgentObservers.addAll(currentObservers);
			}
		}
		for (AgentObserver observer : uniqueAgentObservers) {
			observer.handleException(exception);
		}
		// handle Exception on Client
		if (clientUpdater != null)
			clientUpdater.handleException(exception);
	}

	/**
	 * The initializeRSP sequence.
	 */
	@Override
	public boolean initializeRSP() {
		return true;
	}

	/**
	 * The runRSP sequence.
	 */
	@Override
	public boolean runRSP() {
		return true;
	}

	/**
	 * The graceful shutdownRSP sequence.
	 */
	@Override
	public boolean shutdownRSP() {
		return true;
	}

	/**
	 * The stopRSP sequence.
	 */
	@Override
	public boolean stopRSP() {
		return true;
	}

	@Override
	public synchronized <T extends AgentObserver> List<T> getObserversOfType(Class<T> clazz) {
		// The set removes observers found under several keys. The list order follows HashSet
		// iteration, not registration order.
		Set<T> result = new HashSet<T>();
		for(Set<AgentObserver> observers : agentObserversMap.values()){
			for(AgentObserver agentObserver:observers){
				if(clazz.isInstance(agentObserver)){
					result.add((T)agentObserver);
				}
			}
		}
		return new ArrayList<T>(result);
	}

	@Override
	@Deprecated
	public List<ViolationHandler> getViolationHandlers() {
		return getObserversOfType(ViolationHandler.class);
	}

	@Override
	public void update(String who, List<? extends ITransactionObject> updatedObjects) {
		// Elements that do not implement IObservable are dropped. If none remain, updateAll
		// returns without notifying anyone. A null list fails at size() here, before updateAll's
		// null check.
		List<IObservable> converted = new ArrayList<>(updatedObjects.size());
		for(ITransactionObject transactionObject : updatedObjects){
			if(transactionObject instanceof IObservable)
				converted.add((IObservable) transactionObject);
		}
		updateAll(who, converted);
	}

	@Override
	public void remove(String who, List<? extends ITransactionObject> removedObjects) {
		// Elements that do not implement IObservable are dropped. If none remain, removeAll
		// returns without notifying anyone.
		List<IObservable> converted = new ArrayList<>(removedObjects.size());
		for(ITransactionObject transactionObject : removedObjects){
			if(transactionObject instanceof IObservable)
				converted.add((IObservable) transactionObject);
		}
		removeAll(who, converted);
	}

	@Override
	public void add(String who, List<? extends ITransactionObject> addedObjects) {
		// Elements that do not implement IObservable are dropped. If none remain, addAll returns
		// without notifying anyone.
		List<IObservable> converted = new ArrayList<>(addedObjects.size());
		for(ITransactionObject transactionObject : addedObjects){
			if(transactionObject instanceof IObservable)
				converted.add((IObservable) transactionObject);
		}
		addAll(who, converted);
	}
}
