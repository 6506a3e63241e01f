/*
 * Exercises the work calendar, parameter and state variable services against a running test
 * server, each service being called through ok or error from ServiceClient. The class setup starts
 * the server and registers resource cps-r1, which the parameter and state tests both reach through
 * the locator /Resource/cps-r1. Those two tests change different members of that resource (its
 * parameters and name, its state variables), so neither reads what the other writes. The calendar
 * test registers and finally removes its own calendars and watches the container events through a
 * Recorder. The last test builds each state variable type from XML and expects construction to
 * fail when no value is given.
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

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.IntegerChange;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.SlottedFloatState;
import com.weltavex.core.base.model.stateVariable.SlottedIntegerState;
import com.weltavex.core.base.model.stateVariable.SlottedLongState;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.Locator;
import com.weltavex.test.ServiceClient.Recorder;
import com.weltavex.test.TestServer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Work calendars and their periods, parameters, state variables and values.
 */
public class CalendarParameterStateServiceTest {

	/**
	 * Has to run before any test, because the parameter and state tests look up cps-r1 in the
	 * resource map and would get no resource without this add.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		AddResourceService.Argument add = new AddResourceService().getArgumentInstance();
		add.resource = new Resource(xml("<Resource Id=\"cps-r1\" Name=\"R1\" Type=\"Machine\"/>"));
		ok(new AddResourceService(), add);
	}

	/**
	 * Turns an ISO 8601 text with offset into the long millisecond time that WorkPeriod and the
	 * service arguments take, so the periods below can be written as readable dates.
	 */
	private static long time(String iso) throws Exception {
		return ISO8601FormatFactory.getInstance().getDateFormat().parse(iso);
	}

	/**
	 * Each calendar built here has a 7-day cycle and a single regular period "mon", Monday 06:00
	 * to 14:00; only Id and Name change, so updating cps-c1 with this XML changes nothing but the
	 * name.
	 */
	private static WorkCalendar calendar(String id, String name) throws Exception {
		return new WorkCalendar(xml("<WorkCalendar Id=\"" + id + "\" Name=\"" + name + "\" Type=\"WorkCalendar\"><CycleLength Days=\"7\"/>"
				+ "<StartValidityDate Date=\"2020-01-06T00:00:00.000+01:00\"/><EndValidityDate Date=\"2021-01-04T00:00:00.000+01:00\"/>"
				+ "<RegularWorkPeriods><Period Id=\"mon\" Start=\"2020-01-06T06:00:00.000+01:00\" End=\"2020-01-06T14:00:00.000+01:00\"/>"
				+ "</RegularWorkPeriods></WorkCalendar>"));
	}

	/**
	 * Runs one calendar through add, update, period edits, field changes and removal; the
	 * Recorder's event strings, such as "update WorkCalendar cps-c1", are checked along the way
	 * and the recorder is closed in finally even when an assertion fails.
	 */
	@Test
	public void workCalendarsAndTheirPeriods() throws Exception {
		ElementMap<WorkCalendar> map = RSPContainerHelper.getWorkCalendarMap(true);
		Recorder recorder = new Recorder(WorkCalendar.class);
		try {
			AddWorkCalendarService.Argument add = new AddWorkCalendarService().getArgumentInstance();
			add.workCalendar = calendar("cps-c1", "First");
			ok(new AddWorkCalendarService(), add);
			// Adding the same id a second time must fail with a message that names the id, and the
			// calendar from the first add must still be in the map.
			assertTrue(error(new AddWorkCalendarService(), add).contains("cps-c1"));
			assertNotNull("the failed add leaves the first one", map.getEntryBy("cps-c1"));
			UpdateWorkCalendarService.Argument update = new UpdateWorkCalendarService().getArgumentInstance();
			update.workCalendar = calendar("cps-c1", "Updated");
			ok(new UpdateWorkCalendarService(), update);
			WorkCalendar calendar = map.getEntryBy("cps-c1");
			assertEquals("Updated", calendar.getName());

			// a work period on Tuesday; one overlapping Monday's is refused
			AddWorkPeriodService.Argument period = new AddWorkPeriodService().getArgumentInstance();
			period.workCalendarId = "cps-c1";
			period.workPeriod = new WorkPeriod("tue", time("2020-01-07T06:00:00.000+01:00"), time("2020-01-07T14:00:00.000+01:00"));
			// Clearing first makes the comparison below see only what the period add produced: a
			// single update event for the calendar, not an add.
			recorder.events.clear();
			ok(new AddWorkPeriodService(), period);
			assertEquals(Arrays.asList("update WorkCalendar cps-c1"), recorder.events);
			// Two entries: the Monday period from the XML plus the Tuesday one just added.
			assertEquals(2, calendar.getCyclicPattern().size());
			// Monday 12:00 to 16:00 overlaps "mon" (06:00 to 14:00) by two hours, so the service
			// must refuse it with "intersects" and the pattern must still hold two periods.
			period.workPeriod = new WorkPeriod("late", time("2020-01-06T12:00:00.000+01:00"), time("2020-01-06T16:00:00.000+01:00"));
			assertTrue(error(new AddWorkPeriodService(), period).contains("intersects"));
			assertEquals(2, calendar.getCyclicPattern().size());
			SetWorkPeriodDataService.Argument periodData = new SetWorkPeriodDataService().getArgumentInstance();
			periodData.calendarId = "cps-c1";
			// Index 1 is the Tuesday period, since "mon" sits at index 0; this call renames it to
			// "tuesday" and moves it to 08:00 to 16:00.
			periodData.index = 1;
			periodData.periodID = "tuesday";
			periodData.start = time("2020-01-07T08:00:00.000+01:00");
			periodData.end = time("2020-01-07T16:00:00.000+01:00");
			ok(new SetWorkPeriodDataService(), periodData);
			assertEquals("tuesday", calendar.getWorkPeriodBy(1).name);
			RemoveWorkPeriodService.Argument removePeriod = new RemoveWorkPeriodService().getArgumentInstance();
			removePeriod.calendarId = "cps-c1";
			removePeriod.index = 1;
			// Removing index 1 takes the Tuesday period out again, leaving only "mon".
			ok(new RemoveWorkPeriodService(), removePeriod);
			assertEquals(1, calendar.getCyclicPattern().size());

			// off and overtime periods
			AddOffPeriodService.Argument off = new AddOffPeriodService().getArgumentInstance();
			off.workCalendarId = "cps-c1";
			off.offPeriod = new WorkPeriod("holiday", time("2020-05-01T00:00:00.000+01:00"), time("2020-05-02T00:00:00.000+01:00"));
			ok(new AddOffPeriodService(), off);
			SetOffPeriodDataService.Argument offData = new SetOffPeriodDataService().getArgumentInstance();
			offData.calendarId = "cps-c1";
			// Index 0 is the only off period, the holiday added just above; start and end are
			// copied from it, so only the name changes.
			offData.index = 0;
			offData.periodID = "mayday";
			offData.start = off.offPeriod.start;
			offData.end = off.offPeriod.end;
			ok(new SetOffPeriodDataService(), offData);
			assertEquals("mayday", calendar.getOffPeriodBy(0).name);
			RemoveOffPeriodService.Argument removeOff = new RemoveOffPeriodService().getArgumentInstance();
			removeOff.calendarId = "cps-c1";
			// No index is set on this argument; the assertion requires the only special off period
			// to be gone afterwards.
			ok(new RemoveOffPeriodService(), removeOff);
			assertEquals(0, calendar.getSpecialOffPeriods().size());
			AddOvertimePeriodService.Argument overtime = new AddOvertimePeriodService().getArgumentInstance();
			overtime.workCalendarId = "cps-c1";
			overtime.overtimePeriod = new WorkPeriod("saturday", time("2020-01-11T06:00:00.000+01:00"), time("2020-01-11T12:00:00.000+01:00"));
			ok(new AddOvertimePeriodService(), overtime);
			// As with the off period, no index is given here; the lookup at index 0 must show the
			// end moved from 12:00 to 14:00.
			SetOvertimePeriodDataService.Argument overtimeData = new SetOvertimePeriodDataService().getArgumentInstance();
			overtimeData.calendarId = "cps-c1";
			overtimeData.periodID = "sat";
			overtimeData.start = overtime.overtimePeriod.start;
			overtimeData.end = time("2020-01-11T14:00:00.000+01:00");
			ok(new SetOvertimePeriodDataService(), overtimeData);
			assertEquals(overtimeData.end, calendar.getOvertimePeriodBy(0).end);
			RemoveOvertimePeriodService.Argument removeOvertime = new RemoveOvertimePeriodService().getArgumentInstance();
			removeOvertime.calendarId = "cps-c1";
			ok(new RemoveOvertimePeriodService(), removeOvertime);
			assertEquals(0, calendar.getSpecialWorkPeriods().size());

			// Start and end are copied from the calendar itself, so the call changes only the name
			// and the cycle length, from 7 to 14 days.
			SetWorkCalendarDataService.Argument data = new SetWorkCalendarDataService().getArgumentInstance();
			data.id = "cps-c1";
			data.name = "Renamed";
			data.cycleLength = 14;
			data.start = calendar.getStartValidityTimeAsLong();
			data.end = calendar.getEndValidityTime();
			ok(new SetWorkCalendarDataService(), data);
			assertEquals(14, calendar.getCycleLength());

			// Adds cps-c2 and cps-c3 in one call and then removes both by id, before cps-c1 is
			// removed on its own.
			AddWorkCalendarCollectionService.Argument addAll = new AddWorkCalendarCollectionService().getArgumentInstance();
			addAll.workCalendars.add(calendar("cps-c2", "Second"));
			addAll.workCalendars.add(calendar("cps-c3", "Third"));
			ok(new AddWorkCalendarCollectionService(), addAll);
			RemoveWorkCalendarCollectionService.Argument removeAll = new RemoveWorkCalendarCollectionService().getArgumentInstance();
			removeAll.ids = Arrays.asList("cps-c2", "cps-c3");
			ok(new RemoveWorkCalendarCollectionService(), removeAll);
			RemoveWorkCalendarService.Argument remove = new RemoveWorkCalendarService().getArgumentInstance();
			remove.id = "cps-c1";
			ok(new RemoveWorkCalendarService(), remove);
			assertNull(map.getEntryBy("cps-c1"));
			assertNull(map.getEntryBy("cps-c3"));
			// containsAll checks membership only, so the order of events and any further events
			// recorded for these calls do not affect the result.
			assertTrue(recorder.events.containsAll(Arrays.asList("add WorkCalendar cps-c2", "remove WorkCalendar cps-c3", "remove WorkCalendar cps-c1")));
		} finally {
			recorder.close();
		}
	}

	/**
	 * Covers adding, setting, overriding, removing and renaming parameters on cps-r1, reading each
	 * change back from the resource object.
	 */
	@Test
	public void parametersOfAnElement() throws Exception {
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy("cps-r1");
		Locator locator = new Locator("/Resource/cps-r1");
		AddParameterService.Argument add = new AddParameterService().getArgumentInstance();
		add.locator = locator;
		add.parameter = new StringParameter("color", "Color", "red");
		ok(new AddParameterService(), add);
		// A second add of "color" must fail with a message naming it.
		assertTrue(error(new AddParameterService(), add).contains("color"));

		SetParameterService.Argument set = new SetParameterService().getArgumentInstance();
		set.locator = locator;
		set.parameterId = "color";
		set.parameterValue = "blue";
		set.uom = "none";
		ok(new SetParameterService(), set);
		assertEquals("blue", resource.getParameterBy("color").getValue());

		AddParameterCollectionService.Argument addAll = new AddParameterCollectionService().getArgumentInstance();
		addAll.locator = locator;
		addAll.parameters = new ArrayList<Parameter<?>>(Arrays.<Parameter<?>> asList(new IntegerParameter("size", "Size", 3),
				new FloatParameter("weight", "Weight", 2.5)));
		ok(new AddParameterCollectionService(), addAll);
		// Re-adding "size" with the value 4 is refused while override is unset; with override it
		// replaces the value 3, as the check for 4 below shows.
		addAll.parameters = Collections.<Parameter<?>> singletonList(new IntegerParameter("size", "Size", 4));
		assertTrue(error(new AddParameterCollectionService(), addAll).contains("size"));
		addAll.override = true;
		ok(new AddParameterCollectionService(), addAll);
		assertEquals(4, resource.getParameterBy("size").getValue());

		// Each ParameterFields entry comes from the service instance and carries the id plus the
		// fields to change: "size" gets the value 5, while "weight" keeps 2.5 and only its name
		// becomes "Mass".
		SetParameterCollectionService service = new SetParameterCollectionService();
		SetParameterCollectionService.Argument setAll = service.getArgumentInstance();
		setAll.locator = locator;
		SetParameterCollectionService.ParameterFields size = service.getParameterFields();
		size.id = "size";
		size.value = 5;
		SetParameterCollectionService.ParameterFields weight = service.getParameterFields();
		weight.id = "weight";
		weight.name = "Mass";
		weight.value = 2.5;
		setAll.list.add(size);
		setAll.list.add(weight);
		ok(service, setAll);
		assertEquals(5, resource.getParameterBy("size").getValue());
		assertEquals("Mass", resource.getParameterBy("weight").getName());

		RemoveParameterService.Argument remove = new RemoveParameterService().getArgumentInstance();
		remove.locator = locator;
		remove.parameterId = "color";
		ok(new RemoveParameterService(), remove);
		assertFalse(resource.hasParameter("color"));

		SetParameterizedElementFieldsService.Argument fields = new SetParameterizedElementFieldsService().getArgumentInstance();
		fields.locator = locator;
		fields.name = "Renamed";
		ok(new SetParameterizedElementFieldsService(), fields);
		assertEquals("Renamed", resource.getName());
	}

	/**
	 * Adds a float state to cps-r1, then changes its fields, bounds, values, change series and id,
	 * and ends with the slot size of a slotted state.
	 */
	@Test
	public void stateVariablesAndValues() throws Exception {
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy("cps-r1");
		AddStateVariableService.Argument add = new AddStateVariableService().getArgumentInstance();
		add.locator = new Locator("/Resource/cps-r1");
		FloatState load = new FloatState("load", "Load");
		// A value at time 0 gives the state its initial value, which the last test shows every
		// state type needs; the reads below fall back to this 0.0 where no later value applies.
		load.add(new FloatValue(load, 0, 0.0));
		add.stateVariable = load;
		ok(new AddStateVariableService(), add);
		assertNotNull(resource.getStateVariableBy("load"));

		Locator locator = new Locator("/Resource/cps-r1/StateVariable/load");
		SetStateVariableFieldsService.Argument fields = new SetStateVariableFieldsService().getArgumentInstance();
		fields.locator = locator;
		fields.name = "Machine load";
		fields.uom = "pieces";
		ok(new SetStateVariableFieldsService(), fields);
		assertEquals("pieces", load.getUom());
		SetStateBoundsService.Argument bounds = new SetStateBoundsService().getArgumentInstance();
		bounds.stateLocator = locator;
		bounds.lowerBound = 0.0;
		bounds.upperBound = 5.0;
		ok(new SetStateBoundsService(), bounds);
		assertEquals(5.0, load.getUpperBound(), 0.0);

		// values: add, set, remove
		AddStateValueService.Argument value = new AddStateValueService().getArgumentInstance();
		value.locator = locator;
		// A value at 1000 is in force from then on, so reading at 1500 yields 2.0.
		value.value = new FloatValue(load, 1000, 2.0);
		ok(new AddStateValueService(), value);
		assertEquals(2.0, load.getValueAt(1500).getValue(), 0.0);
		SetStateValueService.Argument set = new SetStateValueService().getArgumentInstance();
		set.locator = locator;
		set.targetValue = new FloatValue(load, 1000, 3.0);
		// This second assignment replaces the state's locator with one for a state "none" that
		// does not exist, so the call must fail naming it, and the value at 1000 must stay 2.0.
		set.locator = new Locator("/Resource/cps-r1/StateVariable/none");
		assertTrue(error(new SetStateValueService(), set).contains("none"));
		assertEquals(2.0, load.getValueAt(1500).getValue(), 0.0);
		RemoveStateValueService.Argument removeValue = new RemoveStateValueService().getArgumentInstance();
		removeValue.parentLocator = locator;
		// Once the value at 1000 is gone, time 1500 falls back to the initial 0.0 from time 0.
		removeValue.time = 1000;
		ok(new RemoveStateValueService(), removeValue);
		assertEquals(0.0, load.getValueAt(1500).getValue(), 0.0);

		// a state change series; an operator of another type is refused
		AddStateChangeService.Argument change = new AddStateChangeService().getArgumentInstance();
		change.locator = locator;
		// Trace: +1.0 at 2000 on top of 0.0 gives 1.0 at 2500, and -1.0 at 3000 brings it back to
		// 0.0 at 3500.
		change.value = Arrays.<Operator<?>> asList(new FloatChange("load", 2000, 1.0), new FloatChange("load", 3000, -1.0));
		ok(new AddStateChangeService(), change);
		assertEquals(1.0, load.getValueAt(2500).getValue(), 0.0);
		assertEquals(0.0, load.getValueAt(3500).getValue(), 0.0);
		// An IntegerChange against this float state must be refused with "Illegal type of
		// operator".
		change.value = Arrays.<Operator<?>> asList(new IntegerChange("load", 4000, 1));
		assertTrue(error(new AddStateChangeService(), change).contains("Illegal type of operator"));

		// the id, then the slot size of a slotted state
		SetStateVariableIdService.Argument id = new SetStateVariableIdService().getArgumentInstance();
		id.locator = locator;
		// After the id change the old id no longer resolves, so the locators below use "pieces".
		id.id = "pieces";
		ok(new SetStateVariableIdService(), id);
		assertNull(resource.getStateVariableBy("load"));
		assertEquals("pieces", resource.getStateVariableBy("pieces").getId());
		SetStateSlotSizeService.Argument slot = new SetStateSlotSizeService().getArgumentInstance();
		slot.stateLocator = new Locator("/Resource/cps-r1/StateVariable/pieces");
		// FloatState is not slotted, so a slot size of 60000 ms on it must fail; the same argument
		// then succeeds against a SlottedFloatState added through the unchanged resource locator.
		slot.slotSize = 60000L;
		assertTrue(error(new SetStateSlotSizeService(), slot).contains("not a slotted state variable"));
		SlottedFloatState slotted = new SlottedFloatState("slots", "Slots");
		slotted.add(new FloatValue(slotted, 0, 0.0));
		add.stateVariable = slotted;
		ok(new AddStateVariableService(), add);
		slot.stateLocator = new Locator("/Resource/cps-r1/StateVariable/slots");
		ok(new SetStateSlotSizeService(), slot);
		assertEquals(60000L, slotted.getSlotsize());

		RemoveStateVariableService.Argument remove = new RemoveStateVariableService().getArgumentInstance();
		remove.locator = slot.stateLocator;
		ok(new RemoveStateVariableService(), remove);
		assertNull(resource.getStateVariableBy("slots"));
	}

	/**
	 * Builds each of the eight state types reflectively from an element with no value; reflection
	 * wraps a constructor exception in InvocationTargetException, so its cause is checked for an
	 * RSPException naming the state.
	 */
	@Test
	public void stateWithoutInitialValueIsReportedByName() throws Exception {
		for (Class<?> type : Arrays.<Class<?>> asList(FloatState.class, IntegerState.class, LongState.class, BooleanState.class,
				StringState.class, SlottedFloatState.class, SlottedIntegerState.class, SlottedLongState.class)) {
			try {
				type.getConstructor(Element.class).newInstance(xml("<StateVariable Id=\"Capacity\" Name=\"Capacity\"/>"));
				// fail throws an AssertionError, which the catch below does not take, so a
				// constructor that succeeds makes the test fail with the type's name.
				fail(type.getSimpleName());
			} catch (InvocationTargetException e) {
				assertTrue(type.getSimpleName() + ": " + e.getCause(), e.getCause() instanceof RSPException
						&& e.getCause().getMessage().contains("state variable Capacity is missing"));
			}
		}
	}
}
