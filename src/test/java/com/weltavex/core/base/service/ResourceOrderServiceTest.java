/*
 * Exercises the resource and order services of a running test server and checks their effects
 * directly in the shared resource and order maps. A Recorder listens for change events of one
 * model class while each test runs. The checks cover identity of stored objects, refused
 * duplicates, and how collection calls behave when one element fails. The tests that remove
 * everything put the same objects back afterwards, because the maps are shared with the other test
 * classes.
 */
package com.weltavex.core.base.service;

import static com.weltavex.test.ServiceClient.error;
import static com.weltavex.test.ServiceClient.ok;
import static com.weltavex.test.ServiceClient.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.helper.Locator;
import com.weltavex.test.ServiceClient.Recorder;
import com.weltavex.test.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resources and orders: add, update, remove, their collection forms and remove all.
 */
public class ResourceOrderServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Builds a new Resource with one Capacity float state variable on every call, so a test can
	 * tell by identity which object the map holds.
	 */
	private static Resource resource(String id, String name) throws Exception {
		return new Resource(xml("<Resource Id=\"" + id + "\" Name=\"" + name + "\" Type=\"Machine\">"
				+ "<StateVariable Id=\"Capacity\" Name=\"Capacity\" Variable=\"com.weltavex.core.base.model.stateVariable.FloatState\">"
				+ "<Bounds Lower=\"0\" Upper=\"1\"/><StateValue Time=\"0\" Value=\"0\"/></StateVariable></Resource>"));
	}

	/**
	 * Builds a new Order of type Production whose script parameter is "production".
	 */
	private static Order order(String id, String name) throws Exception {
		return new Order(xml("<Order Id=\"" + id + "\" Name=\"" + name + "\" Type=\"Production\" Date=\"2020-01-06T08:00:00.000+01:00\">"
				+ "<Parameter Id=\"script\" Name=\"Script\" Type=\"String\" Value=\"production\"/></Order>"));
	}

	@Test
	public void resourcesAddUpdateRemove() throws Exception {
		// Changes made by the services show up in this live map, so the test checks results here
		// rather than in the service replies.
		ElementMap<Resource> map = RSPContainerHelper.getResourceMap(true);
		// Collects events as strings of the form "operation Class id" for Resource objects only;
		// the exact list is compared at the end.
		Recorder recorder = new Recorder(Resource.class);
		try {
			AddResourceService.Argument add = new AddResourceService().getArgumentInstance();
			add.resource = resource("ror-r1", "First");
			ok(new AddResourceService(), add);
			// The map holds the very object that was sent, not a copy of it.
			assertSame(add.resource, map.getEntryBy("ror-r1"));
			add.resource = resource("ror-r1", "Twice");
			// A second add with the same id is refused, and the entry added first keeps its name
			// "First".
			assertTrue(error(new AddResourceService(), add).contains("already exists"));
			assertEquals("First", map.getEntryBy("ror-r1").getName());

			UpdateResourceService.Argument update = new UpdateResourceService().getArgumentInstance();
			update.resource = resource("ror-r1", "Updated");
			ok(new UpdateResourceService(), update);
			assertEquals("Updated", map.getEntryBy("ror-r1").getName());

			AddResourceCollectionService.Argument addAll = new AddResourceCollectionService().getArgumentInstance();
			addAll.resources.add(resource("ror-r2", "Second"));
			addAll.resources.add(resource("ror-r3", "Third"));
			ok(new AddResourceCollectionService(), addAll);
			UpdateResourceCollectionService.Argument updateAll = new UpdateResourceCollectionService().getArgumentInstance();
			updateAll.resources = Arrays.asList(resource("ror-r2", "Second updated"), resource("ror-r3", "Third updated"));
			ok(new UpdateResourceCollectionService(), updateAll);
			assertEquals("Third updated", map.getEntryBy("ror-r3").getName());

			// an activity of a task of the shipped workflow
			Task task = RSPContainerHelper.getWorkflowMap(true).getEntryBy("order2").getElementsFlatList().get(0);
			AddActivityService.Argument activity = new AddActivityService().getArgumentInstance();
			activity.locator = new Locator("/Resource/ror-r1");
			activity.activity = new Activity(task);
			ok(new AddActivityService(), activity);
			// The new activity's parent is the resource named by the locator; the add also records
			// "update Resource ror-r1", the seventh expected event.
			assertSame(map.getEntryBy("ror-r1"), map.getEntryBy("ror-r1").getActivityMap().get(activity.activity.getKey()).getParent());

			RemoveResourceService.Argument remove = new RemoveResourceService().getArgumentInstance();
			remove.locator = new Locator("/Resource/ror-r1");
			ok(new RemoveResourceService(), remove);
			assertNull(map.getEntryBy("ror-r1"));
			RemoveResourceCollectionService.Argument removeAll = new RemoveResourceCollectionService().getArgumentInstance();
			// "ror-none" does not exist, yet the call succeeds: ror-r2 is removed, ror-r3 stays,
			// and the unknown id records no event.
			removeAll.resourceIds = Arrays.asList("ror-r2", "ror-none");
			ok(new RemoveResourceCollectionService(), removeAll);
			assertNull(map.getEntryBy("ror-r2"));
			assertNotNull(map.getEntryBy("ror-r3"));

			// The refused duplicate add and the unknown id leave no event, so nine events remain,
			// in call order.
			assertEquals(Arrays.asList("add Resource ror-r1", "update Resource ror-r1", "add Resource ror-r2", "add Resource ror-r3",
					"update Resource ror-r2", "update Resource ror-r3", "update Resource ror-r1", "remove Resource ror-r1",
					"remove Resource ror-r2"), recorder.events);
		} finally {
			// Closed in finally, whatever the outcome of the assertions.
			recorder.close();
		}
	}

	@Test
	public void failingCommandUndoesTheTransaction() throws Exception {
		ElementMap<Resource> map = RSPContainerHelper.getResourceMap(true);
		Resource machine1 = map.getEntryBy("machine1");
		AddResourceCollectionService.Argument addAll = new AddResourceCollectionService().getArgumentInstance();
		addAll.resources.add(resource("ror-r4", "Fourth"));
		addAll.resources.add(resource("machine1", "Duplicate"));
		// The whole collection runs in one transaction: the clash on machine1 fails the call,
		// ror-r4 (added before it) is taken out again, and the existing machine1 object is left in
		// place.
		assertTrue(error(new AddResourceCollectionService(), addAll).contains("machine1"));
		assertNull(map.getEntryBy("ror-r4"));
		assertSame(machine1, map.getEntryBy("machine1"));

		// two updates of one resource, then a failing one: undone last first, the original is back
		AddResourceService.Argument add = new AddResourceService().getArgumentInstance();
		add.resource = resource("ror-r5", "Original");
		ok(new AddResourceService(), add);
		UpdateResourceCollectionService.Argument updateAll = new UpdateResourceCollectionService().getArgumentInstance();
		// The null third entry fails the call only after both updates of ror-r5 have run.
		updateAll.resources = Arrays.asList(resource("ror-r5", "Second"), resource("ror-r5", "Third"), null);
		assertTrue(error(new UpdateResourceCollectionService(), updateAll).contains("Resource is null"));
		// Both updates are undone, last first, so the map holds the object added first again.
		assertSame(add.resource, map.getEntryBy("ror-r5"));

		// remove all, then the same objects back
		List<Resource> all = new ArrayList<Resource>(map.asList());
		// The copy taken just before is re-added in finally even when the size check fails, so
		// other tests still find machine1 and the other shared resources.
		ok(new RemoveAllResourceService(), new RemoveAllResourceService().getArgumentInstance());
		try {
			assertEquals(0, map.getSize());
		} finally {
			addAll.resources = all;
			ok(new AddResourceCollectionService(), addAll);
		}
		// The restored entry is the very same object as before the removal.
		assertSame(machine1, map.getEntryBy("machine1"));
	}

	@Test
	public void ordersAddUpdateRemove() throws Exception {
		ElementMap<Order> map = RSPContainerHelper.getOrderMap(true);
		// Listens for Order events only.
		Recorder recorder = new Recorder(Order.class);
		try {
			AddOrderService.Argument add = new AddOrderService().getArgumentInstance();
			add.order = order("ror-o1", "First");
			ok(new AddOrderService(), add);
			// Sending the same argument again is refused because ror-o1 is already in the map.
			assertTrue(error(new AddOrderService(), add).contains("already exists"));
			UpdateOrderService.Argument update = new UpdateOrderService().getArgumentInstance();
			update.order = order("ror-o1", "Updated");
			ok(new UpdateOrderService(), update);
			// The update puts the argument's object itself into the map.
			assertSame(update.order, map.getEntryBy("ror-o1"));

			SetOrderDataService.Argument data = new SetOrderDataService().getArgumentInstance();
			data.orderId = "ror-o1";
			data.name = "Renamed";
			// The date is given as a plain long and is read back unchanged.
			data.date = 1000L;
			ok(new SetOrderDataService(), data);
			assertEquals("Renamed", map.getEntryBy("ror-o1").getName());
			assertEquals(1000L, map.getEntryBy("ror-o1").getDate());
			data.orderId = "ror-none";
			// An unknown order id makes the call fail with that id in the message.
			assertTrue(error(new SetOrderDataService(), data).contains("ror-none"));

			SetOrderStateService.Argument state = new SetOrderStateService().getArgumentInstance();
			state.orderId = "ror-o1";
			state.targetState = PlanningState.STOPPED;
			ok(new SetOrderStateService(), state);
			assertEquals(PlanningState.STOPPED, map.getEntryBy("ror-o1").getState());

			AddOrderCollectionService.Argument addAll = new AddOrderCollectionService().getArgumentInstance();
			addAll.orders.add(order("ror-o2", "Second"));
			addAll.orders.add(order("ror-o3", "Third"));
			ok(new AddOrderCollectionService(), addAll);

			RemoveOrderService.Argument remove = new RemoveOrderService().getArgumentInstance();
			remove.locator = new Locator("/Order/ror-o1");
			ok(new RemoveOrderService(), remove);
			assertNull(map.getEntryBy("ror-o1"));

			// an order with a workflow is refused; the ones before it are removed
			RemoveOrderCollectionService.Argument removeAll = new RemoveOrderCollectionService().getArgumentInstance();
			removeAll.orderIds = Arrays.asList("ror-o2", "order2", "ror-o3");
			// Unlike a failing add collection, nothing is taken back here: ror-o2, before the
			// refused order2, stays removed, and ror-o3, after it, is not removed.
			assertTrue(error(new RemoveOrderCollectionService(), removeAll).contains("order2"));
			assertNull(map.getEntryBy("ror-o2"));
			assertNotNull(map.getEntryBy("order2"));
			assertNotNull(map.getEntryBy("ror-o3"));
			// containsAll rather than equality, so further events may be recorded between these.
			assertTrue(recorder.events.containsAll(Arrays.asList("add Order ror-o1", "update Order ror-o1", "add Order ror-o2",
					"add Order ror-o3", "remove Order ror-o1", "remove Order ror-o2")));
		} finally {
			recorder.close();
		}

		List<Order> all = new ArrayList<Order>(map.asList());
		// Snapshot first, then remove every order; the finally block re-adds the same objects so
		// order2 and its workflow are there for the other tests.
		ok(new RemoveAllOrderService(), new RemoveAllOrderService().getArgumentInstance());
		try {
			assertEquals(0, map.getSize());
		} finally {
			AddOrderCollectionService.Argument addAll = new AddOrderCollectionService().getArgumentInstance();
			addAll.orders = all;
			ok(new AddOrderCollectionService(), addAll);
		}
		assertNotNull(map.getEntryBy("order2"));
	}
}
