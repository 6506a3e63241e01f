/*
 * Tests policy services on objects and in the registry, creating and synchronising objects from
 * templates, and locking an object against other transactions. Setup adds a plain resource, a
 * template resource of type "Template", and a resource whose type is the template's id. It also
 * adds an order template and an order of that template's type. Everything uses ids starting with
 * "ptl-" on one shared server, so tests see each other's objects in any order, and several
 * assertions depend on exact counts of objects of a template's type.
 */
package com.weltavex.core.base.service;

import static com.weltavex.test.ServiceClient.error;
import static com.weltavex.test.ServiceClient.ok;
import static com.weltavex.test.ServiceClient.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.PolicyHandler;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.helper.PolicyRepresentation;
import com.weltavex.core.planning.policy.placement.CapacityPlacement;
import com.weltavex.core.planning.policy.placement.SimpleProductionPlacement;
import com.weltavex.test.TestServer;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Policies on objects and in the registry, templates, locks.
 */
public class PolicyTemplateLockServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		AddResourceCollectionService.Argument add = new AddResourceCollectionService().getArgumentInstance();
		add.resources.add(new Resource(xml("<Resource Id=\"ptl-r1\" Name=\"R1\" Type=\"Machine\"/>")));
		// The template carries the "speed" parameter and a CapacityPlacement placement policy that
		// synchronisation copies onto resources of its type.
		add.resources.add(new Resource(xml("<Resource Id=\"ptl-Lathe\" Name=\"Lathe\" Type=\"Template\">"
				+ "<Parameter Id=\"speed\" Name=\"Speed\" Type=\"Integer\" Value=\"100\"/>"
				+ "<Policy Type=\"PlacementPolicy\" Policy=\"CapacityPlacement\"/></Resource>")));
		// The type "ptl-Lathe" links this resource to the template. Its own ValidationPolicy is
		// absent from the template and disappears when synchronised.
		add.resources.add(new Resource(xml("<Resource Id=\"ptl-l1\" Name=\"Lathe 1\" Type=\"ptl-Lathe\">"
				+ "<Policy Type=\"ValidationPolicy\" Policy=\"StandardPPResourceValidation\"/></Resource>")));
		ok(new AddResourceCollectionService(), add);
		AddOrderCollectionService.Argument orders = new AddOrderCollectionService().getArgumentInstance();
		orders.orders.add(new Order(xml("<Order Id=\"ptl-Job\" Name=\"Job\" Type=\"Template\" Date=\"2020-01-06T08:00:00.000+01:00\">"
				+ "<Parameter Id=\"script\" Name=\"Script\" Type=\"String\" Value=\"production\"/></Order>")));
		orders.orders.add(new Order(xml("<Order Id=\"ptl-j1\" Name=\"Job 1\" Type=\"ptl-Job\" Date=\"2020-01-06T08:00:00.000+01:00\"/>")));
		ok(new AddOrderCollectionService(), orders);
	}

	@Test
	public void policiesOnObjectsAndInTheRegistry() throws Exception {
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy("ptl-r1");
		AddPolicyService.Argument add = new AddPolicyService().getArgumentInstance();
		add.locator = new Locator("/Resource/ptl-r1");
		add.type = "PlacementPolicy";
		add.key = "CapacityPlacement";
		// The policy map stores the key string, while getPolicyBy returns an instance of the
		// registered class.
		ok(new AddPolicyService(), add);
		assertTrue(resource.getPolicyBy("PlacementPolicy") instanceof CapacityPlacement);
		add.key = "SimpleProductionPlacement";
		// A second policy of the same type is refused by add, and the first one stays.
		// SetPolicyService is the way to replace it.
		assertTrue(error(new AddPolicyService(), add).contains("PlacementPolicy"));
		assertEquals("CapacityPlacement", resource.getPolicyMap().get("PlacementPolicy"));

		SetPolicyService.Argument set = new SetPolicyService().getArgumentInstance();
		set.locator = add.locator;
		set.type = "PlacementPolicy";
		set.key = "SimpleProductionPlacement";
		ok(new SetPolicyService(), set);
		assertTrue(resource.getPolicyBy("PlacementPolicy") instanceof SimpleProductionPlacement);

		ValidatePolicyService.Argument validate = new ValidatePolicyService().getArgumentInstance();
		validate.locator = add.locator;
		validate.policyType = "ValidationPolicy";
		validate.policyKey = "NoValidation";
		// Validation runs with the named validation policy. An unknown key fails with that key in
		// the message.
		ok(new ValidatePolicyService(), validate);
		validate.policyKey = "ptl-none";
		assertTrue(error(new ValidatePolicyService(), validate).contains("ptl-none"));

		RemovePolicyService.Argument remove = new RemovePolicyService().getArgumentInstance();
		remove.locator = add.locator;
		remove.type = "PlacementPolicy";
		ok(new RemovePolicyService(), remove);
		assertFalse(resource.getPolicyMap().containsKey("PlacementPolicy"));

		// the registry: load a policy under a new key, switch its class, remove it
		PolicyHandler handler = RSPContainerHelper.getPolicyHandler(true);
		LoadPolicyService.Argument load = new LoadPolicyService().getArgumentInstance();
		load.type = "PlacementPolicy";
		load.key = "ptl-Placement";
		// Loading a policy needs the implementation's class name. Without it the error reports
		// "impl missing".
		assertTrue(error(new LoadPolicyService(), load).contains("impl missing"));
		load.impl = CapacityPlacement.class.getName();
		ok(new LoadPolicyService(), load);
		assertTrue(handler.getPolicy("ptl-Placement", "PlacementPolicy") instanceof CapacityPlacement);
		SwitchPolicyService.Argument change = new SwitchPolicyService().getArgumentInstance();
		// Switching replaces the implementation behind an existing type and key in the registry.
		change.policyRepresentation = new PolicyRepresentation("PlacementPolicy", "ptl-Placement", new SimpleProductionPlacement());
		ok(new SwitchPolicyService(), change);
		assertTrue(handler.getPolicy("ptl-Placement", "PlacementPolicy") instanceof SimpleProductionPlacement);
		RemovePolicyConfigurationService.Argument unload = new RemovePolicyConfigurationService().getArgumentInstance();
		unload.type = "PlacementPolicy";
		unload.key = "ptl-Placement";
		ok(new RemovePolicyConfigurationService(), unload);
		assertNull(handler.getPolicies().get("PlacementPolicy").get("ptl-Placement"));
		unload.key = "Default";
		// The "Default" key cannot be removed, and the default placement, looked up with a null
		// key, is still CapacityPlacement.
		assertTrue(error(new RemovePolicyConfigurationService(), unload).contains("default policy"));
		assertTrue(handler.getPolicy(null, "PlacementPolicy") instanceof CapacityPlacement);
	}

	@Test
	public void objectsFromAndSynchronisedWithTemplates() throws Exception {
		ElementMap<Resource> resources = RSPContainerHelper.getResourceMap(true);
		CreateResourceFromTemplate.Argument create = new CreateResourceFromTemplate().getArgumentInstance();
		create.templateId = "ptl-Lathe";
		create.resourceId = "ptl-l2";
		create.resourceName = "Lathe 2";
		// A resource created from a template takes the template's id as its type and copies its
		// parameters, so speed is 100.
		ok(new CreateResourceFromTemplate(), create);
		Resource l2 = resources.getEntryBy("ptl-l2");
		assertEquals("ptl-Lathe", l2.getType());
		assertEquals(100, l2.getParameterBy("speed").getValue());
		create.templateId = "ptl-none";
		assertTrue(error(new CreateResourceFromTemplate(), create).contains("ptl-none"));

		// a resource of the template's type gets what the template has, once
		SynchronizeResourceWithTemplateService.Argument sync = new SynchronizeResourceWithTemplateService().getArgumentInstance();
		sync.resourceId = "ptl-l1";
		// The first sync reports a change: l1 gains speed and the placement policy and loses its
		// own ValidationPolicy. A second sync finds nothing to change, and syncing the template
		// itself is refused.
		assertTrue(((SynchronizeResourceWithTemplateService.Result) ok(new SynchronizeResourceWithTemplateService(), sync)).isChanged());
		Resource l1 = resources.getEntryBy("ptl-l1");
		assertEquals(100, l1.getParameterBy("speed").getValue());
		assertEquals("CapacityPlacement", l1.getPolicyMap().get("PlacementPolicy"));
		assertFalse(l1.getPolicyMap().containsKey("ValidationPolicy"));
		assertFalse(((SynchronizeResourceWithTemplateService.Result) ok(new SynchronizeResourceWithTemplateService(), sync)).isChanged());
		sync.resourceId = "ptl-Lathe";
		assertTrue(error(new SynchronizeResourceWithTemplateService(), sync).contains("Template"));

		// the template changes: all resources of its type follow
		AddParameterService.Argument feed = new AddParameterService().getArgumentInstance();
		feed.locator = new Locator("/Resource/ptl-Lathe");
		feed.parameter = new IntegerParameter("feed", "Feed", 5);
		ok(new AddParameterService(), feed);
		UpdateResourceTemplateService.Argument update = new UpdateResourceTemplateService().getArgumentInstance();
		update.resourceType = "ptl-Lathe";
		// After "feed" is added to the template, the update synchronises every resource of type
		// "ptl-Lathe": l1 and l2, giving 2. Syncing both afterwards updates 0 because they already
		// match.
		assertEquals(2, ((SynchronizeResourceCollectionWithTemplateService.Result) ok(new UpdateResourceTemplateService(), update)).getUpdated());
		assertEquals(5, l2.getParameterBy("feed").getValue());
		SynchronizeResourceCollectionWithTemplateService.Argument syncAll = new SynchronizeResourceCollectionWithTemplateService().getArgumentInstance();
		syncAll.resourceIdList = Arrays.asList("ptl-l1", "ptl-l2");
		assertEquals(0, ((SynchronizeResourceCollectionWithTemplateService.Result) ok(new SynchronizeResourceCollectionWithTemplateService(), syncAll)).getUpdated());

		// orders
		ElementMap<Order> orders = RSPContainerHelper.getOrderMap(true);
		CreateOrderFromTemplate.Argument order = new CreateOrderFromTemplate().getArgumentInstance();
		order.templateId = "ptl-Job";
		order.orderId = "ptl-j2";
		order.orderName = "Job 2";
		// The explicit date is stored as given, so getDate returns 5000.
		order.date = 5000L;
		ok(new CreateOrderFromTemplate(), order);
		assertEquals("production", orders.getEntryBy("ptl-j2").getParameterBy("script").getValue());
		assertEquals(5000L, orders.getEntryBy("ptl-j2").getDate());
		// Repeating the create with the same order id fails with that id in the message.
		assertTrue(error(new CreateOrderFromTemplate(), order).contains("ptl-j2"));
		SynchronizeOrderWithTemplateService.Argument syncOrder = new SynchronizeOrderWithTemplateService().getArgumentInstance();
		syncOrder.orderId = "ptl-j1";
		// ptl-j1 was created without parameters, so syncing gives it the template's "script"
		// parameter.
		assertTrue(((SynchronizeOrderWithTemplateService.Result) ok(new SynchronizeOrderWithTemplateService(), syncOrder)).isChanged());
		assertEquals("production", orders.getEntryBy("ptl-j1").getParameterBy("script").getValue());
		SynchronizeOrderCollectionWithTemplateService.Argument syncOrders = new SynchronizeOrderCollectionWithTemplateService().getArgumentInstance();
		syncOrders.orderIdList = Arrays.asList("ptl-j1", "ptl-j2");
		assertEquals(0, ((SynchronizeOrderCollectionWithTemplateService.Result) ok(new SynchronizeOrderCollectionWithTemplateService(), syncOrders)).getUpdated());
		AddParameterService.Argument priority = new AddParameterService().getArgumentInstance();
		priority.locator = new Locator("/Order/ptl-Job");
		priority.parameter = new IntegerParameter("priority", "Priority", 2);
		ok(new AddParameterService(), priority);
		UpdateOrderTemplateService.Argument updateOrders = new UpdateOrderTemplateService().getArgumentInstance();
		updateOrders.orderType = "ptl-Job";
		// Both orders of type "ptl-Job", j1 and j2, receive the new "priority" parameter. An
		// unknown type is refused with its name in the message.
		assertEquals(2, ((SynchronizeOrderCollectionWithTemplateService.Result) ok(new UpdateOrderTemplateService(), updateOrders)).getUpdated());
		assertEquals(2, orders.getEntryBy("ptl-j2").getParameterBy("priority").getValue());
		updateOrders.orderType = "ptl-none";
		assertTrue(error(new UpdateOrderTemplateService(), updateOrders).contains("ptl-none"));
	}

	@Test
	public void lockedObjectRefusesOtherTransactions() throws Exception {
		// A ReentrantLock belongs to the thread that took it, so locking and unlocking both run on
		// the same single-thread executor. isLocked is checked from the test thread.
		final ReentrantLock lock = (ReentrantLock) RSPContainerHelper.getResourceMap(true).getEntryBy("ptl-r1").getLock();
		ExecutorService holder = Executors.newSingleThreadExecutor();
		try {
			Future<?> locking = holder.submit(new Runnable() {
				public void run() {
					LockCoreObjectService.Argument arg = new LockCoreObjectService().getArgumentInstance();
					arg.locator = new Locator("/Resource/ptl-r1");
					ok(new LockCoreObjectService(), arg);
				}
			});
			// The lock is taken asynchronously, so the test polls every 20 ms for up to 5 seconds
			// before asserting.
			long until = System.currentTimeMillis() + 5000;
			while (!lock.isLocked() && System.currentTimeMillis() < until)
				Thread.sleep(20);
			assertTrue(lock.isLocked());

			// another transaction on the object gives up
			AddParameterService.Argument add = new AddParameterService().getArgumentInstance();
			add.locator = new Locator("/Resource/ptl-r1");
			add.parameter = new IntegerParameter("locked", "Locked", 1);
			// Another transaction cannot get the lock, fails with "could not be locked", and
			// leaves the resource without the parameter.
			assertTrue(error(new AddParameterService(), add).contains("could not be locked"));
			assertFalse(RSPContainerHelper.getResourceMap(true).getEntryBy("ptl-r1").hasParameter("locked"));

			// the holder unlocks it, and the change goes through
			locking.get(20, TimeUnit.SECONDS);
			holder.submit(new Runnable() {
				public void run() {
					UnlockCoreObjectService.Argument arg = new UnlockCoreObjectService().getArgumentInstance();
					arg.locator = new Locator("/Resource/ptl-r1");
					ok(new UnlockCoreObjectService(), arg);
				}
			}).get(5, TimeUnit.SECONDS);
			assertFalse(lock.isLocked());
			add.parameter = new IntegerParameter("locked", "Locked", 1);
			// Once unlocked, the same add now succeeds.
			ok(new AddParameterService(), add);
		} finally {
			// Stops the holder thread even when an assertion or a timeout ended the test early.
			holder.shutdownNow();
		}
	}

	@Test
	public void scriptKeepsItsPolicyWhenTheTypeIsAddedAgain() throws Exception {
		AddScriptService.Argument script = new AddScriptService().getArgumentInstance();
		script.script = new Script(xml("<Script Id=\"ptl-s1\" Name=\"Routing\" Type=\"Routing\" TimeOrdering=\"Series\"/>"));
		ok(new AddScriptService(), script);
		AddPolicyService.Argument add = new AddPolicyService().getArgumentInstance();
		add.locator = new Locator("/Script/ptl-s1");
		add.type = "ValidationPolicy";
		add.key = "StandardPPScriptValidation";
		ok(new AddPolicyService(), add);
		// As with resources, a second policy of the same type on a script is refused, and the
		// first one stays in its policy map.
		add.key = "NoValidation";
		assertTrue(error(new AddPolicyService(), add).contains("ValidationPolicy"));
		assertEquals("StandardPPScriptValidation", RSPContainerHelper.getScriptMap(true).getEntryBy("ptl-s1").getPolicyMap().get("ValidationPolicy"));
	}
}
