/*
 * A view of orders that keeps one OrderWrapper per order id and builds a sorted, optionally
 * filtered list of them on demand. setContent creates the wrapper map and fetches a WrapperFactory
 * before passing the content to the base class. The overridden hooks isViewed, wrapAndAdd,
 * getWrapperFor and removeWrapperFor all read or change that map by order id. getWrappers caches
 * its list and rebuilds it only when the view is published, the filter is dirty or no list exists
 * yet; reset drops the list, the map and the factory.
 */
package com.valtezo.minnal.web.provider;

import com.valtezo.minnal.web.filter.Filter;
import com.valtezo.minnal.web.wrapper.OrderWrapper;
import com.valtezo.minnal.web.wrapper.WrapperFactory;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderViewProvider extends AbstractOrderViewProvider<OrderWrapper> {

	private static final long serialVersionUID = 1L;

	/**
	 * A map of wrappers for the given orders.
	 */
	protected Map<String, OrderWrapper> unfilteredWrapperMap;

	/**
	 * The local cached list of OrderWrapper objects
	 */
	protected List<OrderWrapper> wrappersList;

	/**
	 * Set in setContent and cleared by reset, so wrapAndAdd can wrap orders only between those
	 * calls.
	 */
	protected WrapperFactory wrapperFactory;

	@Override
	public synchronized void setContent(Set<IObservable> content) {
		// The map and the factory are created before super.setContent so both exist while the
		// content is handled. A repeated setContent starts again from an empty map.
		this.unfilteredWrapperMap = new HashMap<String, OrderWrapper>();

		this.wrapperFactory = RSPRemoteHelper.getWrapperFactory();
		super.setContent(content);
	}

	@Override
	public synchronized void reset() {
		super.reset();
		if (this.wrappersList != null)
			this.wrappersList.clear();
		// Nulling the cached list forces the next getWrappers call to rebuild it.
		this.wrappersList = null;

		if (this.unfilteredWrapperMap != null)
			this.unfilteredWrapperMap.clear();
		this.unfilteredWrapperMap = null;

		this.wrapperFactory = null;
	}

	@Override
	protected boolean isViewed(Order order) {
		return this.unfilteredWrapperMap.containsKey(order.getId());
	}

	@Override
	protected void wrapAndAdd(Order order) {
		try {
			// Keyed by id, so a second order with the same id replaces the earlier wrapper. A
			// remote failure while wrapping is printed and the order stays unwrapped, so isViewed
			// then returns false for it.
			this.unfilteredWrapperMap.put(order.getId(), this.wrapperFactory.wrapOrder(order));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected OrderWrapper getWrapperFor(Order order) {
		return this.unfilteredWrapperMap.get(order.getId());
	}

	@Override
	protected boolean removeWrapperFor(Order order) {
		// Returns true only if a wrapper for that id was present.
		return (this.unfilteredWrapperMap.remove(order.getId()) != null);
	}

	/**
	 * Returns the wrapper objects, filtered by the given filter if any
	 */
	@Override
	public List<OrderWrapper> getWrappers(Filter<OrderWrapper> filter) {

		// if we have to update our list of views
		if (this.publish || (filter != null && filter.isDirty()) || this.wrappersList == null) {

			// Example: after setContent, the first call finds wrappersList null and builds it, and
			// a later call with no publish and a clean filter returns that same list object. A
			// null filter takes every wrapper into a new LinkedList; otherwise the filter's search
			// result is used. Either list is sorted when a comparator is set.
			logger.info("Filtering Orders...");

			synchronized (this) {

				if (filter == null) {
					this.wrappersList = new LinkedList<OrderWrapper>(this.unfilteredWrapperMap.values());
				} else {
					this.wrappersList = filter.search(this.unfilteredWrapperMap.values());
				}

				if (this.comparator != null) {
					Collections.sort(this.wrappersList, this.comparator);
				}
			}

			// Both flags are cleared after a rebuild, so the cached list is reused until the next
			// publish.
			this.publish = false;
			this.dirty = false;
		}

		return this.wrappersList;
	}
}
