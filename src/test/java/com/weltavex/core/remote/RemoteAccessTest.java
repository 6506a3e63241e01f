/*
 * Starts the test server once, logs in as admin and as the restricted viewer, and drives services,
 * queries, object lookups and privilege reads through RSPRemoteHelper. Lookups that take no
 * certificate argument are run after setting CertificateThreadLocal, which the @After hook resets,
 * so one test's certificate cannot leak into the next. Both shared sessions end after all tests;
 * the ended-session test opens and ends its own.
 */
package com.weltavex.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.eitchnet.privilege.i18n.AccessDeniedException;
import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.MemoryInfo;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.MemoryInfoQuery;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.comparator.ByIdComparator;
import com.weltavex.core.base.query.navigator.AgentToResourceNavigator;
import com.weltavex.core.base.query.navigator.MemoryInfoNavigator;
import com.weltavex.core.base.query.selector.IdSelector;
import com.weltavex.core.base.query.selector.TypeSelector;
import com.weltavex.core.base.query.special.ModelsQuery;
import com.weltavex.core.base.query.special.TaskQuery;
import com.weltavex.core.base.query.special.UniqueIdQuery;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.userMgmt.PrivilegeHelper;
import com.weltavex.test.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Services, queries and objects over RMI, as a client reaches them through
 * RSPRemoteHelper, for admin and for the restricted user viewer.
 */
public class RemoteAccessTest {

	/**
	 * Sessions shared by all tests: login opens them and logout ends them.
	 */
	private static Certificate	admin;
	private static Certificate	viewer;

	@BeforeClass
	public static void login() throws Exception {
		TestServer.start();
		admin = RSPRemoteHelper.authenticate("admin", "admin");
		viewer = RSPRemoteHelper.authenticate("viewer", "viewer");
	}

	@After
	public void clearThreadCertificate() {
		// Reset after each test because some tests bind a certificate to the thread for lookups
		// that take none.
		CertificateThreadLocal.set(null);
	}

	@AfterClass
	public static void logout() {
		RSPRemoteHelper.invalidateSession(admin);
		RSPRemoteHelper.invalidateSession(viewer);
	}

	/**
	 * Builds an AddResourceService call for a new resource with the given id and runs it remotely
	 * with the given certificate; callers read the status and text of the result.
	 */
	private static ServiceResult addResource(String id, Certificate certificate) {
		AddResourceService service = new AddResourceService();
		AddResourceService.Argument argument = service.getArgumentInstance();
		argument.resource = new Resource(id, "Remote access", "RemoteAccess");
		return RSPRemoteHelper.doService(service, argument, certificate);
	}

	@Test
	public void serviceRunsForAdminAndIsRefusedWithoutServicePrivilege() {
		assertEquals(ServiceResult.SUCCESS, addResource("remoteAccess1", admin).getStatus());
		ServiceResult refused = addResource("remoteAccess2", viewer);
		assertEquals(ServiceResult.ERROR, refused.getStatus());
		// The viewer lacks the service privilege, so the refusal comes back as an ERROR result
		// with the server's German message rather than as an exception.
		assertTrue(refused.getText(), refused.getText().startsWith("Sie haben keine Berechtigung dieses Aktion auszuf\u00fchren."));

		// getResourceById takes no certificate, so the admin's is bound first; only the admin's
		// resource was added.
		CertificateThreadLocal.set(admin);
		assertNotNull(RSPRemoteHelper.getResourceById("remoteAccess1"));
		assertNull(RSPRemoteHelper.getResourceById("remoteAccess2"));
	}

	@Test
	public void queries() {
		// The AND selector keeps Machine-type resources and the OR selectors keep the three ids,
		// so worker1 drops out; ByIdComparator sorts the rest, which is why machine1 comes first
		// though it was added last.
		MultiSelectorQuery<Resource> query = new MultiSelectorQuery<Resource>(new AgentToResourceNavigator(),
				new ByIdComparator<Resource>());
		query.addANDSelector(new TypeSelector<Resource>("Machine"));
		query.addORSelector(new IdSelector<Resource>("machine2"));
		query.addORSelector(new IdSelector<Resource>("machine1"));
		query.addORSelector(new IdSelector<Resource>("worker1"));
		List<String> ids = new ArrayList<String>();
		for (Resource resource : RSPRemoteHelper.doQuery(query, viewer))
			ids.add(resource.getId());
		assertEquals("[machine1, machine2]", ids.toString());

		// the special queries; a query runs for the viewer too
		CertificateThreadLocal.set(viewer);
		// Two requests for a unique id, one direct and one by query, must not return the same
		// value.
		assertNotEquals(RSPRemoteHelper.getUniqueId(), RSPRemoteHelper.doQuery(new UniqueIdQuery()).get(0));
		assertTrue(RSPRemoteHelper.doQuery(new ModelsQuery()).get(0).modelsName.contains("DefaultModel.xml"));
		MemoryInfo memory = RSPRemoteHelper.doQuery(new MemoryInfoQuery(new MemoryInfoNavigator())).get(0);
		// The JVM's maximum memory bounds the memory it currently holds, so this holds on any run.
		assertTrue(memory.getMaxMem() >= memory.getTotMem());
		Task task = RSPRemoteHelper.getWorkflowById("order2").getElementsFlatList().get(0);
		// A task found through its locator must be the same task taken from the workflow.
		assertEquals(task.getId(), RSPRemoteHelper.doQuery(new TaskQuery(task.getLocator())).get(0).getId());
	}

	@Test
	public void objectsMapsUsersAndRoles() {
		CertificateThreadLocal.set(viewer);
		assertEquals("order1", RSPRemoteHelper.getOrderById("order1").getId());
		assertEquals("machine1", RSPRemoteHelper.getResourceById("machine1").getId());
		assertEquals("production", RSPRemoteHelper.getScriptById("production").getId());
		assertEquals("shift", RSPRemoteHelper.getWorkCalendarById("shift").getId());
		Workflow workflow = RSPRemoteHelper.getWorkflowById("order2");
		assertEquals("order2", workflow.getId());

		assertTrue(RSPRemoteHelper.getOrderMap(viewer).keySet().contains("order1"));
		assertTrue(RSPRemoteHelper.getResourceMap(viewer).keySet().contains("worker1"));
		assertTrue(RSPRemoteHelper.getScriptMap(viewer).keySet().contains("absent"));
		assertTrue(RSPRemoteHelper.getWorkflowMap(viewer).keySet().contains("order2"));
		assertTrue(RSPRemoteHelper.getWorkCalendarMap(viewer).keySet().contains("shift"));

		// The viewer's role grants RSPQuery but no Service, which matches the refused service
		// above.
		assertTrue(RSPRemoteHelper.getUserRep("viewer", viewer).getRoles().contains("FeatherliteViewer"));
		String viewerRole = RSPRemoteHelper.getRoleRep("FeatherliteViewer", viewer).toString();
		assertTrue(viewerRole.contains(RSPQuery.class.getName()));
		assertFalse(viewerRole.contains(Service.class.getName()));
		assertTrue(PrivilegeHelper.isAdmin(admin));
		assertFalse(PrivilegeHelper.isAdmin(viewer));

		// the server binds the certificate to its thread only for the lookup
		CertificateThreadLocal.set(null);
		// Calls the server-side query handler in this JVM with an explicit certificate; afterwards
		// the thread must hold no certificate.
		RSPContainerHelper.getQueryHandler(true).getOrderById("order1", viewer);
		assertNull(CertificateThreadLocal.get());
	}

	@Test
	public void refusedWithoutCertificateOrWithEndedSession() throws Exception {
		// A null certificate fails as an RSPException both for a query through the helper and for
		// an observer registered on the client handler directly.
		try {
			RSPRemoteHelper.doQuery(new UniqueIdQuery(), null);
			fail("a query without certificate must be refused");
		} catch (RSPException e) {
			assertTrue(e.getMessage().startsWith("Unauthorized remote access"));
		}
		// the server refuses too, when a client passes no certificate
		try {
			RSPRemoteHelper.getClientHandler().addRMIObserver(Resource.class.getName(), null, null);
			fail("an observer without certificate must be refused");
		} catch (RSPException e) {
			assertTrue(e.getMessage().startsWith("Unauthorized remote access"));
		}

		// A fresh session ended at once shows how each path reports an ended session: the service
		// as an ERROR result, the query as an RSPException, the map lookup as the privilege
		// library's AccessDeniedException.
		Certificate ended = RSPRemoteHelper.authenticate("admin", "admin");
		assertTrue(RSPRemoteHelper.invalidateSession(ended));
		assertEquals(ServiceResult.ERROR, addResource("remoteAccess3", ended).getStatus());
		try {
			RSPRemoteHelper.doQuery(new UniqueIdQuery(), ended);
			fail("a query of an ended session must be refused");
		} catch (RSPException e) {
			assertTrue(e.getMessage().startsWith("Exceptional situation in query"));
		}
		try {
			RSPRemoteHelper.getOrderMap(ended);
			fail("an object lookup of an ended session must be refused");
		} catch (AccessDeniedException e) {
			assertTrue(e.getMessage().startsWith("There is no session"));
		}
	}
}
