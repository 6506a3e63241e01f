package com.weltavex.core.base;

import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.remote.ClientHandler;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * The ClientUpdater is used by the agent to forward recalculated variables to any existing remote client.
 * </p>
 *
 *
 */
public interface ClientUpdater {

	/**
	 * Fired if a object should be updated
	 * 
	 * @param obj
	 */
	public void update(String name, IObservable obj);

	/**
	 * Fired if a list of objects should be updated
	 * 
	 * @param observable
	 */
	public void updateAll(String name,
			List<? extends IObservable> observable);

	/**
	 * Fired if a object should be removed
	 * 
	 * @param obj
	 */
	public void remove(String name, IObservable obj);

	/**
	 * Fired if a List of objects should be removed.
	 * 
	 * @param observable
	 */
	public void removeAll(String name,
			List<? extends IObservable> observable);

	/**
	 * Fired if a object should be added
	 * 
	 * @param obj
	 */
	public void add(String name, IObservable obj);

	/**
	 * Fired if a List of objects should be added.
	 * 
	 * @param values
	 */
	public void addAll(String name, List<? extends IObservable> values);

	/**
	 * Fired if the input has changed, i.e. that the expressions take other
	 * elements and need to be recalculated
	 * 
	 * @param name
	 *            the name of the input
	 * @param obj
	 *            the values of the input
	 */
	public void inputChanged(String name,
			Collection<? extends IObservable> obj);

	/**
	 * Fired if a any exception occures inside the agent
	 * 
	 * @param e
	 */
	public void handleException(Exception e);

	/**
	 * Gives the updater the possibility to asynchronously send the updates
	 * performed before
	 */
	public void publish();

	/**
	 * Informs the updater that it stops receiving new actions
	 */
	public void requestStop();

	/**
	 * Add handler to updater
	 * 
	 * @param clientHandler
	 */
	public void addClientHandler(ClientHandler clientHandler);

	/**
	 * Remove handler to updater
	 * 
	 * @param clientHandler
	 */
	public void removeClientHandler(ClientHandler clientHandler);
}
