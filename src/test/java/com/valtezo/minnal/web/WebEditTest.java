/*
 * Tests that edits made through the web wrappers reach the server's stored orders, resources and
 * parameters. startServer starts a test server, logs in as admin and adds the fixture orders and
 * resources through services. Each test then installs a HostContext through login(), fetches a
 * wrapper from a view opened under SESSION, edits it, and saves through its action wrapper. It
 * then checks the stored entry in the container's order or resource map. Each test edits its own
 * fixture ids, so the outcome does not depend on the order JUnit runs the tests in.
 */
package com.valtezo.minnal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.eitchnet.privilege.model.Certificate;

import com.valtezo.minnal.web.constants.WebConstatns;
import com.valtezo.minnal.web.filter.OrderFilter;
import com.valtezo.minnal.web.filter.ResourceFilter;
import com.valtezo.minnal.web.helper.FacesHelper;
import com.valtezo.minnal.web.wrapper.OrderActionWrapper;
import com.valtezo.minnal.web.wrapper.OrderWrapper;
import com.valtezo.minnal.web.wrapper.ParameterWrapper;
import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Bounds;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.service.AddOrderService;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.remote.WebClientHandler;
import com.weltavex.test.TestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The action wrappers save an order, a resource and a parameter through the server's
 * services, with a stand-in for the pages' host.
 */
public class WebEditTest {

	/**
	 * The one web session that all views are opened under. endSession destroys it after the last
	 * test.
	 */
	private static final String	SESSION	= "WebEditTest";

	/** The pages' host: a faces context whose session holds the login host, port and certificate. */
	static class HostContext extends FacesContextWrapper {
		/**
		 * Shared by every external context this host hands out. login() fills it with the keys the
		 * pages read.
		 */
		final Map<String, Object>	sessionMap	= new HashMap<String, Object>();
		/**
		 * Collects each message in the order it is added. actionWrappersSaveThroughServices checks
		 * these messages by index.
		 */
		final List<FacesMessage>	messages	= new ArrayList<FacesMessage>();

		HostContext() {
			// Makes this the current faces context for the thread. Each login() therefore replaces
			// the host that an earlier one installed.
			setCurrentInstance(this);
		}

		@Override
		public FacesContext getWrapped() {
			// There is no wrapped context, so only the overridden methods may be called. Every
			// other FacesContextWrapper method delegates to getWrapped().
			return null;
		}

		@Override
		public ExternalContext getExternalContext() {
			// A new wrapper is built on each call, but each one returns the same sessionMap, so
			// values put in by login() are always visible.
			return new ExternalContextWrapper() {
				@Override
				public ExternalContext getWrapped() {
					return null;
				}

				@Override
				public Map<String, Object> getSessionMap() {
					return sessionMap;
				}
			};
		}

		@Override
		public void addMessage(String clientId, FacesMessage message) {
			messages.add(message);
		}
	}

	/**
	 * Obtained once in startServer. It is put into every host session and passed to every view
	 * provider.
	 */
	private static Certificate	certificate;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		// The server must run before the admin login, and every service call below needs the
		// resulting certificate.
		certificate = RSPRemoteHelper.authenticate("admin", "admin");
		AddOrderService orderService = new AddOrderService();
		AddOrderService.Argument orderArgument = orderService.getArgumentInstance();
		// Created with date 0. orderEditSetBackKeepsStoredDateAndState later expects
		// webEdit-reverted to keep that date.
		orderArgument.order = new Order("webEdit-order", "Order", "WebEdit", 0L);
		// Starts at 1.0, and actionWrappersSaveThroughServices changes it to 3.
		orderArgument.order.addParameter(new FloatParameter("quantity", "Quantity", 1.0));
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(orderService, orderArgument, certificate).getStatus());
		// The same argument object is reused, and each doService call adds the order set just
		// before it.
		orderArgument.order = new Order("webEdit-viewed", "Order", "WebEdit", 0L);
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(orderService, orderArgument, certificate).getStatus());
		orderArgument.order = new Order("webEdit-reverted", "Order", "WebEdit", 0L);
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(orderService, orderArgument, certificate).getStatus());
		AddResourceService resourceService = new AddResourceService();
		AddResourceService.Argument resourceArgument = resourceService.getArgumentInstance();
		resourceArgument.resource = new Resource("webEdit-resource", "Resource", "WebEdit");
		resourceArgument.resource.addParameter(new StringParameter("colour", "Colour", "red"));
		// The bound starts at 5.0. The first test saves 7, then tries the non-numeric "high".
		resourceArgument.resource.getBounds().addParameter(new FloatParameter("upper", "Upper", 5.0));
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(resourceService, resourceArgument, certificate).getStatus());
		resourceArgument.resource = new Resource("webEdit-viewed", "Resource", "WebEdit");
		resourceArgument.resource.addParameter(new StringParameter("colour", "Colour", "red"));
		// An empty value, kept so the rename test can check that an empty parameter survives a
		// save.
		resourceArgument.resource.addParameter(new StringParameter("note", "Note", ""));
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(resourceService, resourceArgument, certificate).getStatus());
	}

	@AfterClass
	public static void endSession() throws Exception {
		// Frees the views opened under SESSION by all the tests.
		RSPContainerHelper.getWebClientHandler(true).sessionDestroyed(SESSION);
	}

	private static <T extends ParameterizedElement> ParameterWrapper<T> parameter(List<ParameterWrapper<T>> parameters,
			String id) {
		// Linear search by id. A missing id fails the test with an AssertionError that carries
		// that id.
		for (ParameterWrapper<T> parameter : parameters)
			if (parameter.getId().equals(id))
				return parameter;
		throw new AssertionError(id);
	}

	/** A host whose session holds the login host, port and certificate. */
	private static HostContext login() {
		// Only the three session keys are set. They are what FacesHelper.getLoginHost and
		// getLoginPort read, and what the certificate lookup needs.
		HostContext host = new HostContext();
		host.sessionMap.put(WebConstatns.SESSION_HOSTNAME_KEY, RSPRemoteHelper.getDefaultHost());
		host.sessionMap.put(WebConstatns.SESSION_PORT_KEY, RSPRemoteHelper.getDefaultPort());
		host.sessionMap.put(WebConstatns.SESSION_CERTIFICATE, certificate);
		return host;
	}

	@Test
	public void actionWrappersSaveThroughServices() throws Exception {
		// Kept in a local so the messages added by the parameter action wrappers can be read
		// below.
		HostContext host = login();
		// the pages take their views from the login host
		WebClientHandler handler = RSPRemoteHelper.getWebClientHandler(FacesHelper.getLoginHost(),
				FacesHelper.getLoginPort());

		// an order: name, date, state and a parameter
		OrderFilter<OrderWrapper> orderFilter = new OrderFilter<OrderWrapper>();
		orderFilter.setId("webEdit-order");
		// The filter matches one id, and get(0) throws if the view holds no matching wrapper.
		OrderWrapper order = handler.getOrderViewProvider(SESSION, "orders", new ArrayList<RSPSelector<Order>>(),
				certificate).getWrappers(orderFilter).get(0);
		order.setName("Edited order");
		order.setDateAsIso8601("2021-03-01T10:00:00.000+01:00");
		order.setState(PlanningState.PLANNED);
		parameter(order.getParameters(), "quantity").setValueAsString("3");
		// A successful save is expected to return null. The read-only case below returns "Access
		// Denied".
		assertNull(order.getActionWrapper().save());
		Order saved = RSPContainerHelper.getOrderMap(true).getEntryBy("webEdit-order");
		assertEquals("Edited order", saved.getName());
		// The expected date is parsed with the same ISO 8601 format, so the comparison is on the
		// instant, including the +01:00 offset.
		assertEquals(ISO8601FormatFactory.getInstance().getDateFormat().parse("2021-03-01T10:00:00.000+01:00"),
				saved.getDate());
		assertEquals(PlanningState.PLANNED, saved.getState());
		// The text "3" is stored as the float 3.0.
		assertEquals(3.0, saved.getParameterBy("quantity").getValue());

		// a resource: name, a parameter and a bound
		ResourceFilter<ResourceWrapper> resourceFilter = new ResourceFilter<ResourceWrapper>();
		resourceFilter.setId("webEdit-resource");
		ResourceWrapper resource = handler.getResourceViewProvider(SESSION, "resources",
				new ArrayList<RSPSelector<Resource>>(), certificate).getWrappers(resourceFilter).get(0);
		resource.setName("Edited resource");
		parameter(resource.getParameters(), "colour").setValueAsString("blue");
		// Bounds are edited through their own list of parameter wrappers, just as the element's
		// parameters are.
		parameter(resource.getBounds(), "upper").setValueAsString("7");
		assertNull(resource.getActionWrapper().save());
		Resource savedResource = RSPContainerHelper.getResourceMap(true).getEntryBy("webEdit-resource");
		assertEquals("Edited resource", savedResource.getName());
		assertEquals("blue", savedResource.getParameterBy("colour").getValue());
		Bounds bounds = savedResource.getBounds();
		assertEquals(7.0, bounds.getParameterBy("upper").getValue());

		// a parameter on its own: validate, then save, with the host's messages
		ParameterWrapper<Resource> colour = parameter(resource.getParameters(), "colour");
		ParameterWrapper<Bounds> upper = parameter(resource.getBounds(), "upper");
		// "high" is not a number for a float bound, so validation is expected to add an error
		// message first.
		upper.setValueAsString("high");
		upper.getActionWrapper().validate(null);
		assertEquals(FacesMessage.SEVERITY_ERROR, host.messages.get(0).getSeverity());
		colour.setValueAsString("green");
		colour.getActionWrapper().validate(null);
		colour.getActionWrapper().save(null);
		// Expects the message at index 2, the one after the two validate calls, to be an info
		// message.
		assertEquals(FacesMessage.SEVERITY_INFO, host.messages.get(2).getSeverity());
		// savedResource was fetched before this save, so the check only passes if the parameter
		// save changes that same stored object.
		assertEquals("green", savedResource.getParameterBy("colour").getValue());

		// a wrapper that may not be edited changes nothing
		OrderWrapper readOnly = new OrderWrapper(new OrderActionWrapper(), true, false, true);
		// Wraps a copy of the stored order, so the last assertion checks the stored entry and not
		// the wrapper's object.
		readOnly.setWrappedObject(saved.getCopy());
		readOnly.setName("Not saved");
		assertEquals("Access Denied", readOnly.getActionWrapper().save());
		// The stored name is still the one saved earlier in this test.
		assertEquals("Edited order", saved.getName());
	}

	/** The wrapper of the order with the id, from an order view opened in the server. */
	private OrderWrapper viewedOrder(String id) throws Exception {
		OrderFilter<OrderWrapper> filter = new OrderFilter<OrderWrapper>();
		filter.setId(id);
		// Opened through the local web client handler under the view name "server", unlike the
		// first test, which goes through the login host.
		return RSPContainerHelper.getWebClientHandler(true).getOrderViewProvider(SESSION, "server",
				new ArrayList<RSPSelector<Order>>(), certificate).getWrappers(filter).get(0);
	}

	/** With a view open in the server, the first service's update reaches the wrapper being saved. */
	@Test
	public void orderSaveWithViewOpenKeepsEveryEdit() throws Exception {
		// Called only to install a host with the login session values. The returned host is not
		// needed.
		login();
		OrderWrapper order = viewedOrder("webEdit-viewed");
		order.setName("Viewed order");
		order.setState(PlanningState.PLANNED);
		assertNull(order.getActionWrapper().save());
		Order saved = RSPContainerHelper.getOrderMap(true).getEntryBy("webEdit-viewed");
		assertEquals("Viewed order", saved.getName());
		assertEquals(PlanningState.PLANNED, saved.getState());
	}

	/** A date or state changed and then set back to the stored value is not saved. */
	@Test
	public void orderEditSetBackKeepsStoredDateAndState() throws Exception {
		login();
		OrderWrapper order = viewedOrder("webEdit-reverted");
		// Read before any edit, so the values set back below are exactly the stored ones.
		String storedDate = order.getDateAsIso8601();
		PlanningState storedState = order.getState();
		order.setName("Reverted order");
		order.setDateAsIso8601("2021-03-01T10:00:00.000+01:00");
		order.setDateAsIso8601(storedDate);
		order.setState(PlanningState.PLANNED);
		order.setState(storedState);
		assertNull(order.getActionWrapper().save());
		Order saved = RSPContainerHelper.getOrderMap(true).getEntryBy("webEdit-reverted");
		assertEquals("Reverted order", saved.getName());
		// 0 is the date the order was created with in startServer. The date set in between was not
		// saved.
		assertEquals(0L, saved.getDate());
		// The state set to PLANNED and then back to the stored value is expected to stay
		// unchanged.
		assertEquals(storedState, saved.getState());
	}

	@Test
	public void resourceSaveWithViewOpenKeepsEveryEdit() throws Exception {
		login();
		ResourceFilter<ResourceWrapper> filter = new ResourceFilter<ResourceWrapper>();
		filter.setId("webEdit-viewed");
		// A view opened in the server for the same session, as in
		// orderSaveWithViewOpenKeepsEveryEdit.
		ResourceWrapper resource = RSPContainerHelper.getWebClientHandler(true).getResourceViewProvider(SESSION,
				"server", new ArrayList<RSPSelector<Resource>>(), certificate).getWrappers(filter).get(0);
		resource.setName("Viewed resource");
		parameter(resource.getParameters(), "colour").setValueAsString("blue");
		// an empty parameter renamed keeps its empty value
		parameter(resource.getParameters(), "note").setName("Remark");
		assertNull(resource.getActionWrapper().save());
		Resource saved = RSPContainerHelper.getResourceMap(true).getEntryBy("webEdit-viewed");
		assertEquals("Viewed resource", saved.getName());
		assertEquals("blue", saved.getParameterBy("colour").getValue());
		// The rename of the empty parameter is saved, and its value stays the empty text, not
		// null.
		assertEquals("Remark", saved.getParameterBy("note").getName());
		assertEquals("", saved.getParameterBy("note").getValue());
	}
}
