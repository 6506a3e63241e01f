/*
 * Starts a child server JVM with caching switched on and checks through remote calls that the
 * model lives in EhCache caches and that an import with clear drops entries. The class setup gives
 * the child its own ports and a copied root, and the class teardown clears the thread-local
 * certificate and destroys the child. Each test authenticates and stores its certificate in the
 * thread local that the helper's lookups read. CacheKeysQuery is sent to the server and runs
 * there, so the CacheManager it reads is the child's.
 */
package com.weltavex.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.navigator.AgentToOrderByTypeNavigator;
import com.weltavex.core.base.query.navigator.AgentToResourceByTypeNavigator;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.test.ChildServer;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.sf.ehcache.CacheManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With cache.enable=on (child JVM) the agent's maps keep the model in EhCache caches.
 */
public class EhCacheTest {

	private static final String	HOST	= "localhost";

	/**
	 * The offset of 1000 keeps this child's ports apart from other test servers; with no property
	 * set the port is 41499.
	 */
	private static final int	PORT	= Integer.getInteger("rsp.test.portBase", 40499) + 1000;

	private static File			root;

	private static ChildServer	server;

	@BeforeClass
	public static void startChild() throws Exception {
		Properties properties = TestServer.ports(PORT);
		properties.setProperty("cache.enable", "on");
		// The root is kept in a field because importWithClearEmptiesTheMaps writes an extra model
		// file into it.
		root = TestServer.copyRoot(properties);
		server = new ChildServer(root);
	}

	@AfterClass
	public static void stopChild() throws Exception {
		// Cleared so a certificate from these tests does not stay on the thread for later tests.
		CertificateThreadLocal.set(null);
		if (server != null)
			server.destroy();
	}

	@Test
	public void modelLivesInTheCaches() throws Exception {
		Certificate certificate = RSPRemoteHelper.authenticate("admin", "admin", HOST, PORT);
		CertificateThreadLocal.set(certificate);
		assertEquals("Machine 1", RSPRemoteHelper.getResourceById("machine1", HOST, PORT).getName());
		assertEquals("order1", RSPRemoteHelper.getOrderById("order1", HOST, PORT).getId());

		// Each key comes back as cache name, colon, key, so "resource:machine1" is key machine1 in
		// the cache named resource.
		List<String> keys = RSPRemoteHelper.doQuery(new CacheKeysQuery(), HOST, PORT, certificate);
		assertTrue(keys.toString(), keys.containsAll(Arrays.asList("resource:machine1", "resource:worker1", "order:order1",
				"workflow:order2", "workCalendar:shift")));
	}

	@Test
	public void importWithClearEmptiesTheMaps() throws Exception {
		Certificate certificate = RSPRemoteHelper.authenticate("admin", "admin", HOST, PORT);
		CertificateThreadLocal.set(certificate);
		File extra = new File(root, "ehc-extra.xml");
		Files.write(extra.toPath(), ("<Model><Resource Id=\"ehcMachine\" Name=\"Extra\" Type=\"Machine\"/>"
				+ "<Order Id=\"ehcOrder\" Name=\"Extra\" Type=\"Production\" Date=\"2020-01-06T08:00:00.000+01:00\"/></Model>")
				.getBytes(StandardCharsets.UTF_8));
		// Imported without clear, so the extra order joins the existing model and can be read back
		// below.
		importModel(extra, false, certificate);
		assertEquals("ehcOrder", RSPRemoteHelper.getOrderById("ehcOrder", HOST, PORT).getId());

		// the shipped model imported with clear replaces the model: the extra order and resource are
		// gone from the caches and from the maps' type index
		importModel(new File(root, "models/DefaultModel.xml"), true, certificate);
		assertNull(RSPRemoteHelper.getOrderById("ehcOrder", HOST, PORT));
		assertNull(RSPRemoteHelper.getResourceById("ehcMachine", HOST, PORT));
		List<Order> orders = RSPRemoteHelper.doQuery(new MultiSelectorQuery<Order>(new AgentToOrderByTypeNavigator("Production")), HOST,
				PORT, certificate);
		// Only the shipped model's two Production orders and two Machine resources remain; the
		// extra order and machine still present would make each count three.
		assertEquals(orders.toString(), 2, orders.size());
		List<Resource> machines = RSPRemoteHelper.doQuery(new MultiSelectorQuery<Resource>(new AgentToResourceByTypeNavigator("Machine")),
				HOST, PORT, certificate);
		assertEquals(machines.toString(), 2, machines.size());
	}

	/**
	 * Builds the import argument from the file's directory and name and runs the service on the
	 * child, failing the test with the service's own text unless it reports success.
	 */
	private static void importModel(File file, boolean clear, Certificate certificate) {
		ImportModelService service = new ImportModelService();
		ImportModelService.Argument argument = service.getArgumentInstance();
		argument.path = file.getParent();
		argument.fileName = file.getName();
		argument.clearModel = clear;
		ServiceResult result = RSPRemoteHelper.doService(service, argument, HOST, PORT, certificate);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
	}

	/** The keys of the server's caches, as cache:key. */
	public static class CacheKeysQuery extends AbstractRSPQuery<String> {

		private static final long serialVersionUID = 1L;

		/**
		 * Runs inside the server JVM and lists every key of every cache the singleton manager
		 * knows.
		 */
		@Override
		public List<String> doQuery() {
			List<String> keys = new ArrayList<String>();
			CacheManager manager = CacheManager.getInstance();
			for (String cache : manager.getCacheNames())
				for (Object key : manager.getEhcache(cache).getKeys())
					keys.add(cache + ":" + key);
			return keys;
		}
	}
}
