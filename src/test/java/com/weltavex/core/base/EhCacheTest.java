package com.weltavex.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.test.ChildServer;
import com.weltavex.test.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.sf.ehcache.CacheManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J06: with cache.enable=on (child JVM) the agent's maps keep the model in EhCache caches.
 */
public class EhCacheTest {

	private static final String	HOST	= "localhost";

	private static final int	PORT	= Integer.getInteger("rsp.test.portBase", 40499) + 1000;

	private static ChildServer	server;

	@BeforeClass
	public static void startChild() throws Exception {
		Properties properties = TestServer.ports(PORT);
		properties.setProperty("cache.enable", "on");
		server = new ChildServer(TestServer.copyRoot(properties));
	}

	@AfterClass
	public static void stopChild() throws Exception {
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

		List<String> keys = RSPRemoteHelper.doQuery(new CacheKeysQuery(), HOST, PORT, certificate);
		assertTrue(keys.toString(), keys.containsAll(Arrays.asList("resource:machine1", "resource:worker1", "order:order1",
				"workflow:order2", "workCalendar:shift")));
	}

	/** The keys of the server's caches, as cache:key. */
	public static class CacheKeysQuery extends AbstractRSPQuery<String> {

		private static final long serialVersionUID = 1L;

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
