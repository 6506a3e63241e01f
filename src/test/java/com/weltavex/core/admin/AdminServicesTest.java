/*
 * Runs the component state service and the component names query through the server's service and
 * query handlers with an administrator certificate. The state test stops ControlHandler and always
 * runs it again, then checks the error results for a second run, an unknown component and an
 * unknown action. The session is invalidated after the class.
 */
package com.weltavex.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.core.admin.query.FeatherliteComponentNamesQuery;
import com.weltavex.core.admin.service.ChangeComponentStateService;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.control.handler.ControlHandlerState;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A component's state changed and the component names listed, through the service and query
 * handlers with an administrator's certificate.
 */
public class AdminServicesTest {

	/**
	 * Obtained once in authenticate and invalidated through the privilege handler after all tests.
	 */
	private static Certificate certificate;

	@BeforeClass
	public static void authenticate() throws Exception {
		TestServer.start();
		certificate = ServiceClient.admin();
	}

	@AfterClass
	public static void invalidate() {
		RSPContainerHelper.getPrivilegeHandler(true).invalidateSession(certificate);
	}

	@Test
	public void componentNamesAreListed() {
		List<String> names = RSPContainerHelper.getQueryHandler(true).doQuery(new FeatherliteComponentNamesQuery(), certificate);
		// The query is expected to return exactly the container's keys, in the same order.
		assertEquals(RSPComponentContainer.getInstance().getComponentKeys(), names);
		assertTrue(names.contains("ControlHandler") && names.contains("ResourceMap"));
	}

	@Test
	public void componentIsStoppedAndRunAgain() {
		ServiceResult run;
		try {
			assertEquals(ServiceResult.SUCCESS, change("ControlHandler", ChangeComponentStateService.ACTION_STOP).getStatus());
			assertEquals(ControlHandlerState.STOPPED, RSPContainerHelper.getControlHandler(true).getState());
		} finally {
			// The run is in finally so ControlHandler is running again even when a stop assertion
			// fails; otherwise later tests would find it stopped. Its status is checked only after
			// the finally block.
			run = change("ControlHandler", ChangeComponentStateService.ACTION_RUN);
		}
		assertEquals(ServiceResult.SUCCESS, run.getStatus());
		assertEquals(ControlHandlerState.STARTED, RSPContainerHelper.getControlHandler(true).getState());

		// the running handler refuses a second run
		ServiceResult again = change("ControlHandler", ChangeComponentStateService.ACTION_RUN);
		assertEquals(ServiceResult.ERROR, again.getStatus());
		// A component that is already running refuses a second run with this text.
		assertEquals("Failed to set component to state run", again.getText().trim());

		ServiceResult unknown = change("NoSuchComponent", ChangeComponentStateService.ACTION_STOP);
		assertEquals(ServiceResult.ERROR, unknown.getStatus());
		// For an unknown component the error text names that component.
		assertTrue(unknown.getText(), unknown.getText().contains("NoSuchComponent"));

		ServiceResult illegal = change("ControlHandler", "pause");
		assertEquals(ServiceResult.ERROR, illegal.getStatus());
		// An action other than the service's stop and run constants is refused by name.
		assertEquals("Illegal action: pause", illegal.getText().trim());
	}

	private static ServiceResult change(String componentName, String action) {
		ChangeComponentStateService service = new ChangeComponentStateService();
		// The cast is needed to reach the componentName and action fields; the result comes from
		// running the service through ServiceClient.
		ChangeComponentStateService.Argument argument = (ChangeComponentStateService.Argument) service.getArgumentInstance();
		argument.componentName = componentName;
		argument.action = action;
		return ServiceClient.run(service, argument);
	}
}
