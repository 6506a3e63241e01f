/*
 * Keeps a registry of content providers for web clients and passes model change events on to them.
 * Two maps share the same keys, such as a model class name. contentProviderMap holds one provider
 * per key and feeds the typed getters, sessionDestroyed, handleException and stopRSP. updateMap
 * holds the set of providers registered for change events on a key and feeds add, addAll, remove,
 * removeAll, update, updateAll and inputChanged. Both maps exist only between initializeRSP and
 * shutdownRSP, so registration, lookup and dispatch must run inside that window. The view provider
 * getters create the typed content provider on first use and ask it for a view for the session.
 */
package com.valtezo.minnal.web.provider;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.remote.WebClientHandler;

import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultWebClientHandler implements WebClientHandler, RSPComponentLifecycle {

	protected final static Logger logger = Logger.getLogger(DefaultWebClientHandler.class);

	private static final long serialVersionUID = 1L;


	/**
	 * The content providers, by key
	 */
	protected Map<String, ContentProvider> contentProviderMap;

	/**
	 * Maps a key to the content providers registered for it
	 */
	private Map<String, Collection<ContentProvider>> updateMap;

	/**
	 * Has no effect here; only sessionDestroyed passes the end of a session on to the content
	 * providers.
	 */
	@Override
	public void removeClientsForSession(String sessionId) {
		// nothing to do
	}

	@Override
	public void registerContentProvider(String key, ContentProvider contentProvider) {
		Collection<ContentProvider> contentProviders;
		// The get-or-create of a key's set runs under the updateMap lock, so two registrations
		// racing on a new key share one set rather than one overwriting the other's. The set is
		// itself synchronized, so the add that follows needs no outer lock.
		synchronized (this.updateMap) {
			contentProviders = this.updateMap.get(key);
			if (contentProviders == null) {
				contentProviders = Collections.synchronizedSet(new HashSet<ContentProvider>());
				this.updateMap.put(key, contentProviders);
			}
		}
		// Backed by a HashSet, so a provider equal to one already in the set is not added again
		// and receives each event once.
		contentProviders.add(contentProvider);

		// This also makes the provider the single entry for the key in contentProviderMap,
		// replacing any earlier one there. getContentProvider therefore returns the latest
		// registered provider, while updateMap keeps all of them.
		this.contentProviderMap.put(key, contentProvider);

		logger.info("Registered ContentProvider " + key + " / " + contentProvider);
	}

	/**
	 * @see WebClientHandler#unregisterContentProvider(java.lang.String,
	 *      ContentProvider)
	 */
	@Override
	public void unregisterContentProvider(String key, ContentProvider contentProvider) {
		// Removes the provider from the key's event set only, and the set stays mapped even when
		// it becomes empty. An unknown key or a provider missing from the set is logged as an
		// error and otherwise ignored.
		Collection<ContentProvider> contentProviders = this.updateMap.get(key);
		if (contentProviders == null) {
			logger.error("ContentProvider " + key + " / " + contentProvider + " is not registered!");
			return;
		}

		if (contentProviders.remove(contentProvider)) {
			logger.info("Unregistered ContentProvider " + key + " / " + contentProvider);
		} else {
			logger.error("ContentProvider " + key + " / " + contentProvider + " is not registered!");
		}
	}

	/**
	 * @see WebClientHandler#getContentProvider(java.lang.String)
	 */
	@Override
	public ContentProvider getContentProvider(String key) {
		return this.contentProviderMap.get(key);
	}

	/**
	 * @see WebClientHandler#addContentProvider(java.lang.String,
	 *      ContentProvider)
	 */
	@Override
	public void addContentProvider(String key, ContentProvider contentProvider) {
		// Puts the provider into contentProviderMap only. It then receives session, exception and
		// stop calls, but no change events until registerContentProvider adds it to updateMap.
		this.contentProviderMap.put(key, contentProvider);
	}

	@Override
	public ResourceContentProvider getResourceContentProvider() {

		// The synchronized map uses itself as its mutex, so locking on it makes the lookup and the
		// put one atomic step, and concurrent callers get the same instance. The new provider is
		// not initialized here; its getViewProvider does that on first use.
		synchronized (this.contentProviderMap) {

			// The cast throws ClassCastException if another kind of provider was stored under this
			// key through addContentProvider or registerContentProvider.
			ResourceContentProvider contentProvider = (ResourceContentProvider) getContentProvider(Resource.class
					.getName());
			if (contentProvider == null) {

				contentProvider = new ResourceContentProvider();
				addContentProvider(Resource.class.getName(), contentProvider);

				logger.info("Created ResourceContentProvider...");
			}

			return contentProvider;
		}
	}

	@Override
	public WorkflowContentProvider getWorkflowContentProvider() {

		// Uses the same lock-guarded lazy creation as the Resource getter, keyed by the Workflow
		// class name.
		synchronized (this.contentProviderMap) {

			WorkflowContentProvider contentProvider = (WorkflowContentProvider) getContentProvider(Workflow.class
					.getName());
			if (contentProvider == null) {
				contentProvider = new WorkflowContentProvider();
				addContentProvider(Workflow.class.getName(), contentProvider);

				logger.info("Created WorkflowContentProvider...");
			}

			return contentProvider;
		}
	}

	@Override
	public OrderContentProvider getOrderContentProvider() {
		synchronized (this.contentProviderMap) {
			// Order.class.getName() equals OrderContentProvider.KEY, so the provider's own
			// registration during initialize lands on this same key.
			OrderContentProvider contentProvider = (OrderContentProvider) getContentProvider(Order.class.getName());
			if (contentProvider == null) {
				contentProvider = new OrderContentProvider();
				addContentProvider(Order.class.getName(), contentProvider);

				logger.info("Created OrderContentProvider...");
			}

			return contentProvider;
		}
	}

	/*
	 * @see WebClientHandler#sessionDestroyed(java.lang.String)
	 */
	@Override
	public void sessionDestroyed(String sessionId) {

		logger.info("Notifying content providers of destroyed session " + sessionId + "...");

		Collection<ContentProvider> contentProviders;
		// The values are copied under the map lock and the providers are called outside it. A slow
		// provider then does not hold up registration, and a provider that changes the map during
		// its callback cannot disturb the loop.
		synchronized (this.contentProviderMap) {
			contentProviders = new ArrayList<ContentProvider>(this.contentProviderMap.values());
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.sessionDestroyed(sessionId);
		}

		logger.info("Done.");
	}


	@Override
	public boolean initializeRSP() {

		// These are synchronized wrappers; compound steps such as get-then-put still need an
		// explicit lock on the map, as the typed getters take.
		this.contentProviderMap = Collections.synchronizedMap(new HashMap<String, ContentProvider>());

		this.updateMap = Collections.synchronizedMap(new HashMap<String, Collection<ContentProvider>>());

		return true;
	}

	@Override
	public boolean runRSP() {

		return true;
	}

	/**
	 * @see RSPComponentLifecycle#stopRSP()
	 */
	@Override
	public boolean stopRSP() {

		// The null check covers a handler that was never initialized or is already shut down. Each
		// provider's stop runs over a copy while the map lock is held, so a provider that reenters
		// the handler on this thread does not break the iteration.
		if (this.contentProviderMap != null) {
			// stop a copy of the content providers
			synchronized (this.contentProviderMap) {
				for (ContentProvider contentProvider : new ArrayList<ContentProvider>(this.contentProviderMap.values())) {
					contentProvider.stop();
				}
			}
		}

		logger.info("Stopped all content providers.");

		return true;
	}

	/**
	 * @see RSPComponentLifecycle#shutdownRSP()
	 */
	@Override
	public boolean shutdownRSP() {

		// Clears and drops both maps. Registration, lookup and dispatch need a fresh initializeRSP
		// before they can be used again.
		if (this.contentProviderMap != null) {
			this.contentProviderMap.clear();
			this.contentProviderMap = null;
		}

		if (this.updateMap != null) {
			this.updateMap.clear();
			this.updateMap = null;
		}

		return true;
	}

	/**
	 * Forwards the addition to the content providers registered for the key
	 * 
	 * @see com.weltavex.core.remote.WebClientHandler#add(java.lang.String,
	 *      com.weltavex.core.base.model.IObservable)
	 */
	@Override
	public void add(String key, IObservable observable) {

		// Unknown keys are ignored. The key's set is copied while holding its own monitor, which
		// is the lock the synchronized set uses, so the snapshot is consistent. Providers are then
		// called outside that lock, and one registered or unregistered in the meantime only shows
		// up on the next event. Example: with two providers under "X", add("X", o) reaches each
		// once, while add("Y", o) reaches none.
		Collection<ContentProvider> contentProviders = this.updateMap.get(key);

		if (contentProviders == null) {
			return;
		}

		synchronized (contentProviders) {
			contentProviders = new ArrayList<ContentProvider>(contentProviders);
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.add(key, observable);
		}
	}

	/**
	 * Forwards the additions to the content providers registered for the key
	 * 
	 * @see com.weltavex.core.remote.WebClientHandler#addAll(java.lang.String,
	 *      java.util.List)
	 */
	@Override
	public void addAll(String key, List<? extends IObservable> observables) {

		// Uses the same snapshot-then-dispatch pattern as add, passing the whole list to each
		// provider in a single call.
		Collection<ContentProvider> contentProviders = this.updateMap.get(key);

		if (contentProviders == null) {
			return;
		}

		synchronized (contentProviders) {
			contentProviders = new ArrayList<ContentProvider>(contentProviders);
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.addAll(key, observables);
		}

	}


	/**
	 * Used to remove stale remote objects
	 * 
	 * @throws java.rmi.RemoteException
	 * @throws java.rmi.AccessException
	 * @throws NotBoundException
	 */
	protected void removeStaleRemoteObjects(Registry registry) throws RemoteException, AccessException,
			NotBoundException {

		// Scans every name bound in the registry and acts only on the three fixed handler names;
		// other names are just logged. For each match the stub is unexported with force set to
		// true, which applies even while calls are in progress, and is then unbound. Each of those
		// two steps logs its own failure and the loop continues, while a failure in list or lookup
		// propagates to the caller.
		String[] objectNames = registry.list();
		logger.info("Looking for stale RSP Remote objects...");
		for (String objectName : objectNames) {
			logger.info("Object bound: " + objectName);
			if (objectName.equals("QueryHandler") || objectName.equals("ServiceHandler")
					|| objectName.equals("ClientHandler")) {
				logger.warn(objectName + " is still bound. Unbinding...");
				Remote stub = registry.lookup(objectName);
				try {
					UnicastRemoteObject.unexportObject(stub, true);
				} catch (Exception e) {
					logger.error("Error unexporting: " + e.getMessage());
				}
				try {
					registry.unbind(objectName);
				} catch (Exception e) {
					logger.error("Error unbinding: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * For removal from the targeted classes
	 * 
	 * @see com.weltavex.core.remote.WebClientHandler#remove(java.lang.String,
	 *      com.weltavex.core.base.model.IObservable)
	 */
	@Override
	public void remove(String key, IObservable observable) {

		// Uses the same snapshot-then-dispatch pattern as add.
		Collection<ContentProvider> contentProviders = this.updateMap.get(key);

		if (contentProviders == null) {
			return;
		}

		synchronized (contentProviders) {
			contentProviders = new ArrayList<ContentProvider>(contentProviders);
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.remove(key, observable);
		}
	}

	/**
	 * @see com.weltavex.core.remote.WebClientHandler#removeAll(java.lang.String,
	 *      java.util.List)
	 */
	@Override
	public void removeAll(String key, List<? extends IObservable> observables) {

		// Uses the same snapshot-then-dispatch pattern as add, passing the whole list.
		Collection<ContentProvider> contentProviders = this.updateMap.get(key);

		if (contentProviders == null) {
			return;
		}

		synchronized (contentProviders) {
			contentProviders = new ArrayList<ContentProvider>(contentProviders);
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.removeAll(key, observables);
		}
	}

	/**
	 * @see com.weltavex.core.remote.WebClientHandler#update(java.lang.String,
	 *      com.weltavex.core.base.model.IObservable)
	 */
	@Override
	public void update(String key, IObservable observable) {

		// Uses the same snapshot-then-dispatch pattern as add.
		Collection<ContentProvider> contentProviders = this.updateMap.get(key);

		if (contentProviders == null) {
			return;
		}

		synchronized (contentProviders) {
			contentProviders = new ArrayList<ContentProvider>(contentProviders);
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.update(key, observable);
		}
	}

	/**
	 * @see com.weltavex.core.remote.WebClientHandler#updateAll(java.lang.String,
	 *      java.util.List)
	 */
	@Override
	public void updateAll(String key, List<? extends IObservable> observables) {

		// Uses the same snapshot-then-dispatch pattern as add, passing the whole list.
		Collection<ContentProvider> contentProviders = this.updateMap.get(key);

		if (contentProviders == null) {
			return;
		}

		synchronized (contentProviders) {
			contentProviders = new ArrayList<ContentProvider>(contentProviders);
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.updateAll(key, observables);
		}
	}

	/**
	 * @see com.weltavex.core.remote.WebClientHandler#handleException(java.lang.Exception)
	 */
	@Override
	public void handleException(Exception exception) {

		Collection<ContentProvider> contentProviders;
		// Reaches every provider in contentProviderMap, including ones never registered for
		// events, with the same copy-then-call pattern as sessionDestroyed.
		synchronized (this.contentProviderMap) {
			contentProviders = new ArrayList<ContentProvider>(this.contentProviderMap.values());
		}

		for (ContentProvider provider : contentProviders) {
			provider.handleException(exception);
		}
	}

	/**
	 * @see com.weltavex.core.remote.WebClientHandler#inputChanged(java.lang.String,
	 *      java.util.List)
	 */
	@Override
	public void inputChanged(String key, List<? extends IObservable> observables) {

		// Only providers registered for this key hear of the new input, and they are called over a
		// snapshot as in add.
		Collection<ContentProvider> contentProviders = this.updateMap.get(key);

		if (contentProviders == null) {
			return;
		}

		synchronized (contentProviders) {
			contentProviders = new ArrayList<ContentProvider>(contentProviders);
		}

		for (ContentProvider contentProvider : contentProviders) {
			contentProvider.inputChanged(key, observables);
		}

	}

	/**
	 * The certificate is stored first, so code running on this thread during the call can read it
	 * from CertificateThreadLocal, including a first-time initialize of the content provider. The
	 * content provider then returns its cached view for this session and view id, or builds one
	 * ordered by wrapper id.
	 */
	@Override
	public OrderViewProvider getOrderViewProvider(String sessionId, String viewId, List<RSPSelector<Order>> selectors,
			Certificate certificate) throws RemoteException {
		// inject the certificate on the thread
		CertificateThreadLocal.set(certificate);

		return getOrderContentProvider().getViewProvider(OrderViewProvider.class, sessionId, viewId, selectors);
	}

	@Override
	public ResourceViewProvider getResourceViewProvider(String sessionId, String viewId,
			List<RSPSelector<Resource>> selectors, Certificate certificate) throws RemoteException {
		// inject the certificate on the thread
		CertificateThreadLocal.set(certificate);
		// Follows the same certificate-then-delegate order as the Order getter, for resources.
		return getResourceContentProvider().getViewProvider(ResourceViewProvider.class, sessionId, viewId, selectors);
	}

	@Override
	public WorkflowViewProvider getWorkflowViewProvider(String sessionId, String viewId,
			List<RSPSelector<Workflow>> selectors, Certificate certificate) throws RemoteException {
		// inject the certificate on the thread
		CertificateThreadLocal.set(certificate);
		// Follows the same certificate-then-delegate order as the Order getter, for workflows.
		return getWorkflowContentProvider().getViewProvider(WorkflowViewProvider.class, sessionId, viewId, selectors);
	}

	@Override
	public Boolean isEnable() throws RemoteException {
		// Always reports the handler as enabled.
		return true;
	}

}
