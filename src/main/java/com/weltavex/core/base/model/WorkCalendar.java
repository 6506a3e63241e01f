package com.weltavex.core.base.model;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.query.comparator.StateValueComparator;
import com.weltavex.core.helper.DateTimeHelper;
import com.weltavex.core.helper.ISO8601;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * The work calendar that defines cyclic work periods together with special off and special work periods.
 * <p/>
 * Instances of this class can be read and written in XML format.
 * Example snippet (without validity periods):
 * <code>
 * <WorkCalendar>
 * <CycleLength Days="7" />
 * <StartValidityDate Date="2012-01-01T00:00:00+01:00" />
 * <EndValidityDate Date="2014-01-01T00:00:00+01:00" />
 * <RegularWorkPeriods>
 * <Period Id="1" Start="2012-01-01T08:00:00+01:00" End="2012-01-01T18:00:00+01:00" />
 * <Period Id="1" Start="2012-01-02T08:00:00+01:00" End="2012-01-02T18:00:00+01:00" />
 * </RegularWorkPeriods>
 * <SpecialWorkPeriods>
 * <WorkPeriod Id="ov-1" Start="2012-01-08T08:00:00+01:00" End="2012-01-08T18:00:00+01:00" />
 * </SpecialWorkPeriods>
 * <SpecialOffPeriods>
 * </SpecialOffPeriods>
 * </WorkCalendar>
 * </code>
 * <p/>
 *
 */
public class WorkCalendar extends AgentObject implements ICoreObject {
    private static final long serialVersionUID = 1L;
    protected static Logger logger = Logger.getLogger(WorkCalendar.class);

    public static final String WORKCALENDAR_KEY = "workCalendar";

    /**
     * Fair lock handed out through getLock. No method of this class acquires it, so callers that
     * need a period change and the following initialize to happen as one step must hold it
     * themselves.
     */
    private final Lock lock = new ReentrantLock(true);

    // the calendar type/usage
    protected String type = "WorkCalendar";

    // the cycle length in days
    private int cycleLength;

    // the basic (periodic) work periods
    private List<WorkPeriod> cyclicPattern = new ArrayList<WorkPeriod>();

    // special off-time periods
    private List<WorkPeriod> specialOffPeriods = new ArrayList<WorkPeriod>();

    // special work (overtime) periods
    private List<WorkPeriod> specialWorkPeriods = new ArrayList<WorkPeriod>();

    // milliseconds of start validity
    private long startValidityTimeAsLong;

    // milliseconds of end of validity (can be Long.MAX_VALUE = indefinite)
    // default: indefinite
    private long endValidityTime;

    // the recurrent boolean set of worktime; if false then off time
    private TreeSet<StateValue<Boolean>> workingTime =
            new TreeSet<StateValue<Boolean>>(new StateValueComparator());

    // -> this shows the off-time: if false then off time
    private TreeSet<StateValue<Boolean>> offTime = new TreeSet<StateValue<Boolean>>(new StateValueComparator());

    // -> this indicates Overtime (Überstunden): an overtime fact does not have to be exclusive to a cyclic interval
    private TreeSet<StateValue<Boolean>> overTime = new TreeSet<StateValue<Boolean>>(new StateValueComparator());

    // true only after initialize has been called for the calendar
    private boolean calendarInitialized = false;

    // the concrete start time of validity if given
    private Calendar startValidityTime;

    private WorkCalendar() {
        super();
    }

    /**
     * Preferably use this constructor when creating an empty instance in the code.
     * This constructor will initialise the start time to zero, end time to max period,
     * the cycle length to 1 day.
     */
    public WorkCalendar(String id, String name, String type) {
        super();
        setId(id);
        setName(name);
        setType(type);
        // Start of validity is 0 milliseconds, the epoch, with an indefinite end.
        this.startValidityTimeAsLong = 0;
        this.endValidityTime = Long.MAX_VALUE;
        this.cycleLength = 1;
    }

    /**
     * Constructor that initializes a workCalendar out of its XML description.
     *
     * @param element basic, parsed and validated description of a workcalendar
     */
    public WorkCalendar(Element element) {
        super();
        setId(element.attributeValue("Id"));
        setName(element.attributeValue("Name"));
        String typeAtt = element.attributeValue("Type");
        if (typeAtt != null)
            setType(typeAtt);
        ISO8601 parser = new ISO8601();

        try {
            // get xml item for cycle length
            Element lengthElement = element.element("CycleLength");

            if (lengthElement == null) {
                throw new RSPException("Can't find required attribute with name: CycleLength on element "
                        + element.getName(),
                        "rsp.xml.attributeRequired", "attributeName",
                        "CycleLength").
                        addProperty("element", element.getName());
            }
            // A missing Days attribute makes Integer.valueOf throw NumberFormatException. That is
            // not an RSPException, so it leaves the constructor without the XML wrapping below.
            cycleLength = Integer.valueOf(lengthElement.attributeValue("Days"));

            // start date
            Element startElement = element.element("StartValidityDate");

            if (startElement == null) {
                throw new RSPException("Can't find required attribute with name: StartValidityDate on element "
                        + element.getName(),
                        "rsp.xml.attributeRequired", "attributeName",
                        "StartValidityDate").
                        addProperty("element", element.getName());
            }
            // The start is assigned before the end and before the three validations run, because
            // validateCycleLength and validateEndValidityTime compare against it.
            startValidityTimeAsLong = parser.parse(startElement.attributeValue("Date"));

            // end date
            Element endElement = element.element("EndValidityDate");

            if (endElement == null) {
                // indefinite
                endValidityTime = Long.MAX_VALUE;
            } else {
                endValidityTime = parser.parse(endElement.attributeValue("Date"));
            }

            // validate the read values
            // cycle length
            validateCycleLength(cycleLength);
            // start date
            validateDate(startValidityTimeAsLong);
            // end date
            validateEndValidityTime(endValidityTime);

            // pattern
            Element patternElement = element.element("RegularWorkPeriods");

            if (patternElement == null) {
                throw new RSPException("Can't find required attribute with name: RegularWorkPeriods on element "
                        + element.getName(),
                        "rsp.xml.attributeRequired", "attributeName",
                        "RegularWorkPeriods").
                        addProperty("element", element.getName());
            }
            // validation of pattern periods is done by initialize
            // below: iterations over a list of <Period> elements:
            Collection periodNodes = patternElement.elements("Period");

            if (periodNodes == null) {
                throw new RSPException("Can't find required attribute with name: Period on element "
                        + element.getName(),
                        "rsp.xml.attributeRequired", "attributeName",
                        "Period").
                        addProperty("element", element.getName());
            }
            // The period lists are replaced, not appended to. No pattern check happens while
            // reading; initialize validates all periods once every list is filled.
            cyclicPattern = new ArrayList<WorkPeriod>(periodNodes.size());
            for (Object nObj : periodNodes) {
                cyclicPattern.add(readPeriod(nObj, parser));
            }

            // special off (auszeit, vacation...)
            Element offElement = element.element("SpecialOffPeriods");

            specialOffPeriods = new ArrayList<WorkPeriod>();
            if (offElement != null) {
                // iterations over a list of <OffPeriod> elements:
                Collection offNodes = offElement.elements("OffPeriod");

                if (offNodes != null) {
                    for (Object nObj : offNodes) {
                        specialOffPeriods.add(readPeriod(nObj, parser));
                    }
                }
            }

            // special work (überstunden...)
            Element workElement = element.element("SpecialWorkPeriods");

            specialWorkPeriods = new ArrayList<WorkPeriod>();
            if (workElement != null) {
                Collection workNodes = workElement.elements("WorkPeriod");

                if (workNodes != null) {
                    for (Object nObj : workNodes) {
                        specialWorkPeriods.add(readPeriod(nObj, parser));
                    }
                }
            }

            // build the state values out of the read periods
            initialize();

        } catch (RSPException rsp) {
            logger.error(rsp, rsp);
            // Wraps every RSPException, including those from initialize, together with the full
            // XML of the element.
            throw new RSPException("Error in XML Element:\n $element",
                    "rsp.xml.elementError", "element", element.asXML(), rsp);
        }
    }

    /**
     * Reads the current start and end of validity, so those must be assigned before this is
     * called. Example: start 2012-01-01 and end 2012-01-05 allow a cycle length of up to 4; a
     * length of 7 throws.
     */
    public void validateCycleLength(int cl) {
        //validation must check whether the new value is compatible with the validity times
        if (cl < 1) {
            throw new RSPException("Error WorkCalendar: invalid cycle length $length",
                    "rsp.workCalendar.cycleLengthError", "length", Integer.toString(cl));
        }
        // need calendar to setTimeInMillis first
        Calendar tmp = Calendar.getInstance();

        tmp.setTimeInMillis(startValidityTimeAsLong);
        // Calendar.add counts calendar days in the default time zone, so a cycle across a daylight
        // saving change keeps the same wall-clock time instead of adding a fixed number of
        // milliseconds.
        tmp.add(Calendar.DAY_OF_YEAR, cl);
        if (tmp.getTimeInMillis() > endValidityTime) {
            throw new RSPException("Error WorkCalendar: invalid cycle length $length",
                    "rsp.workCalendar.cycleLengthError", "length", Integer.toString(cl));
        }
    }

    /**
     * Helper method to extract one Period attribute from an element-node.
     *
     * @param o      the listed element from which to extract an interval
     * @param parser local ISO8601 parser for date conversion
     * @return interval to add to the cyclic interval collection
     */
    private WorkPeriod readPeriod(Object o, ISO8601 parser) {
        if (o instanceof Element) {
            Element pElement = (Element) o;
            String id = pElement.attributeValue("Id");
            long start = parser.parse(pElement.attributeValue("Start"));
            long end = parser.parse(pElement.attributeValue("End"));

            // make sure work intervals are added only after all are read,
            // since validation handles intersection also with future intervals...
            return new WorkPeriod(id, start, end);
        } else {
            throw new RSPException("Error in XML Element: inconsistent state ",
                    "rsp.xml.elementError", "element", "Period");
        }
    }

    /**
     * @return WorkCalendar an equal, but initialized, copy of the current WorkCalendar
     */
    @Override
    public WorkCalendar getCopy() {
        // The new lists hold the same WorkPeriod instances as this calendar. result.initialize
        // therefore rewrites their valid flags here as well.
        WorkCalendar result = new WorkCalendar(getId(), getName(), getType());

        result.cycleLength = cycleLength;
        // Copy the collections into new instances
        result.endValidityTime = endValidityTime;
        result.startValidityTimeAsLong = startValidityTimeAsLong;
        result.startValidityTime = startValidityTime == null ? null : (Calendar) startValidityTime.clone();
        result.cyclicPattern = new ArrayList<WorkPeriod>(cyclicPattern);
        result.workingTime = new TreeSet<StateValue<Boolean>>(workingTime);
        result.specialOffPeriods = new ArrayList<WorkPeriod>(specialOffPeriods);
        result.specialWorkPeriods = new ArrayList<WorkPeriod>(specialWorkPeriods);
        result.offTime = new TreeSet<StateValue<Boolean>>(offTime);
        result.overTime = new TreeSet<StateValue<Boolean>>(overTime);
        result.setType(type);
        // initialize clears the copied state sets and rebuilds them from the copied lists, so the
        // TreeSet copies above only serve until this call.
        result.initialize();
        return result;
    }

    @Override
    public Element toDom() {
        // Written in the layout the XML constructor reads. EndValidityDate is omitted for the
        // indefinite Long.MAX_VALUE, and empty special sections are omitted, which the constructor
        // reads back as empty lists. RegularWorkPeriods is always written because reading requires
        // it.
        Element result = DocumentFactory.getInstance().createElement("WorkCalendar");

        // XML ids
        result.addAttribute("Id", getId());
        result.addAttribute("Name", getName());
        result.addAttribute("Type", getType());

        // cycle length
        Element elem = DocumentFactory.getInstance().createElement("CycleLength");

        elem.addAttribute("Days", Integer.toString(cycleLength));
        result.add(elem);
        // start date
        ISO8601 formatter = new ISO8601();

        elem = DocumentFactory.getInstance().createElement("StartValidityDate");
        elem.addAttribute("Date", formatter.format(startValidityTimeAsLong));
        result.add(elem);
        // end date
        if (endValidityTime != Long.MAX_VALUE) {
            elem = DocumentFactory.getInstance().createElement("EndValidityDate");
            elem.addAttribute("Date", formatter.format(endValidityTime));
            result.add(elem);
        }

        // pattern
        elem = DocumentFactory.getInstance().createElement("RegularWorkPeriods");
        Element pElem;

        for (WorkPeriod fInterval : cyclicPattern) {
            pElem = DocumentFactory.getInstance().createElement("Period");
            pElem.addAttribute("Id", fInterval.name);
            pElem.addAttribute("Start", formatter.format(fInterval.start));
            pElem.addAttribute("End", formatter.format(fInterval.end));
            elem.add(pElem);
        }
        result.add(elem);

        // special off-time
        if (!specialOffPeriods.isEmpty()) {
            elem = DocumentFactory.getInstance().createElement("SpecialOffPeriods");
            for (WorkPeriod sFInterval : specialOffPeriods) {
                pElem = DocumentFactory.getInstance().createElement("OffPeriod");
                pElem.addAttribute("Id", sFInterval.name);
                pElem.addAttribute("Start", formatter.format(sFInterval.start));
                pElem.addAttribute("End", formatter.format(sFInterval.end));
                elem.add(pElem);
            }
            result.add(elem);
        }

        // special work (overtime)
        if (!specialWorkPeriods.isEmpty()) {
            elem = DocumentFactory.getInstance().createElement("SpecialWorkPeriods");
            for (WorkPeriod fInterval : specialWorkPeriods) {
                pElem = DocumentFactory.getInstance().createElement("WorkPeriod");
                pElem.addAttribute("Id", fInterval.name);
                pElem.addAttribute("Start", formatter.format(fInterval.start));
                pElem.addAttribute("End", formatter.format(fInterval.end));
                elem.add(pElem);
            }
            result.add(elem);
        }
        return result;
    }

    /**
     * Helper method to initialize that inserts a periodic working interval as given.
     * Only StateValues are created (ie., a start value and an end value are added for each
     * working period). An end exceeding the cycle is shifted back by one cycle length.
     *
     * @param cyclicStart absolute start time of the fundamental interval (< cyclicEnd)
     */
    private void insertWorkingInterval(long cyclicStart, long cyclicEnd,
                                       long calendarStartTime, long calendarEndTime) {
        checkIntervalStartValidity(cyclicStart, calendarStartTime, calendarEndTime);
        // check if logically consistent
        checkIntervalConsistency(cyclicStart, cyclicEnd);
        // check if exceeding period
        checkIntervalLength(cyclicStart, cyclicEnd);

        //check if the end would exceed the pattern
        checkIntervalEndConsistencyOverBoundary(cyclicEnd, calendarStartTime, calendarEndTime);

        /*
        * shift the end back to avoid end before start
        * if the end exceeds the cycleLength
        */
        long endValue = cyclicEnd;

        // For example, with a 7-day cycle starting 2012-01-01 00:00, calendarEndTime is 2012-01-08
        // 00:00. A period from 2012-01-07 22:00 to 2012-01-08 06:00 keeps its TRUE marker at Jan 7
        // 22:00 and gets its FALSE marker at Jan 1 06:00. The work state therefore wraps around
        // the cycle end.
        if (cyclicEnd > calendarEndTime) {
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(cyclicEnd);
            endCal.add(Calendar.DAY_OF_YEAR, -cycleLength);
            endValue = endCal.getTimeInMillis();
        }

        StateValue<Boolean> startElem = new BooleanValue(null, cyclicStart, Boolean.TRUE.booleanValue());
        StateValue<Boolean> endElem = new BooleanValue(null, cyclicEnd, Boolean.FALSE.booleanValue());

        // if no previous value exists: add, if last value was false: add
        if (checkIntervalOverlapsExisting(startElem, endElem)) {
            // The overlap check above runs with the raw end. Only the stored end marker gets the
            // shifted time. setTime has to come before add, because a TreeSet fixes an element's
            // position when it is added.
            endElem.setTime(endValue);
            workingTime.add(startElem);
            workingTime.add(endElem);
        } else {
            throw new RSPException("Inconsistent interval: requested interval intersects another interval.",
                    "rsp.planning.calendar.illegalData", "startValue",
                    ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicStart),
                    "endValue", ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicEnd));
        }
    }

    /**
     * Validates a periodic work interval against the cycle and the existing workingTime collection.
     *
     * @param interval WorkPeriod representing the interval
     */
    public void validateInterval(WorkPeriod interval) {
        // The flag is cleared first, so any check that throws leaves the period marked invalid.
        interval.setValid(false);
        // a period without name is inconsistent
        if (interval.name == null) {
            RSPException n = new RSPException("A period of the work calendar $id is null (inconsistent)",
                    "rsp.workCalendar.period.nullid", "id", getId());
            logger.error(n, n);
            throw n;
        }
        // and proceed with the validation
        long calendarStartTime = startValidityTimeAsLong;
        Calendar endCal = Calendar.getInstance();

        // The cycle bound is derived the same way as in initialize: start of validity plus
        // cycleLength calendar days.
        endCal.setTimeInMillis(calendarStartTime);
        endCal.add(Calendar.DAY_OF_MONTH, cycleLength);
        long calendarEndTime = endCal.getTimeInMillis();

        validateInterval(interval.start, interval.end, calendarStartTime, calendarEndTime);
        interval.setValid(true);
    }

    /**
     * Validates an off-time interval against the calendar bounds and the existing offTime collection.
     *
     * @param interval WorkPeriod representing the interval
     */
    public void validateOffPeriod(WorkPeriod interval) {
        interval.setValid(false);
        // a period without name is inconsistent
        if (interval.name == null) {
            RSPException n = new RSPException("A period of the work calendar $id is null (inconsistent)",
                    "rsp.workCalendar.period.nullid", "id", getId());
            logger.error(n, n);
            throw n;
        }
        // and proceed with the validation
        long start = interval.start;
        long end = interval.end;

        // The end is tested like a start, so it must also lie inside the validity range, with the
        // end bound exclusive. Overlaps are checked against offTime only.
        checkIntervalConsistency(start, end);
        checkIntervalStartValidity(start, startValidityTimeAsLong, endValidityTime);
        checkIntervalStartValidity(end, startValidityTimeAsLong, endValidityTime);
        StateValue<Boolean> startElemOff = new BooleanValue(null, start, Boolean.FALSE.booleanValue());
        StateValue<Boolean> endElemOff = new BooleanValue(null, end, Boolean.TRUE.booleanValue());

        checkOffTimeOverlapsExisting(startElemOff, endElemOff);
        interval.setValid(true);
    }

    /**
     * Validates a special work interval against the calendar bounds and the existing intervals.
     *
     * @param interval WorkPeriod representing the interval
     */
    public void validateOvertime(WorkPeriod interval) {
        interval.setValid(false);
        // a period without name is inconsistent
        if (interval.name == null) {
            RSPException n = new RSPException("A period of the work calendar $id is null (inconsistent)",
                    "rsp.workCalendar.period.nullid", "id", getId());
            logger.error(n, n);
            throw n;
        }
        // and proceed with the validation
        checkOvertimeValidity(interval.start, interval.end, startValidityTimeAsLong, endValidityTime);
        interval.setValid(true);
    }

    /**
     * In offTime, FALSE marks the start of an off period and TRUE marks its end. isIllegal stays
     * true while the new interval is acceptable: the previous marker is absent or an end, and no
     * marker lies between the new start and end. The exception is thrown when it turns false.
     */
    private void checkOffTimeOverlapsExisting(StateValue<Boolean> elementTime, StateValue<Boolean> elementTime1) {
        /*
        *Following checks consist in checking the truth-initial condition (so that it does not overlaps with an "ON" time)
        *and truth-final condition (so that there are no new "ON" times over the old "OFF" ) (-> elementTime must be false,
        * so that the last value will be true)
        */
        NavigableSet<StateValue<Boolean>> boolHeadStart = offTime.headSet(elementTime, true);
        // The date set must not overlap intervals.
        // So, if there is a previous element (search is before the date), it must be true (ie. not in an interval)
        boolean isIllegal = boolHeadStart.isEmpty() || boolHeadStart.last().getValue();
        NavigableSet<StateValue<Boolean>> boolHeadEnd = offTime.headSet(elementTime1, true);

        if (!boolHeadEnd.isEmpty()) {
            // if there is something between the date and its end (tail of earlier head)
            // then this must be empty (not overlap)
            isIllegal &= boolHeadEnd.tailSet(elementTime, true).isEmpty();
        }
        if (!isIllegal) {
            throw new RSPException("Inconsistent interval: requested off-time interval intersects another interval.",
                    "rsp.planning.calendar.offtime.illegalData", "startValue",
                    ISO8601FormatFactory.getInstance().getDateFormat().format(elementTime.getTime()),
                    "endValue", ISO8601FormatFactory.getInstance().getDateFormat().format(elementTime1.getTime()));
        }
    }

    private void validateInterval(long cyclicStart, long cyclicEnd, long calendarStartTime, long calendarEndTime) {
        checkIntervalStartValidity(cyclicStart, calendarStartTime, calendarEndTime);
        // check if logically consistent
        checkIntervalConsistency(cyclicStart, cyclicEnd);
        // check if exceeding period
        checkIntervalLength(cyclicStart, cyclicEnd);
        // check if end would exceed the pattern
        checkIntervalEndConsistencyOverBoundary(cyclicEnd, calendarStartTime, calendarEndTime);

        StateValue<Boolean> startElem = new BooleanValue(null, cyclicStart, Boolean.TRUE.booleanValue());
        StateValue<Boolean> endElem = new BooleanValue(null, cyclicEnd, Boolean.FALSE.booleanValue());

        if (!checkIntervalOverlapsExisting(startElem, endElem)) {
            throw new RSPException("Inconsistent interval: requested interval intersects another interval.",
                    "rsp.planning.calendar.illegalData", "startValue",
                    ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicStart),
                    "endValue", ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicEnd));
        }
    }

    /**
     * Checks that an interval end exceeding the cycle does not, shifted back by one cycle length,
     * intersect an existing work interval.
     *
     * @param endPeriod end time of the interval
     */
    private void checkIntervalEndConsistencyOverBoundary(long endPeriod, long calendarStartTime, long calendarEndTime) {
        // Only ends past the first cycle are checked. The shifted end must not reach past any
        // marker already in workingTime, meaning more than one marker, or a single start marker,
        // at or before it.
        if (endPeriod > calendarEndTime) {
            long rawEndDate = endPeriod;
            // overshot tolerated, but must not intersect with something else
            Calendar endCal = Calendar.getInstance();

            endCal.setTimeInMillis(endPeriod);
            endCal.add(Calendar.DAY_OF_YEAR, -cycleLength);
            endPeriod = endCal.getTimeInMillis();
            if (!workingTime.isEmpty()) {
                StateValue<Boolean> newE = new BooleanValue(null, endPeriod, true);
                // Now check if exceeding period overlaps with already existing interval
                NavigableSet<StateValue<Boolean>> headPlusNew = workingTime.headSet(newE, true);
                // if there are any elements "at or before newE"...
                if (!headPlusNew.isEmpty()) {
                    // ...and if the "at or before" is a start element...
                    // or: we have more than one element (hence an earlier start is in there)
                    boolean startValForOther = headPlusNew.size() > 1 || headPlusNew.first().getValue();
                    // ... then an overlapping end goes over an existing interval

                    if (startValForOther) {
                        throw new RSPException("Inconsistent interval: requested interval intersects (over the end of the period) another interval.",
                                "rsp.planning.calendar.intersectOverEnd", "value",
                                ISO8601FormatFactory.getInstance().getDateFormat().format(rawEndDate));
                    }
                }
            }
        }
    }

    /**
     * Returns true when the new interval may be added. That is the case when the marker at or
     * before the start (or, if there is none, the last marker, which wraps around the cycle end)
     * is absent or FALSE, and no marker lies from the start through the end.
     * Example: with Mon 08:00 TRUE and Mon 18:00 FALSE, both Mon 17:00-19:00 and Mon 07:00-09:00
     * return false.
     */
    private boolean checkIntervalOverlapsExisting(StateValue<Boolean> startElem, StateValue<Boolean> endElem) {
        boolean result;
        /*
        *Following checks consist in checking the truth-initial condition (so that it does not overlaps with an "ON" time)
        *and truth-final condition (so that there are no new "ON" times over the old "OFF" )
        */
        NavigableSet<StateValue<Boolean>> headPlusNew = workingTime.headSet(startElem, true);
        // The date set must not overlap intervals.
        // So, if there is a previous element (search is before the date), it must be false (ie. not in an interval)
        if (headPlusNew.isEmpty()) {
            result = workingTime.isEmpty() || workingTime.last().getValue().equals(Boolean.FALSE);
        } else {
            result = headPlusNew.last().getValue().equals(Boolean.FALSE);
        }
        NavigableSet<StateValue<Boolean>> headMinusNew = workingTime.headSet(endElem, true);

        if (!headMinusNew.isEmpty()) {
            // if there is something between the date and its end (tail of earlier new head)
            // then this must be empty (not overlap)
            result &= headMinusNew.tailSet(startElem, true).isEmpty();
        }
        return result;
    }

    /**
     * Validates that the requested date is within calendar bounds
     * (not before _sDate and before _eDate). A date exactly on _eDate is disallowed too.
     *
     * @param startDate to test for validity (within bounds of the calender's start and end
     * @param _sDate    to compare startDate with (in the same time measure)
     * @param _eDate    to compare startDate with (in the same time measure)
     */
    private void checkIntervalStartValidity(long startDate, long _sDate, long _eDate) {
        if (startDate < _sDate) {
            RSPDateFormat dateFormatter = ISO8601FormatFactory.getInstance().getDateFormat();

            throw new RSPException("Inconsistent start time to set: requested start time of interval is earlier than start time of the calendar.",
                    "rsp.planning.calendar.tooearlyPeriodicCalendar", "date", dateFormatter.format(startDate),
                    "startDate", dateFormatter.format(_sDate));
        }
        // The end bound is exclusive. Callers also pass interval ends through this check, so an
        // off or special work period cannot end exactly at the end of validity.
        if (startDate >= _eDate) {
            RSPDateFormat dateFormatter = ISO8601FormatFactory.getInstance().getDateFormat();

            throw new RSPException("Inconsistent start time to set: requested start time is later or on the end time of the calendar definition end time.",
                    "rsp.planning.calendar.toolatePeriodicCalendar", "date", dateFormatter.format(startDate),
                    "endDate", dateFormatter.format(_eDate));
        }
    }

    /**
     * Start must be strictly before end. A zero-length interval is rejected.
     */
    private void checkIntervalConsistency(long cyclicStart, long cyclicend) {
        if (cyclicStart >= cyclicend) {
            RSPDateFormat dateFormatter = ISO8601FormatFactory.getInstance().getDateFormat();
            throw new RSPException("Inconsistent dates to set: requested end time of interval is earlier than its start time.",
                    "rsp.planning.calendar.inconsistentWorkInterval", "endDate", dateFormatter.format(cyclicend),
                    "startDate", dateFormatter.format(cyclicStart));
        }
    }

    /**
     * The end must be strictly before start plus cycleLength days. In a 7-day cycle, a period from
     * Mon 08:00 must end before the next Mon 08:00.
     */
    private void checkIntervalLength(long cyclicStart, long cyclicEnd) {
        // the interval must be shorter than the cycle length
        if (DateTimeHelper.addDaysToDate(cycleLength, cyclicStart) <= cyclicEnd) {
            RSPDateFormat dateFormatter = ISO8601FormatFactory.getInstance().getDateFormat();
            RSPException rex = new RSPException("Inconsistent dates to set: requested interval is longer than the cycle length.",
                    "rsp.planning.calendar.tooLong", "endDate", dateFormatter.format(cyclicEnd),
                    "startDate", dateFormatter.format(cyclicStart));

            rex.addProperty("periodicity", Integer.toString(cycleLength));
            throw rex;
        }
    }

    /**
     * Copies the first marker one cycle forward and the last marker one cycle back. Every time
     * inside the cycle then has a marker at or before it and one after it, and lookups such as
     * checkIntersectionsWithPeriodic can call last() without an empty head. Example: markers Mon
     * 08:00 TRUE and Mon 18:00 FALSE in a 7-day cycle add TRUE at the next Mon 08:00 and FALSE at
     * the previous Mon 18:00. The two sentinels stay in workingTime and are returned by
     * getSentinelledStateValues.
     */
    private void addSentinels(long _sDate, long _eDate) {
        // first and last are both read before either copy is added, so the copies never serve as
        // the source for each other.
        StateValue<Boolean> last = workingTime.last();
        StateValue<Boolean> first = workingTime.first();

        Calendar startCal = Calendar.getInstance();

        startCal.setTimeInMillis(first.getTime());
        startCal.add(Calendar.DAY_OF_YEAR, cycleLength);
        StateValue<Boolean> elem = new BooleanValue(null, startCal.getTimeInMillis(),
                first.getValue().booleanValue());

        workingTime.add(elem);
        Calendar endCal = Calendar.getInstance();

        endCal.setTimeInMillis(last.getTime());
        endCal.add(Calendar.DAY_OF_YEAR, -cycleLength);
        elem = new BooleanValue(null, endCal.getTimeInMillis(), last.getValue().booleanValue());
        workingTime.add(elem);
    }

    /**
     * Rebuilds workingTime, offTime and overTime from the three period lists. A failing period is
     * logged and marked invalid, but the loop goes on, so every bad period gets flagged before the
     * single exception at the end. The sets keep whatever was inserted up to that point.
     */
    public void initialize() {
        /* initialize is done by construction from XML and by any insertion/deletion of intervals
        * (normal and exceptional ones). It rebuilds all state value sets from the stored periods.
        */

        calendarInitialized = true;
        // recalculate the cycle from the start date

        startValidityTime = Calendar.getInstance();
        // startValidityTime is set only here. normalizeTime and getCopy read it, so both depend on
        // initialize having run first.
        startValidityTime.setTimeInMillis(startValidityTimeAsLong);
        Calendar endCal = (Calendar) startValidityTime.clone();

        endCal.add(Calendar.DAY_OF_MONTH, cycleLength);
        long calendarStartTime = startValidityTimeAsLong;
        long calendarEndTime = endCal.getTimeInMillis();

        // the collections are cleared, since insertion depends
        // on currently existing values (overshots need backreferences)
        workingTime.clear();
        offTime.clear();
        overTime.clear();

        // Periodic periods are checked only against the first cycle, from the start date to start
        // plus cycleLength days. Off and special work periods below are checked against the whole
        // validity range instead.
        for (WorkPeriod wP : cyclicPattern) {
            wP.setValid(false);
            try {
                // overshooting work periods are tolerated
                insertWorkingInterval(wP.start, wP.end, calendarStartTime, calendarEndTime);
                wP.setValid(true);
            } catch (Exception e) {
                logger.error(e, e);
                calendarInitialized = false;
            }
        }
        // Sentinels go in after all periodic periods and before the special work periods.
        // checkIntersectionsWithPeriodic relies on them being present.
        if (!workingTime.isEmpty()) {
            addSentinels(calendarStartTime, calendarEndTime);
        }

        // Off periods are inserted before special work periods, because containedInVacation reads
        // offTime when a special work period falls on periodic work time.
        for (WorkPeriod wP : specialOffPeriods) {
            wP.setValid(false);
            try {
                insertOffInterval(wP.start, wP.end, calendarStartTime, endValidityTime);
                wP.setValid(true);
            } catch (Exception e) {
                logger.error(e, e);
                calendarInitialized = false;
            }
        }

        for (WorkPeriod wP : specialWorkPeriods) {
            wP.setValid(false);
            try {
                insertOvertimeInterval(wP.start, wP.end, calendarStartTime, endValidityTime);
                wP.setValid(true);
            } catch (Exception e) {
                logger.error(e, e);
                calendarInitialized = false;
            }
        }

        if (!calendarInitialized) {
            throw new RSPException("The Calendar could not be initialized due to inconsistent intervals (work, special off and special work times). ",
                    "rsp.planning.calendar.validate.initialize.fail");
        }
    }

    public void clearAllPatterns() {
        calendarInitialized = false;
        cyclicPattern.clear();
        specialOffPeriods.clear();
        specialWorkPeriods.clear();
        workingTime.clear();
        offTime.clear();
        overTime.clear();
    }

    /**
     * No overlap result is returned. checkOvertimeValidity throws on any conflict, so reaching the
     * add means the interval fits.
     */
    private void insertOvertimeInterval(long cyclicStart, long cyclicEnd, long calendarStartTime, long calendarEndTime) {
        checkOvertimeValidity(cyclicStart, cyclicEnd, calendarStartTime, calendarEndTime);

        StateValue<Boolean> startElem = new BooleanValue(null, cyclicStart, Boolean.TRUE.booleanValue());
        StateValue<Boolean> endElem = new BooleanValue(null, cyclicEnd, Boolean.FALSE.booleanValue());

        overTime.add(startElem);
        overTime.add(endElem);
    }

    /**
     * Tests feasibility of a special work interval: it must lie within the calendar bounds, be consistent,
     * not intersect another special work interval and, if periodic work times are present,
     * not intersect them unless it is completely contained in an off time.
     *
     * @param cyclicStart given by absolute start time
     * @param cyclicEnd   given by absolute end time
     */
    private void checkOvertimeValidity(long cyclicStart, long cyclicEnd, long calendarStartTime, long calendarEndTime) {
        checkIntervalStartValidity(cyclicStart, calendarStartTime, calendarEndTime);
        checkIntervalStartValidity(cyclicEnd, calendarStartTime, calendarEndTime);
        checkIntervalConsistency(cyclicStart, cyclicEnd);

        checkIntersectionWithOvertime(cyclicStart, cyclicEnd);

        // Check if there is a standard work period already present:
        if (!workingTime.isEmpty()) {
            checkIntersectionsWithPeriodic(cyclicStart, cyclicEnd);
        }
    }

    /**
     * @param cyclicStart given by absolute start time
     * @param cyclicEnd   given by absolute end time
     */
    private void checkIntersectionWithOvertime(long cyclicStart, long cyclicEnd) {
        // In overTime, TRUE marks a start and FALSE marks an end. A new interval may begin exactly
        // on or after an earlier end, but not after an unmatched start.
        StateValue<Boolean> startElem = new BooleanValue(null, cyclicStart, Boolean.TRUE);
        StateValue<Boolean> endElem = new BooleanValue(null, cyclicEnd, Boolean.FALSE);
        // The intersection check is very similar to the one for off-Time
        // The date set must not overlap intervals.
        // So, if there is a previous element (search is before the date), it must not be an "ON" time!
        NavigableSet<StateValue<Boolean>> boolHeadStart = overTime.headSet(startElem, true);
        boolean isIllegal = !boolHeadStart.isEmpty() && boolHeadStart.last().getValue();

        // there must not be a previous start (if there is, then it cannot be overwritten);
        // previous end starts may be replaced

        if (isIllegal) {
            throw new RSPException("Inconsistent interval: requested special work time interval intersects an existing special work time interval.",
                    "rsp.planning.calendar.overtime.intersectsOvertime", "startValue",
                    ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicStart),
                    "endValue", ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicEnd));
        }
        // the intersection of special work intervals must be empty
        NavigableSet<StateValue<Boolean>> boolHeadEnd = overTime.headSet(endElem, true);

        if (!boolHeadEnd.isEmpty()) {
            // if there is something between cyclicStart and cyclicEnd...
            isIllegal = !boolHeadEnd.tailSet(startElem, true).isEmpty();
            if (isIllegal) {
                // ...then it is a part of or it overlaps an exceptional time
                throw new RSPException("Inconsistent interval: requested special work time interval intersects an existing special off time interval.",
                        "rsp.planning.calendar.overtime.intersectsOvertime", "startValue",
                        ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicStart),
                        "endValue", ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicEnd));
            }
        }
    }

    /**
     * Checks a special work interval against the periodic work intervals; an intersection
     * is only allowed if the interval is completely contained in an off time.
     *
     * @param cyclicStart given by absolute start time
     * @param cyclicEnd   given by absolute end time
     */
    private void checkIntersectionsWithPeriodic(long cyclicStart, long cyclicEnd) {
        // Moves both times back by whole cycles into the first cycle, so they can be compared with
        // the cycle-relative markers in workingTime. If the end lands before the start, the
        // interval crosses a cycle boundary, and the end is moved one cycle forward.
        long normalizedStart = normalizeTime(cyclicStart);
        long normalizedEnd = normalizeTime(cyclicEnd);

        if (normalizedEnd < normalizedStart) {
            // the end lies in the next cycle
            normalizedEnd = DateTimeHelper.addDaysToDate(cycleLength, normalizedEnd);
        }
        // This is what we intend to set alone... so any intersection of this with anything else is wrong
        StateValue<Boolean> newStart = new BooleanValue(null, normalizedStart, Boolean.TRUE);
        StateValue<Boolean> newEnd = new BooleanValue(null, normalizedEnd, Boolean.TRUE);

        NavigableSet<StateValue<Boolean>> boolNewStartHead = workingTime.headSet(newStart, true);
        // This never sees an empty head. The caller runs it only when workingTime is not empty,
        // and the backward sentinel lies before the calendar start.
        StateValue<Boolean> previousMatch = boolNewStartHead.last();

        if (previousMatch.getValue()) {
            if (!containedInVacation(cyclicStart, cyclicEnd)) {
                // new overtime OK, if completely contained in an OFF period
                throw new RSPException("Inconsistent interval: requested special work time interval intersects a standard work interval.",
                        "rsp.planning.calendar.overtime.vacationed.illegalData", "startValue",
                        ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicStart),
                        "endValue", ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicEnd));
            }
        }
        // This is an identity comparison on set elements. A different last marker before the end
        // means that some periodic marker lies inside the new interval.
        NavigableSet<StateValue<Boolean>> boolNewEndHead =
                workingTime.headSet(newEnd, false);

        // if the head of the end is not the head of the start, then a standard work interval lies in between
        if (boolNewEndHead.last() != previousMatch) {
            // new overtime OK, if completely contained in an OFF period
            if (!containedInVacation(cyclicStart, cyclicEnd)) {
                throw new RSPException("Inconsistent interval: requested special work time interval intersects a standard work interval but is not completely contained in an off time.",
                        "rsp.planning.calendar.overtime.vacationed.illegalData", "startValue",
                        ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicStart),
                        "endValue", ISO8601FormatFactory.getInstance().getDateFormat().format(cyclicEnd));
            }
        }
    }

    /**
     * True only when one off period covers the whole range. The last offTime marker at or before
     * the start must be an off start (FALSE), and it must still be the last marker strictly before
     * the end.
     */
    private boolean containedInVacation(long startDate, long endDate) {
        StateValue<Boolean> startElem = new BooleanValue(null, startDate, Boolean.TRUE);
        StateValue<Boolean> endElem = new BooleanValue(null, endDate, Boolean.FALSE);
        boolean result = true;
        // new overtime OK, if completely contained in an OFF period
        NavigableSet<StateValue<Boolean>> headPlusNew = offTime.headSet(startElem, true);

        // the start must lie in an off time (last value before it is an off start)
        if (headPlusNew.isEmpty() || headPlusNew.last().getValue()) {
            result = false;
        } else {
            // headPlusNew is not empty here, so this head contains at least that same marker
            // whenever the end is later than the start.
            NavigableSet<StateValue<Boolean>> headMinusNew = offTime.headSet(endElem, false);

            // the last value before the end must be the same off start
            if (headMinusNew.last() != headPlusNew.last()) {
                // Not contained: OffTime ends within the interval
                result = false;
            }
        }
        return result;
    }

    /**
     * Off periods use inverted markers (FALSE at start, TRUE at end), which is what
     * checkOffTimeOverlapsExisting and containedInVacation expect.
     */
    private void insertOffInterval(long cyclicStart, long cyclicEnd, long calendarStartTime, long calendarEndTime) {
        checkIntervalStartValidity(cyclicStart, calendarStartTime, calendarEndTime);
        checkIntervalStartValidity(cyclicEnd, calendarStartTime, calendarEndTime);
        checkIntervalConsistency(cyclicStart, cyclicEnd);
        StateValue<Boolean> startElem = new BooleanValue(null, cyclicStart, Boolean.FALSE.booleanValue());
        StateValue<Boolean> endElem = new BooleanValue(null, cyclicEnd, Boolean.TRUE.booleanValue());

        checkOffTimeOverlapsExisting(startElem, endElem);
        offTime.add(startElem);
        offTime.add(endElem);
    }

    /**
     * Example: with a 7-day cycle and 16 days between the calendar start and the time, diffCycles
     * is 16 - 2 = 14, so the time moves back 14 days and keeps its time of day. Times before the
     * calendar start are rejected by the callers' earlier checks.
     */
    private long normalizeTime(long time) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTimeInMillis(time);
        int diff = DateTimeHelper.getDaysBetween(startValidityTime, fromCal);

        // whole cycles between the calendar start and the time of interest
        int diffCycles = diff - diff % cycleLength;

        fromCal.add(Calendar.DAY_OF_MONTH, -diffCycles);
        return fromCal.getTimeInMillis();
    }

    /**
     * Only the seconds and milliseconds fields are checked. A date such as 08:30:00.000 passes.
     */
    public void validateDate(long date) {
        // Long.MAX_VALUE marks an indefinite date and is not checked
        if (date != Long.MAX_VALUE) {
            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(date);
            if ((cal.get(Calendar.MILLISECOND) != 0) || (cal.get(Calendar.SECOND) != 0)) {
                RSPException n = new RSPException("Exception in WorkCalendar: requested start/end date $request may not contain time information (time is required to be 00.000).",
                        "rsp.workCalendar.intervalDateInconsistency", "request", ISO8601FormatFactory.getInstance().getDateFormat().format(date));
                logger.error(n, n);
                throw n;
            }
        }
    }

    /**
     * @param endDateToSet end time of validity to check (consistency against start validity
     */
    public void validateEndValidityTime(long endDateToSet) {
        // no seconds or milliseconds:
        validateDate(endDateToSet);
        // after start date:
        checkIntervalConsistency(startValidityTimeAsLong, endDateToSet);
    }

    /**
     * @param startDateToSet start time of validity to check (consistency against end validity
     */
    public void validateStartDate(long startDateToSet) {
        // no seconds or milliseconds:
        validateDate(startDateToSet);
        // before end date:
        checkIntervalConsistency(startDateToSet, endValidityTime);
    }

    public int getCycleLength() {
        return this.cycleLength;
    }

    public Calendar getStartTime() {
        // the concrete start time of validity if given
        // returns the start date incl. time
        return startValidityTime;
    }

    public long getCalendarStartTime() {
        return startValidityTimeAsLong;
    }

    public long getCalendarEndTime() {
        return endValidityTime;
    }

    /**
     * This is the live set, including the two sentinels. Changes made to it bypass all validation
     * and are discarded by the next initialize.
     */
    public TreeSet<StateValue<Boolean>> getSentinelledStateValues() {
        return workingTime;
    }

    public void validateRequestTime(long t) {
        // Both bounds are inclusive here, unlike checkIntervalStartValidity, where the end is
        // exclusive.
        if (t < startValidityTimeAsLong || t > endValidityTime) {
            ISO8601 f = new ISO8601();

            RSPException n = new RSPException("Exception in WorkCalendar: requested date $request for calendar ID $calID is not within the bounds of this workCalendar: [ $startTime , $endTime ]",
                    "rsp.workCalendar.dateInconsistency", "request", f.format(t));
            n.addProperty("calID", getId());
            n.addProperty("startTime", f.format(startValidityTimeAsLong));
            n.addProperty("endTime", f.format(endValidityTime));
            throw n;
        }
    }

    /**
     * Returns the stored instance. Changing it does not rebuild the state sets until initialize
     * runs.
     */
    public WorkPeriod getWorkPeriodBy(int id) {
        return cyclicPattern.get(id);
    }

    /**
     * Removes by list index. Once the list is empty, only workingTime is cleared; offTime and
     * overTime keep their markers and the calendar counts as not initialized. Otherwise initialize
     * runs and may throw after the removal has already happened.
     */
    public WorkPeriod removeWorkPeriodBy(int id) {
        WorkPeriod result = cyclicPattern.remove(id);

        if (cyclicPattern.isEmpty()) {
            // just clear what had been remaining...
            workingTime.clear();
            calendarInitialized = false;
        } else {
            initialize();
        }
        return result;
    }

    /**
     * Returns copies, so callers cannot change stored periods through the result.
     */
    public List<WorkPeriod> getCyclicPattern() {
        List<WorkPeriod> result = new ArrayList<WorkPeriod>(cyclicPattern.size());

        for (WorkPeriod wPeriod : cyclicPattern) {
            result.add(new WorkPeriod(wPeriod.name, wPeriod.start, wPeriod.end, wPeriod.isValid()));
        }
        return result;
    }

    public WorkPeriod getOffPeriodBy(int id) {
        return specialOffPeriods.get(id);
    }

    public WorkPeriod getOvertimePeriodBy(int id) {
        return specialWorkPeriods.get(id);
    }

    /**
     * The removal stands even if the following initialize throws.
     */
    public WorkPeriod removeOffPeriodBy(int id) {
        WorkPeriod result = specialOffPeriods.remove(id);
        initialize();
        return result;
    }

    public WorkPeriod removeOvertimePeriodBy(int id) {
        WorkPeriod result = specialWorkPeriods.remove(id);
        initialize();
        return result;
    }

    public List<WorkPeriod> getSpecialOffPeriods() {
        List<WorkPeriod> result = new ArrayList<WorkPeriod>(specialOffPeriods.size());

        for (WorkPeriod wPeriod : specialOffPeriods) {
            result.add(new WorkPeriod(wPeriod.name, wPeriod.start, wPeriod.end, wPeriod.isValid()));
        }
        return result;
    }

    public List<WorkPeriod> getSpecialWorkPeriods() {
        List<WorkPeriod> result = new ArrayList<WorkPeriod>(specialWorkPeriods.size());

        for (WorkPeriod wPeriod : specialWorkPeriods) {
            result.add(new WorkPeriod(wPeriod.name, wPeriod.start, wPeriod.end, wPeriod.isValid()));
        }
        return result;
    }

    public long getStartValidityTimeAsLong() {
        return startValidityTimeAsLong;
    }

    public long getEndValidityTime() {
        return endValidityTime;
    }

    // calendars are equal by id
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkCalendar)) {
            return false;
        }
        WorkCalendar other = (WorkCalendar) obj;

        return this.getId().equals(other.getId());
    }

    @Override
    public int hashCode() {
        // Only the id takes part, so a calendar keeps its hash when its periods change.
        return this.id.hashCode();
    }

    /**
     * Does not rebuild the state sets. They keep the old cycle until initialize is called.
     */
    public void setCycleLength(int cycleLength) {
        validateCycleLength(cycleLength);
        this.cycleLength = cycleLength;
    }

    public void setStartValidityTimeAsLong(long startValidityTimeAsLong) {
        validateStartDate(startValidityTimeAsLong);
        this.startValidityTimeAsLong = startValidityTimeAsLong;
    }

    public void setEndValidityTime(long endValidityTime) {
        validateEndValidityTime(endValidityTime);
        this.endValidityTime = endValidityTime;
    }

    /**
     * The period is validated against the current workingTime before it is stored. If the
     * following initialize throws, the period remains in the list.
     */
    public void addWorkPeriod(WorkPeriod e) {
        validateInterval(e);
        cyclicPattern.add(e);
        initialize();
    }

    public void addOffPeriod(WorkPeriod e) {
        validateOffPeriod(e);
        specialOffPeriods.add(e);
        initialize();
    }

    public void addOvertimeWorkPeriod(WorkPeriod e) {
        checkOvertimeValidity(e.start, e.end, startValidityTimeAsLong, endValidityTime);
        specialWorkPeriods.add(e);
        initialize();
    }

    public boolean isCalendarInitialized() {
        return calendarInitialized;
    }

    @Override
    public Lock getLock() {
        return lock;
    }

    /**
     * Live set; the next initialize clears and rebuilds it.
     */
    public TreeSet<StateValue<Boolean>> getOffTimeStateValues() {
        return offTime;
    }

    public TreeSet<StateValue<Boolean>> getOvertimeStateValues() {
        return overTime;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
