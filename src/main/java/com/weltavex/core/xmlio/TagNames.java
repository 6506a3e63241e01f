/*
 * Holds the element and attribute names of the model's XML format as string constants, so readers
 * and writers compare and emit the same spellings. Names are matched case-sensitively, as with the
 * equals checks in the core object listener. Several constants share one value, such as both
 * bounds names, the several start names and the two state names, so comparing against either
 * constant of such a pair gives the same result.
 */
package com.weltavex.core.xmlio;

public class TagNames {

	/**
	 * Root element name that XMLExport wraps around exported element lists and agent-object lists.
	 */
	public static final String MODEL = "Model";
	/**
	 * Order, Resource, Script, Workflow and WorkCalendar are the tag names the core object
	 * listener turns into model objects; any other tag reaching it is logged and ignored.
	 */
	public static final String ORDER = "Order";
	public static final String RESOURCE = "Resource";
	public static final String SCRIPT = "Script";
	public static final String WORKFLOW = "Workflow";
	public static final String TASK = "Task";
	public static final String PARAMETER = "Parameter";
	public static final String OBJECTIVES = "Objectives";

	/**
	 * Same value as STATEVARIABLE_BOUNDS; the two differ only in the context they are named for.
	 */
	public static final String BOUNDS = "Bounds";

	public static final String GRAPHICS = "GraphicsData";

	public static final String STATEVARIABLE = "StateVariable";
	public static final String STATEVARIABLE_BOUNDS = "Bounds";
	public static final String STATEVARIABLE_BOUNDS_LOWER = "Lower";
	public static final String STATEVARIABLE_BOUNDS_UPPER = "Upper";
	public static final String STATEVARIABLE_SLOT = "Slot";
	public static final String STATEVARIABLE_SLOT_SIZE = "Size";
	public static final String MAX = "MAX";
	public static final String MIN = "MIN";
	public static final String STATEVALUE = "StateValue";

	public static final String POLICY = "Policy";
	public static final String CALENDAR = "Calendar";

	public static final String MANAGEMENTDATA = "ManagementData";

	/**
	 * Read as an attribute on each element the core object listener receives, which rejects an
	 * element whose Type is missing or empty.
	 */
	public static final String TYPE = "Type";
	public static final String STATE = "State";
	public static final String DATE = "Date";
	public static final String TIMEORDERING = "TimeOrdering";

	/**
	 * Read as an attribute that the core object listener requires to be present and non-empty;
	 * WORK_PERIOD_ID has the same value.
	 */
	public static final String ID = "Id";
	public static final String VARIABLE = "Variable";
	public static final String CLASSNAME = "ClassName";

	public static final String INCLUDE_FILE = "IncludeFile";
	/**
	 * Unlike most names here this one is lower case, and since matching is case-sensitive, "File"
	 * would not match it.
	 */
	public static final String FILE = "file";
	public static final String INCLUDE = "Include";
	/**
	 * A value of the Type attribute, not a tag name: Resource or Order elements carrying it count
	 * as templates and are filtered by the template flag alone.
	 */
	public static final String TYPE_TEMPLATE = "Template";
	public static final String NAME = "Name";
	public static final String VALUE = "Value";
	public static final String HIDDEN = "Hidden";
	public static final String INDEX = "Index";

	public static final String INTERPRETATION = "Interpretation";
	public static final String UOM = "UOM";

	public static final String TIMEORDERING_SERIES = "Series";
	public static final String TIMEORDERING_GROUP = "Group";
	public static final String TIMEORDERING_LINKED = "Linked";
	/**
	 * Shares its value with START and WORK_PERIOD_START, and the end name below shares its value
	 * with WORK_PERIOD_END.
	 */
	public static final String TIMEORDERING_START_SYNCHRONIZED = "Start";
	public static final String TIMEORDERING_END_SYNCHRONIZED = "End";
	public static final String TIMEORDERING_CENTER_SYNCHRONIZED = "Center";
	public static final String TIMEORDERING_START_CALENDAR_SYNCHRONIZED = "StartCalendar";
	public static final String TIMEORDERING_END_CALENDAR_SYNCHRONIZED = "EndCalendar";
	public static final String TIMEORDERING_CENTER_CALENDAR_SYNCHRONIZED = "CenterCalendar";
	public static final String TIMEORDERING_COLLECTION = "Collection";

	public static final String WORK_CALENDAR = "WorkCalendar";
	public static final String WORK_CALENDAR_CYCLE_LENGTH = "CycleLength";
	public static final String WORK_CALENDAR_CYCLE_LENGTH_FIELD = "Days";
	public static final String WORK_CALENDAR_START_VALIDITY = "StartValidityDate";
	public static final String WORK_CALENDAR_END_VALIDITY = "EndValidityDate";
	public static final String WORK_CALENDAR_CYCLIC_WORK = "RegularWorkPeriods";
	public static final String WORK_CALENDAR_SPECIAL_OFF_PERIODS = "SpecialOffPeriods";
	public static final String WORK_CALENDAR_SPECIAL_WORK_PERIODS = "SpecialWorkPeriods";

	public static final String WORK_CALENDAR_OFF_PERIOD = "OffPeriod";
	public static final String WORK_CALENDAR_WORK_PERIOD = "WorkPeriod";

	public static final String WORK_PERIOD = "Period";
	public static final String WORK_PERIOD_START = "Start";
	public static final String WORK_PERIOD_END = "End";
	public static final String WORK_PERIOD_ID = "Id";

	/**
	 * Same value as STATE.
	 */
	public static final String PLANNING_STATE = "State";
	public static final String PROCESSING_STATE = "ProcessingState";
	/**
	 * These two use lower camel case, unlike the capitalised names around them; this exact
	 * spelling is what must appear in the XML.
	 */
	public static final String ORDER_NET_ID = "orderNetId";
	public static final String ALTERNATIVE_RESOURCE_IDS = "altResources";

	public static final String START = "Start";
	public static final String QUANTITY = "Quantity";
	public static final String OPERATORS = "Operators";
	public static final String OPERATOR = "Operator";
	public static final String FORMULA = "Formula";
	public static final String ARGUMENT = "Argument";

	public static final String BOOLEAN_LIST = "BooleanList";
	public static final String BOOLEAN = "Boolean";
	public static final String INTEGER_LIST = "IntegerList";
	public static final String INTEGER = "Integer";
	public static final String LONG = "Long";
	public static final String DURATION = "Duration";
	public static final String DURATION_LIST = "DurationList";
	public static final String DATE_LIST = "DateList";
	public static final String TIME_LIST = "TimeList";
	public static final String TIME = "Time";
	public static final String FLOAT_LIST = "FloatList";
	public static final String FLOAT = "Float";
	public static final String STRING_LIST = "StringList";
	public static final String STRING = "String";

	public static final String STRING_MAP = "StringMap";
	public static final String FLOAT_MAP = "FloatMap";
	public static final String INTEGER_MAP = "IntegerMap";
	public static final String BOOLEAN_MAP = "BooleanMap";
	public static final String DATE_MAP = "DateMap";
	public static final String TIME_MAP = "TimeMap";
	public static final String DURATION_MAP = "DurationMap";

	public static final String TEXT = "Text";
	public static final String NONE = "None";

	public static final String _0 = "0";
	public static final String KEY = "Key";
	public static final String PARAMETER_BAG = "ParameterBag";

}
