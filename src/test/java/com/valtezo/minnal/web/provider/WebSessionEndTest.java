/*
 * Opens order views for two web sessions on the in-server handler, then ends the sessions over
 * RMI. The shared order content provider stays initialized while any session still holds a view.
 * It stops only after the last session ends, yet the handler keeps returning the same provider
 * object.
 */
package com.valtezo.minnal.web.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.remote.WebClientHandler;
import com.weltavex.test.TestServer;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Ending a web session removes its views; after the last one the content provider stops.
 */
public class WebSessionEndTest {

	@Test
	public void sessionEndRemovesViewsAndLastStopsProvider() throws Exception {
		TestServer.start();
		Certificate certificate = RSPRemoteHelper.authenticate("admin", "admin");
		WebClientHandler handler = RSPContainerHelper.getWebClientHandler(true);
		OrderViewProvider first = handler.getOrderViewProvider("WebSessionEnd-1", "orders",
				new ArrayList<RSPSelector<Order>>(), certificate);
		OrderViewProvider second = handler.getOrderViewProvider("WebSessionEnd-2", "orders",
				new ArrayList<RSPSelector<Order>>(), certificate);
		// One content provider serves the order views of both sessions.
		OrderContentProvider provider = handler.getOrderContentProvider();

		// the web host ends its sessions over RMI; an unknown session changes nothing
		WebClientHandler remote = RSPRemoteHelper.getWebClientHandler();
		remote.sessionDestroyed("WebSessionEnd-unknown");
		remote.sessionDestroyed("WebSessionEnd-1");
		assertTrue(provider.isInitialized());
		assertSame(second, handler.getOrderViewProvider("WebSessionEnd-2", "orders",
				new ArrayList<RSPSelector<Order>>(), certificate));
		// Session 1's cached view is gone, so a new provider comes back. This call creates a view
		// for session 1 again, which is why session 1 is destroyed a second time below.
		assertNotSame(first, handler.getOrderViewProvider("WebSessionEnd-1", "orders",
				new ArrayList<RSPSelector<Order>>(), certificate));

		remote.sessionDestroyed("WebSessionEnd-1");
		remote.sessionDestroyed("WebSessionEnd-2");
		// With no session left holding a view, the content provider is expected to be stopped.
		assertFalse(provider.isInitialized());
		assertSame(provider, handler.getOrderContentProvider());
	}
}
