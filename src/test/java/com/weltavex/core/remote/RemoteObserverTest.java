package com.weltavex.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.RemoveResourceService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.UpdateResourceService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.test.TestServer;

import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * J12: a client's RMIAgentObserver receives what committed services publish, until it is
 * unregistered.
 */
public class RemoteObserverTest {

	private static final String	KEY	= Resource.class.getName();

	private static void run(Service service, ServiceArgument argument, Certificate certificate) {
		assertEquals(1, RSPRemoteHelper.doService(service, argument, certificate).getStatus());
	}

	private static void add(String id, Certificate certificate) {
		AddResourceService service = new AddResourceService();
		AddResourceService.Argument argument = service.getArgumentInstance();
		argument.resource = new Resource(id, "Observed", "RemoteObserver");
		run(service, argument, certificate);
	}

	@Test
	public void observerReceivesAddUpdateRemoveUntilUnregistered() throws Exception {
		TestServer.start();
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin");
		// the viewer may observe, though it may not change anything
		Certificate viewer = RSPRemoteHelper.authenticate("viewer", "viewer");
		RecordingObserver observer = new RecordingObserver();
		try {
			RSPRemoteHelper.register(KEY, observer, viewer);

			add("remoteObserver1", admin);
			assertTrue(observer.await("add:remoteObserver1", 5000));

			UpdateResourceService update = new UpdateResourceService();
			UpdateResourceService.Argument updateArgument = update.getArgumentInstance();
			updateArgument.resource = new Resource("remoteObserver1", "Observed and changed", "RemoteObserver");
			run(update, updateArgument, admin);
			assertTrue(observer.await("update:remoteObserver1", 5000));

			RemoveResourceService remove = new RemoveResourceService();
			RemoveResourceService.Argument removeArgument = remove.getArgumentInstance();
			removeArgument.locator = updateArgument.resource.getLocator();
			run(remove, removeArgument, admin);
			assertTrue(observer.await("remove:remoteObserver1", 5000));

			RSPRemoteHelper.unregister(KEY, observer, viewer);
			add("remoteObserver2", admin);
			// the client updater publishes at least every rsp.clientUpdaterDuration (1 s)
			assertFalse(observer.await("add:remoteObserver2", 2000));
		} finally {
			UnicastRemoteObject.unexportObject(observer, true);
			RSPRemoteHelper.invalidateSession(admin);
			RSPRemoteHelper.invalidateSession(viewer);
		}
	}
}
