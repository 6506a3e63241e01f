/*
 * Checks how ObjectFilter merges add, update and remove calls on the same object, and that entries
 * are grouped under the object's class name unless a key is passed first.
 */
package com.weltavex.core.base.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ObjectFilterTest {

	@Test
	public void mergesOperationsPerObject() {
		ObjectFilter<Object> filter = new ObjectFilter<Object>();
		String key = String.class.getName();

		filter.add("addedThenUpdated");
		filter.update("addedThenUpdated");
		filter.add("addedThenRemoved");
		filter.remove("addedThenRemoved");
		filter.update("updatedThenRemoved");
		filter.remove("updatedThenRemoved");

		// An add then an update keeps only the add, an add then a remove leaves nothing, and an
		// update then a remove keeps only the remove.
		assertEquals(Arrays.asList((Object) "addedThenUpdated"), filter.getAdded(key));
		assertTrue(filter.getUpdated(key).isEmpty());
		assertEquals(Arrays.asList((Object) "updatedThenRemoved"), filter.getRemoved(key));
	}

	@Test
	public void keysByClassNameUnlessGiven() {
		ObjectFilter<Object> filter = new ObjectFilter<Object>();
		filter.update(Integer.valueOf(1));
		// The two-argument form files "x" under the given key instead of its class name.
		filter.add("observers", "x");

		assertEquals(new HashSet<String>(Arrays.asList(Integer.class.getName(), "observers")), filter.keySet());
		assertEquals(Arrays.asList((Object) 1), filter.getUpdated(Integer.class.getName()));
		assertEquals(Arrays.asList((Object) "x"), filter.getAdded("observers"));
	}
}
