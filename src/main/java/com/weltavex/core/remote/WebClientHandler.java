/*
 * Declares the remote interface of a web client handler, reached over RMI. It repeats the
 * session-scoped update, add, remove and exception callbacks of ClientHandler, each also throwing
 * RemoteException. It adds registration and lookup of ContentProviders per client or session,
 * getters for shared resource, workflow and order content providers, view-provider factories
 * filtered by selectors, and a session teardown hook.
 */
package com.weltavex.core.remote;

import ch.eitchnet.privilege.model.Certificate;

import com.valtezo.minnal.web.provider.ContentProvider;
import com.valtezo.minnal.web.provider.OrderContentProvider;
import com.valtezo.minnal.web.provider.OrderViewProvider;
import com.valtezo.minnal.web.provider.ResourceContentProvider;
import com.valtezo.minnal.web.provider.ResourceViewProvider;
import com.valtezo.minnal.web.provider.WorkflowContentProvider;
import com.valtezo.minnal.web.provider.WorkflowViewProvider;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPSelector;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface WebClientHandler extends Remote {

	/*
	 * ClientHandler Methods
	 */

	public Boolean isEnable() throws RemoteException;

	/**
	 * These match the ClientHandler signatures, but this interface does not extend ClientHandler,
	 * so a type implementing that one does not satisfy this one.
	 */
	public void removeClientsForSession(String id) throws RemoteException;

	public void update(final String sessionId, IObservable rspObject) throws RemoteException;

	public void updateAll(final String sessionId, List<? extends IObservable> rspObjects) throws RemoteException;

	public void remove(final String sessionId, IObservable rspObject) throws RemoteException;

	public void removeAll(final String sessionId, List<? extends IObservable> rspObjects) throws RemoteException;

	public void add(final String sessionId, IObservable rspObject) throws RemoteException;

	public void addAll(final String sessionId, List<? extends IObservable> rspObjects) throws RemoteException;

	public void inputChanged(final String sessionId, List<? extends IObservable> objects) throws RemoteException;

	public void handleException(Exception e) throws RemoteException;

	/*
	 * ContentProvider Methods
	 */

	public void registerContentProvider(final String clientId, ContentProvider contentProvider) throws RemoteException;

	public void unregisterContentProvider(final String sessionId, ContentProvider contentProvider) throws RemoteException;

	/**
	 * T is inferred at the call site and is not checked against the registered provider, so a
	 * wrong target type fails only when the result is assigned or used.
	 */
	public <T extends ContentProvider> T getContentProvider(final String sessionId) throws RemoteException;

	/** Generic Agent ContentProvider Support **/

	public void addContentProvider(final String sessionId, ContentProvider contentProvider) throws RemoteException;

	/**
	 * These three getters take no session id, unlike the view-provider factories below.
	 */
	public ResourceContentProvider getResourceContentProvider() throws RemoteException;

	public WorkflowContentProvider getWorkflowContentProvider() throws RemoteException;

	public OrderContentProvider getOrderContentProvider() throws RemoteException;

	/**
	 * Each factory takes two session ids, selectors typed to its element kind and a certificate,
	 * and returns the view provider for that kind.
	 */
	public OrderViewProvider getOrderViewProvider(String sessionId, String sessionIdOfUser, final List<RSPSelector<Order>> selectors, Certificate certificate) throws RemoteException;
	public ResourceViewProvider getResourceViewProvider(String sessionId, String sessionIdOfUser, final List<RSPSelector<Resource>> selectors, Certificate certificate) throws RemoteException;
	public WorkflowViewProvider getWorkflowViewProvider(String sessionId, String sessionIdOfUser, final List<RSPSelector<Workflow>> selectors, Certificate certificate) throws RemoteException;

	/*
	 * Handle Care's Methods
	 */

	public void sessionDestroyed(final String sessionId) throws RemoteException;

}
