/*
 * Builds resource and order wrappers in memory without a server and checks the filter rules. Id
 * and name criteria match parts of the text regardless of case, while the type criterion keeps
 * case. A state criterion matches only the same state, and null removes it. search returns the
 * selected wrappers in source order. The filter reports itself dirty when a criterion changes,
 * until the next search.
 */
package com.valtezo.minnal.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtezo.minnal.web.wrapper.OrderActionWrapper;
import com.valtezo.minnal.web.wrapper.OrderWrapper;
import com.valtezo.minnal.web.wrapper.ResourceActionWrapper;
import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.constants.PlanningState;

import java.util.List;

import org.junit.Test;

/**
 * The rules of the view filters: which wrappers they select and when they report a change.
 */
public class FilterRulesTest {

	/**
	 * The three boolean flags are passed as true for every fixture.
	 */
	private static ResourceWrapper resource(String id, String name, String type) {
		ResourceWrapper wrapper = new ResourceWrapper(new ResourceActionWrapper(), true, true, true);
		wrapper.setWrappedObject(new Resource(id, name, type));
		return wrapper;
	}

	private static OrderWrapper order(String id, PlanningState state) {
		OrderWrapper wrapper = new OrderWrapper(new OrderActionWrapper(), true, true, true);
		// The name equals the id and the type is always "Production"; only the state varies.
		Order order = new Order(id, id, "Production", 0L);
		order.setState(state);
		wrapper.setWrappedObject(order);
		return wrapper;
	}

	@Test
	public void idAndNameIgnoreCaseTypeKeepsIt() {
		ResourceWrapper mill = resource("Mill-7", "Big Mill", "MachineTool");
		ResourceFilter<ResourceWrapper> filter = new ResourceFilter<ResourceWrapper>();
		// A new filter has no criteria and selects everything.
		assertTrue(filter.isSelected(mill));
		filter.setId("mill-");
		filter.setName("BIG");
		filter.setType("Tool");
		// "mill-" matches "Mill-7" and "BIG" matches "Big Mill" regardless of case. "Tool" is part
		// of "MachineTool".
		assertTrue(filter.isSelected(mill));
		filter.setType("tool");
		// "tool" fails against "MachineTool", so the type comparison keeps case.
		assertFalse(filter.isSelected(mill));
		filter.setType("");
		filter.setName("small");
		// Any one failing criterion rejects the wrapper: here the name "small".
		assertFalse(filter.isSelected(mill));
		filter.clear();
		assertTrue(filter.isSelected(mill));
	}

	@Test
	public void stateMatchesExactly() {
		OrderFilter<OrderWrapper> filter = new OrderFilter<OrderWrapper>();
		filter.setState(PlanningState.PLANNED);
		assertTrue(filter.isSelected(order("o1", PlanningState.PLANNED)));
		// PLANNING is not PLANNED; the state must match exactly.
		assertFalse(filter.isSelected(order("o2", PlanningState.PLANNING)));
		filter.setState(null);
		assertTrue(filter.isSelected(order("o2", PlanningState.PLANNING)));
	}

	@Test
	public void searchKeepsOrderAndClearsDirty() {
		ResourceWrapper b = resource("b-press", "B", "Press");
		ResourceWrapper a = resource("a-saw", "A", "Saw");
		ResourceWrapper c = resource("c-press", "C", "Press");
		List<ResourceWrapper> source = List.of(b, a, c);
		ResourceFilter<ResourceWrapper> filter = new ResourceFilter<ResourceWrapper>();
		assertFalse(filter.isDirty());
		filter.setType("Press");
		assertTrue(filter.isDirty());
		// b and c come back in source order, not sorted.
		assertEquals(List.of(b, c), filter.search(source));
		// search leaves the source list's size as it was.
		assertEquals(3, source.size());
		// A search resets the dirty flag.
		assertFalse(filter.isDirty());
		filter.setType("Press");
		// Setting the same value again does not count as a change.
		assertFalse(filter.isDirty());
		filter.setType("Saw");
		assertTrue(filter.isDirty());
		filter.search(source);
		filter.clear();
		// clear after a search marks the filter dirty again.
		assertTrue(filter.isDirty());
	}
}
