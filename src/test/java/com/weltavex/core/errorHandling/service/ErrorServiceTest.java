/*
 * Drives the error services of a shared TestServer through service calls and checks the
 * ErrorHandler's elements and the resources afterwards. A static setup starts the server, maps two
 * error codes to resource ids through ErrorCause, and adds three resources whose plcState
 * parameter starts as "normal". Every test creates its errors through the create helper, which
 * runs CreateErrorService and then looks the new error up by its code, so each test uses error
 * codes of its own. The size bound is set back in a finally block, because all tests share one
 * handler.
 */
package com.weltavex.core.errorHandling.service;

import static com.weltavex.test.ServiceClient.ok;
import static com.weltavex.test.ServiceClient.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.errorHandling.byteerror.ErrorCause;
import com.weltavex.core.errorHandling.model.ErrorPriority;
import com.weltavex.core.errorHandling.model.ErrorState;
import com.weltavex.core.errorHandling.model.RSPError;
import com.weltavex.test.ServiceClient.Recorder;
import com.weltavex.test.TestServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.ListResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Errors created, added, closed, activated, reset, removed, cleaned and bounded; the PLC
 * state of a resource follows its byte errors through ChangeActiveErrorService.
 */
public class ErrorServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is started first so the services called below have a running container to act
		// on.
		TestServer.start();
		// the cause of a PLC error names the resource it sets into error
		ErrorCause.setup(new ListResourceBundle() {
			protected Object[][] getContents() {
				// Code esv/7 maps to one resource id and esv/8 to a comma-separated list of two;
				// the PLC tests expect activation to reach each listed resource.
				return new Object[][] { { "esv/7", "esv-r1" }, { "esv/8", "esv-r2,esv-r3" } };
			}
		});
		for (String id : new String[] { "esv-r1", "esv-r2", "esv-r3" }) {
			// Each resource is added through AddResourceService with plcState "normal", the value
			// the PLC tests expect back after deactivation.
			AddResourceService.Argument add = new AddResourceService().getArgumentInstance();
			add.resource = new Resource(xml("<Resource Id=\"" + id + "\" Name=\"Press\" Type=\"Machine\">"
					+ "<Parameter Id=\"plcState\" Name=\"PLC state\" Type=\"String\" Value=\"normal\"/></Resource>"));
			ok(new AddResourceService(), add);
		}
	}

	/**
	 * Reads the parameter from the resource map on each call, so it sees the current value; a
	 * missing resource or parameter ends in a NullPointerException.
	 */
	private static String plcState(String resourceId) {
		return (String) RSPContainerHelper.getResourceMap(true).getEntryBy(resourceId).getParameterBy("plcState").getValue();
	}

	/**
	 * Every created error has type "error", high priority and state created; only the code, the
	 * cause and the active flag vary.
	 */
	private static RSPError create(String code, String cause, boolean active) {
		CreateErrorService.Argument arg = new CreateErrorService().getArgumentInstance();
		arg.errorCode = code;
		arg.type = "error";
		arg.cause = cause;
		arg.priority = ErrorPriority.high;
		arg.state = ErrorState.created;
		arg.isActive = active;
		ok(new CreateErrorService(), arg);
		// The service result does not carry the error, so it is found in a copy of the handler's
		// elements by code; the first match is returned, and null if none was added.
		for (RSPError error : RSPContainerHelper.getErrorHandler(true).getElementsCopy())
			if (error.getErrorCode().equals(code))
				return error;
		return null;
	}

	@Test
	public void errorsThroughTheirLife() throws Exception {
		ErrorHandler handler = RSPContainerHelper.getErrorHandler(true);
		// The Recorder collects event strings for RSPError objects, of the form "add RSPError
		// <id>", until it is closed.
		Recorder recorder = new Recorder(RSPError.class);
		try {
			RSPError created = create("esv/1", "esv-cause", true);
			assertNotNull(created);
			// Exactly one event is expected: the add of the created error.
			assertEquals(Arrays.asList("add RSPError " + created.getId()), recorder.events);
			AddErrorService.Argument add = new AddErrorService().getArgumentInstance();
			// The id comes from handler.getUniqueId so the added error does not clash with an
			// existing one.
			add.error = new RSPError(handler.getUniqueId(), System.currentTimeMillis(), "esv/2");
			ok(new AddErrorService(), add);
			assertNotNull(handler.getElementBy(add.error.getId()));

			// an active error stays open
			CloseErrorService.Argument close = new CloseErrorService().getArgumentInstance();
			close.id = created.getId();
			ok(new CloseErrorService(), close);
			// Closing leaves an active error in state created.
			assertEquals(ErrorState.created, created.getState());

			// an active error is not removed; reset by its cause, it is
			RemoveErrorsService.Argument remove = new RemoveErrorsService().getArgumentInstance();
			remove.ids = Collections.singletonList(created.getId());
			ok(new RemoveErrorsService(), remove);
			// The first removal leaves the active error in the handler.
			assertNotNull(handler.getElementBy(created.getId()));
			ResetErrorsByCause.Argument reset = new ResetErrorsByCause().getArgumentInstance();
			reset.cause = "esv-cause";
			ok(new ResetErrorsByCause(), reset);
			// ResetErrorsByCause matches "esv-cause" and both deactivates and closes the error,
			// after which the same removal argument succeeds.
			assertFalse(created.isActive());
			assertEquals(ErrorState.closed, created.getState());
			ok(new RemoveErrorsService(), remove);
			assertNull(handler.getElementBy(created.getId()));
			assertTrue(recorder.events.contains("remove RSPError " + created.getId()));

			// clean drops every inactive error and keeps the active ones
			RSPError active = create("esv/3", null, true);
			create("esv/4", null, false);
			create("esv/5", null, false);
			ok(new CleanErrorsService(), new CleanErrorsService().getArgumentInstance());
			for (RSPError error : handler.getElementsCopy())
				assertTrue(error.getErrorCode(), error.isActive());
			assertNotNull(handler.getElementBy(active.getId()));
		} finally {
			// Closing the recorder in finally stops collection even when an assertion fails.
			recorder.close();
		}
	}

	@Test
	public void plcErrorSetsTheResourceState() throws Exception {
		Resource press = RSPContainerHelper.getResourceMap(true).getEntryBy("esv-r1");
		// Created inactive with cause "plc"; activation through ChangeActiveErrorService replaces
		// the cause with the resource id from the bundle entry for esv/7.
		RSPError error = create("esv/7", "plc", false);
		ChangeActiveErrorService.Argument change = new ChangeActiveErrorService().getArgumentInstance();
		change.ids = Collections.singletonList(error.getId());
		change.isActive = true;
		ok(new ChangeActiveErrorService(), change);
		assertTrue(error.isActive());
		assertEquals("esv-r1", error.getCause());
		// press is the resource object held by the map, so its parameter shows the change without
		// a new lookup.
		assertEquals("error", press.getParameterBy("plcState").getValue());

		// The same argument with isActive false deactivates the error and sets plcState back to
		// "normal".
		change.isActive = false;
		ok(new ChangeActiveErrorService(), change);
		assertFalse(error.isActive());
		assertEquals("normal", press.getParameterBy("plcState").getValue());
	}

	@Test
	public void plcErrorWithCauseListOrWithoutCause() throws Exception {
		RSPError error = create("esv/8", "plc", false);
		ChangeActiveErrorService.Argument change = new ChangeActiveErrorService().getArgumentInstance();
		change.ids = Collections.singletonList(error.getId());
		change.isActive = true;
		ok(new ChangeActiveErrorService(), change);
		// Both ids listed for esv/8 go to "error" and then back to "normal".
		assertEquals("error", plcState("esv-r2"));
		assertEquals("error", plcState("esv-r3"));
		change.isActive = false;
		ok(new ChangeActiveErrorService(), change);
		assertEquals("normal", plcState("esv-r2"));
		assertEquals("normal", plcState("esv-r3"));

		// Without a cause no resource is named, yet toggling still changes the active flag.
		RSPError plain = create("esv/9", null, false);
		change.ids = Collections.singletonList(plain.getId());
		change.isActive = true;
		ok(new ChangeActiveErrorService(), change);
		assertTrue(plain.isActive());
		change.isActive = false;
		ok(new ChangeActiveErrorService(), change);
		assertFalse(plain.isActive());
	}

	@Test
	public void errorSizeBoundsTheErrors() throws Exception {
		ErrorHandler handler = RSPContainerHelper.getErrorHandler(true);
		SetErrorSizeService.Argument size = new SetErrorSizeService().getArgumentInstance();
		// The handler is bounded to three entries with a shrink factor of 50.
		size.max_num_entries = 3;
		size.shrink_factor = 50;
		ok(new SetErrorSizeService(), size);
		try {
			for (int i = 0; i < 5; i++)
				create("esv/size" + i, null, true);
			// After five creations at most three errors remain, and the error created last is
			// still found, so the bound keeps the newest.
			assertTrue(handler.getElementsCopy().size() <= 3);
			assertNotNull(handler.getElementBy(create("esv/last", null, true).getId()));
		} finally {
			// The finally block sets the bound back to 110 entries with shrink factor 10 so it
			// does not reach other tests on the same handler.
			size.max_num_entries = 110;
			size.shrink_factor = 10;
			ok(new SetErrorSizeService(), size);
		}
	}
}
