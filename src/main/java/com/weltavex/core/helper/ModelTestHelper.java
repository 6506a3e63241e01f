/*
 * Builds fully populated model objects (orders, resources, workflows, scripts and a work calendar)
 * for tests to validate against. Each getXxxTemplate method creates a root element and fills it,
 * and its nested data sections, through the shared static fillers addParameters,
 * addListParameters, addDescriptiveParameters and addStateVariables. Because addParameters numbers
 * the sort index of every parameter already present, the templates call it before
 * addListParameters on fresh elements. The public id constants name parameters and states that
 * these fillers create, so tests can look them up without repeating literals.
 */
package com.weltavex.core.helper;

import com.weltavex.core.base.model.Bounds;
import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.GraphicsData;
import com.weltavex.core.base.model.ManagementData;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.BooleanListParameter;
import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.DateListParameter;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.DurationListParameter;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.FloatListParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerListParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.parameter.TextParameter;
import com.weltavex.core.base.model.parameter.TimeListParameter;
import com.weltavex.core.base.model.parameter.TimeParameter;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.IntegerValue;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.LongValue;
import com.weltavex.core.base.model.stateVariable.SlottedFloatState;
import com.weltavex.core.base.model.stateVariable.SlottedIntegerState;
import com.weltavex.core.base.model.stateVariable.SlottedLongState;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.model.stateVariable.StringValue;
import com.weltavex.core.base.query.comparator.ByIdComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelTestHelper {

	/**
	 * Public id constant that the fillers shown here never pass to a constructor; tests can still
	 * refer to it by this name.
	 */
	public static final String INTEGER_MGMT_DATA_ID = "testFloatMgmt";
	/**
	 * Id given to the FloatParameter that addParameters adds, so a test can fetch that parameter
	 * from any element filled by it.
	 */
	public static final String FLOAT_BOUND_ID = "fParam";
	/**
	 * Id of the StringParameter that addParameters adds first to every element it fills.
	 */
	public static final String STRING_PARAMETER_ID = "sParam";
	/**
	 * Id of the non-slotted FloatState that addStateVariables attaches to a resource.
	 */
	public static final String STATE_ID = "fState";


	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private ModelTestHelper() {
	}

	
	@SuppressWarnings("unchecked")
	public static Order getOrderTemplate() {
		// The order itself and its management data each get the scalar parameters and then the
		// list parameters, followed by one policy.
		Order newOrder = new Order("OrderToValidate", "Template for Order validation test", "Template");
		// Must run before addListParameters: the sort-index loop inside addParameters numbers
		// every parameter present at that moment, so running it later would also renumber the list
		// parameters.
		addParameters(newOrder);
		addListParameters(newOrder);
		
		ManagementData newManagementData = newOrder.getManagementData();
		addParameters(newManagementData);				
		addListParameters(newManagementData);
		
		newOrder.addPolicy("Test Key", "Test Type");
		return newOrder;		
	}

	@SuppressWarnings("unchecked")
	public static Resource getResourceTemplate() {
		// Fills four parameter holders (the resource, its management data, graphics data and
		// bounds), each with scalar and then list parameters, then adds state variables and one
		// policy.
		Resource newResource = new Resource("ResourceToValidate", "Template for Resource validation test", "Template");
		// Parameters specific for resource
		addParameters(newResource);				
		addListParameters(newResource);
		
		// Management Data specifics for resource
		ManagementData newManagementData = newResource.getManagementData();
		addParameters(newManagementData);				
		addListParameters(newManagementData);				

		// Graphics Data specifics for resource
		GraphicsData newGraphicsData = newResource.getGraphicsData();
		addParameters(newGraphicsData);				
		addListParameters(newGraphicsData);				
	
		// Bounds specifics for resource
		Bounds newBounds = newResource.getBounds();
		addParameters(newBounds);				
		addListParameters(newBounds);				

		// State variables
		addStateVariables(newResource);
		newResource.addPolicy("Test Key", "Test Type");
		return newResource;
	}

	@SuppressWarnings("unchecked")
	public static Workflow getWorkflowTemplate() {
		// Workflows get only scalar parameters, on the workflow and on its objectives, never list
		// parameters. The tree is root, task1, and a sub-workflow holding subTask.
		Workflow newWorkflow = new Workflow("WorkflowToValidate", "Template for Workflow validation test", "Template");
		addParameters(newWorkflow);
		addParameters(newWorkflow.getObjectives());
		
		addTask(newWorkflow, "task1", "Task One", "Produce");

		Workflow subWorkflow = new Workflow("subWorkflow", "Sub Workflow", "SubWorkflow");
		addParameters(subWorkflow);
		addParameters(subWorkflow.getObjectives());
		// The sub-workflow is attached before subTask is added to it; since the same object is
		// then filled, subTask still ends up inside the root's tree.
		newWorkflow.addElement(subWorkflow);

		addTask(subWorkflow, "subTask", "Sub Task", "Consume");

		newWorkflow.addPolicy("Test Key", "Test Type");
		return newWorkflow;		
	}

	public static WorkCalendar getWorkCalendarTemplate() {
		// One ISO-8601 format instance parses every timestamp below, so all of them share its
		// parsing rules.
		RSPDateFormat dateFormat = ISO8601FormatFactory.getInstance().getDateFormat();

		WorkCalendar workCalendar = new WorkCalendar("WorkCalendar", "WorkCalendar", "WorkCalendar");
		// A cycle length of 7 matches the five weekday periods that follow, which lie within the
		// first week of validity.
		workCalendar.setCycleLength(7);
		workCalendar.setStartValidityTimeAsLong(dateFormat.parse("1977-09-12T00:00:00.000+01:00"));
		workCalendar.setEndValidityTime(dateFormat.parse("2110-01-03T00:00:00.000+01:00"));
		
		// Lengths: Monday 09:00 to 17:00 is 8 hours and Tuesday 10:00 to 12:00 is 2 hours.
		workCalendar.addWorkPeriod(new WorkPeriod("Monday", dateFormat.parse("1977-09-12T09:00:00.000+01:00"), dateFormat.parse("1977-09-12T17:00:00.000+01:00")));
		workCalendar.addWorkPeriod(new WorkPeriod("Tuesday", dateFormat.parse("1977-09-13T10:00:00.000+01:00"), dateFormat.parse("1977-09-13T12:00:00.000+01:00")));
		// This period crosses midnight, running 22:00 to 06:00 the next day (8 hours), so tests
		// cover work periods that span a day boundary.
		workCalendar.addWorkPeriod(new WorkPeriod("Wednesday", dateFormat.parse("1977-09-14T22:00:00.000+01:00"), dateFormat.parse("1977-09-15T06:00:00.000+01:00")));
		// Also crosses midnight: 20:00 to 08:00 next day is 12 hours; Friday below, 23:00 to
		// 06:00, is 7 hours.
		workCalendar.addWorkPeriod(new WorkPeriod("Thursday", dateFormat.parse("1977-09-17T20:00:00.000+01:00"), dateFormat.parse("1977-09-18T08:00:00.000+01:00")));
		workCalendar.addWorkPeriod(new WorkPeriod("Friday", dateFormat.parse("1977-09-18T23:00:00.000+01:00"), dateFormat.parse("1977-09-19T06:00:00.000+01:00")));

		// Each off period runs from midnight to the following midnight, exactly 24 hours at the
		// same +01:00 offset.
		workCalendar.addOffPeriod(new WorkPeriod("Independence Day", dateFormat.parse("2010-07-04T00:00:00.000+01:00"), dateFormat.parse("2010-07-05T00:00:00.000+01:00")));
		workCalendar.addOffPeriod(new WorkPeriod("Swiss National Holiday", dateFormat.parse("2010-08-01T00:00:00.000+01:00"), dateFormat.parse("2010-08-02T00:00:00.000+01:00")));
		workCalendar.addOffPeriod(new WorkPeriod("Festa Della Repubblica", dateFormat.parse("2010-06-02T00:00:00.000+01:00"), dateFormat.parse("2010-06-03T00:00:00.000+01:00")));
		workCalendar.addOffPeriod(new WorkPeriod("Tag der Deutschen Einheit", dateFormat.parse("2010-10-03T00:00:00.000+01:00"), dateFormat.parse("2010-10-04T00:00:00.000+01:00")));
		workCalendar.addOffPeriod(new WorkPeriod("F\u00c3\u00aate de la F\u00c3\u00a9d\u00c3\u00a9ration", dateFormat.parse("2010-07-14T00:00:00.000+01:00"), dateFormat.parse("2010-07-15T00:00:00.000+01:00")));
		workCalendar.addOffPeriod(new WorkPeriod("Koninginnedag", dateFormat.parse("2010-04-30T00:00:00.000+01:00"), dateFormat.parse("2010-05-01T00:00:00.000+01:00")));
		
		// The overtime period is parsed at +02:00 while every other timestamp here uses +01:00,
		// giving tests a second offset to handle.
		workCalendar.addOvertimeWorkPeriod(new WorkPeriod("1stOvertime", dateFormat.parse("1977-09-21T17:00:00.000+02:00"), dateFormat.parse("1977-09-21T18:00:00.000+02:00")));
		return workCalendar;
	}
	
	@SuppressWarnings("unchecked")
	public static void addTask(Workflow workflow, String id, String name, String type) {
		// The task gets scalar parameters on itself and on its objectives before being attached to
		// the workflow.
		Task newTask = new Task(id, name, type);
		addParameters(newTask);
		addParameters(newTask.getObjectives());
		workflow.addElement(newTask);
	}

	@SuppressWarnings("unchecked")
	public static Script getScriptTemplate() {
		// Mirrors getWorkflowTemplate with descriptive types: the root script, task1, and a
		// sub-script holding subTask, each with descriptive parameters on itself and its
		// descriptive objectives.
		Script newScript = new Script("ScriptToValidate", "Template for Script validation test", "Template");
		addDescriptiveParameters(newScript);
		addDescriptiveParameters(newScript.getDescriptiveObjectives());
		
		addDescriptiveTask(newScript, "task1", "Task One", "Produce");

		Script subScript = new Script("subScript", "Sub Script", "SubScript");
		addDescriptiveParameters(subScript);
		addDescriptiveParameters(subScript.getDescriptiveObjectives());
		newScript.addElement(subScript);

		addDescriptiveTask(subScript, "subTask", "Sub Task", "Consume");

		newScript.addPolicy("Test Key", "Test Type");
		return newScript;
	}
	
	@SuppressWarnings("unchecked")
	public static void addDescriptiveTask(Script script, String id, String name, String type) {
		// Builds the task fully before adding it to the script, the same order addTask uses for
		// workflows.
		DescriptiveTask newTask = new DescriptiveTask(id, name, type);
		addDescriptiveParameters(newTask);
		addDescriptiveParameters(newTask.getDescriptiveObjectives());
		script.addElement(newTask);
	}
	
	public static void addDescriptiveParameters(DescriptiveElement element) {
		// Descriptive parameters keep their values as strings, with the type named by the third
		// argument; "PT1H" is an ISO-8601 duration of one hour and "1.0" stands for a float.
		element.addParameter(new DescriptiveParameter("resourceId", "selectable resource", "SetStringParameter", "facility_01"));		
		element.addParameter(new DescriptiveParameter("duration", "Duration", "SetDurationParameter", "PT1H"));		
		element.addParameter(new DescriptiveParameter("quantity", "Quantity", "SetFloatParameter", "1.0"));		
	}
	
	@SuppressWarnings("unchecked")
	public static void addParameters(ParameterizedElement element) {
		// Seven typed scalar parameters are added first; the text parameter is held back until
		// after sort indexes are assigned.
		element.addParameter(new StringParameter(STRING_PARAMETER_ID, "String Parameter", "A String"));		
		element.addParameter(new IntegerParameter("iParam", "Integer Parameter", -22));		
		element.addParameter(new FloatParameter(FLOAT_BOUND_ID, "Float Parameter", -33.0));		
		element.addParameter(new BooleanParameter("bParam", "Boolean Parameter", false));		
		// The date, time and duration parameters take long values, which are the raw numbers tests
		// compare against.
		element.addParameter(new DateParameter("dParam", "Date Parameter", 22222222222l));		
		element.addParameter(new TimeParameter("tParam", "Time Parameter", 33333333333l));		
		element.addParameter(new DurationParameter("durParam", "Duration Parameter", 44444444444l));		
		String	text =	"Lorem ipsum dolor sit amet, consectetur adipiscing elit. In et magna enim, nec commodo dolor. Vivamus pellentesque elit non purus pharetra luctus. Praesent ornare laoreet ante tincidunt elementum. Vestibulum vel justo nunc. Etiam elementum mollis mauris sit amet lobortis. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Nulla facilisi. Sed pulvinar quam vel lectus fringilla vestibulum. Nunc at scelerisque nisl. Aliquam erat volutpat. Integer sagittis nibh ut libero rutrum gravida. Praesent sed nulla ut lacus feugiat placerat at nec dui. Fusce metus odio, dapibus et placerat at, rutrum quis dui. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Pellentesque habitant morbi tristique senectus et netus et malesuada fames ac turpis egestas.\nFusce at nibh in elit scelerisque fermentum sed vel lectus. Maecenas sapien velit, accumsan sed tempus porttitor, facilisis a quam. Pellentesque auctor consectetur elit, sed faucibus odio mattis non. Curabitur at mi quis urna suscipit placerat. Nam in varius ante. Sed non nisl leo, a pharetra diam. In sollicitudin magna quis odio sagittis aliquam eu eget nulla. Suspendisse in lectus sed dolor lacinia laoreet nec et odio. Vivamus consectetur viverra est, at ornare metus viverra sed. Nulla magna elit, viverra et cursus id, gravida nec ante. Cras sed ligula dignissim tortor sagittis cursus vitae vel lectus. Nullam aliquet lectus a nunc venenatis posuere.\nAenean semper, elit vel volutpat dictum, risus arcu tristique mi, eu ultrices neque augue non velit. Sed eget ligula nisl, in facilisis leo. Nam laoreet libero sed sapien rutrum eu fermentum nibh dapibus. Maecenas in metus nec felis rhoncus ultrices non a arcu. In eu sodales ligula. Etiam porta commodo imperdiet. Suspendisse aliquet est sed justo tempor lobortis. Nam nisl nisi, accumsan quis posuere nec, dictum et nibh. Proin nulla risus, dictum sed mollis at, suscipit vitae risus. Praesent orci urna, ultrices sed imperdiet in, aliquam ac lorem. Morbi et quam sapien.\nDuis suscipit nunc eros, vitae auctor mauris. Pellentesque habitant morbi tristique senectus et netus et malesuada fames ac turpis egestas. In rhoncus orci id quam pellentesque ac elementum nisi lobortis. Vivamus gravida luctus dictum. Donec vehicula tortor et leo lacinia ornare. Aliquam pretium consectetur urna, id elementum nibh vulputate quis. Nulla facilisi.\nMauris nibh purus, bibendum a consectetur eu, ullamcorper sit amet orci. Vivamus consequat, enim a posuere euismod, lorem dolor vehicula lacus, in vehicula ligula quam vel mauris. Nam scelerisque laoreet sodales. Curabitur adipiscing viverra egestas. Proin dignissim porta aliquam. Class aptent taciti sociosqu ad litora torquent per conubia nostra, per inceptos himenaeos. Cras est purus, gravida nec pharetra eu, bibendum ut turpis. Curabitur dapibus varius pharetra. Suspendisse sed nisl sapien. Nulla erat est, porta et dictum sit amet, tempor sed nunc. Cum sociis natoque penatibus et magnis dis parturient montes, nascetur ridiculus mus. Donec fermentum elit eu elit venenatis molestie.";
		// Counter for sort indexes; it starts at 0 and increases by one per parameter in sorted
		// order.
		int	i = 0;
		// Assign sort indexes in id order before the text parameter is added
		List<Parameter<?>> pList = element.getParameterAsList();
		// If ByIdComparator orders ids as plain strings, the seven ids sort as bParam, dParam,
		// durParam, fParam, iParam, sParam, tParam and receive indexes 0 to 6.
		Collections.sort(pList, new ByIdComparator());
		for (Parameter parameter : pList) {
			// Sets the index on the parameter objects themselves, so the numbering holds whether
			// or not this sorted list is the element's own storage.
			parameter.setSortIndex(i++);
		}
		// Added after the loop, so this loop gives xParam no sort index, and list parameters added
		// later by addListParameters get none from it either.
		element.addParameter(new TextParameter("xParam", "Text Parameter", text));		
	}

	@SuppressWarnings("unchecked")
	public static void addListParameters(ParameterizedElement element) {

		// Each list parameter below holds exactly three values, built into a new list per call, so
		// elements filled by separate calls never share one list instance.
		List<Integer> ilist = new ArrayList<Integer>();
		ilist.add(Integer.valueOf(123));
		ilist.add(Integer.valueOf(124));
		ilist.add(Integer.valueOf(125));
		element.addParameter(new IntegerListParameter("p8", "P 7", ilist));		

		List<Double> flist = new ArrayList<Double>();
		flist.add(Double.valueOf(123.3));
		flist.add(Double.valueOf(124.4));
		flist.add(Double.valueOf(125.5));
		element.addParameter(new FloatListParameter("p9", "P 8", flist));		

		List<Boolean> blist = new ArrayList<Boolean>();
		blist.add(Boolean.FALSE);
		blist.add(Boolean.TRUE);
		blist.add(Boolean.FALSE);
		element.addParameter(new BooleanListParameter("p10", "P 10", blist));		

		List<Long> durList = new ArrayList<Long>();
		durList.add(Long.valueOf(1234567899l));
		durList.add(Long.valueOf(1234567898l));
		durList.add(Long.valueOf(1234567897l));
		element.addParameter(new DurationListParameter("p11", "P 11", durList));		

		List<Long> dList = new ArrayList<Long>();
		// The date values decrease (…896, …895, …894), so a test can tell whether the order of
		// insertion is kept or the values get sorted.
		dList.add(Long.valueOf(1234567896l));
		dList.add(Long.valueOf(1234567895l));
		dList.add(Long.valueOf(1234567894l));
		element.addParameter(new DateListParameter("p12", "P 12", dList));		
		
		List<Long> tList = new ArrayList<Long>();
		tList.add(Long.valueOf(1l));
		tList.add(Long.valueOf(2l));
		tList.add(Long.valueOf(3l));
		element.addParameter(new TimeListParameter("p13", "P 13", tList));		

		// String values are deliberately not alphabetical ("tz", "er", "qw"), which likewise shows
		// whether insertion order is kept.
		List<String> slist = new ArrayList<String>();
		slist.add("tz");
		slist.add("er");
		slist.add("qw");
		element.addParameter(new StringListParameter("p14", "P 14", slist));		
	}

	public static void addStateVariables(Resource resource) {
		// Each value is constructed with its owning state and then added to that same state;
		// non-slotted states get a single value at time 0.
		BooleanState booleanState = new BooleanState("bState", "Boolean State", "bUOM", "B Interpretation");
		booleanState.add(new BooleanValue(booleanState, 0l, true));
		resource.addStateVariable(booleanState);
		
		FloatState floatState = new FloatState(STATE_ID, "Float State", "fUOM", "F Interpretation");
		floatState.add(new FloatValue(floatState, 0l, 1.0d));
		resource.addStateVariable(floatState);
		
		// The last constructor argument, 3600000, equals the time of the second value below, so
		// the two values sit exactly one such step apart, at 0 and 3600000.
		SlottedFloatState slottedFloatState = new SlottedFloatState("sfState", "Slotted Float State", "fUOM", "SF Interpretation", 3600000l);
		FloatValue floatValue1 = new FloatValue(slottedFloatState, 0l, 1.0d);
		FloatValue floatValue2 = new FloatValue(slottedFloatState, 3600000l, 1.0d);
		slottedFloatState.add(floatValue1);
		slottedFloatState.add(floatValue2);
		resource.addStateVariable(slottedFloatState);

		IntegerState integerState = new IntegerState("iState", "Integer State", "iUOM", "I Interpretation");
		// The integer state holds 2 at time 0, while the slotted integer state below moves from 1
		// to 2 one step later.
		integerState.add(new IntegerValue(integerState, 0l, 2));
		resource.addStateVariable(integerState);
				
		SlottedIntegerState slottedIntegerState = new SlottedIntegerState("siState", "Slotted Integer State", "iUOM", "SI Interpretation", 3600000l);
		IntegerValue integerValue1 = new IntegerValue(slottedIntegerState, 0l, 1);
		IntegerValue integerValue2 = new IntegerValue(slottedIntegerState, 3600000l, 2);
		slottedIntegerState.add(integerValue1);
		slottedIntegerState.add(integerValue2);
		resource.addStateVariable(slottedIntegerState);

		LongState longState = new LongState("lState", " Long State", "lUOM", "L Interpretation");
		// The long state holds 1105 at time 0; the slotted long state below starts at the same
		// 1105 and changes to 1729 one step later.
		longState.add(new LongValue(longState, 0l, 1105l));
		resource.addStateVariable(longState);

		SlottedLongState slottedLongState = new SlottedLongState("slState", "Slotted Long State", "slUOM", "SL Interpretation", 3600000l);
		LongValue longValue1 = new LongValue(slottedLongState, 0l, 1105l);
		LongValue longValue2 = new LongValue(slottedLongState, 3600000l, 1729l);
		slottedLongState.add(longValue1);
		slottedLongState.add(longValue2);
		resource.addStateVariable(slottedLongState);
		
		// The string state is added last; with it the resource carries eight state variables, one
		// of each state type shown.
		StringState stringState = new StringState("sState", "String State", "sUOM", "S Interpretation");
		stringState.add(new StringValue(stringState, 0l, "A State"));
		resource.addStateVariable(stringState);
	}
	
}
