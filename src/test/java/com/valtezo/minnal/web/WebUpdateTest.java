/*
 * Tests that changes committed through services show up in a session's resource view. A view
 * opened in the server with a TypeSelector starts empty. Resources are added and one is renamed
 * through services, and names polls the view until each change appears. Finally the same session's
 * view is fetched through the RMI web client handler. The certificate from startServer is shared,
 * and SESSION is destroyed after the class.
 */
package com.valtezo.minnal.web;

import static org.junit.Assert.assertEquals;

import ch.eitchnet.privilege.model.Certificate;

import com.valtezo.minnal.web.provider.ResourceViewProvider;
import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.query.selector.TypeSelector;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SetParameterizedElementFieldsService;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.remote.WebClientHandler;
import com.weltavex.test.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A change committed through a service shows in the session's views.
 */
public class WebUpdateTest {

	private static final String	SESSION	= "WebUpdateTest";

	private static Certificate	certificate;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		certificate = RSPRemoteHelper.authenticate("admin", "admin");
	}

	@AfterClass
	public static void endSession() throws Exception {
		// Destroys the session through the remote handler, the same one the test uses last.
		RSPRemoteHelper.getWebClientHandler().sessionDestroyed(SESSION);
	}

	private static void addResource(String id, String type) {
		AddResourceService service = new AddResourceService();
		AddResourceService.Argument argument = service.getArgumentInstance();
		// The id also serves as the name, so the view lists the id until the resource is renamed.
		argument.resource = new Resource(id, id, type);
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(service, argument, certificate).getStatus());
	}

	/** The names in the view, once the expected one shows (the client updater may deliver late) or after 5 s. */
	private static List<String> names(ResourceViewProvider view, String expected) throws Exception {
		List<String> names = new ArrayList<String>();
		// The sleep of 100 ms is the loop step and runs after each pass that misses. After 5000 ms
		// the last names read are returned, so the assertion fails showing what the view actually
		// holds.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			names.clear();
			for (ResourceWrapper wrapper : view.getWrappers(null))
				names.add(wrapper.getName());
			if (names.contains(expected))
				break;
		}
		return names;
	}

	@Test
	public void committedChangesShowInViews() throws Exception {
		List<RSPSelector<Resource>> selectors = new ArrayList<RSPSelector<Resource>>();
		selectors.add(new TypeSelector<Resource>("WebUpdate"));
		WebClientHandler handler = RSPContainerHelper.getWebClientHandler(true);
		ResourceViewProvider view = handler.getResourceViewProvider(SESSION, "server", selectors, certificate);
		// Expects no resource of type WebUpdate to exist before this test adds one.
		assertEquals(0, view.getWrappers(null).size());

		// a resource of another type stays out of the view
		addResource("webUpdate-other", "WebUpdateOther");
		addResource("webUpdate-1", "WebUpdate");
		// Compared against the whole list, so the WebUpdateOther resource appearing would fail
		// this check.
		assertEquals(List.of("webUpdate-1"), names(view, "webUpdate-1"));

		SetParameterizedElementFieldsService service = new SetParameterizedElementFieldsService();
		SetParameterizedElementFieldsService.Argument argument = service.getArgumentInstance();
		// This new Resource only supplies the locator of the stored webUpdate-1 from the same id
		// and type.
		argument.locator = new Resource("webUpdate-1", "", "WebUpdate").getLocator();
		argument.name = "Renamed";
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(service, argument, certificate).getStatus());
		assertEquals(List.of("Renamed"), names(view, "Renamed"));

		// the session's view as a page gets it over RMI
		ResourceViewProvider remote = RSPRemoteHelper.getWebClientHandler().getResourceViewProvider(SESSION, "server",
				selectors, certificate);
		// Not polled, because the rename was already seen in this session's view just above.
		assertEquals("Renamed", remote.getWrappers(null).get(0).getName());
	}
}
