/*
 * Starts an HTTP listener on a free local port and points the dashboard URL parameter of the
 * connection FileOutboundTransfer at it, then checks what DashboardEventService and
 * RestServiceExecutor send there and how they report the answer. The listener records each request
 * as method, path and URL-decoded body, and answers 500 for paths under /fail and 200 otherwise.
 * The URL parameter is removed again after the last test.
 */
package com.weltavex.core.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.integration.converter.rest.RestServiceExecutor;
import com.weltavex.core.integration.service.DashboardEventService;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DashboardEventService and RestServiceExecutor put events to the URL that the connection
 * FileTransfer names; here an HTTP listener of this test, answering 200, or 500 under /fail.
 */
public class DashboardEventTest {

	private static final String			URL_KEY		= "irisSchedularDashBoardUrl";

	/**
	 * A copy-on-write list, since the listener's threads add to it while the test reads it.
	 */
	private static final List<String>	requests	= new CopyOnWriteArrayList<String>();

	private static HttpServer			server;

	private static Map<String, String>	parameters;

	@BeforeClass
	public static void startListener() throws Exception {
		TestServer.start();
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The body is URL-decoded so the asserted text shows the parmval JSON as it was built.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body, "UTF-8"));
			byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/fail") ? 500 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		// The connection's parameter map is changed in place by url and cleaned up in
		// stopListener.
		parameters = IntegrationConnectionPool.getInstance().getIntegrationConnectionBy("FileOutboundTransfer").getParameters();
	}

	@AfterClass
	public static void stopListener() {
		if (parameters != null)
			parameters.remove(URL_KEY);
		if (server != null)
			server.stop(0);
	}

	private static void url(String path) {
		// The path chosen here decides whether the listener answers 200 or 500.
		parameters.put(URL_KEY, "http://localhost:" + server.getAddress().getPort() + path);
	}

	/**
	 * Sends one end-of-task success event at the given level, with fixed task and uuid values that
	 * the assertions look for, and returns the result status.
	 */
	private static int send(int level) {
		DashboardEventService service = new DashboardEventService();
		DashboardEventService.Argument argument = service.getArgumentInstance();
		argument.eventLevel = level;
		argument.eventDesc = "integ planned";
		argument.eventStatus = DashboardEventService.EVENT_STATUS_SUCCESS;
		argument.eventType = DashboardEventService.EVENT_TYPE_END;
		argument.taskId = "integTask";
		argument.uuId = "integUuid";
		return ServiceClient.run(service, argument).getStatus();
	}

	@Test
	public void eventIsPutToTheDashboard() throws Exception {
		url("/dashboard");
		// Cleared after the URL is set so the count covers only this test's events.
		requests.clear();
		assertEquals(ServiceResult.SUCCESS, send(DashboardEventService.EVENT_LEVEL_OFF));
		assertEquals(1, requests.size());
		String request = requests.get(0);
		// One PUT to /dashboard whose body is "parmval=" followed by JSON with the event's fields.
		assertTrue(request, request.startsWith("PUT /dashboard parmval={") && request.contains("\"taskId\":\"integTask\"")
				&& request.contains("\"uuId\":\"integUuid\"") && request.contains("\"eventDesc\":\"integ planned\""));

		// the shipped level is off: an event below it is not sent
		assertEquals(ServiceResult.ERROR, send(DashboardEventService.EVENT_LEVEL_INFO));
		// The refused event leaves the count at 1, so nothing was sent for it.
		assertEquals(1, requests.size());
	}

	@Test
	public void onlyAnAnswer200CountsAsSent() {
		RestServiceExecutor executor = new RestServiceExecutor(URL_KEY);
		url("/ok");
		// An answer of 200 gives 1, an answer of 500 gives 0, and a null body gives 0.
		assertEquals(1, executor.executeRestService("{\"n\":1}"));
		url("/fail");
		assertEquals(0, executor.executeRestService("{\"n\":2}"));
		assertEquals(0, executor.executeRestService(null));
		// The /fail request was still recorded, so its 0 comes from the answer rather than from a
		// send that never happened.
		assertTrue(requests.toString(), requests.toString().contains("PUT /ok parmval={\"n\":1}") && requests.toString().contains("PUT /fail"));
	}
}
