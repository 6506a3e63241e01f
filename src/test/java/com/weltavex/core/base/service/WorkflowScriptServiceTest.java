/*
 * Drives the workflow and script services of a running test server and checks the results in the
 * shared workflow and script maps. Orders are added first, and workflows are then created from the
 * script their script parameter names. The workflow test then edits a workflow's elements and
 * replaces, removes and re-adds whole workflows. The script test adds scripts, edits their
 * descriptive elements and parameters, and runs one transaction directly to show that a failing
 * commit takes back an earlier command. A Recorder checks that the expected add, update and remove
 * events were seen.
 */
package com.weltavex.core.base.service;

import static com.weltavex.test.ServiceClient.error;
import static com.weltavex.test.ServiceClient.ok;
import static com.weltavex.test.ServiceClient.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetDescriptiveParameterCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;
import com.weltavex.test.ServiceClient.Recorder;
import com.weltavex.test.TestServer;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Workflows created from the order's script and edited; scripts and their elements.
 */
public class WorkflowScriptServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Adds an order through the service with quantity 3 and duration PT20M; extra is inserted just
	 * before the closing tag, so callers can append further parameters.
	 */
	static void addOrder(String id, String script, String extra) throws Exception {
		AddOrderService.Argument add = new AddOrderService().getArgumentInstance();
		add.order = new Order(xml("<Order Id=\"" + id + "\" Name=\"" + id + "\" Type=\"Production\" Date=\"2030-01-07T08:00:00.000+01:00\">"
				+ "<Parameter Id=\"script\" Name=\"Script\" Type=\"String\" Value=\"" + script + "\"/>"
				+ "<Parameter Id=\"quantity\" Name=\"Quantity\" Type=\"Float\" Value=\"3\"/>"
				+ "<Parameter Id=\"duration\" Name=\"Duration\" Type=\"Duration\" Value=\"PT20M\"/>" + extra + "</Order>"));
		ok(new AddOrderService(), add);
	}

	/**
	 * Builds a new one-hour Use task on machine1 with empty objectives; each call gives a new
	 * object.
	 */
	private static Task task(String id) throws Exception {
		return new Task(xml("<Task Id=\"" + id + "\" Name=\"" + id + "\" Type=\"Use\" Resource=\"machine1\" Quantity=\"1\""
				+ " Start=\"2030-01-07T08:00:00.000+01:00\" Duration=\"PT1H\"><Parameter Id=\"resourceId\" Name=\"Resource\" Type=\"String\" Value=\"machine1\"/>"
				+ "<Objectives Id=\"objectives\" Name=\"Objectives\" Type=\"Objectives\"/></Task>"));
	}

	/**
	 * Reads the value of one parameter of the task's objectives.
	 */
	private static Object objective(Task task, String id) {
		return task.getObjectives().getParameterBy(id).getValue();
	}

	@Test
	public void workflowsFromTheOrdersScript() throws Exception {
		ElementMap<Workflow> map = RSPContainerHelper.getWorkflowMap(true);
		addOrder("wss-o1", "production", "");
		addOrder("wss-o2", "production", "");
		addOrder("wss-o3", "production", "");
		Recorder recorder = new Recorder(Workflow.class);
		try {
			CreateWorkflowService.Argument create = new CreateWorkflowService().getArgumentInstance();
			create.orderId = "wss-o1";
			// The workflow is stored under the order's id and gets the script's two elements,
			// machining and inspection.
			ok(new CreateWorkflowService(), create);
			Workflow workflow = map.getEntryBy("wss-o1");
			assertEquals(2, workflow.getElements().size());
			Task machining = (Task) workflow.getElementBy("machining");
			// 3.0 is the same value as the order's quantity parameter 3.
			assertEquals(3.0, objective(machining, "quantity"));
			assertEquals(3600000L, objective(machining, "duration"));
			// 1200000 milliseconds is 20 minutes, the same as the order's duration parameter
			// PT20M.
			assertEquals(1200000L, objective((Task) workflow.getElementBy("inspection"), "duration"));
			assertEquals("forward", workflow.getObjectives().getParameterBy("direction").getValue());
			// A second workflow for the same order is refused and the error names the order; an
			// unknown order id is refused the same way.
			assertTrue(error(new CreateWorkflowService(), create).contains("wss-o1"));
			create.orderId = "wss-none";
			assertTrue(error(new CreateWorkflowService(), create).contains("wss-none"));

			CreateWorkflowCollectionService.Argument createAll = new CreateWorkflowCollectionService().getArgumentInstance();
			createAll.orderIds = Arrays.asList("wss-o2", "wss-o3");
			// Both orders get their workflows in one call.
			ok(new CreateWorkflowCollectionService(), createAll);
			assertNotNull(map.getEntryBy("wss-o3"));

			SetWorkflowFieldsService.Argument fields = new SetWorkflowFieldsService().getArgumentInstance();
			fields.locator = new Locator("/Workflow/wss-o1");
			fields.name = "Renamed";
			fields.timeOrdering = "Parallel";
			// Name and time ordering are both set; only the time ordering is checked.
			ok(new SetWorkflowFieldsService(), fields);
			assertEquals("Parallel", workflow.getTimeOrdering());

			// elements: add a task, move it up, give it an operator, close and remove it
			AddTaskToWorkflowService.Argument addTask = new AddTaskToWorkflowService().getArgumentInstance();
			addTask.workflowLocator = new Locator("/Workflow/wss-o1");
			addTask.task = task("extra");
			// The new task goes to the end, index 2, after machining and inspection.
			ok(new AddTaskToWorkflowService(), addTask);
			assertEquals("extra", workflow.getElements().get(2).getId());
			MoveWorkflowElementService.Argument move = new MoveWorkflowElementService().getArgumentInstance();
			move.locator = new Locator("/Workflow/wss-o1/Elements/extra");
			move.down = false;
			// With down false the element moves up one place, from index 2 to 1.
			ok(new MoveWorkflowElementService(), move);
			assertEquals("extra", workflow.getElements().get(1).getId());

			AddOperatorToTaskService.Argument operator = new AddOperatorToTaskService().getArgumentInstance();
			operator.taskLocator = move.locator;
			operator.operator = new FloatChange("Capacity", 0, 1.0);
			ok(new AddOperatorToTaskService(), operator);
			// The check runs on addTask.task, so the workflow holds that same task object.
			assertTrue(addTask.task.getOperators().contains(operator.operator));

			SwitchWorkflowElementProcessingStateService.Argument close = new SwitchWorkflowElementProcessingStateService().getArgumentInstance();
			close.locator = move.locator;
			// Each call toggles the state: the first closes the task and the second opens it
			// again.
			ok(new SwitchWorkflowElementProcessingStateService(), close);
			assertEquals(ProcessingState.CLOSED, addTask.task.getProcessingState());
			ok(new SwitchWorkflowElementProcessingStateService(), close);
			assertEquals(ProcessingState.OPEN, addTask.task.getProcessingState());

			RemoveWorkflowElementService.Argument removeElement = new RemoveWorkflowElementService().getArgumentInstance();
			removeElement.locator = move.locator;
			ok(new RemoveWorkflowElementService(), removeElement);
			assertNull(workflow.getElementBy("extra"));
			AddWorkflowElementService.Argument addElement = new AddWorkflowElementService().getArgumentInstance();
			addElement.parentLocator = new Locator("/Workflow/wss-o1");
			addElement.workflowElement = task("again");
			ok(new AddWorkflowElementService(), addElement);
			assertNotNull(workflow.getElementBy("again"));

			// whole workflows: update, remove, add
			UpdateWorkflowService.Argument update = new UpdateWorkflowService().getArgumentInstance();
			update.workflow = new Workflow(xml("<Workflow Id=\"wss-o2\" Name=\"Replaced\" Type=\"Production\" TimeOrdering=\"Series\" Date=\"2030-01-07T08:00:00.000+01:00\">"
					+ "<Objectives Id=\"objectives\" Name=\"Objectives\" Type=\"Objectives\"><Parameter Id=\"direction\" Name=\"Direction\" Type=\"String\" Value=\"forward\"/></Objectives></Workflow>"));
			// The workflow under id wss-o2 is replaced by the one in the argument.
			ok(new UpdateWorkflowService(), update);
			assertEquals("Replaced", map.getEntryBy("wss-o2").getName());
			RemoveWorkflowService.Argument remove = new RemoveWorkflowService().getArgumentInstance();
			remove.locator = new Locator("/Workflow/wss-o2");
			ok(new RemoveWorkflowService(), remove);
			assertNull(map.getEntryBy("wss-o2"));
			AddWorkflowService.Argument add = new AddWorkflowService().getArgumentInstance();
			add.workflow = update.workflow;
			ok(new AddWorkflowService(), add);
			// Adding the same workflow again is refused, and the error names its id.
			assertTrue(error(new AddWorkflowService(), add).contains("wss-o2"));
			assertNotNull("the failed add leaves the first one", map.getEntryBy("wss-o2"));
			RemoveWorkflowCollectionService.Argument removeAll = new RemoveWorkflowCollectionService().getArgumentInstance();
			removeAll.ids = Arrays.asList("wss-o2", "wss-o3");
			// Both workflows go in one call, so the add collection below can bring wss-o2 back.
			ok(new RemoveWorkflowCollectionService(), removeAll);
			assertNull(map.getEntryBy("wss-o3"));
			AddWorkflowCollectionService.Argument addAll = new AddWorkflowCollectionService().getArgumentInstance();
			addAll.workflows.add(update.workflow);
			ok(new AddWorkflowCollectionService(), addAll);
			assertNotNull(map.getEntryBy("wss-o2"));

			// The element edits on wss-o1 show up as "update Workflow wss-o1"; the events are
			// printed if the check fails.
			assertTrue(recorder.events.toString(), recorder.events.containsAll(Arrays.asList("add Workflow wss-o1", "add Workflow wss-o3",
					"update Workflow wss-o1", "update Workflow wss-o2", "remove Workflow wss-o2", "remove Workflow wss-o3")));
		} finally {
			recorder.close();
		}
	}

	@Test
	public void scriptsAndTheirElements() throws Exception {
		ElementMap<Script> map = RSPContainerHelper.getScriptMap(true);
		// Template with %s for the script id; the Objectives element has no Id attribute, yet the
		// check below expects the id "objectives".
		String text = "<Script Id=\"%s\" Name=\"Routing\" Type=\"Routing\" TimeOrdering=\"Series\">"
				+ "<Policy Type=\"ElementCreationPolicy\" Policy=\"StandardPPSRoutingElementCreation\"/>"
				+ "<Policy Type=\"ValidationPolicy\" Policy=\"StandardPPScriptValidation\"/>"
				+ "<Objectives><Parameter Id=\"direction\" Name=\"Direction\" Formula=\"SetStringParameter\" Argument=\"forward\"/></Objectives>"
				+ "<Task Id=\"t1\" Name=\"Turning\" Type=\"Use\"><Parameter Id=\"resourceId\" Name=\"Resource\" Formula=\"SetStringParameter\" Argument=\"machine1\"/></Task>"
				+ "</Script>";
		Recorder recorder = new Recorder(Script.class);
		try {
			AddScriptService.Argument add = new AddScriptService().getArgumentInstance();
			add.script = new Script(xml(String.format(text, "wss-s1")));
			ok(new AddScriptService(), add);
			Script script = map.getEntryBy("wss-s1");
			assertEquals("objectives", script.getDescriptiveObjectives().getId());
			// A second add of wss-s1 is refused and the error names it.
			assertTrue(error(new AddScriptService(), add).contains("wss-s1"));
			UpdateScriptService.Argument update = new UpdateScriptService().getArgumentInstance();
			update.script = new Script(xml(String.format(text, "wss-s1")));
			ok(new UpdateScriptService(), update);
			// Read again after the update, so the later checks look at the entry the map holds
			// now.
			script = map.getEntryBy("wss-s1");
			AddScriptCollectionService.Argument addAll = new AddScriptCollectionService().getArgumentInstance();
			addAll.scripts.add(new Script(xml(String.format(text, "wss-s2"))));
			addAll.scripts.add(new Script(xml(String.format(text, "wss-s3"))));
			ok(new AddScriptCollectionService(), addAll);
			RemoveScriptCollectionService.Argument removeAll = new RemoveScriptCollectionService().getArgumentInstance();
			removeAll.scriptIds = Arrays.asList("wss-s2");
			// One script is removed through the collection service and the other through a
			// locator.
			ok(new RemoveScriptCollectionService(), removeAll);
			RemoveScriptService.Argument remove = new RemoveScriptService().getArgumentInstance();
			remove.locator = new Locator("/Script/wss-s3");
			ok(new RemoveScriptService(), remove);
			assertNull(map.getEntryBy("wss-s2"));
			assertNull(map.getEntryBy("wss-s3"));

			// elements and their descriptive parameters
			AddScriptElementService.Argument addElement = new AddScriptElementService().getArgumentInstance();
			addElement.parentLocator = new Locator("/Script/wss-s1");
			// t2 is built directly as a descriptive task, with a resourceId parameter on machine2.
			DescriptiveTask milling = new DescriptiveTask("t2", "Milling", "Use");
			milling.addParameter(new DescriptiveParameter("resourceId", "Resource", "SetStringParameter", "machine2"));
			addElement.scriptElement = milling;
			ok(new AddScriptElementService(), addElement);
			MoveScriptElementService.Argument move = new MoveScriptElementService().getArgumentInstance();
			move.locator = new Locator("/Script/wss-s1/Elements/t2");
			// With down left at its default, t2 moves from last place, index 1, to first, index 0.
			ok(new MoveScriptElementService(), move);
			assertEquals("t2", script.getElements().get(0).getId());

			AddScriptParameterService.Argument addParameter = new AddScriptParameterService().getArgumentInstance();
			addParameter.parentLocator = move.locator;
			addParameter.parameter = new DescriptiveParameter("setup", "Setup", "SetDurationParameter", "PT5M");
			ok(new AddScriptParameterService(), addParameter);
			SetDescriptiveParameterService.Argument setParameter = new SetDescriptiveParameterService().getArgumentInstance();
			// Points at the setup parameter through the element's path in the script.
			setParameter.locator = new Locator("/Script/wss-s1/Elements/t2/Parameter/setup");
			setParameter.argument = "PT10M";
			ok(new SetDescriptiveParameterService(), setParameter);
			assertEquals("PT10M", milling.getParameterBy("setup").getArgument());
			// a change whose transaction fails later is taken back
			SetDescriptiveParameterCommand change = new SetDescriptiveParameterCommand();
			change.setParameter(milling.getParameterBy("setup"));
			change.setArgument("PT20M");
			// The commands of this transaction run in the order they are added when commit is
			// called.
			RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
			transaction.addCommand(change);
			// This second command has no parameter set; the commit throws RSPException and the
			// change to PT20M made before it is undone, leaving PT10M.
			transaction.addCommand(new SetDescriptiveParameterCommand());
			try {
				transaction.commit();
				// Reached only if the commit succeeds, which the test treats as a failure.
				fail();
			} catch (RSPException e) {
				assertEquals("PT10M", milling.getParameterBy("setup").getArgument());
			}
			RemoveDescriptiveParameterService.Argument removeParameter = new RemoveDescriptiveParameterService().getArgumentInstance();
			removeParameter.locator = setParameter.locator;
			ok(new RemoveDescriptiveParameterService(), removeParameter);
			assertFalse(milling.hasParameter("setup"));

			SetDescriptiveTaskFieldsServices.Argument taskFields = new SetDescriptiveTaskFieldsServices().getArgumentInstance();
			taskFields.locator = move.locator;
			taskFields.name = "Fine milling";
			ok(new SetDescriptiveTaskFieldsServices(), taskFields);
			assertEquals("Fine milling", milling.getName());
			SetScriptFieldsService.Argument scriptFields = new SetScriptFieldsService().getArgumentInstance();
			scriptFields.locator = new Locator("/Script/wss-s1");
			scriptFields.timeOrdering = "Parallel";
			ok(new SetScriptFieldsService(), scriptFields);
			assertEquals("Parallel", script.getTimeOrdering());
			SetScriptObjectivesFieldsService.Argument objectives = new SetScriptObjectivesFieldsService().getArgumentInstance();
			objectives.locator = new Locator("/Script/wss-s1/Objectives");
			objectives.name = "Goals";
			ok(new SetScriptObjectivesFieldsService(), objectives);
			assertEquals("Goals", script.getDescriptiveObjectives().getName());

			// valid until the element creation policy adds a task still to be filled in
			ValidateScriptService.Argument validate = new ValidateScriptService().getArgumentInstance();
			validate.id = "wss-s1";
			// The script passes validation while it holds only t2 and t1.
			ok(new ValidateScriptService(), validate);
			AddScriptElementFromCreationPolicyService.Argument create = new AddScriptElementFromCreationPolicyService().getArgumentInstance();
			create.script = script;
			create.type = "Use";
			// The creation policy adds a Use element, so there are 3 elements; the new one is not
			// filled in, and validation now fails naming wss-s1.
			ok(new AddScriptElementFromCreationPolicyService(), create);
			assertEquals(3, script.getElements().size());
			assertTrue(error(new ValidateScriptService(), validate).contains("wss-s1"));
			create.type = "Consume";
			// The policy refuses the Consume type, and the error names it.
			assertTrue(error(new AddScriptElementFromCreationPolicyService(), create).contains("Consume"));

			RemoveScriptElementService.Argument removeElement = new RemoveScriptElementService().getArgumentInstance();
			removeElement.locator = move.locator;
			// Removing t2 leaves the original t1 and the element made by the policy.
			ok(new RemoveScriptElementService(), removeElement);
			assertEquals(2, script.getElements().size());
			assertTrue(recorder.events.toString(), recorder.events.containsAll(Arrays.asList("add Script wss-s1", "update Script wss-s1",
					"add Script wss-s2", "remove Script wss-s2", "remove Script wss-s3")));
		} finally {
			recorder.close();
		}
	}
}
