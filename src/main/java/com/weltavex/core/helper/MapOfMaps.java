package com.weltavex.core.helper;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map with two keys: values are grouped by key1 and each is also found by key2 alone.
 *
 * @param <R> type of key1
 * @param <S> type of key2
 * @param <T> type of the values
 */
public interface MapOfMaps<R, S, T> {

	public void put(R key1, S key2, T value);

	public Map<S, T> getByKey1(R key1);

	public T get(R key1, S key2);

	public Map<S, T> removeByKey1(R key1);

	public T removeByKey2(S key2);

	public T getByKey2(S key2);

	public T remove(R key1, S key2);

	public boolean containsKey1(S key1);

	public boolean containsKey2(S key2);

	public Set<R> key1Set();

	public Set<S> key2Set();

	public int size();

	public List<T> asList();

	public void clear();
}
