/*
 * Registers a RecordingObserver with the server over RMI and checks what committed services
 * publish to it: add, update and removal of a resource while registered, nothing after
 * unregistering, and each violation once. Every service runs through run, which demands SUCCESS,
 * and events are awaited with a time limit because the server publishes them asynchronously.
 * overbooked builds a resource that breaks its own bounds and looks up the violation the server
 * records for it, so the violation test can wait for that id.
 */
package com.weltavex.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.violations.AbstractViolation;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.RemoveResourceService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.UpdateResourceService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.control.service.SetActualMaxStateService;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.planning.handler.ViolationHandler;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestServer;

import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * A client's RMIAgentObserver receives what committed services publish, until it is
 * unregistered.
 */
public class RemoteObserverTest {

	/**
	 * Observers register under a class name; resources are published under Resource's name.
	 */
	private static final String	KEY	= Resource.class.getName();

	/**
	 * A failed service fails the test here, so a later wait never times out over a service that
	 * did not commit.
	 */
	private static void run(Service service, ServiceArgument argument, Certificate certificate) {
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(service, argument, certificate).getStatus());
	}

	private static void add(String id, Certificate certificate) {
		add(new Resource(id, "Observed", "RemoteObserver"), certificate);
	}

	private static void add(Resource resource, Certificate certificate) {
		AddResourceService service = new AddResourceService();
		AddResourceService.Argument argument = service.getArgumentInstance();
		argument.resource = resource;
		run(service, argument, certificate);
	}

	/** A resource whose capacity of 2 exceeds its upper bound of 1, and the id of the violation the server reports for it. */
	private static String overbooked(String id, Certificate certificate) throws Exception {
		// The Capacity state variable has bounds 0 to 1 but the value 2 from time 0, so it exceeds
		// its upper bound from the start.
		add(new Resource(ServiceClient.xml("<Resource Id='" + id + "' Name='Over' Type='RemoteObserver'><StateVariable Id='Capacity' Name='Capacity'"
				+ " Variable='com.weltavex.core.base.model.stateVariable.FloatState'><Bounds Lower='0' Upper='1'/><StateValue Time='0' Value='2'/>"
				+ "</StateVariable></Resource>")), certificate);
		// Looks through each ViolationHandler the server has for violations caused by the new
		// resource and returns the first id; null if none is found.
		for (ViolationHandler handler : RSPContainerHelper.getObserverHandler(true).getObserversOfType(ViolationHandler.class))
			for (AbstractViolation violation : handler.getViolationsCausedBy(RSPContainerHelper.getResourceMap(true).getEntryBy(id).getLocator()))
				return violation.getId();
		return null;
	}

	@Test
	public void observerReceivesAddUpdateRemoveUntilUnregistered() throws Exception {
		TestServer.start();
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin");
		// the viewer may observe, though it may not change anything
		Certificate viewer = RSPRemoteHelper.authenticate("viewer", "viewer");
		RecordingObserver observer = new RecordingObserver();
		try {
			// Registered with the viewer's certificate, while the changes below run as admin.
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
			// The update kept the id, so the updated resource's locator names the same resource
			// for removal.
			removeArgument.locator = updateArgument.resource.getLocator();
			run(remove, removeArgument, admin);
			assertTrue(observer.await("remove:remoteObserver1", 5000));

			// After unregistering, 2000 ms is twice the updater period, so an add that was still
			// published would have arrived; false shows nothing reached the observer.
			RSPRemoteHelper.unregister(KEY, observer, viewer);
			add("remoteObserver2", admin);
			// the client updater publishes at least every rsp.clientUpdaterDuration (1 s)
			assertFalse(observer.await("add:remoteObserver2", 2000));
		} finally {
			// Forced unexport drops the observer from the RMI runtime even if a call is in
			// progress.
			UnicastRemoteObject.unexportObject(observer, true);
			RSPRemoteHelper.invalidateSession(admin);
			RSPRemoteHelper.invalidateSession(viewer);
		}
	}

	/** An updated resource's violations reach the client alone, without another resource's again. */
	@Test
	public void eachViolationReachesTheClientOnce() throws Exception {
		TestServer.start();
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin");
		RecordingObserver observer = new RecordingObserver();
		String key = AbstractViolation.class.getName();
		try {
			RSPRemoteHelper.register(key, observer, admin);
			String first = overbooked("remoteObserverOver1", admin);
			assertTrue(observer.await("add:" + first, 5000));
			// The second resource adds a violation of its own, which is not awaited.
			overbooked("remoteObserverOver2", admin);
			// setting an actual max updates the second resource, whose violation is sent again
			SetActualMaxStateService setMax = new SetActualMaxStateService();
			SetActualMaxStateService.Argument max = setMax.getArgumentInstance();
			FloatState capacity = (FloatState) RSPContainerHelper.getResourceMap(true).getEntryBy("remoteObserverOver2").getStateVariableBy("Capacity");
			max.locator = capacity.getLocator();
			max.targetValue = new FloatValue(capacity, 0, 1);
			// Setting the actual max updates only the second resource; if the first resource's
			// violation were published again, its add would show up within the 2000 ms below.
			run(setMax, max, admin);
			// the client updater publishes at least every rsp.clientUpdaterDuration (1 s)
			assertFalse(observer.await("add:" + first, 2000));
		} finally {
			RSPRemoteHelper.unregister(key, observer, admin);
			UnicastRemoteObject.unexportObject(observer, true);
			RSPRemoteHelper.invalidateSession(admin);
		}
	}
}
