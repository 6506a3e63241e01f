/*
 * Tests copying the model between this test server and a child server started in its own JVM, and
 * replacing the model with uploaded lists. Before the child starts, its copied configuration is
 * edited so its viewer role loses the query privilege. The upload, download and remote-add calls
 * authenticate against the child and pass that certificate. The child's contents are read back
 * with a remote query, and the child is destroyed after the class.
 */
package com.weltavex.core.base.service;

import static com.weltavex.test.ServiceClient.admin;
import static com.weltavex.test.ServiceClient.error;
import static com.weltavex.test.ServiceClient.ok;
import static com.weltavex.test.ServiceClient.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.navigator.AgentToResourceNavigator;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.test.ChildServer;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The model copied to and from a second server in its own JVM, and uploaded as lists.
 */
public class ModelTransferServiceTest {

	/**
	 * Both servers run on this machine and are told apart only by port.
	 */
	private static final String	HOST	= "localhost";

	private static int			port;

	private static ChildServer	child;

	@BeforeClass
	public static void startServers() throws Exception {
		TestServer.start();
		// The child's port is the "rsp.test.portBase" system property plus 600. By default that is
		// 40499 + 600 = 41099.
		port = Integer.getInteger("rsp.test.portBase", 40499) + 600;
		File root = TestServer.copyRoot(TestServer.ports(port));
		// on the other server, viewer may not query
		Path model = new File(root, "config/PrivilegeModel.xml").toPath();
		String users = new String(Files.readAllBytes(model), StandardCharsets.UTF_8);
		// Keeps the captured opening tag of the FeatherliteViewer role and removes the opening tag
		// of a Privilege whose name ends in RSPQuery, but only if it follows that tag with nothing
		// but whitespace between. As a result, the viewer on the child cannot run queries.
		Files.write(model, users.replaceAll("(<Role name=\"FeatherliteViewer\">)\\s*<Privilege name=\"[\\w.]*RSPQuery\"[^>]*>", "$1")
				.getBytes(StandardCharsets.UTF_8));
		child = new ChildServer(root);
	}

	@AfterClass
	public static void stopChild() throws Exception {
		// Null when setup failed before the child was created.
		if (child != null)
			child.destroy();
	}

	@SuppressWarnings("unchecked")
	private static List<String> remoteResourceIds(Certificate certificate) {
		List<String> ids = new ArrayList<String>();
		// Navigates from the agent to all its resources on the child and collects their ids. Each
		// returned object is cast to Resource.
		for (Object r : RSPRemoteHelper.doQuery(new MultiSelectorQuery(new AgentToResourceNavigator()), HOST, port, certificate))
			ids.add(((Resource) r).getId());
		return ids;
	}

	@Test
	public void modelGoesToAndComesFromAnotherServer() throws Exception {
		ElementMap<Resource> resources = RSPContainerHelper.getResourceMap(true);
		AddResourceService.Argument add = new AddResourceService().getArgumentInstance();
		add.resource = new Resource(xml("<Resource Id=\"mts-local\" Name=\"Local\" Type=\"Machine\"/>"));
		// "mts-local" exists only on this server, so finding it on the child proves the upload.
		ok(new AddResourceService(), add);
		Certificate remote = RSPRemoteHelper.authenticate("admin", "admin", HOST, port);

		// up: the other server holds this model, and no longer its own additions
		add.resource = new Resource(xml("<Resource Id=\"mts-before\" Name=\"Before\" Type=\"Machine\"/>"));
		// "mts-before" is added only on the child. Its absence after the upload, and the equal
		// counts, show that the upload replaces the child's model rather than merging into it.
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(new AddResourceService(), add, HOST, port, remote).getStatus());
		UploadModelToServerService.Argument up = new UploadModelToServerService().getArgumentInstance();
		up.hostName = HOST;
		up.hostPort = port;
		up.certificate = remote;
		ok(new UploadModelToServerService(), up);
		List<String> ids = remoteResourceIds(remote);
		assertTrue(ids.contains("mts-local"));
		assertTrue(ids.contains("machine1"));
		assertTrue(!ids.contains("mts-before"));
		assertEquals(resources.getSize(), ids.size());

		// down: this server takes the other's model, with what was added there
		add.resource = new Resource(xml("<Resource Id=\"mts-remote\" Name=\"Remote\" Type=\"Machine\"/>"));
		assertEquals(ServiceResult.SUCCESS, RSPRemoteHelper.doService(new AddResourceService(), add, HOST, port, remote).getStatus());
		DownloadModelFromServerService.Argument down = new DownloadModelFromServerService().getArgumentInstance();
		down.hostName = HOST;
		down.hostPort = port;
		down.certificate = remote;
		// The download brings in "mts-remote", added on the child, and keeps "mts-local", which
		// came back because it was uploaded. The default order2 and its workflow are checked too.
		ok(new DownloadModelFromServerService(), down);
		assertNotNull(resources.getEntryBy("mts-remote"));
		assertNotNull(resources.getEntryBy("mts-local"));
		assertNotNull(RSPContainerHelper.getOrderMap(true).getEntryBy("order2"));
		assertNotNull(RSPContainerHelper.getWorkflowMap(true).getEntryBy("order2"));

		// never onto itself
		up.hostPort = RSPRemoteHelper.getDefaultPort();
		// The default port is this server's own, so upload is refused. Download is refused the
		// same way when given the local admin certificate.
		assertTrue(error(new UploadModelToServerService(), up).contains("are the same"));
		down.hostPort = up.hostPort;
		down.certificate = admin();
		assertTrue(error(new DownloadModelFromServerService(), down).contains("are the same"));
	}

	@Test
	public void downloadRefusedByTheOtherServerKeepsTheModel() throws Exception {
		DownloadModelFromServerService.Argument down = new DownloadModelFromServerService().getArgumentInstance();
		down.hostName = HOST;
		down.hostPort = port;
		// The viewer's certificate comes from the child, whose privileges were edited at startup.
		// The refusal names the missing RSPQuery privilege, and the local model stays untouched.
		down.certificate = RSPRemoteHelper.authenticate("viewer", "viewer", HOST, port);
		assertTrue(error(new DownloadModelFromServerService(), down).contains("RSPQuery"));
		assertNotNull(RSPContainerHelper.getResourceMap(true).getEntryBy("machine1"));
	}

	@Test
	public void uploadedListsReplaceTheModel() throws Exception {
		UploadModelService.Argument arg = new UploadModelService().getArgumentInstance();
		// The list is copied so adding "mts-uploaded" does not touch the live map's list. Orders,
		// scripts and workflows are passed as they are.
		arg.resources = new ArrayList<Resource>(RSPContainerHelper.getResourceMap(true).asList());
		arg.resources.add(new Resource(xml("<Resource Id=\"mts-uploaded\" Name=\"Uploaded\" Type=\"Machine\"/>")));
		arg.orders = RSPContainerHelper.getOrderMap(true).asList();
		arg.scripts = RSPContainerHelper.getScriptMap(true).asList();
		arg.workflows = RSPContainerHelper.getWorkflowMap(true).asList();
		// without the work calendars: they are gone afterwards, then put back
		List<WorkCalendar> calendars = new ArrayList<WorkCalendar>(RSPContainerHelper.getWorkCalendarMap(true).asList());
		// An empty calendar list makes the uploaded model drop "shift". The finally block adds
		// back the calendars saved above so later tests still have them.
		arg.workCalendars = new ArrayList<WorkCalendar>();
		try {
			ok(new UploadModelService(), arg);
			assertNotNull(RSPContainerHelper.getResourceMap(true).getEntryBy("mts-uploaded"));
			assertNotNull(RSPContainerHelper.getWorkflowMap(true).getEntryBy("order2"));
			assertNull(RSPContainerHelper.getWorkCalendarMap(true).getEntryBy("shift"));
		} finally {
			AddWorkCalendarCollectionService.Argument back = new AddWorkCalendarCollectionService().getArgumentInstance();
			back.workCalendars = calendars;
			ok(new AddWorkCalendarCollectionService(), back);
		}
		assertNotNull(RSPContainerHelper.getWorkCalendarMap(true).getEntryBy("shift"));
	}
}
