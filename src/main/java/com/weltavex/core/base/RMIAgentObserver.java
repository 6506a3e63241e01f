package com.weltavex.core.base;

import com.weltavex.core.base.model.IObservable;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * Remote callback for changes to observed objects of type T, keyed by the workspace where they
 * changed. Each method crosses the RMI boundary, so every call may fail with RemoteException, and
 * arguments must be transferable by RMI. There are single and list variants for add, update and
 * remove.
 */
public interface RMIAgentObserver<T extends IObservable> extends Remote {

	/**
	 * @param changedWorkspace
	 * @param changes
	 * @throws RemoteException
	 */
	public void update(String changedWorkspace, T changes) throws RemoteException;

	/**
	 * @param changedWorkspace
	 * @param changes
	 * @throws RemoteException
	 */
	public void updateAll(String changedWorkspace, List<T> changes) throws RemoteException;

	/**
	 * @param changedWorkspace
	 * @param removed
	 * @throws RemoteException
	 */

	public void remove(String changedWorkspace, T removed) throws RemoteException;

	/**
	 * @param changedWorkspace
	 * @param changes
	 * @throws RemoteException
	 */
	public void removeAll(String changedWorkspace, List<T> changes) throws RemoteException;

	/**
	 * @param changedWorkspace
	 * @param added
	 * @throws RemoteException
	 */
	public void add(String changedWorkspace, T added) throws RemoteException;

	/**
	 * @param changedWorkspace
	 * @param changes
	 * @throws RemoteException
	 */
	public void addAll(String changedWorkspace, List<T> changes) throws RemoteException;

	/**
	 * @param changedWorkspace
	 * @param changes
	 * @throws RemoteException
	 */
	public void inputChanged(String changedWorkspace, Collection<T> changes)
			throws RemoteException;

	/**
	 * @param ex
	 * @throws RemoteException
	 */
	public void handleException(Exception ex) throws RemoteException;

	/**
	 * @param state
	 * @param message
	 * @return
	 * @throws RemoteException
	 */
	public ServerStateEvent serverMsg(ServerStateEvent state, String message)
			throws RemoteException;

}
