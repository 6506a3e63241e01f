/*
 * Keeps, for each key, a list of values in a HashMap, with put and get left to subclasses. Removal
 * drops either one value or the whole key, and keySet returns the map's own key view.
 */
package com.weltavex.core.helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractListMap<T, V> implements ListMap<T, V>, Serializable {

	private static final long serialVersionUID = 1L;

	protected Map<T, java.util.List<V>> map = new HashMap<T, List<V>>();

	@Override
	public void remove(T key, V value) {
		List<V> list = map.get(key);
		if (list != null) {
			list.remove(value);
		}
	}
	
	@Override
	public void remove(T key) {
		map.remove(key);
	}

	/**
	 * @return all distinct keys
	 */
	@Override
	public Set<T> keySet() {
		return map.keySet();
	}
}
