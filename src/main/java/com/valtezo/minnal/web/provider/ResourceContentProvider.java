/*
 * Holds a shared set of resources and hands out cached views of it, one per view class, session
 * and view id. On the first getViewProvider call, initialize loads the resources with a
 * MultiSelectorQuery navigated by AgentToResourceNavigator. It stores them in contentSet and
 * registers this provider under the Resource class name, the same key the web client handler uses
 * for its lazily created resource provider. stop unregisters before the base class stops. New
 * views are reset first, then given selectors, comparator and the locked contentSet, and then
 * cached.
 */
package com.valtezo.minnal.web.provider;

import com.valtezo.minnal.web.comparator.ByWrapperIdComparator;
import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.query.navigator.AgentToResourceNavigator;
import com.weltavex.core.i18n.RSPMessages;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ResourceContentProvider extends AbstractContentProvider {

	private static final long serialVersionUID = 1L;

	public final static String KEY = Resource.class.getName();

	@Override
	protected boolean isSelected(String key) {
		// Only a key equal to KEY passes; null or any other class name gives false.
		return KEY.equals(key);
	}

	@Override
	protected boolean isSelected(IObservable observable) {
		// Accepts Resource instances only; null is rejected by instanceof.
		return (observable instanceof Resource);
	}

	@Override
	protected synchronized void initialize() {
		// Repeat calls just log. The synchronized method plus this check run the query and the
		// registration at most once per successful initialization.
		if (isInitialized()) {
			logger.error("Already initialized");
			return;
		}

		// Query initialization
		RSPQuery query = new MultiSelectorQuery<Resource>();
		query.setNavigator(new AgentToResourceNavigator());
		List<Resource> resourceList = query.doQuery();
		// The set is built before registration, so it exists once changes can be forwarded to this
		// provider.
		this.contentSet = Collections.synchronizedSet(new HashSet<IObservable>(resourceList));

		try {
			// Registration lets the handler forward Resource changes here. A RemoteException
			// aborts initialization, so it is attempted again on the next request.
			RSPContainerHelper.getWebClientHandler(true).registerContentProvider(KEY, this);
		} catch (RemoteException e) {
			throw RSPMessages.newRspMsgEx("Could not register content provider " + KEY, e);
		}

		super.initialize();
	}

	@Override
	public synchronized void stop() {
		try {
			// A failing unregister is printed and swallowed so the base class still stops.
			RSPContainerHelper.getWebClientHandler(true).unregisterContentProvider(KEY, this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		super.stop();
	}

	public <E extends ResourceWrapper, T extends AbstractResourceViewProvider<E>> T getViewProvider(Class<T> clazz,
			String sessionId, String viewId, List<RSPSelector<Resource>> viewSelectors) {

		// Defaults to ordering views by wrapper id.
		return getViewProvider(clazz, sessionId, viewId, viewSelectors, new ByWrapperIdComparator<E>());
	}

	@SuppressWarnings("unchecked")
	public synchronized <E extends ResourceWrapper, T extends AbstractResourceViewProvider<E>> T getViewProvider(Class<T> clazz,
			String sessionId, String viewId, List<RSPSelector<Resource>> viewSelectors, Comparator<E> comp) {

		if (clazz == null)
			throw new RuntimeException("clazz may not be null!");
		if (sessionId == null)
			throw new RuntimeException("sessionId may not be null!");
		if (viewId == null)
			throw new RuntimeException("viewId may not be null!");
		if (viewSelectors == null)
			throw new RuntimeException("viewSelectors may not be null!");

		// The first request for any view initializes the provider while this method's lock is
		// held.
		if (!isInitialized()) {
			logger.info("Initializing...");
			initialize();
		}

		@SuppressWarnings("rawtypes")
		AbstractResourceViewProvider viewProvider = getViewProvider(clazz, sessionId, viewId);

		// A cached view for the same class, session and view id is reused, and this call's
		// selectors and comparator are not applied to it.
		if (viewProvider == null) {

			try {
				// Requires an accessible no-argument constructor; failures become an RSP message
				// exception.
				viewProvider = clazz.newInstance();
			} catch (Exception e) {
				throw RSPMessages.newRspMsgEx("Could not instantiate ViewProvider of type " + clazz.getSimpleName(), e);
			}

			// Must precede setContent, since ResourceViewProvider.reset nulls the wrapper map and
			// factory that setContent creates.
			viewProvider.reset();
			viewProvider.setSelectors(viewSelectors);
			((AbstractResourceViewProvider<E>) viewProvider).setComparator(comp);
			// Locking the shared set keeps concurrent additions and removals out while the view
			// reads it.
			synchronized (this.contentSet) {
				viewProvider.setContent(this.contentSet);
			}
			addViewProvider(clazz, sessionId, viewId, (T) viewProvider);
		}

		return (T) viewProvider;
	}



}
