/*
 * Starts the shared test server, logs in as administrator and adds four resources and two orders
 * with known ids, types and states. It then checks what the web client handler's view providers
 * return for resource, order and workflow filters. One test reaches the handler over RMI and the
 * other reaches it inside the server. Both tests create their views under the same session, and
 * that session is destroyed once after the class. The expected id lists show wrappers returned
 * sorted by id, with uppercase ids before lowercase ones, and filter criteria combining.
 */
package com.valtezo.minnal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.eitchnet.privilege.model.Certificate;

import com.valtezo.minnal.web.filter.OrderFilter;
import com.valtezo.minnal.web.filter.ResourceFilter;
import com.valtezo.minnal.web.filter.WorkflowFilter;
import com.valtezo.minnal.web.provider.OrderViewProvider;
import com.valtezo.minnal.web.provider.ResourceViewProvider;
import com.valtezo.minnal.web.provider.WorkflowViewProvider;
import com.valtezo.minnal.web.wrapper.OrderWrapper;
import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.valtezo.minnal.web.wrapper.WorkflowWrapper;
import com.valtezo.minnal.web.wrapper.Wrapper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.service.AddOrderService;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.remote.WebClientHandler;
import com.weltavex.test.TestServer;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A web session's views of resources, orders and workflows, over RMI and in the server.
 */
public class WebViewTest {

	/**
	 * Session id for every view this class creates; endSession destroys exactly this session, so
	 * the views of both tests go with it.
	 */
	private static final String	SESSION	= "WebViewTest";

	/**
	 * Set in startServer before any helper runs, because addResource and addOrder pass it to every
	 * service call.
	 */
	private static Certificate	certificate;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server must be up before authenticate and the add services can reach it over RMI.
		TestServer.start();
		certificate = RSPRemoteHelper.authenticate("admin", "admin");
		// Resources are added out of id order and mix upper and lower case ("webView-B",
		// "webView-a", "webView-C"); the expected lists below depend on this.
		addResource("webView-B", "Press B", "WebViewPress");
		addResource("webView-a", "Saw A", "WebViewSaw");
		addResource("webView-C", "Press C", "WebViewPress");
		addResource("webViewTemplate", "Press template", "Template");
		// Added as o2 then o1, and in different states, so the order lists show sorting by id and
		// the state filter can pick one order.
		addOrder("webView-o2", PlanningState.PLANNED);
		addOrder("webView-o1", PlanningState.CREATED);
	}

	@AfterClass
	public static void endSession() throws Exception {
		// Goes over RMI, as a web host would, and removes the views created by both tests.
		RSPRemoteHelper.getWebClientHandler().sessionDestroyed(SESSION);
	}

	/**
	 * Runs AddResourceService over RMI with the class certificate and fails the setup unless the
	 * status is SUCCESS; certificate must already be set.
	 */
	static void addResource(String id, String name, String type) {
		AddResourceService service = new AddResourceService();
		AddResourceService.Argument argument = service.getArgumentInstance();
		argument.resource = new Resource(id, name, type);
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(service, argument, certificate).getStatus());
	}

	/**
	 * Same pattern for orders: every order gets type "WebViewOrder", so one type filter matches
	 * both and only the state tells them apart.
	 */
	private static void addOrder(String id, PlanningState state) {
		AddOrderService service = new AddOrderService();
		AddOrderService.Argument argument = service.getArgumentInstance();
		argument.order = new Order(id, "Web order " + id, "WebViewOrder", 0L);
		argument.order.setState(state);
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(service, argument, certificate).getStatus());
	}

	/**
	 * Keeps the wrappers' order, so assertEquals on the result checks the sort order as well as
	 * membership.
	 */
	private static List<String> ids(List<? extends Wrapper<?>> wrappers) {
		List<String> ids = new ArrayList<String>();
		for (Wrapper<?> wrapper : wrappers)
			ids.add(wrapper.getId());
		return ids;
	}

	@Test
	public void viewsOverRmiFilteredAndSortedById() throws Exception {
		WebClientHandler handler = RSPRemoteHelper.getWebClientHandler();

		// Provider registered under view id "resources" with an empty selector list.
		ResourceViewProvider resources = handler.getResourceViewProvider(SESSION, "resources",
				new ArrayList<RSPSelector<Resource>>(), certificate);
		ResourceFilter<ResourceWrapper> resourceFilter = new ResourceFilter<ResourceWrapper>();
		resourceFilter.setType("WebViewPress");
		// Only the two presses match; B comes before C.
		assertEquals(List.of("webView-B", "webView-C"), ids(resources.getWrappers(resourceFilter)));
		// Without clear the type criterion would stay and hide the saw from the next check.
		resourceFilter.clear();
		resourceFilter.setId("webView-");
		// The hyphen in the id criterion keeps "webViewTemplate" out. "webView-a" sorts last
		// because uppercase letters order before lowercase.
		assertEquals(List.of("webView-B", "webView-C", "webView-a"), ids(resources.getWrappers(resourceFilter)));
		resourceFilter.setName("Saw");
		// The name criterion narrows the id result rather than replacing it, so the criteria
		// combine.
		assertEquals(List.of("webView-a"), ids(resources.getWrappers(resourceFilter)));

		OrderViewProvider orders = handler.getOrderViewProvider(SESSION, "orders",
				new ArrayList<RSPSelector<Order>>(), certificate);
		OrderFilter<OrderWrapper> orderFilter = new OrderFilter<OrderWrapper>();
		orderFilter.setType("WebViewOrder");
		// Sorted o1 before o2 even though o2 was added first.
		assertEquals(List.of("webView-o1", "webView-o2"), ids(orders.getWrappers(orderFilter)));
		orderFilter.setState(PlanningState.PLANNED);
		// Type and state criteria together leave only the PLANNED order.
		assertEquals(List.of("webView-o2"), ids(orders.getWrappers(orderFilter)));

		WorkflowViewProvider workflows = handler.getWorkflowViewProvider(SESSION, "workflows",
				new ArrayList<RSPSelector<Workflow>>(), certificate);
		WorkflowFilter<WorkflowWrapper> workflowFilter = new WorkflowFilter<WorkflowWrapper>();
		workflowFilter.setId("order2");
		workflowFilter.setType("Production");
		// Workflow "order2" of type "Production" is expected from the server's default model;
		// get(0) throws if the filter finds nothing.
		WorkflowWrapper workflow = workflows.<WorkflowWrapper> getWrappers(workflowFilter).get(0);
		assertEquals("Order 2", workflow.getName());
		workflow.setName("Order two");
		// A rename on the wrapper is expected to mark the name dirty.
		assertTrue(workflow.isNameDirty());
		// Picks a state the workflow is not in, so the result must be empty. For example, a
		// workflow in PLANNED gets the criterion CLOSED, and a CLOSED one gets CREATED.
		workflowFilter.setState(workflow.getState() == PlanningState.CLOSED ? PlanningState.CREATED : PlanningState.CLOSED);
		assertTrue(workflows.getWrappers(workflowFilter).isEmpty());
	}

	@Test
	public void viewsInServerWithChoices() throws Exception {
		// Handler taken from inside the server rather than over RMI.
		WebClientHandler handler = RSPContainerHelper.getWebClientHandler(true);
		ResourceViewProvider resources = handler.getResourceViewProvider(SESSION, "server",
				new ArrayList<RSPSelector<Resource>>(), certificate);
		// A second request with the same session and view id returns the same provider instance,
		// so views are cached per session and view id.
		assertSame(resources, handler.getResourceViewProvider(SESSION, "server",
				new ArrayList<RSPSelector<Resource>>(), certificate));
		ResourceFilter<ResourceWrapper> resourceFilter = new ResourceFilter<ResourceWrapper>();
		resourceFilter.setType("Template");
		assertTrue(ids(resources.getWrappers(resourceFilter)).contains("webViewTemplate"));
		List<String> typeChoices = new ArrayList<String>();
		// The selection values read back are ids, not type names: the template's id is among them
		// and the saw's is not.
		for (SelectItem item : resourceFilter.getTypeSelections())
			typeChoices.add((String) item.getValue());
		assertTrue(typeChoices.contains("webViewTemplate"));
		assertFalse(typeChoices.contains("webView-a"));

		List<SelectItem> states = new OrderFilter<OrderWrapper>().getStateSelections();
		// One entry per PlanningState plus a leading entry whose value is null, meaning no state
		// criterion.
		assertEquals(PlanningState.values().length + 1, states.size());
		assertEquals(null, states.get(0).getValue());
		assertEquals(PlanningState.CREATED, states.get(1).getValue());
		// Order and workflow filters share one list instance, so callers must not modify the list.
		assertSame(states, new WorkflowFilter<WorkflowWrapper>().getStateSelections());

		try {
			// fail throws an AssertionError, which the RuntimeException catch does not swallow.
			handler.getOrderViewProvider(SESSION, null, new ArrayList<RSPSelector<Order>>(), certificate);
			fail("a view needs an id");
		} catch (RuntimeException e) {
			// A null view id is expected to be refused with this exact message.
			assertEquals("viewId may not be null!", e.getMessage());
		}
	}
}
