package com.weltavex.core.base.handler;

import com.weltavex.core.base.AgentObserver;
import com.weltavex.core.base.ClientUpdater;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.ITransactionObject;
import com.weltavex.core.planning.handler.ViolationHandler;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Extends Serializable, so implementations must keep their fields serializable or transient.
 */
public interface ObserverHandler extends Serializable {

	/**
	 * Interface fields are implicitly public static final, so this one logger is shared by every
	 * implementation.
	 */
	Logger logger = Logger.getLogger(ObserverHandler.class);

	void setClientUpdater(ClientUpdater ClientUpdater);

	/**
	 * @deprecated use {@link #addObserver(String, AgentObserver)}
	 */
	@Deprecated
	void addObserver(AgentObserver observer);

	void addObserver(String reference, AgentObserver observer);

	/**
	 * @deprecated use {@link #removeObserver(String, AgentObserver)}
	 */
	@Deprecated
	void removeObserver(AgentObserver observer);

	void removeObserver(String reference, AgentObserver observer);

	void update(String msg, IObservable object);

	/**
	 * The List overloads of update, remove and add take ITransactionObject lists. For lists of
	 * IObservable, use updateAll, removeAll and addAll.
	 */
	void updateAll(String msg, List<? extends IObservable> list);

	void remove(String msg, IObservable object);

	void removeAll(String msg, List<? extends IObservable> list);

	void add(String msg, IObservable object);

	void addAll(String msg, List<? extends IObservable> list);

	void inputChanged(String msg, Collection<? extends IObservable> list);

	void handleException(Exception e);

	<T extends AgentObserver> List<T> getObserversOfType(Class<T> clazz);

	/**
	 * Update all equal Observables with new object, handles the subObservers
	 * @param msg Message of the Update
	 * @param objList List of new Observable-Objects
	 */
	void update(String msg, List<? extends ITransactionObject> objList);
	
	void remove(String msg, List<? extends ITransactionObject> objList);
	
	void add(String msg, List<? extends ITransactionObject> objList);

	/**
	 * @deprecated observers have to be added with {@link #addObserver(String, AgentObserver)};
	 * call {@link ViolationHandler} directly
	 */
	@Deprecated
	List<ViolationHandler> getViolationHandlers();
}
