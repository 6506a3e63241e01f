/*
 * Checks the life of an RMI session: login with the right and a wrong password, validity checks,
 * invalidating twice, and expiry by the handler's session cleaner. The cleaner test reaches into
 * the privilege library's DefaultPrivilegeHandler by reflection to read the idle limit and to move
 * sessions' access times back. It then runs the cleaner once by hand instead of waiting for its
 * timer.
 */
package com.weltavex.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.eitchnet.privilege.handler.DefaultPrivilegeHandler;
import ch.eitchnet.privilege.i18n.AccessDeniedException;
import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.internal.Session;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.userMgmt.FeatherlitePrivilegeHandler;
import com.weltavex.test.TestServer;

import java.lang.reflect.Field;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions of a client over RMI.
 */
public class RemoteSessionTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void authenticateCheckAndInvalidate() throws Exception {
		Certificate certificate = RSPRemoteHelper.authenticate("admin", "admin");
		assertEquals("admin", certificate.getUsername());
		// Throws if the certificate is not valid; there is no return value to check.
		RSPRemoteHelper.isCertificateValid(certificate);

		try {
			RSPRemoteHelper.authenticate("admin", "wrong");
			fail("a wrong password must be refused");
		} catch (AccessDeniedException e) {
			// refused by the privilege handler on the server
		}

		assertTrue(RSPRemoteHelper.invalidateSession(certificate));
		// The session is already gone, so a second invalidation returns false.
		assertFalse(RSPRemoteHelper.invalidateSession(certificate));
		try {
			RSPRemoteHelper.isCertificateValid(certificate);
			fail("an invalidated session must be refused");
		} catch (RSPException e) {
			assertEquals("Could not authorize with given certificate!", e.getMessage());
		}
	}

	/**
	 * The session cleaner (the task that the handler's timer runs every three minutes) removes a
	 * session idle longer than Privilege.xml's sessionIdleTime, with its observers, and keeps a
	 * session idle for less. The idle times are made by moving the sessions' last access back.
	 */
	@Test
	public void sessionCleanerRemovesIdleSessionWithObservers() throws Exception {
		FeatherlitePrivilegeHandler handler = RSPContainerHelper.getPrivilegeHandler(true);
		Field idleTimeField = DefaultPrivilegeHandler.class.getDeclaredField("sessionIdleTime");
		idleTimeField.setAccessible(true);
		long idleTime = idleTimeField.getLong(handler);
		// Pins the 30-minute limit (1800000 ms) from which the access times below are computed.
		assertEquals(1800000, idleTime);

		Certificate idle = RSPRemoteHelper.authenticate("viewer", "viewer");
		Certificate active = RSPRemoteHelper.authenticate("viewer", "viewer");
		RecordingObserver observer = new RecordingObserver();
		try {
			RSPRemoteHelper.register(Resource.class.getName(), observer, idle);
			// The idle session is set 1 s past the limit and the active one 60 s short of it, so
			// one run of the cleaner removes only the first; the observer registered on the idle
			// session must then get SESSION_EXPIRE.
			session(handler, idle).setAccessTime(System.currentTimeMillis() - idleTime - 1000);
			session(handler, active).setAccessTime(System.currentTimeMillis() - idleTime + 60000);

			// SessionCleaner is an inner class of the handler, hence handler.new.
			handler.new SessionCleaner().run();

			assertTrue(observer.await("msg:SESSION_EXPIRE", 5000));
			assertFalse(handler.isSessionIdValid(idle.getSessionId()));
			assertTrue(handler.isSessionIdValid(active.getSessionId()));
		} finally {
			UnicastRemoteObject.unexportObject(observer, true);
			// Only the active session is ended here, since the cleaner already removed the idle
			// one.
			RSPRemoteHelper.invalidateSession(active);
		}
	}

	/**
	 * The handler's private sessionMap, keyed by session id, holds an entry object whose private
	 * field session carries the Session; both are read by reflection. If the id has no entry, pair
	 * is null and getClass throws.
	 */
	public static Session session(FeatherlitePrivilegeHandler handler, Certificate certificate) throws Exception {
		Field sessionMapField = DefaultPrivilegeHandler.class.getDeclaredField("sessionMap");
		sessionMapField.setAccessible(true);
		Object pair = ((Map<?, ?>) sessionMapField.get(handler)).get(certificate.getSessionId());
		Field sessionField = pair.getClass().getDeclaredField("session");
		sessionField.setAccessible(true);
		return (Session) sessionField.get(pair);
	}
}
