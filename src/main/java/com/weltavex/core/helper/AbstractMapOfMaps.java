/*
 * Indexes values under two keys: container groups inner maps of key2 to value by key1, and
 * simpleMap holds every key2 to value pair flat, so lookups by key2 need no search. Subclasses
 * create both fields, and put must add each pair to both, since lookups and counts read simpleMap
 * while removals edit both. Methods lock container first and then an inner map.
 */
package com.weltavex.core.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract-Map-Of-Maps
 */
public abstract class AbstractMapOfMaps<R, S, T> implements Serializable, MapOfMaps<R, S, T> {

	private static final long serialVersionUID = 1L;

	protected Map<R, Map<S, T>> container;
	
	/**
	 * Flat index of all key2 entries, so a key2 stored under two key1 groups holds only one value
	 * here.
	 */
	protected Map<S, T> simpleMap;

	@Override
	abstract public void put(R key1, S key2, T value);

	@Override
	public Map<S, T> getByKey1(R key1) {
		Map<S, T> map = container.get(key1);
		if (map != null) {
			return map;
		}
		return Collections.emptyMap();
	}

	@Override
	public T get(R key1, S key2) {
		synchronized (container) {
			return simpleMap.get(key2);
		}
	}

	@Override
	public Map<S, T> removeByKey1(R key1) {

		synchronized (container) {
			Map<S, T> map = container.remove(key1);
			if (map != null) {
				for (S key2 : map.keySet()) {
					simpleMap.remove(key2);
				}
			}
			return map;
		}
	}

	@Override
	public T removeByKey2(S key2) {
		synchronized (container) {
			// Scans the groups in iteration order and stops at the first one holding key2,
			// dropping that group from container when it becomes empty.
			Iterator<Map<S, T>> idMapIt = container.values().iterator();
			while (idMapIt.hasNext()) {
				Map<S, T> map = idMapIt.next();
				synchronized (map) {
					if (map.containsKey(key2)) {
						T key1 = map.remove(key2);
						if (map.isEmpty()) {
							idMapIt.remove();
						}
						simpleMap.remove(key2);
						return key1;
					}
				}
			}
		}
		return null;
	}

	@Override
	public T getByKey2(S key2) {
		synchronized (container) {
			return simpleMap.get(key2);
		}
	}

	@Override
	public T remove(R key1, S key2) {
		synchronized (container) {
			Map<S, T> idMap = container.get(key1);
			if (idMap == null) {
				return null;
			}
			synchronized (idMap) {
				if (idMap.containsKey(key2)) {
					T id = idMap.remove(key2);
					if (idMap.isEmpty()) {
						container.remove(key1);
					}
					simpleMap.remove(key2);
					return id;
				}
			}
		}
		return null;
	}

	@Override
	public boolean containsKey1(S key1) {
		synchronized (container) {
			return container.containsKey(key1);
		}
	}

	@Override
	public boolean containsKey2(S key2) {
		synchronized (container) {
			return simpleMap.containsKey(key2);
		}
	}

	@Override
	public Set<R> key1Set() {
		synchronized (container) {
			return container.keySet();
		}
	}

	@Override
	public Set<S> key2Set() {
		synchronized (container) {
			return simpleMap.keySet();
		}
	}

	@Override
	public int size() {
		synchronized (container) {
			return simpleMap.size();
		}
	}

	@Override
	public List<T> asList() {
		synchronized (container) {
			return new ArrayList<T>(simpleMap.values());
		}
	}

	@Override
	public void clear() {

		synchronized (container) {
			// Each inner map is cleared too, so references to it held elsewhere, such as one
			// returned by getByKey1, also see it empty.
			for (Map<S, T> map : container.values()) {
				synchronized (map) {
					map.clear();
				}
			}
			container.clear();
			simpleMap.clear();
		}
	}

}
