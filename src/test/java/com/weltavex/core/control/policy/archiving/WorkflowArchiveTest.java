/*
 * Checks that a finished workflow whose script names ExampleDbArchivingPolicy lands in the
 * database table WorkflowArchive. Setup starts the shared server and checks the test database is
 * reachable before writing anything. It then sets four JDBC properties in RSPConfig and adds the
 * model. One test executes the order and waits for its archive row; the other swaps in a driver
 * class that cannot be loaded, calls the policy directly and expects an InfrastructureException
 * with no row. Afterwards the JDBC connection is closed and the four keys are removed.
 */
package com.weltavex.core.control.policy.archiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.persistence.InfrastructureException;
import com.weltavex.core.base.persistence.directConnect.JDBCHelper;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.control.service.ExecuteOrderService;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestDatabase;
import com.weltavex.test.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A workflow whose script names ExampleDbArchivingPolicy is written to the table
 * WorkflowArchive when the scheduler finishes it; the connection comes from RSPConfig (JDBCHelper).
 */
public class WorkflowArchiveTest {

	/**
	 * The time suffix gives each run a fresh order id, so rows left by earlier runs never match
	 * the queries.
	 */
	private static final String	ORDER	= "dbArchive" + System.currentTimeMillis();

	/**
	 * Quantity 1 and PT1S are set in the script, so the order carries only the script parameter;
	 * the machine's capacity bound is 1.
	 */
	private static final String	MODEL	= "<Model>"
			+ "<Resource Id='dbArchiveMachine' Name='Archive machine' Type='Machine'>"
			+ "<Policy Type='PlacementPolicy' Policy='CapacityPlacement'/>"
			+ "<StateVariable Id='Capacity' Name='Capacity' Variable='com.weltavex.core.base.model.stateVariable.FloatState'>"
			+ "<Bounds Lower='0' Upper='1'/><StateValue Time='0' Value='0'/></StateVariable></Resource>"
			+ "<Script Id='dbArchiveScript' Name='Archived' Type='Production' TimeOrdering='Series'>"
			+ "<Policy Type='ArchivingPolicy' Policy='ExampleDbArchivingPolicy'/>"
			+ "<Objectives Id='objectives' Name='Objectives' Type='Objectives'>"
			+ "<Parameter Id='direction' Name='Direction' Formula='SetStringParameter' Argument='forward'/></Objectives>"
			+ "<Task Id='work' Name='Work' Type='Use'>"
			+ "<Parameter Id='resourceId' Name='Resource' Formula='SetStringParameter' Argument='dbArchiveMachine'/>"
			+ "<Objectives Id='objectives' Name='Objectives' Type='Objectives'>"
			+ "<Parameter Id='quantity' Name='Quantity' Formula='SetFloatParameter' Argument='1'/>"
			+ "<Parameter Id='duration' Name='Duration' Formula='SetDurationParameter' Argument='PT1S'/>"
			+ "</Objectives></Task></Script>"
			+ "<Order Id='" + ORDER + "' Name='Archived order' Type='Production' Date='2020-01-06T08:00:00.000+01:00'>"
			+ "<Parameter Id='script' Name='Script' Type='String' Value='dbArchiveScript'/></Order>"
			+ "</Model>";

	/**
	 * Kept in the same order as the values array in startServer(), which pairs them by index.
	 */
	private static final String[] KEYS = { "jdbcDriver", "databaseUrl", "dbUser", "dbPassword" };

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		// Checked before any property is set, so nothing is left in RSPConfig if this check stops
		// the class.
		TestDatabase.assumeReachable();
		String[] values = { TestDatabase.DRIVER, TestDatabase.URL, TestDatabase.USER, TestDatabase.PASSWORD };
		for (int i = 0; i < KEYS.length; i++)
			RSPConfig.setProperty(WorkflowArchiveTest.class.getName(), KEYS[i], values[i]);
		TestDatabase.addModel(MODEL);
	}

	@AfterClass
	public static void restoreConfig() throws Exception {
		// Closed before the keys are removed, so no open connection remains once its settings are
		// gone.
		JDBCHelper.closeConnection();
		for (String key : KEYS)
			RSPConfig.getProperties().remove(key);
	}

	@Test
	public void finishedWorkflowIsArchived() throws Exception {
		ExecuteOrderService service = new ExecuteOrderService();
		ExecuteOrderService.Argument argument = service.getArgumentInstance();
		argument.orderId = ORDER;
		// Only the service's status is checked here; the archive row appears later, when the
		// workflow finishes.
		assertEquals(ServiceResult.SUCCESS, ServiceClient.run(service, argument).getStatus());

		// Polls up to 20 s for exactly one row whose id is the order id and whose name is the
		// order's name.
		assertEquals(1, TestDatabase.awaitRow(20000, "select * from WorkflowArchive where id = ? and name = ?", ORDER,
				"Archived order"));
	}

	@Test
	public void missingDriverIsReported() throws Exception {
		// Closing the connection after the swap makes the next archive call open a new one with
		// the class name that cannot be loaded.
		RSPConfig.setProperty(WorkflowArchiveTest.class.getName(), "jdbcDriver", "org.example.MissingDriver");
		JDBCHelper.closeConnection();
		try {
			// The policy is called directly on a new workflow with id ORDER + x, without the
			// scheduler.
			new ExampleDbArchivingPolicy().archive(new Workflow(ORDER + "x", "Not archived", "Production"));
			fail("archived without a driver");
		} catch (InfrastructureException e) {
			assertEquals("Could not archive workflow(" + ORDER + "x)", e.getMessage());
		} finally {
			// Restores the working driver whether or not the expected exception came.
			RSPConfig.setProperty(WorkflowArchiveTest.class.getName(), "jdbcDriver", TestDatabase.DRIVER);
		}
		// The refused archive must leave no row for that id.
		assertEquals(0, TestDatabase.count("select * from WorkflowArchive where id = ?", ORDER + "x"));
	}
}
