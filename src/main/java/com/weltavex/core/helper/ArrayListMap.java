/*
 * Backs each key with an ArrayList created on the first put for that key, so values keep insertion
 * order and duplicates are kept.
 */
package com.weltavex.core.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrayListMap<T, V> extends AbstractListMap<T, V> {

	private static final long serialVersionUID = 1L;

	@Override
	public void put(T key, V value) {

		List<V> list = map.get(key);
		if (list != null) {
			list.add(value);
		} else {
			list = new ArrayList<V>();
			list.add(value);
			map.put(key, list);
		}
	}

	/**
	 * @param key
	 * @return list of values
	 */
	@Override
	public List<V> get(T key) {
		List<V> list = map.get(key);
		// A missing key yields a fresh empty list that is not stored in the map.
		if (list == null) {
			list = new ArrayList<V>();
		}
		return Collections.unmodifiableList(list);
	}
	
	@Override
	public List<V> values() {
		List<V> res = new ArrayList<V>();
		for(List<V> vList:map.values()){
			res.addAll(vList);
		}
		return new ArrayList<V>(res);
	}
}
