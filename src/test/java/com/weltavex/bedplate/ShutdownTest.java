package com.weltavex.bedplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtezo.minnal.windows.service.ShutdownProcess;
import com.weltavex.test.ChildServer;
import com.weltavex.test.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ShutdownProcess stops a server in a child JVM through ShutdownRSPService; the container
 * runs its components in file order and stops and shuts them down in reverse, past a failing one.
 */
public class ShutdownTest {

	private static final int		PORT	= Integer.getInteger("rsp.test.portBase", 40499) + 800;

	private static ChildServer		server;

	private static List<String>		keys	= new ArrayList<String>();

	@BeforeClass
	public static void startChild() throws Exception {
		File root = TestServer.copyRoot(TestServer.ports(PORT));
		// the failing component comes last, so it is the first one stopped and shut down
		File file = new File(root, "config/RSPContainer.xml");
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("</RSPContainer>",
				"<Component key=\"Failing\" class=\"" + FailingComponent.class.getName() + "\"/></RSPContainer>");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Matcher matcher = Pattern.compile("key=\"([^\"]+)\"").matcher(xml);
		while (matcher.find())
			keys.add(matcher.group(1));
		server = new ChildServer(root);
	}

	@AfterClass
	public static void stopChild() throws Exception {
		if (server != null)
			server.destroy();
	}

	@Test
	public void shutdownProcessStopsTheServer() throws Exception {
		ShutdownProcess.main(new String[] { "localhost", Integer.toString(PORT) });
		// the blocked start returns once the container has shut down
		assertEquals(0, server.waitFor(60));
		String output = server.getOutput();
		assertSteps(output, keys, "initialize");
		assertSteps(output, keys, "run");
		List<String> reverse = new ArrayList<String>(keys);
		Collections.reverse(reverse);
		assertSteps(output, reverse, "stop");
		assertSteps(output, reverse, "shut down");
		assertTrue(output.contains("Component Failing failed to stop: stop fails"));
		assertTrue(output.contains("Component Failing failed to shut down"));
	}

	@Test
	public void shutdownProcessNeedsHostAndPort() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buffer, true));
		try {
			ShutdownProcess.main(new String[] { "localhost" });
		} finally {
			System.setErr(err);
		}
		assertEquals("Hostname and port number are missing.", buffer.toString().trim());
	}

	/** Each component gets the step, in the given order. */
	private static void assertSteps(String output, List<String> order, String step) {
		int index = 0;
		for (String key : order) {
			index = output.indexOf("Component " + key + ": " + step + "\n", index);
			assertTrue(key + " " + step, index >= 0);
		}
	}
}
