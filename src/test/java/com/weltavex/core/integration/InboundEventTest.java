/*
 * Follows an Event file dropped into data/inbound: the file is archived, and if it names a known
 * resource an absence order is planned on that resource and the lesson it overlaps is moved.
 * startServer imports a teacher resource with capacity bounds 0 to 1, a lesson script that uses
 * the teacher for two hours, and the order integLesson1. It then plans that order, so its task
 * starts at 08:00. The test first drops an event for an unknown teacher and waits for its archive
 * copy, then drops one for integTeacher.
 */
package com.weltavex.core.integration;

import static com.weltavex.core.integration.IntegrationSupport.drop;
import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An Event file in the inbound folder of FileTransfer reaches InboundAgentObjectIOService
 * (registered by PlanningPostInitializer), which plans an absence on the named resource and replans
 * the order it displaces.
 */
public class InboundEventTest {

	/**
	 * Server root holding the data/inbound and data/archive folders.
	 */
	private static File	root;

	@BeforeClass
	public static void startServer() throws Exception {
		root = TestServer.start();
		// A capacity upper bound of 1 lets only one activity occupy the teacher at a time, so the
		// absence and the lesson cannot overlap.
		ServiceClient.importModel("<Resource Id=\"integTeacher\" Name=\"Teacher\" Type=\"Teacher\"><Policy Type=\"PlacementPolicy\" Policy=\"CapacityPlacement\"/>"
				+ "<StateVariable Id=\"Capacity\" Name=\"Capacity\" Variable=\"com.weltavex.core.base.model.stateVariable.FloatState\">"
				+ "<Bounds Lower=\"0\" Upper=\"1\"/><StateValue Time=\"0\" Value=\"0\"/></StateVariable></Resource>"
				+ "<Script Id=\"integLesson\" Name=\"Lesson\" Type=\"Lesson\" TimeOrdering=\"Series\">"
				+ "<Objectives Id=\"objectives\" Name=\"Objectives\" Type=\"Objectives\">"
				+ "<Parameter Id=\"direction\" Name=\"Direction\" Formula=\"SetStringParameter\" Argument=\"forward\"/></Objectives>"
				+ "<Task Id=\"teach\" Name=\"Teach\" Type=\"Use\">"
				+ "<Parameter Id=\"resourceId\" Name=\"Resource\" Formula=\"SetStringParameter\" Argument=\"integTeacher\"/>"
				+ "<Objectives Id=\"objectives\" Name=\"Objectives\" Type=\"Objectives\">"
				+ "<Parameter Id=\"quantity\" Name=\"Quantity\" Formula=\"SetFloatParameter\" Argument=\"1\"/>"
				+ "<Parameter Id=\"duration\" Name=\"Duration\" Formula=\"SetDurationParameter\" Argument=\"PT2H\"/>"
				+ "</Objectives></Task></Script>"
				+ "<Order Id=\"integLesson1\" Name=\"Lesson 1\" Type=\"Lesson\" Date=\"2030-01-07T08:00:00.000+01:00\">"
				+ "<Parameter Id=\"script\" Name=\"Script\" Type=\"String\" Value=\"integLesson\"/></Order>");

		// Planning here gives the lesson its 08:00 start before any event arrives; the test's
		// first assertion checks that start.
		ServiceClient.planOrders("integLesson1");
	}

	private static long time(String iso) throws Exception {
		// Turns an ISO 8601 timestamp into the long value compared with the model's start and date
		// fields.
		return ISO8601FormatFactory.getInstance().getXmlDateFormat().parse(iso);
	}

	private static String event(String id, String teacher) {
		// The absence runs from 08:30 to 09:30, inside the lesson's planned 08:00 to 10:00, so the
		// two overlap.
		return "<Model><Event Id=\"" + id + "\" Name=\"Absence\" Type=\"Absence\" Date=\"2030-01-07T08:30:00.000+01:00\">"
				+ "<Parameter Id=\"teacher\" Name=\"Teacher\" Type=\"String\" Value=\"" + teacher + "\"/>"
				+ "<Parameter Id=\"startDate\" Name=\"Start\" Type=\"Date\" Value=\"2030-01-07T08:30:00.000+01:00\"/>"
				+ "<Parameter Id=\"endDate\" Name=\"End\" Type=\"Date\" Value=\"2030-01-07T09:30:00.000+01:00\"/></Event></Model>";
	}

	/**
	 * Collects orders of type Absent whose resourceId parameter names integTeacher; after the
	 * first event this list must stay empty.
	 */
	private static List<Order> absences() {
		List<Order> absences = new ArrayList<Order>();
		for (Order order : RSPContainerHelper.getOrderMap(true).asList())
			if ("Absent".equals(order.getType()) && "integTeacher".equals(order.getParameterBy("resourceId").getValueAsString()))
				absences.add(order);
		return absences;
	}

	@Test
	public void eventPlansAnAbsenceAndReplansTheDisplacedOrder() throws Exception {
		Workflow lesson = RSPContainerHelper.getWorkflowMap(true).getEntryBy("integLesson1");
		assertEquals(time("2030-01-07T08:00:00.000+01:00"), lesson.getElementsFlatList().get(0).getStart());

		// an event naming an unknown resource changes nothing
		drop(new File(root, "data/inbound/integ-event0.xml"), event("integEvent0", "integNoTeacher"));
		// Waiting for the archive copy shows that the first event has been handled, so the empty
		// absence list checked next is not just an early read.
		await("the first event file to be archived", 15000, () -> new File(root, "data/archive/integ-event0.xml").exists());
		assertEquals(0, absences().size());

		drop(new File(root, "data/inbound/integ-event1.xml"), event("integEvent1", "integTeacher"));
		// Waits both for the absence to exist and for it to reach PLANNED, since the order can be
		// present before planning has finished.
		await("the absence to be planned", 15000, () -> absences().size() == 1 && absences().get(0).getState() == PlanningState.PLANNED);
		Order absence = absences().get(0);
		assertEquals(time("2030-01-07T08:30:00.000+01:00"), absence.getDate());

		long absenceEnd = time("2030-01-07T09:30:00.000+01:00");
		// The workflow is fetched anew on each poll and may be null for a moment; the lesson
		// passes once its first element starts at or after 09:30, the end of the absence.
		await("the lesson to be replanned after the absence", 15000, () -> {
			Workflow replanned = RSPContainerHelper.getWorkflowMap(true).getEntryBy("integLesson1");
			return replanned != null && replanned.getElementsFlatList().get(0).getStart() >= absenceEnd;
		});
		Resource teacher = RSPContainerHelper.getResourceMap(true).getEntryBy("integTeacher");
		List<Activity> activities = teacher.getActivitiesInInterval(time("2030-01-07T08:00:00.000+01:00"), time("2030-01-07T12:00:00.000+01:00"));
		// Between 08:00 and 12:00 the teacher then holds exactly two activities: the absence and
		// the moved lesson.
		assertEquals(2, activities.size());
		assertTrue(order("integLesson1").getState() == PlanningState.PLANNED);
	}

	private static Order order(String id) {
		return RSPContainerHelper.getOrderMap(true).getEntryBy(id);
	}
}
