/*
 * Tests the services that load database adaptor classes by name and call them, with the nested
 * classes as the adaptors. Class setup starts the shared test server in this JVM, skips the tests
 * unless the test database can be reached, and adds a model with one machine, one script and three
 * orders stamped with the run. Each adaptor writes rows to AdaptorLog through log, and the tests
 * count only rows whose item carries this run's stamp, so rows left by earlier runs do not count.
 * After each test the adaptor resource is removed if present, so a test that needs it missing
 * finds it missing.
 */
package com.weltavex.core.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.service.CSVExtractService;
import com.weltavex.core.base.service.CreateWorkflowService;
import com.weltavex.core.base.service.DBUploadService;
import com.weltavex.core.base.service.RemoveResourceService;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.policy.PlacementResult;
import com.weltavex.core.planning.service.EventService;
import com.weltavex.core.planning.service.PlanOrderListService;
import com.weltavex.core.planning.service.PlanWorkflowCollectionService;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestDatabase;
import com.weltavex.test.TestServer;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database adaptors that the deployment supplies (here the nested classes), loaded by the
 * name the caller gives, writing to the database through DBUtil connections with encrypted passwords.
 */
public class DatabaseAdaptorTest {

	/**
	 * The millisecond stamp makes order ids and logged items unique to this run.
	 */
	private static final String	RUN		= "dbAdaptor" + System.currentTimeMillis();

	/**
	 * The machine's capacity is bounded from 0 to 3, and the script's single task uses that
	 * machine for one hour at quantity 1; each order names the script.
	 */
	private static final String	MODEL	= "<Model>"
			+ "<Resource Id='dbAdaptorMachine' Name='Adaptor machine' Type='Machine'>"
			+ "<Policy Type='PlacementPolicy' Policy='CapacityPlacement'/>"
			+ "<StateVariable Id='Capacity' Name='Capacity' Variable='com.weltavex.core.base.model.stateVariable.FloatState'>"
			+ "<Bounds Lower='0' Upper='3'/><StateValue Time='0' Value='0'/></StateVariable></Resource>"
			+ "<Script Id='dbAdaptorScript' Name='Analyzed' Type='Production' TimeOrdering='Series'>"
			+ "<Objectives Id='objectives' Name='Objectives' Type='Objectives'>"
			+ "<Parameter Id='direction' Name='Direction' Formula='SetStringParameter' Argument='forward'/></Objectives>"
			+ "<Task Id='work' Name='Work' Type='Use'>"
			+ "<Parameter Id='resourceId' Name='Resource' Formula='SetStringParameter' Argument='dbAdaptorMachine'/>"
			+ "<Objectives Id='objectives' Name='Objectives' Type='Objectives'>"
			+ "<Parameter Id='quantity' Name='Quantity' Formula='SetFloatParameter' Argument='1'/>"
			+ "<Parameter Id='duration' Name='Duration' Formula='SetDurationParameter' Argument='PT1H'/>"
			+ "</Objectives></Task></Script>"
			+ order("a") + order("b") + order("c")
			+ "</Model>";

	/**
	 * Builds one order that points to dbAdaptorScript through its script parameter; order("a")
	 * gets the id RUN followed by "a".
	 */
	private static String order(String suffix) {
		return "<Order Id='" + RUN + suffix + "' Name='Adaptor order' Type='Production' Date='2020-01-06T08:00:00.000+01:00'>"
				+ "<Parameter Id='script' Name='Script' Type='String' Value='dbAdaptorScript'/></Order>";
	}

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		TestDatabase.assumeReachable();
		TestDatabase.addModel(MODEL);
	}

	@After
	public void removeAdaptorResource() {
		// Read straight from the in-process resource map, since the server runs in this JVM.
		Resource adaptor = RSPContainerHelper.getResourceMap(true).getEntryBy("MinnalDBAdaptor");
		if (adaptor != null) {
			RemoveResourceService service = new RemoveResourceService();
			RemoveResourceService.Argument argument = service.getArgumentInstance();
			// The resource is removed through the service, addressed by its locator.
			argument.locator = adaptor.getLocator();
			ServiceClient.run(service, argument);
		}
	}

	@Test
	public void localUploadAndCsvExtractUseTheAdaptorResource() throws Exception {
		// Adds the adaptor resource that names UploadAdaptor, CsvAdaptor and the test database;
		// DBUploadService with a default argument reads its settings from there.
		addAdaptorResource(TestDatabase.DRIVER);
		DBUploadService upload = new DBUploadService();
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(upload, upload.getArgumentInstance()).getStatus());
		// The local form of UploadAdaptor always logs RUN + "-local", so exactly one row shows
		// exactly one call.
		assertEquals(1, TestDatabase.count("select * from AdaptorLog where adaptor = 'upload' and item = ?", RUN + "-local"));

		CSVExtractService extract = new CSVExtractService();
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(extract, extract.getArgumentInstance()).getStatus());
		// The extract file is looked for in outbound under the data path by a name beginning with
		// the CSV adaptor's class name, and exactly one is expected.
		File[] files = new File(RSPContainerHelper.getDataPath(), "outbound")
				.listFiles((dir, name) -> name.startsWith(CsvAdaptor.class.getName()));
		assertEquals(1, files.length);
		assertTrue(Files.readAllLines(files[0].toPath()).contains(RUN + "-local"));
	}

	@Test
	public void remoteUploadUsesTheConnectionOfTheArgument() throws Exception {
		DBUploadService upload = new DBUploadService();
		DBUploadService.Argument argument = upload.getArgumentInstance();
		// The remote form takes driver, URL, user, encrypted password and path statements from the
		// argument; no adaptor resource exists in this test.
		argument.remoteDbUpload = true;
		argument.isDbConnectionRequired = true;
		argument.dbAdaptorClassName = UploadAdaptor.class.getName();
		argument.jdbcDriver = TestDatabase.DRIVER;
		argument.jdbcUrl = TestDatabase.URL;
		argument.jdbcUserId = TestDatabase.USER;
		argument.jdbcPassword = TestDatabase.encryptedPassword();
		// the empty statement between the two semicolons is skipped
		argument.jdbcPath = "SET search_path TO public;;";
		argument.taskId = RUN + "-remote";
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(upload, argument).getStatus());
		assertEquals(1, TestDatabase.count("select * from AdaptorLog where adaptor = 'upload' and item = ?", RUN + "-remote"));
	}

	@Test
	public void eventServiceCallsTheAdaptorsPerOrder() throws Exception {
		EventService service = new EventService();
		EventService.Argument argument = eventArgument(service);
		// Step 1 of the sequence is EventAdaptor, and bulkOrders gives it orders a and b, each
		// logged once.
		argument.eventSequence = Collections.singletonMap(1, EventAdaptor.class.getName());
		argument.bulkOrders = Collections.singletonMap(EventAdaptor.class.getName(), orders("a", "b"));
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(service, argument).getStatus());
		// processEventBy 2: each adaptor once, with the first order of its list
		argument = eventArgument(service);
		argument.processEventBy = 2;
		argument.eventSequence = Collections.singletonMap(1, EventAdaptor.class.getName());
		argument.bulkOrders = Collections.singletonMap(EventAdaptor.class.getName(), orders("c", "a"));
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(service, argument).getStatus());
		// Each item has one row: a and b from the first call, c from the second, and a only once
		// because the second call processed just the first order of its list.
		assertEquals(1, TestDatabase.count("select * from AdaptorLog where adaptor = 'event' and item = ?", RUN + "a"));
		assertEquals(1, TestDatabase.count("select * from AdaptorLog where adaptor = 'event' and item = ?", RUN + "b"));
		assertEquals(1, TestDatabase.count("select * from AdaptorLog where adaptor = 'event' and item = ?", RUN + "c"));

		// one adaptor by name: its answer other than "true" is the failure text
		argument = eventArgument(service);
		argument.eventAdaptorClassName = EventAdaptor.class.getName();
		ServiceResult result = ServiceClient.run(service, argument);
		assertEquals(ServiceResult.ERROR, result.getStatus());
		// No orders are given this time, so EventAdaptor answers with its own text and the service
		// reports it as the error.
		assertEquals("no order given", result.getText().trim());
		// A class name that cannot be loaded gives the class-not-found text instead.
		argument.eventAdaptorClassName = "org.example.MissingAdaptor";
		assertEquals("Class not found: org.example.MissingAdaptor", ServiceClient.run(service, argument).getText().trim());
	}

	@Test
	public void planningWithAnalysisGivesTheTaskDetailsToTheAnalyzer() throws Exception {
		PlanOrderListService planOrders = new PlanOrderListService();
		PlanOrderListService.Argument orders = planOrders.getArgumentInstance();
		// Plans order a with analysis on, so the service opens a connection from the argument and
		// hands the planned task details to AnalyzeAdaptor.
		orders.idList.add(RUN + "a");
		orders.isAnalyzeRequired = true;
		orders.isConnectionRequired = true;
		orders.className = AnalyzeAdaptor.class.getName();
		orders.jdbcDriver = TestDatabase.DRIVER;
		orders.jdbcUrl = TestDatabase.URL;
		orders.jdbcUserId = TestDatabase.USER;
		orders.jdbcPassword = TestDatabase.encryptedPassword();
		orders.jdbcPath = "";
		// The run entry reaches the adaptor in its parameters map and prefixes every logged task,
		// so the count below matches this call only.
		orders.customProperties.put("run", RUN + "-orders");
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(planOrders, orders).getStatus());
		// One row stands for one planned task, the script's single Use task.
		assertEquals(1, TestDatabase.count("select * from AdaptorLog where adaptor = 'analyze' and item like ?", RUN + "-orders:%"));

		CreateWorkflowService create = new CreateWorkflowService();
		CreateWorkflowService.Argument workflow = create.getArgumentInstance();
		workflow.orderId = RUN + "b";
		// The workflow is created from order b first because this planning service takes workflow
		// ids; the id added below is the order's id.
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(create, workflow).getStatus());
		PlanWorkflowCollectionService planWorkflows = new PlanWorkflowCollectionService();
		PlanWorkflowCollectionService.Argument workflows = planWorkflows.getArgumentInstance();
		workflows.workflowIdList.add(RUN + "b");
		workflows.isAnalyzeRequired = true;
		workflows.isConnectionRequired = true;
		workflows.className = AnalyzeAdaptor.class.getName();
		workflows.jdbcDriver = TestDatabase.DRIVER;
		workflows.jdbcUrl = TestDatabase.URL;
		workflows.jdbcUserId = TestDatabase.USER;
		workflows.jdbcPassword = TestDatabase.encryptedPassword();
		workflows.jdbcPath = "";
		workflows.customProperties.put("run", RUN + "-workflows");
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(planWorkflows, workflows).getStatus());
		assertEquals(1, TestDatabase.count("select * from AdaptorLog where adaptor = 'analyze' and item like ?", RUN + "-workflows:%"));
	}

	@Test
	public void missingAdaptorResourceAndMissingDriverAreReported() throws Exception {
		DBUploadService upload = new DBUploadService();
		// With no adaptor resource, upload and extract both fail with the not-found text.
		ServiceResult result = ServiceClient.run(upload, upload.getArgumentInstance());
		assertEquals(ServiceResult.ERROR, result.getStatus());
		assertTrue(result.getText(), result.getText().contains("Resource MinnalDBAdaptor is not found"));
		CSVExtractService extract = new CSVExtractService();
		result = ServiceClient.run(extract, extract.getArgumentInstance());
		assertEquals(ServiceResult.ERROR, result.getStatus());
		assertTrue(result.getText(), result.getText().contains("Resource MinnalDBAdaptor is not found"));

		// A driver class that cannot be loaded makes getting the connection fail with the
		// ClassNotFoundException text.
		addAdaptorResource("org.example.MissingDriver");
		result = ServiceClient.run(upload, upload.getArgumentInstance());
		assertEquals(ServiceResult.ERROR, result.getStatus());
		assertTrue(result.getText(), result.getText().contains("ClassNotFoundException in getting connection org.example.MissingDriver"));
	}

	/**
	 * Adds the adaptor resource as a model fragment: string parameters name the two adaptor
	 * classes and the connection settings, with one path statement counted by jdbcPathCount.
	 */
	private static void addAdaptorResource(String driver) {
		TestDatabase.addModel("<Model><Resource Id='MinnalDBAdaptor' Name='Database adaptor' Type='Adaptor'>"
				+ parameter("dbAdaptorClassName", UploadAdaptor.class.getName())
				+ parameter("csvAdaptorClassName", CsvAdaptor.class.getName())
				+ parameter("jdbcDriver", driver) + parameter("jdbcUrl", TestDatabase.URL)
				+ parameter("jdbcUserid", TestDatabase.USER) + parameter("jdbcPassword", TestDatabase.encryptedPassword())
				+ parameter("jdbcPathCount", "1") + parameter("jdbcPath0", "SET search_path TO public")
				+ "</Resource></Model>");
	}

	private static String parameter(String id, String value) {
		// The value goes between single quotes as it is, so it must not itself hold a single
		// quote.
		return "<Parameter Id='" + id + "' Name='" + id + "' Type='String' Value='" + value + "'/>";
	}

	/**
	 * Fills only the connection settings; callers add the sequence, the orders or an adaptor name.
	 */
	private static EventService.Argument eventArgument(EventService service) {
		EventService.Argument argument = service.getArgumentInstance();
		argument.jdbcDriver = TestDatabase.DRIVER;
		argument.jdbcUrl = TestDatabase.URL;
		argument.jdbcUserId = TestDatabase.USER;
		argument.jdbcPassword = TestDatabase.encryptedPassword();
		argument.jdbcPath = "";
		return argument;
	}

	private static List<Order> orders(String... suffixes) {
		List<Order> orders = new ArrayList<Order>();
		// Looks each order up in the in-process order map by its run-stamped id, keeping the order
		// of the suffixes.
		for (String suffix : suffixes)
			orders.add(RSPContainerHelper.getOrderMap(true).getEntryBy(RUN + suffix));
		return orders;
	}

	/** Inserts one AdaptorLog row and commits: DBUtil connections do not commit by themselves. */
	static String log(Connection connection, String adaptor, String item) throws SQLException {
		// try-with-resources closes the statement; the connection stays open for its owner.
		try (PreparedStatement statement = connection.prepareStatement("insert into AdaptorLog (adaptor, item) values (?, ?)")) {
			statement.setString(1, adaptor);
			statement.setString(2, item);
			statement.executeUpdate();
		}
		connection.commit();
		// "true" is the answer the services take as success.
		return "true";
	}

	/** Upload adaptor: the local form calls the first method, the remote form the second. */
	public static class UploadAdaptor {
		/**
		 * The local form ignores the workflows and the spCall flag and logs a fixed item.
		 */
		public String doService(List<?> workflows, Connection connection, boolean spCall) throws SQLException {
			return log(connection, "upload", RUN + "-local");
		}

		/**
		 * The remote form logs the taskId the test put in the argument.
		 */
		public String doService(Connection connection, DBUploadService.Argument argument) throws SQLException {
			return log(connection, "upload", argument.taskId);
		}
	}

	/** Event adaptor: opens its own connection with the settings of the argument. */
	public static class EventAdaptor {
		public String doService(EventService.Argument argument) throws Exception {
			// Returns the text instead of throwing; the service hands it back as the error text.
			if (argument.order == null)
				return "no order given";
			// Opens its own connection from the argument's settings and closes it in finally,
			// since no one else holds it.
			Connection connection = DBUtil.getDBConnection(argument.jdbcDriver, argument.jdbcUrl, argument.jdbcUserId,
					argument.jdbcPassword, argument.jdbcPath);
			try {
				return log(connection, "event", argument.order.getId());
			} finally {
				connection.close();
			}
		}
	}

	/** Analyze adaptor: one row for each planned task, on the connection the service opened. */
	public static class AnalyzeAdaptor {
		/**
		 * Each map in details stands for one workflow, with task ids as keys; one row is logged
		 * per task, prefixed by the run parameter.
		 */
		public String doService(List<Map<String, Map<String, PlacementResult>>> details, Map<String, Object> parameters,
				Connection connection) throws SQLException {
			for (Map<String, Map<String, PlacementResult>> workflow : details)
				for (String task : workflow.keySet())
					log(connection, "analyze", parameters.get("run") + ":" + task);
			return "true";
		}
	}

	/** CSV adaptor: writes the uploaded items of this run, read through the adaptor resource. */
	public static class CsvAdaptor {
		public String doService(List<?> workflows, String path) throws Exception {
			// The connection without arguments is built from the adaptor resource's settings.
			Connection connection = DBUtil.getDBConnection();
			try (PreparedStatement statement = connection.prepareStatement(
					"select item from AdaptorLog where adaptor = 'upload' and item like ? order by item");
					PrintWriter out = new PrintWriter(path)) {
				// Matches each uploaded item beginning with this run's stamp, which here is the
				// RUN + "-local" row, and writes one line per item to the given path.
				statement.setString(1, RUN + "%");
				try (ResultSet result = statement.executeQuery()) {
					while (result.next())
						out.println(result.getString(1));
				}
			} finally {
				connection.close();
			}
			return "true";
		}
	}
}
