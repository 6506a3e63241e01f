/*
 * Starts the shared test server from its copied root and checks that it runs from the shipped
 * configuration. All components configured in RSPContainer.xml must be registered in file order,
 * the default model entries must exist and the RMI handlers must be bound. A second test reads the
 * container's attributes through the platform MBean server, registering it first if needed.
 */
package com.weltavex.bedplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.bedplate.handler.TrustfulLicenseHandler;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.FeatherliteState;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.test.TestServer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Behind the licence check: the server started from the shipped files runs with its
 * components, the default model and the RMI names; the container's MBean answers.
 */
public class ContainerTest {

	/**
	 * Root directory returned by TestServer.start; its config folder is compared with the
	 * container's config path.
	 */
	private static File root;

	@BeforeClass
	public static void startServer() throws Exception {
		root = TestServer.start();
	}

	@Test
	public void serverRunsFromTheShippedFiles() throws Exception {
		assertFalse(TrustfulLicenseHandler.licenseValidateFlag);
		assertEquals(FeatherliteState.RUNNING, FeatherliteState.getState());
		// Canonical paths are compared, so a relative or differently spelled path to the same
		// folder still passes.
		assertEquals(new File(root, "config").getCanonicalPath(), new File(RSPContainerHelper.getConfigPath()).getCanonicalPath());

		// every configured component is registered under its key, in the file's order
		String xml = new String(Files.readAllBytes(new File(root, "config/RSPContainer.xml").toPath()), StandardCharsets.UTF_8);
		List<String> keys = new ArrayList<String>();
		// Each key attribute in the file is taken in document order; with no match the list stays
		// empty and the prefix check passes trivially.
		Matcher matcher = Pattern.compile("key=\"([^\"]+)\"").matcher(xml);
		while (matcher.find())
			keys.add(matcher.group(1));
		// Only a prefix is compared, so the container may hold more keys after the configured
		// ones.
		assertEquals(keys, RSPComponentContainer.getInstance().getComponentKeys().subList(0, keys.size()));

		// One known entry from each map of the default model.
		assertNotNull(RSPContainerHelper.getResourceMap(true).getEntryBy("worker1"));
		assertNotNull(RSPContainerHelper.getOrderMap(true).getEntryBy("order1"));
		assertNotNull(RSPContainerHelper.getScriptMap(true).getEntryBy("production"));
		assertNotNull(RSPContainerHelper.getWorkflowMap(true).getEntryBy("order2"));
		assertNotNull(RSPContainerHelper.getWorkCalendarMap(true).getEntryBy("shift"));

		List<String> names = Arrays.asList(LocateRegistry.getRegistry(RSPRemoteHelper.getDefaultHost(), RSPRemoteHelper.getDefaultPort()).list());
		// The registry's name list is the failure message, so a missing binding shows what was
		// bound.
		assertTrue(names.toString(), names.containsAll(Arrays.asList("ClientHandler", "ServiceHandler", "QueryHandler", "WebClientHandler", "WrapperFactory")));
	}

	@Test
	public void mbeanAnswersItsAttributes() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.weltavex.core.base:type=RSPComponentContainerMXBean,name=RSPComponentContainer");
		// registered as RSPStarterInit.startComponentContainer does after the licence check
		if (!server.isRegistered(name))
			server.registerMBean(RSPComponentContainer.getInstance(), name);
		// State is read through JMX as the text "RUNNING".
		assertEquals("RUNNING", server.getAttribute(name, "State"));
		List<String> keys = Arrays.asList((String[]) server.getAttribute(name, "ComponentKeys"));
		assertTrue(keys.containsAll(Arrays.asList("ServiceHandler", "ClientHandler", "ResourceMap")));
		// ComponentCount must agree with the number of keys the same MBean reports.
		assertEquals(keys.size(), server.getAttribute(name, "ComponentCount"));
	}
}
