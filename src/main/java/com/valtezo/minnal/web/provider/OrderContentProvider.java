/*
 * Holds a shared set of orders and hands out cached views of it, one per view class, session and
 * view id. The first getViewProvider call triggers initialize. That loads the orders with a
 * MultiSelectorQuery navigated by AgentToOrderNavigator, stores them in contentSet and registers
 * this provider with the web client handler under the Order class name, so later Order events for
 * that key are forwarded here. stop undoes the registration before the base class stops. Each
 * newly built view is reset, given its selectors and comparator, and filled from contentSet while
 * that set is locked.
 */
package com.valtezo.minnal.web.provider;

import com.valtezo.minnal.web.comparator.ByWrapperIdComparator;
import com.valtezo.minnal.web.wrapper.OrderWrapper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.query.navigator.AgentToOrderNavigator;
import com.weltavex.core.i18n.RSPMessages;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class OrderContentProvider extends AbstractContentProvider {

	private static final long serialVersionUID = 1L;

	public final static String KEY = Order.class.getName();

	/**
	 * Accepts only a key equal to KEY; any other key, including null, gives false.
	 */
	@Override
	protected boolean isSelected(String key) {
		return KEY.equals(key);
	}

	@Override
	protected boolean isSelected(IObservable observable) {
		return (observable instanceof Order);
	}

	@Override
	protected synchronized void initialize() {
		// A second call only logs. Together with the method's lock, this check keeps the query and
		// the registration from running twice.
		if (isInitialized()) {
			logger.error("Already initialized");
			return;
		}

		// Query initialization
		RSPQuery query = new MultiSelectorQuery<Order>();
		query.setNavigator(new AgentToOrderNavigator());
		List<Order> orderList = query.doQuery();

		// The set is filled before registering, so it already exists by the time the handler can
		// forward changes.
		contentSet = Collections.synchronizedSet(new HashSet<IObservable>(orderList));

		try {
			// Registration lets the handler forward Order changes here. A RemoteException aborts
			// initialization, so the provider stays uninitialized and a later call retries.
			RSPContainerHelper.getWebClientHandler(true).registerContentProvider(KEY, this);
		} catch (RemoteException e) {
			throw RSPMessages.newRspMsgEx("Could not register content provider " + KEY, e);
		}

		super.initialize();
	}

	@Override
	public synchronized void stop() {

		try {
			// A failed unregister is printed and ignored, so super.stop still runs.
			RSPContainerHelper.getWebClientHandler(true).unregisterContentProvider(KEY, this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		super.stop();
	}

	public <E extends OrderWrapper, T extends AbstractOrderViewProvider<E>> T getViewProvider(Class<T> clazz,
			String sessionId, String viewId, List<RSPSelector<Order>> viewSelectors) {

		// Orders views by wrapper id when the caller gives no comparator.
		return getViewProvider(clazz, sessionId, viewId, viewSelectors, new ByWrapperIdComparator<E>());
	}

	@SuppressWarnings("unchecked")
	public synchronized <E extends OrderWrapper, T extends AbstractOrderViewProvider<E>> T getViewProvider(Class<T> clazz,
			String sessionId, String viewId, List<RSPSelector<Order>> viewSelectors, Comparator<E> comp) {

		if (clazz == null)
			throw new RuntimeException("clazz may not be null!");
		if (sessionId == null)
			throw new RuntimeException("sessionId may not be null!");
		if (viewId == null)
			throw new RuntimeException("viewId may not be null!");
		if (viewSelectors == null)
			throw new RuntimeException("viewSelectors may not be null!");

		// Lazy initialization happens under this method's lock, on the first request for any view.
		if (!isInitialized()) {
			logger.info("Initializing...");
			initialize();
		}

		@SuppressWarnings("rawtypes")
		AbstractOrderViewProvider viewProvider = getViewProvider(clazz, sessionId, viewId);

		// An existing view for this class, session and view id is returned unchanged, and the
		// selectors and comparator of this call are then ignored.
		if (viewProvider == null) {

			try {
				// Needs an accessible no-argument constructor; any failure is rethrown as an RSP
				// message exception.
				viewProvider = clazz.newInstance();
			} catch (Exception e) {
				throw RSPMessages.newRspMsgEx("Could not instantiate ViewProvider of type " + clazz.getSimpleName(), e);
			}

			// reset must come first, because the view providers clear their wrapper map and
			// factory in reset and create them in setContent. Reversing the order would discard
			// the wrappers just built.
			viewProvider.reset();
			viewProvider.setSelectors(viewSelectors);
			((AbstractOrderViewProvider<E>) viewProvider).setComparator(comp);
			// Holding the shared set's own lock keeps additions and removals out while the new
			// view reads it.
			synchronized (contentSet) {
				viewProvider.setContent(contentSet);
			}
			addViewProvider(clazz, sessionId, viewId, (T) viewProvider);
		}

		return (T) viewProvider;
	}
}
