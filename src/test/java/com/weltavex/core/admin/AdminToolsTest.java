/*
 * Shows an admin client's use of the admin tools over RMI. The first test compares paths with
 * SameHostQuery and lists Service implementations from the class path. It then fills the export
 * service's arguments from text through ServiceWrapper, runs the export and checks the written
 * file. The second test writes a client configuration pointing at this JVM's registry port and
 * starts main in a child JVM. The child authenticates, adds a resource, reads the order map and
 * runs the same query, then prints one line that the parent matches.
 */
package com.weltavex.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.admin.ifaceimplextractor.InterfaceImplementationsQuery;
import com.weltavex.core.admin.ifaceimplextractor.ServiceArgumentWrapper;
import com.weltavex.core.admin.ifaceimplextractor.ServiceWrapper;
import com.weltavex.core.admin.query.SameHostQuery;
import com.weltavex.core.admin.service.ShutdownRSPService;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.FeatherliteType;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.ExportModelService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.integration.service.DashboardEventService;
import com.weltavex.test.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The admin queries and the service wrapper, as an admin client uses them over RMI.
 */
public class AdminToolsTest {

	@Test
	public void findWrapAndRunAService() throws Exception {
		File root = TestServer.start();
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin");
		try {
			// The server's own root path reports the same machine; the child path "none" under it
			// does not.
			assertTrue(RSPRemoteHelper.doQuery(new SameHostQuery(root.getAbsolutePath()), admin).get(0).sameMachine);
			assertFalse(RSPRemoteHelper.doQuery(new SameHostQuery(new File(root, "none").getPath()), admin).get(0).sameMachine);

			InterfaceImplementationsQuery query = new InterfaceImplementationsQuery(Service.class.getName(),
					AbstractService.class.getName());
			// Implementations are looked up on the class path. The result holds concrete services,
			// and AbstractService, passed as the second argument, is left out.
			query.setUseClassPath(true);
			List<Class<?>> services = RSPRemoteHelper.doQuery(query, admin);
			assertTrue(services.contains(ExportModelService.class));
			assertTrue(services.contains(ShutdownRSPService.class));
			assertFalse(services.contains(AbstractService.class));

			ServiceWrapper wrapper = new ServiceWrapper(services.get(services.indexOf(ExportModelService.class)));
			// Fills the argument map from the service's argument fields, with each field's Java
			// type.
			wrapper.reflectArguments();
			assertEquals(String.class, wrapper.getServiceArgumentsMap().get("fileName").getType());
			assertEquals(boolean.class, wrapper.getServiceArgumentsMap().get("exportOrders").getType());
			// as in a form: every field as text, an empty one keeps a primitive's default
			for (ServiceArgumentWrapper argument : wrapper.getServiceArgumentsMap().values())
				argument.setValue("");
			wrapper.getServiceArgumentsMap().get("fileType").setValue("Data");
			wrapper.getServiceArgumentsMap().get("fileName").setValue("adminTools.xml");
			wrapper.getServiceArgumentsMap().get("exportOrders").setValue("false");
			wrapper.getServiceArgumentsMap().get("split").setValue("false");
			// Converts the text values into the argument's fields; it has to run before
			// getServiceArgument is passed to doService.
			wrapper.fillServiceArgumentValues();
			assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(wrapper.getService(), wrapper.getServiceArgument(), admin).getStatus());

			File exported = new File(root, "data/adminTools.xml");
			String model = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
			assertTrue(model.contains("machine1"));
			// exportOrders is false, so the model holds the resource machine1 but not order1.
			assertFalse(model.contains("order1"));
			// Deleting the export leaves the data folder as it was for later runs.
			assertTrue(exported.delete());
		} finally {
			// Ends the admin session even when an assertion fails.
			RSPRemoteHelper.invalidateSession(admin);
		}

		try {
			new ServiceWrapper(String.class);
			fail("only services can be wrapped");
		} catch (RSPException e) {
			// The constructor refuses a class that does not implement Service.
			assertTrue(e.getMessage().endsWith("is not a " + Service.class.getName() + " implementation!"));
		}
	}

	/**
	 * A client in its own JVM, which loads no connection pool, set up as the README's example: its
	 * clientConfig.xml points it at this JVM's server, on other ports than the defaults. The
	 * query's result holds DashboardEventService, which the client initializes to unpack it.
	 */
	@Test
	public void clientInItsOwnJvm() throws Exception {
		TestServer.start();
		// A fresh temporary directory holds only the client's config/clientConfig.xml, written as
		// a Properties XML file.
		File client = Files.createTempDirectory("rsp-client").toFile();
		Properties config = new Properties();
		config.setProperty("registry.address", "localhost");
		// The registry port is this server's, not a default, so the child can only succeed by
		// reading this file.
		config.setProperty("registry.port", RSPRemoteHelper.getDefaultPort().toString());
		assertTrue(new File(client, "config").mkdir());
		try (OutputStream out = new FileOutputStream(new File(client, "config/clientConfig.xml"))) {
			config.storeToXML(out, null);
		}
		Process process = TestServer.startChild(AdminToolsTest.class, client);
		// The whole output is read before waitFor, so the child cannot block on a full output
		// pipe.
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(output, output.contains("service 1, order1 true, DashboardEventService found: true"));
		assertEquals(0, process.waitFor());
	}

	/** The client of clientInItsOwnJvm. */
	public static void main(String[] args) throws Exception {
		// args[0] is the client directory written by clientInItsOwnJvm; the config is loaded from
		// it as "client" before any RMI call.
		RSPConfig.loadRSPConfig("client", new File(args[0]), false, FeatherliteType.MAIN);
		Certificate certificate = RSPRemoteHelper.authenticate("admin", "admin");
		AddResourceService service = new AddResourceService();
		AddResourceService.Argument argument = service.getArgumentInstance();
		argument.resource = new Resource("clientMachine", "Client machine", "Machine");
		ServiceResult result = RSPRemoteHelper.doService(service, argument, certificate);
		// order1 comes from the server's default model.
		boolean order1 = RSPRemoteHelper.getOrderMap(certificate).keySet().contains("order1");
		InterfaceImplementationsQuery query = new InterfaceImplementationsQuery(Service.class.getName(),
				AbstractService.class.getName());
		query.setUseClassPath(true);
		List<Class<?>> services = RSPRemoteHelper.doQuery(query, certificate);
		// The parent matches this exact line, so its wording and order must stay as they are.
		System.out.println("service " + result.getStatus() + ", order1 " + order1 + ", DashboardEventService found: "
				+ services.contains(DashboardEventService.class));
		RSPRemoteHelper.invalidateSession(certificate);
		// The explicit exit ends the JVM even if non-daemon threads are still alive, so the
		// parent's waitFor returns 0.
		System.exit(0);
	}
}
