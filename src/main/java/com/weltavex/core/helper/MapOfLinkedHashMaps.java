/*
 * Stores each value twice, in a LinkedHashMap per key1 and in the flat simpleMap by key2, both
 * filled by put while it holds the container lock.
 */
package com.weltavex.core.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link AbstractMapOfMaps} backed by LinkedHashMaps, so keys and values keep their insertion
 * order.
 */
public class MapOfLinkedHashMaps<R, S, T> extends AbstractMapOfMaps<R, S, T> {

	private static final long serialVersionUID = 1L;

	public MapOfLinkedHashMaps() {
		container = new LinkedHashMap<R, Map<S, T>>();
		simpleMap = new LinkedHashMap<S, T>();
	}

	@Override
	public void put(R key1, S key2, T value) {
		synchronized (container) {
			Map<S, T> map = container.get(key1);
			if (map == null) {
				map = new LinkedHashMap<S, T>();
				container.put(key1, map);
			}
			synchronized (map) {
				map.put(key2, value);
			}
			// simpleMap is keyed by key2 alone, so when the same key2 is put under two key1
			// values, only the later value stays here.
			simpleMap.put(key2, value);
		}
	}
}
