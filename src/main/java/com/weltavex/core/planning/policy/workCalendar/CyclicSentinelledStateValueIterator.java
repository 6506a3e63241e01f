package com.weltavex.core.planning.policy.workCalendar;

import com.weltavex.core.base.model.stateVariable.StateValue;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class is an iterator class for iteration over a {@link TreeSet} which behaves specially.
 * The first and the last element of the set serve as sentinels; when the iteration reaches
 * one of them, it wraps around and continues behind the sentinel at the other end.
 *
 * @param <T> the value type of the {@link StateValue}s
 */
public class CyclicSentinelledStateValueIterator<T> {


	/**
	 * The sentinel at the start of the set (its first element)
	 */
	private final StateValue<T> leftSentinel;

	/**
	 * The sentinel at the end of the set (its last element)
	 */
	private final StateValue<T> rightSentinel;

	/**
	 * The TreeSet of values to be iterated
	 */
	private final TreeSet<StateValue<T>> values;

	/**
	 * The internal {@link Iterator}
	 */
	private Iterator<StateValue<T>> iterator;

	/**
	 * The direction of this Iterator
	 */
	private boolean isForwardIterator;


	/**
	 * Default constructor, needs the TreeSet of values to be traversed and the direction to
	 * be traversed in
	 *
	 * @param values - the TreeSet of values to iterate
	 * @param direction - true to iterate forward, false to iterate backward
	 */
	CyclicSentinelledStateValueIterator(TreeSet<StateValue<T>> values, boolean direction) {

		// The sentinels are fixed here. Values added at either end later are not treated as
		// sentinels, and first() and last() throw on an empty set.
		leftSentinel = values.first();
		rightSentinel = values.last();
		this.values = values;
		isForwardIterator = direction;
	}


	/**
	 * Sets the iterators starting element to the given Element and returns the next
	 * element
	 *
	 * @param e - the start element
	 * @return the next element of this iterator
	 */
	public StateValue<T> setStartElement(StateValue<T> e) {

		if (isForwardIterator) {

			// The start element itself is excluded, so the iteration begins strictly after it
			// (forward) or strictly before it (backward).
			iterator = values.tailSet(e, false).iterator();
		} else {

			iterator = values.headSet(e, false).descendingIterator();
		}
		return next();
	}


	/**
	 * Returns the next element of the iterator
	 * @return the next element of the iterator
	 */
	public StateValue<T> next() {

		StateValue<T> next;
		next = iterator.next();
		// Sentinels are matched by identity, so only the exact objects captured at construction
		// count.
		if (isSentinel(next)) {
			resetIterator();
			next = iterator.next();
		}
		return next;
	}


	/**
	 * Checks whether the given {@link StateValue} is either one of the sentinel or not
	 *
	 * @param e - the Element in question
	 * @return true if the given {@link StateValue} is  a sentinel, else false
	 */
	private boolean isSentinel(StateValue<T> e) {

		if (e == leftSentinel || e == rightSentinel) {

			return true;
		}
		return false;
	}


	/**
	 * Resets the Iterator to the start of the set in its direction, skipping the sentinel there
	 */
	private void resetIterator() {
		if (isForwardIterator) {
			// Restarting skips the sentinel at this end. Example: for A<B<C<D iterated forward
			// from C, next reaches D (a sentinel), resets past A and returns B.
			iterator = values.iterator();
			iterator.next();
		} else {
			iterator = values.descendingIterator();
			iterator.next();			
		}
	}
}
