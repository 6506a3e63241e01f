/*
 * Runs a child server JVM in multi-session mode with a second administrator and checks that each
 * user works on separate maps. startChild copies the root, duplicates the admin user element of
 * the privilege model under a new id and name, and starts the child. The tests log in both users
 * and set the thread-local certificate before each lookup, since lookups act for that
 * certificate's user. The nested services are sent to the server: CopyMapsService copies one
 * user's maps to another, and ExpireSessionService ages a session and runs the session cleaner.
 */
package com.weltavex.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.remote.RecordingObserver;
import com.weltavex.core.remote.RemoteSessionTest;
import com.weltavex.core.userMgmt.FeatherlitePrivilegeHandler;
import com.weltavex.test.ChildServer;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In multi-session mode (child JVM) each user works on maps of its own; the maps of one user
 * are copied to another, and the copy is refused without overwrite once the target holds data.
 */
public class MultiSessionTest {

	private static final String	HOST	= "localhost";

	/**
	 * 900 above the base port, so 41399 by default, apart from the other child servers.
	 */
	private static final int	PORT	= Integer.getInteger("rsp.test.portBase", 40499) + 900;

	private static ChildServer	server;

	@BeforeClass
	public static void startChild() throws Exception {
		Properties properties = TestServer.ports(PORT);
		properties.setProperty("isMultiSessionEnable", "true");
		File root = TestServer.copyRoot(properties);
		// a second administrator, "planner" with the password "admin"
		File users = new File(root, "config/PrivilegeModel.xml");
		String xml = new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8);
		// Finds the admin element by its userId attribute; the + 7 takes in the seven characters
		// of the closing "</User>" tag.
		int start = xml.indexOf("<User userId=\"1\"");
		String admin = xml.substring(start, xml.indexOf("</User>", start) + 7);
		// The copy differs only in id and user name, so "planner" keeps the rest of the admin
		// element, password included.
		xml = xml.replace(admin, admin + admin.replace("userId=\"1\" username=\"admin\"", "userId=\"9\" username=\"planner\""));
		Files.write(users.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		server = new ChildServer(root);
	}

	@AfterClass
	public static void stopChild() throws Exception {
		CertificateThreadLocal.set(null);
		if (server != null)
			server.destroy();
	}

	@Test
	public void usersWorkOnTheirOwnMaps() throws Exception {
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin", HOST, PORT);
		Certificate planner = RSPRemoteHelper.authenticate("planner", "admin", HOST, PORT);
		assertNotNull(resource("machine1", admin));
		// the planner's first login gave it empty maps
		assertNull(resource("machine1", planner));

		// The planner makes the call; source and target of the copy are given by user name.
		assertEquals(ServiceResult.SUCCESS, copy("admin", "planner", planner).getStatus());
		Resource copy = resource("machine1", planner);
		assertNotNull(copy);

		// a service acts on the maps of its caller
		copy.setId("plannerMachine");
		AddResourceService add = new AddResourceService();
		AddResourceService.Argument argument = add.getArgumentInstance();
		argument.resource = copy;
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(add, argument, HOST, PORT, planner).getStatus());
		assertNotNull(resource("plannerMachine", planner));
		// The admin's maps do not hold it, which shows the service wrote only to the planner's
		// maps.
		assertNull(resource("plannerMachine", admin));

		// the planner holds resources now
		ServiceResult refused = copy("admin", "planner", planner);
		assertEquals(ServiceResult.ERROR, refused.getStatus());
		assertTrue(refused.getText(), refused.getText().contains("has orders and resources already"));
	}

	/**
	 * In multi-session mode: the session cleaner, on a thread without certificate as its timer's,
	 * tells the expired session's observer and removes the session.
	 */
	@Test
	public void sessionCleanerTellsExpiredSessionsObserver() throws Exception {
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin", HOST, PORT);
		Certificate planner = RSPRemoteHelper.authenticate("planner", "admin", HOST, PORT);
		RecordingObserver observer = new RecordingObserver();
		try {
			// Registered under the planner's certificate, so the observer belongs to the session
			// that is about to expire.
			RSPRemoteHelper.register(Resource.class.getName(), observer, HOST, PORT, planner);
			ExpireSessionService expire = new ExpireSessionService();
			expire.certificate = planner;
			// The admin runs the service because the planner's own session is the one being
			// expired.
			assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(expire, null, HOST, PORT, admin).getStatus());
			// Waits up to 5000 milliseconds for the observer to record the expiry message.
			assertTrue(observer.await("msg:SESSION_EXPIRE", 5000));
			// False here means the cleaner had already removed the planner's session.
			assertFalse(RSPRemoteHelper.invalidateSession(planner, HOST, PORT));
		} finally {
			// Forced unexport stops the observer's RMI export, and the admin session is closed,
			// even when an assertion failed.
			UnicastRemoteObject.unexportObject(observer, true);
			RSPRemoteHelper.invalidateSession(admin, HOST, PORT);
		}
	}

	/**
	 * The certificate is set first because the lookup acts for the user in the thread local, so
	 * the same id can give different answers per user.
	 */
	private static Resource resource(String id, Certificate certificate) throws Exception {
		CertificateThreadLocal.set(certificate);
		return RSPRemoteHelper.getResourceById(id, HOST, PORT);
	}

	/**
	 * The argument is null because the service carries the user names in its own fields, which
	 * travel with it to the server.
	 */
	private static ServiceResult copy(String from, String to, Certificate certificate) throws Exception {
		CopyMapsService service = new CopyMapsService();
		service.from = from;
		service.to = to;
		return RSPRemoteHelper.doService(service, null, HOST, PORT, certificate);
	}

	/** Runs RSPContainerHelper.copyAgentMapsBetweenUsers in the server, without overwrite. */
	public static class CopyMapsService extends AbstractService {

		private static final long	serialVersionUID	= 1L;

		String						from;

		String						to;

		@Override
		public ServiceResult doService(ServiceArgument argument) {
			// false turns overwrite off, so the copy is refused once the target holds orders and
			// resources.
			RSPContainerHelper.copyAgentMapsBetweenUsers(from, to, false);
			return new SimpleServiceResult();
		}

		@Override
		public ServiceArgument getArgumentInstance() {
			return null;
		}
	}

	/** Moves the session's last access back a day and runs the session cleaner on a thread of its own. */
	public static class ExpireSessionService extends AbstractService {

		private static final long	serialVersionUID	= 1L;

		Certificate					certificate;

		@Override
		public ServiceResult doService(ServiceArgument argument) {
			try {
				FeatherlitePrivilegeHandler handler = RSPContainerHelper.getPrivilegeHandler(true);
				// Moves the last access 86400000 milliseconds, one day, into the past so the
				// cleaner finds the session expired.
				RemoteSessionTest.session(handler, certificate).setAccessTime(System.currentTimeMillis() - 86400000L);
				// A new thread carries no certificate, as the cleaner's timer thread does not;
				// join makes the service return only after the cleaner has finished.
				Thread cleaner = new Thread(handler.new SessionCleaner());
				cleaner.start();
				cleaner.join();
			} catch (Exception e) {
				// Wraps the checked exceptions so doService can throw them without declaring them.
				throw new IllegalStateException(e);
			}
			return new SimpleServiceResult();
		}

		@Override
		public ServiceArgument getArgumentInstance() {
			return null;
		}
	}
}
