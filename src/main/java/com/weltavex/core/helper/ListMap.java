package com.weltavex.core.helper;

import java.util.List;
import java.util.Set;

/**
 * A map from each key to a list of values.
 *
 * @param <T> type of the keys
 * @param <V> type of the values
 */
public interface ListMap<T, V> {

	public void put(T key, V value);

	public List<V> get(T key);

	public void remove(T key, V value);

	public void remove(T key);

	public Set<T> keySet();

	public List<V> values();
}
