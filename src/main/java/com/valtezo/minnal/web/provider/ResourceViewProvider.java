/*
 * A view of resources that maps each resource id to one ResourceWrapper and produces an ordered,
 * optionally filtered list of them. setContent prepares the map and a WrapperFactory before the
 * base class receives the content, and the id-keyed hooks isViewed, wrapAndAdd, getWrapperFor and
 * removeWrapperFor keep that map current. getWrappers rebuilds its cached list only when the view
 * is published, the filter reports dirty or no list exists yet, and reset discards the list, the
 * map and the factory.
 */
package com.valtezo.minnal.web.provider;

import com.valtezo.minnal.web.filter.Filter;
import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.valtezo.minnal.web.wrapper.WrapperFactory;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceViewProvider extends AbstractResourceViewProvider<ResourceWrapper> {

	private static final long serialVersionUID = 1L;

	/**
	 * A map of wrappers for the given resources.
	 */
	protected Map<String, ResourceWrapper> unfilteredWrapperMap;

	/**
	 * The local cached list of ResourceWrapper objects
	 */
	protected List<ResourceWrapper> wrappersList;

	/**
	 * Valid only between setContent and reset; wrapAndAdd depends on it.
	 */
	protected WrapperFactory wrapperFactory;

	@Override
	public synchronized void setContent(Set<IObservable> content) {
		// The map is created before super.setContent so it is ready when the content is processed;
		// a repeated call starts from an empty map.
		this.unfilteredWrapperMap = new HashMap<String, ResourceWrapper>();


		this.wrapperFactory = RSPRemoteHelper.getWrapperFactory();
		super.setContent(content);
	}

	@Override
	public synchronized void reset() {
		super.reset();
		if (this.wrappersList != null)
			this.wrappersList.clear();
		// A null list makes the next getWrappers call rebuild from scratch.
		this.wrappersList = null;

		if (this.unfilteredWrapperMap != null)
			this.unfilteredWrapperMap.clear();
		this.unfilteredWrapperMap = null;

		this.wrapperFactory = null;
	}

	@Override
	protected boolean isViewed(Resource resource) {
		return this.unfilteredWrapperMap.containsKey(resource.getId());
	}

	@Override
	protected void wrapAndAdd(Resource resource) {
		try {
			// Uses the resource id as key, so a duplicate id overwrites the earlier wrapper. A
			// RemoteException is printed and the resource is left out of the map.
			this.unfilteredWrapperMap.put(resource.getId(), this.wrapperFactory.wrapResource(resource));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ResourceWrapper getWrapperFor(Resource resource) {
		return this.unfilteredWrapperMap.get(resource.getId());
	}

	@Override
	protected boolean removeWrapperFor(Resource resource) {
		// True only when a wrapper existed for that id.
		return (this.unfilteredWrapperMap.remove(resource.getId()) != null);
	}

	/**
	 * Returns the wrapper objects, filtered by the given filter if any
	 */
	@Override
	public List<ResourceWrapper> getWrappers(Filter<ResourceWrapper> filter) {

		// if we have to update our list of views
		if (this.publish || (filter != null && filter.isDirty()) || this.wrappersList == null) {

			// Example: with no filter, every wrapper is copied into a new LinkedList; with a
			// filter, its search result is used. The list is then sorted by the comparator if one
			// is set. A call with no publish, a clean filter and an existing list skips all of
			// this and returns the cached list.
			logger.info("Filtering Resource...");

			synchronized (this) {

				if (filter == null) {
					this.wrappersList = new LinkedList<ResourceWrapper>(this.unfilteredWrapperMap.values());
				} else {
					this.wrappersList = filter.search(this.unfilteredWrapperMap.values());
				}

				if (this.comparator != null) {
					Collections.sort(this.wrappersList, this.comparator);
				}
			}

			// Both flags are reset after a rebuild, so later calls reuse the list until the view
			// is published again.
			this.publish = false;
			this.dirty = false;
		}

		return this.wrappersList;
	}

}
