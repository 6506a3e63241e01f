/*
 * Base class for resource placement policies. Subclasses implement the two place overloads and
 * updateStateVariables, and use the protected helpers here for two jobs: reading typed bound and
 * objective parameters and typed state variables, and recording state changes caused by a task.
 * Each change helper builds a change operator for a state variable at a given time and sets the
 * task as its cause. It registers the operator on both the task and the state variable, and saves
 * it through the operator DAO when the container has intrinsic persistence support. The pair and
 * sequence helpers collect their operators in a TreeSet ordered by StateChangeComparator and hand
 * them to the state variable in one addOperatorSeries call. Each lookup helper finds an element by
 * name, checks that it exists and has exactly the expected class, and then casts it, throwing
 * DataModelException when a check fails.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Bounds;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.parameter.TimeParameter;
import com.weltavex.core.base.model.stateVariable.BooleanChange;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.IntegerChange;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.LongChange;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.SlottedFloatState;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.stateVariable.StringChange;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.base.query.comparator.StateChangeComparator;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Abstract policy that can be attached only to a Resource and is identified by its runtime class
 * name. It supplies the bookkeeping that concrete placement strategies share and leaves placement
 * and state updates to subclasses.
 */
public abstract class AbstractPlacement extends AbstractPolicy implements PlacementPolicy
{
    private static final long serialVersionUID = 3L;
    /**
     * Static and shared by every subclass, so persistence failures from all placement policies are
     * logged under this class's category, not the subclass's.
     */
    protected static Logger   logger           = Logger.getLogger(AbstractPlacement.class);

    /**
     * Implemented by subclasses to compute a PlacementResult for the task on the resource within
     * placeInterval, using the given calendar policy and activity calendar.
     */
    @Override
    abstract public PlacementResult place(final Task task,
                                          final Resource resource,
                                          final TimeInterval placeInterval,
                                          final CalendarPolicy calendarPolicy,
                                          final WorkCalendar activityCalendar);

    /**
     * Same as the other place overload, with an added localInstanceId argument that is passed
     * through to the subclass.
     */
    @Override
    abstract public PlacementResult place(final Task task,
                                          final Resource resource,
                                          final TimeInterval placeInterval,
                                          final String localInstanceId,
                                          final CalendarPolicy calendarPolicy,
                                          final WorkCalendar activityCalendar);

    /**
     * Subclasses apply a PlacementResult to the resource's state here. The createAndAdd helpers
     * below each record one change, pair or series with the task as cause.
     */
    @Override
    abstract public void updateStateVariables(final Task task, final Resource resource, final PlacementResult result);

    /**
     * A placement policy instance can only be configued on a Resource object
     * 
     * @param container
     *            the object to check
     */
    @Override
    public void validate(final IPolicyContainer container)
    {
        // instanceof is false for null, so a null container is rejected along with every
        // non-Resource container.
        if (!(container instanceof Resource))
        {
            // Uses the runtime simple class name, so the message names the concrete policy being
            // misconfigured.
            final String msg = new StringBuilder(this.getClass().getSimpleName()).append(" con be configured on Resource objects only.").toString();
            // The text is passed both as the exception message with key "rsp.message" and as its
            // "message" property, so handlers that read either one get it.
            final RSPException rspe = new RSPException(msg, "rsp.message");
            rspe.addProperty("message", msg);
            throw rspe;
        }
    }

    @Override
    public String getName()
    {
        // Fully qualified runtime class name, so each concrete subclass reports a distinct name
        // without overriding this method.
        return getClass().getName();
    }

    @Override
    public String getType()
    {
        // Fixed category string shared by all subclasses. It identifies the kind of policy, not
        // the concrete strategy.
        return "PlacementPolicy";
    }

    /**
     * Records a boolean change on sv at time t. The in-memory registration on task and sv happens
     * before the save. If the save fails, the operator is therefore already attached to both when
     * the RSPException is thrown.
     */
    protected void createAndAddBooleanChange(final Task task, final long t, final BooleanState sv, final boolean value)
    {

        // The operator refers to its state variable by id, and the same object is added to the
        // task's and the state variable's operator lists.
        final BooleanChange change = new BooleanChange(sv.getId(), t, value);
        change.setCause(task);
        task.addOperator(change);
        sv.addOperator(change);
        // Without intrinsic persistence support, the change exists only in memory on the task and
        // the state variable.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change);
            }
            catch (Exception e)
            {
                // The original exception is logged with its stack trace here because the
                // RSPException thrown below is built only from a message and key and does not
                // carry it.
                logger.error(e, e);
                // Failures of every kind are turned into one RSPException with key
                // "rsp.command.persistence.failed" and the subclass name as "command" property, so
                // callers see a single exception type.
                final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                rspe.addProperty("command", this.getClass().getSimpleName());

                throw rspe;
            }
        }
    }

    /**
     * Integer counterpart of createAndAddBooleanChange, with the same order: cause, task, state
     * variable, then an optional save. This is also the single-operator path that
     * createAndAddIntegerChangePair uses when both times match.
     */
    protected void createAndAddIntegerChange(final Task task, final long t, final IntegerState sv, final int value)
    {
        final IntegerChange change = new IntegerChange(sv.getId(), t, value);
        change.setCause(task);
        task.addOperator(change);
        sv.addOperator(change);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                rspe.addProperty("command", this.getClass().getSimpleName());

                throw rspe;
            }
        }

    }

    /**
     * Create two state variable changes if needed. The first
     * operator is assigned value value1, the second value2
     * 
     * @param task
     * @param sv
     * @param time1
     * @param value1
     * @param time2
     * @param value2
     * 
     * if time1 == time2, and if Value1+Value2 == 0, no operator is generated
     */
    protected void createAndAddIntegerChangePair(final Task task,
                                                 final IntegerState sv,
                                                 final long time1,
                                                 final int value1,
                                                 final long time2,
                                                 final int value2)
    {
        // Equal times are merged into one change carrying the sum. For example, value1 3 and
        // value2 -3 at time 100 give 0, so nothing is recorded; 3 and -1 give a single change of 2
        // at time 100. The merged change goes through addOperator, not addOperatorSeries.
        if (time1 == time2)
        {
            // int addition wraps on overflow: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE,
            // which is nonzero and is recorded as it is.
            final int sum = value1 + value2;
            if (sum != 0)
                createAndAddIntegerChange(task, time1, sv, sum);
            // Returning here keeps the two-operator path below from also running for the same
            // times.
            return;
        }

        // Both operators are gathered in a set ordered by StateChangeComparator so the state
        // variable receives them together through addOperatorSeries instead of through two
        // addOperator calls.
        final TreeSet<Operator<Integer>> changeSet = new TreeSet<Operator<Integer>>(new StateChangeComparator());
        // change1 is attached to the task and the set now, but reaches the state variable only at
        // the addOperatorSeries call at the end.
        final IntegerChange change1 = new IntegerChange(sv.getId(), time1, value1);
        change1.setCause(task);
        task.addOperator(change1);
        changeSet.add(change1);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change1);
        }

        final IntegerChange change2 = new IntegerChange(sv.getId(), time2, value2);
        change2.setCause(task);
        task.addOperator(change2);
        changeSet.add(change2);
        // When this save fails, both operators are already on the task, but neither has been
        // handed to the state variable, because addOperatorSeries has not run yet.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change2);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                rspe.addProperty("command", this.getClass().getSimpleName());
                throw rspe;
            }
        }
        // Applies both changes in one call after both have been created and, where supported,
        // saved.
        sv.addOperatorSeries(changeSet);

    }

    /**
     * Build a time sequence of state variable changes. Both array lists must be
     * of the same size. The result will contain one operator for step change.
     * 
     * @param task
     * @param sv
     * @param times
     * @param values
     * 
     */
    protected void createAndAddIntegerChangeSequence(final Task task,
                                                     final IntegerState sv,
                                                     final List<Long> times,
                                                     final List<Integer> values) throws Exception
    {
        // Creates one change per position: times.get(i) paired with values.get(i). For example,
        // times [0, 10, 20] with values [5, -2, -3] give three changes. They are registered on the
        // task and saved one at a time, then handed to sv as one series.
        Long time;
        Integer value;
        final TreeSet<Operator<Integer>> changeSet = new TreeSet<Operator<Integer>>(new StateChangeComparator());
        // The size check runs before any operator is created, so a mismatch throws a plain
        // Exception and leaves the task and state variable untouched.
        if (times.size() != values.size())
            throw new Exception(new StringBuilder("Times list and values list are not the same size: ").append(times.size()).append(" / ").append(
                                                                                                                                                values.size()).toString());

        // The two iterators advance in lockstep. Because the sizes are equal, itv.next() never
        // runs past the end while itt.hasNext() is true.
        final Iterator<Long> itt = times.iterator();
        final Iterator<Integer> itv = values.iterator();
        while (itt.hasNext())
        {
            time = itt.next();
            value = itv.next();

            final IntegerChange change = new IntegerChange(sv.getId(), time, value);
            change.setCause(task);
            task.addOperator(change);
            changeSet.add(change);
            // Each change is saved as soon as it is built. A failure partway leaves the earlier
            // changes on the task and saved, and none of them on the state variable.
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                try
                {
                    RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change);
                }
                catch (Exception e)
                {
                    logger.error(e, e);
                    final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                    this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                    rspe.addProperty("command", this.getClass().getSimpleName());

                    throw rspe;
                }
            }
        }

        // When StateChangeComparator judges two new changes equal, the set keeps only one of them
        // and ends up smaller than times. For example, three times but two set entries make this
        // call throw. By then every change is already on the task and saved, but none is on sv.
        if (times.size() != changeSet.size())
            throw RSPMessages.newRspMsgEx("Duplicate time in changes to be performed on the state variables, swallowed by the Treeset. Times list and changeSet are not the same size: " +
                                          times.size() +
                                          " / " +
                                          changeSet.size());

        // Reached only when every entry survived in the set, so the series holds exactly one
        // operator per input position.
        sv.addOperatorSeries(changeSet);

    }

    /**
     * Records a string change at time t, like the other single-change helpers. The difference is
     * that a failure in the state variable's addOperator is logged with the task's locator and
     * rethrown.
     */
    protected void createAndAddStringChange(final Task task, final long t, final StringState sv, final String value)
    {

        final StringChange change = new StringChange(sv.getId(), t, value);
        change.setCause(task);
        task.addOperator(change);
        try
        {
            // If this throws, the change is already on the task and the save below is never
            // attempted.
            sv.addOperator(change);
        }
        catch (final RSPException rspex)
        {
            // Logs only the task locator, so the failing task can be identified in the log. The
            // same RSPException is then rethrown unchanged.
            logger.error("task " + task.getLocator().toString());
            throw rspex;
        }
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                rspe.addProperty("command", this.getClass().getSimpleName());

                throw rspe;
            }
        }
    }

    /**
     * Double-valued counterpart of the integer single-change helper, with the same order of cause,
     * task, state variable and optional save, and the same wrapping of save failures.
     */
    protected void createAndAddFloatChange(final Task task, final long t, final FloatState sv, final double value)
    {

        final FloatChange change = new FloatChange(sv.getId(), t, value);
        change.setCause(task);
        task.addOperator(change);
        sv.addOperator(change);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                rspe.addProperty("command", this.getClass().getSimpleName());

                throw rspe;
            }
        }
    }

    /**
     * Create two state variable changes if needed. The first
     * operator is assigned value value1, the second value2
     * 
     * @param task
     * @param sv
     * @param time1
     * @param value1
     * @param time2
     * @param value2
     * 
     * if time1 == time2, and if Value1+Value2 == 0, no operator is generated
     */
    protected void createAndAddFloatChangePair(final Task task,
                                               final FloatState sv,
                                               final long time1,
                                               final double value1,
                                               final long time2,
                                               final double value2)
    {
        // Equal times merge into one change of value1 + value2. The test is exact double
        // comparison, so 0.1 and -0.1 sum to exactly 0.0 and produce nothing, and -0.0 also counts
        // as zero. A NaN sum is not equal to 0, so it is recorded.
        if (time1 == time2)
        {
            final double sum = value1 + value2;
            if (sum != 0)
                createAndAddFloatChange(task, time1, sv, sum);
            return;
        }

        // Different times take the same path as the integer pair: both operators go on the task,
        // into an ordered set and, where supported, into storage before the single
        // addOperatorSeries call.
        final TreeSet<Operator<Double>> changeSet = new TreeSet<Operator<Double>>(new StateChangeComparator());
        final FloatChange change1 = new FloatChange(sv.getId(), time1, value1);
        change1.setCause(task);
        task.addOperator(change1);
        changeSet.add(change1);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change1);
        }

        final FloatChange change2 = new FloatChange(sv.getId(), time2, value2);
        change2.setCause(task);
        task.addOperator(change2);
        changeSet.add(change2);
        // If the second save fails, both operators stay on the task and neither reaches the state
        // variable.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change2);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                rspe.addProperty("command", this.getClass().getSimpleName());

                throw rspe;
            }
        }
        // Both float changes reach the state variable together only after both were created and
        // saved.
        sv.addOperatorSeries(changeSet);

    }

    /**
     * Build a time sequence of state variable changes. Both array lists must be
     * of the same size. The result will contain one operator for step change.
     * 
     * @param task
     * @param sv
     * @param times
     * @param values
     * 
     */
    protected void createAndAddFloatChangeSequence(final Task task,
                                                   final FloatState sv,
                                                   final List<Long> times,
                                                   final List<Double> values) throws Exception
    {
        // Double-valued version of the integer sequence helper. It uses the same position pairing,
        // the same plain Exception on a size mismatch before anything is created, and the same
        // check afterwards for entries lost in the ordered set.
        Long time;
        Double value;
        final TreeSet<Operator<Double>> changeSet = new TreeSet<Operator<Double>>(new StateChangeComparator());
        if (times.size() != values.size())
            throw new Exception(new StringBuilder("Times list and values list are not the same size: ").append(times.size()).append(" / ").append(
                                                                                                                                                 values.size()).toString());

        // Lockstep iteration relies on the size check above, so values can never run out before
        // times.
        final Iterator<Long> itt = times.iterator();
        final Iterator<Double> itv = values.iterator();
        while (itt.hasNext())
        {
            time = itt.next();
            value = itv.next();

            final FloatChange change = new FloatChange(sv.getId(), time, value);
            change.setCause(task);
            task.addOperator(change);
            changeSet.add(change);
            // Saving per change means that a failure midway leaves the earlier changes on the task
            // and in storage but not on sv.
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                try
                {
                    RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change);
                }
                catch (Exception e)
                {
                    logger.error(e, e);
                    final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                    this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                    rspe.addProperty("command", this.getClass().getSimpleName());

                    throw rspe;
                }
            }
        }

        // The check comes after every change has been registered on the task and saved. A collapse
        // in the set therefore throws with those operators in place, but before any of them
        // reaches sv.
        if (times.size() != changeSet.size())
            throw RSPMessages.newRspMsgEx("Duplicate time in operators changes to be performed on the state variables, swallowed by the Treeset. Times list and changeSet are not the same size: " +
                                          times.size() +
                                          " / " +
                                          changeSet.size());

        // Hands the complete ordered series to the state variable in one call.
        sv.addOperatorSeries(changeSet);

    }

    /**
     * Long-valued counterpart of the single-change helpers: cause, task, state variable, then an
     * optional save with failures wrapped in RSPException.
     */
    protected void createAndAddLongChange(final Task task, final long t, final LongState sv, final long value)
    {

        final LongChange change = new LongChange(sv.getId(), t, value);
        change.setCause(task);
        task.addOperator(change);
        sv.addOperator(change);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                rspe.addProperty("command", this.getClass().getSimpleName());

                throw rspe;
            }
        }
    }

    /**
     * Create two state variable changes if needed. The first
     * operator is assigned value value1, the second value2
     * 
     * @param task
     * @param sv
     * @param time1
     * @param value1
     * @param time2
     * @param value2
     * 
     * if time1 == time2, and if Value1+Value2 == 0, no operator is generated
     */
    protected void createAndAddLongChangePair(final Task task,
                                              final LongState sv,
                                              final long time1,
                                              final long value1,
                                              final long time2,
                                              final long value2)
    {
        // Equal times merge into one change of value1 + value2. For example, 500 and -200 at time
        // 7 give a single change of 300, and 500 and -500 give none. long addition wraps on
        // overflow, as in Java generally.
        if (time1 == time2)
        {
            final long sum = value1 + value2;
            if (sum != 0)
                createAndAddLongChange(task, time1, sv, sum);
            return;
        }

        // For distinct times, both operators are collected in the comparator-ordered set and reach
        // sv together through addOperatorSeries.
        final TreeSet<Operator<Long>> changeSet = new TreeSet<Operator<Long>>(new StateChangeComparator());
        final LongChange change1 = new LongChange(sv.getId(), time1, value1);
        change1.setCause(task);
        task.addOperator(change1);
        changeSet.add(change1);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change1);
        }

        final LongChange change2 = new LongChange(sv.getId(), time2, value2);
        change2.setCause(task);
        task.addOperator(change2);
        changeSet.add(change2);
        // A failure here throws after both operators were added to the task but before the series
        // is given to the state variable.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change2);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                rspe.addProperty("command", this.getClass().getSimpleName());

                throw rspe;
            }
        }
        sv.addOperatorSeries(changeSet);

    }

    /**
     * Build a time sequence of state variable changes. Both array lists must be
     * of the same size. The result will contain one operator for step change.
     * 
     * @param task
     * @param sv
     * @param times
     * @param values
     * 
     */
    protected void createAndAddLongChangeSequence(final Task task,
                                                  final LongState sv,
                                                  final List<Long> times,
                                                  final List<Long> values) throws Exception
    {
        // Long-valued version of the sequence helpers: equal-size lists paired by position,
        // per-change saving, and one addOperatorSeries call at the end.
        Long time;
        Long value;
        final TreeSet<Operator<Long>> changeSet = new TreeSet<Operator<Long>>(new StateChangeComparator());
        if (times.size() != values.size())
            throw new Exception(new StringBuilder("Times list and values list are not the same size: ").append(times.size()).append(" / ").append(
                                                                                                                                                values.size()).toString());

        // Both iterators are over Long lists here. Equal sizes, checked above, keep them in step.
        final Iterator<Long> itt = times.iterator();
        final Iterator<Long> itv = values.iterator();
        while (itt.hasNext())
        {
            time = itt.next();
            value = itv.next();

            final LongChange change = new LongChange(sv.getId(), time, value);
            change.setCause(task);
            task.addOperator(change);
            changeSet.add(change);
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                try
                {
                    RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(change);
                }
                catch (Exception e)
                {
                    logger.error(e, e);
                    final RSPException rspe = new RSPException(new StringBuilder("Persistence operation failed in command ").append(
                                                                                                                                    this.getClass().getSimpleName()).toString(), "rsp.command.persistence.failed");
                    rspe.addProperty("command", this.getClass().getSimpleName());

                    throw rspe;
                }
            }
        }

        // Fewer set entries than times means the comparator merged some changes. The call throws
        // after all of them were added to the task and saved, and before sv receives any.
        if (times.size() != changeSet.size())
            throw RSPMessages.newRspMsgEx("Duplicate time in changes to be performed on the state variables, swallowed by the Treeset. Times list and changeSet are not the same size: " +
                                          times.size() +
                                          " / " +
                                          changeSet.size());

        // Applies all changes at once, in the order StateChangeComparator gives them.
        sv.addOperatorSeries(changeSet);

    }

    /**
     * Checks a parameter read from a resource's bounds: first that it was found, then that its
     * class is exactly expectedClass. It throws a DataModelException whose $placeholders are
     * filled from the properties added below.
     */
    protected void validateBound(final Bounds bounds, final Parameter<?> parameter, final Class<?> expectedClass, final String name)
    {
        if (parameter == null)
        {
            final DataModelException dex = new DataModelException("Element $element with id $id not found on $parent with id $parentId .",
                            "datamodel.secondaryElementNotFound");
            dex.addProperty("element", "Parameter");
            dex.addProperty("id", name);
            dex.addProperty("parent", "Resource");
            // Bounds without a parent are reported with the literal text "null" as parentId
            // instead of failing on the lookup.
            dex.addProperty("parentId", bounds.getParent() != null ? bounds.getParent().getId() : "null");
            throw dex;
        }
        // Compares classes exactly, so an instance of a subclass of expectedClass is rejected, not
        // accepted.
        if (!parameter.getClass().equals(expectedClass))
        {
            final DataModelException dex = new DataModelException("Parameter $locator is not of expected type $expectedClassName",
                            "datamodel.parameterType");
            dex.addProperty("locator", parameter.getLocator().toString());
            dex.addProperty("expectedClassName", expectedClass.getSimpleName());
            throw dex;
        }
    }

    /**
     * Same two checks as validateBound, applied to a parameter read from a task's objectives. The
     * missing-element error names the parent as a Task, identified by the objectives' parent id.
     */
    protected void validateObjective(final Objectives objectives, final Parameter<?> parameter, final Class<?> expectedClass, final String name)
    {
        if (parameter == null)
        {
            final DataModelException dex = new DataModelException("Element $element with id $id not found on $parent with id $parentId .",
                            "datamodel.secondaryElementNotFound");
            dex.addProperty("element", "parameter on objective ");
            dex.addProperty("id", name);
            dex.addProperty("parent", "Task");
            dex.addProperty("parentId", objectives.getParent().getId());
            throw dex;
        }
        // Exact class equality again: a parameter whose class differs from expectedClass, even a
        // subclass of it, fails with "datamodel.parameterType".
        if (!parameter.getClass().equals(expectedClass))
        {
            final DataModelException dex = new DataModelException("Parameter $locator is not of expected type $expectedClassName",
                            "datamodel.parameterType");
            dex.addProperty("locator", parameter.getLocator().toString());
            dex.addProperty("expectedClassName", expectedClass.getSimpleName());
            throw dex;
        }
    }

    /**
     * Checks a state variable looked up on the resource: first that it exists, then that its
     * runtime class is exactly expectedClass. Either failure throws a DataModelException.
     */
    protected void validateStateVariable(final StateVariable<?> stateVariable,
                                         final Resource resource,
                                         final Class<?> expectedClass,
                                         final String name)
    {
        if (stateVariable == null)
        {
            final DataModelException dex = new DataModelException("Element $element with id $id not found on $parent with id $parentId .",
                            "datamodel.secondaryElementNotFound");
            dex.addProperty("element", "StateVariable");
            dex.addProperty("id", name);
            dex.addProperty("parent", "Resource");
            dex.addProperty("parentId", resource.getId());
            throw dex;
        }
        // Reference comparison of Class objects is exact type matching. For example, a subclass of
        // FloatState does not pass when FloatState.class is expected.
        if (stateVariable.getClass() != expectedClass)
        {
            final DataModelException dex = new DataModelException("The type $actual of $element with id $id does not match the expected one $expected",
                            "datamodel.unexpectedType");
            dex.addProperty("id", stateVariable.getId());
            dex.addProperty("actual", stateVariable.getClass().getSimpleName());
            dex.addProperty("expected", expectedClass.getSimpleName());
            throw dex;
        }
    }

    /**
     * Every typed getter follows the same three steps: look up by name, validate, cast. Validation
     * runs first, so a missing or wrongly typed parameter raises DataModelException instead of a
     * NullPointerException or ClassCastException at the cast.
     */
    protected int getIntegerBound(final Resource resource, final String name)
    {
        final Parameter<?> parameter = resource.getBounds().getParameterBy(name);
        validateBound(resource.getBounds(), parameter, IntegerParameter.class, name);
        return ((IntegerParameter) parameter).getValue();
    }

    /**
     * Reads the named task objective as an int. A missing objective or one of another parameter
     * class fails in validateObjective before the cast.
     */
    protected int getIntegerObjective(final Task task, final String name)
    {
        final Parameter<?> parameter = task.getObjectiveBy(name);
        validateObjective(task.getObjectives(), parameter, IntegerParameter.class, name);
        return ((IntegerParameter) parameter).getValue();
    }

    /**
     * Reads the named resource bound as a TimeParameter value and returns it as a long.
     */
    protected long getTimeBound(final Resource resource, final String name)
    {
        final Parameter<?> parameter = resource.getBounds().getParameterBy(name);
        validateBound(resource.getBounds(), parameter, TimeParameter.class, name);
        return ((TimeParameter) parameter).getValue();
    }

    /**
     * Reads the named task objective as a TimeParameter value and returns it as a long.
     */
    protected long getTimeObjective(final Task task, final String name)
    {
        final Parameter<?> parameter = task.getObjectiveBy(name);
        validateObjective(task.getObjectives(), parameter, TimeParameter.class, name);
        return ((TimeParameter) parameter).getValue();
    }

    /**
     * Reads the named resource bound as a FloatParameter value and returns it as a double.
     */
    protected double getFloatBound(final Resource resource, final String name)
    {
        final Parameter<?> parameter = resource.getBounds().getParameterBy(name);
        validateBound(resource.getBounds(), parameter, FloatParameter.class, name);
        return ((FloatParameter) parameter).getValue();
    }

    /**
     * Reads the named resource bound as a DurationParameter value and returns it as a long. A
     * TimeParameter with the same name is rejected, because the class must match exactly.
     */
    protected long getDurationBound(final Resource resource, final String name)
    {
        final Parameter<?> parameter = resource.getBounds().getParameterBy(name);
        validateBound(resource.getBounds(), parameter, DurationParameter.class, name);
        return ((DurationParameter) parameter).getValue();

    }

    /**
     * Reads the named task objective as a FloatParameter value and returns it as a double.
     */
    protected double getFloatObjective(final Task task, final String name)
    {
        final Parameter<?> parameter = task.getObjectiveBy(name);
        validateObjective(task.getObjectives(), parameter, FloatParameter.class, name);
        return ((FloatParameter) parameter).getValue();
    }

    /**
     * Reads the named task objective as a StringParameter value.
     */
    protected String getStringObjective(final Task task, final String name)
    {
        final Parameter<?> parameter = task.getObjectiveBy(name);
        validateObjective(task.getObjectives(), parameter, StringParameter.class, name);
        return ((StringParameter) parameter).getValue();
    }

    /**
     * Reads the named task objective as a DurationParameter value and returns it as a long.
     */
    protected long getDurationObjective(final Task task, final String name)
    {
        final Parameter<?> parameter = task.getObjectiveBy(name);
        validateObjective(task.getObjectives(), parameter, DurationParameter.class, name);
        return ((DurationParameter) parameter).getValue();
    }

    /**
     * The state variable getters use the same pattern: find it by name on the resource, validate
     * its presence and exact class, then cast. A cast in any of these getters cannot fail once
     * validation has passed.
     */
    protected BooleanState getBooleanState(final Resource resource, final String name)
    {
        final StateVariable<?> stateVariable = resource.getStateVariableBy(name);
        validateStateVariable(stateVariable, resource, BooleanState.class, name);
        return (BooleanState) stateVariable;
    }

    /**
     * Matching is exact, so a SlottedFloatState can be fetched only through getSlottedFloatState
     * and never through this method.
     */
    protected FloatState getFloatState(final Resource resource, final String name)
    {
        final StateVariable<?> stateVariable = resource.getStateVariableBy(name);
        validateStateVariable(stateVariable, resource, FloatState.class, name);
        return (FloatState) stateVariable;
    }

    /**
     * Returns the named state variable only if its class is exactly SlottedFloatState.
     */
    protected SlottedFloatState getSlottedFloatState(final Resource resource, final String name)
    {
        final StateVariable<?> stateVariable = resource.getStateVariableBy(name);
        validateStateVariable(stateVariable, resource, SlottedFloatState.class, name);
        return (SlottedFloatState) stateVariable;
    }

    /**
     * Returns the named state variable only if its class is exactly IntegerState. Values read from
     * it feed the integer change helpers above.
     */
    protected IntegerState getIntegerState(final Resource resource, final String name)
    {
        final StateVariable<?> stateVariable = resource.getStateVariableBy(name);
        validateStateVariable(stateVariable, resource, IntegerState.class, name);
        return (IntegerState) stateVariable;
    }

    /**
     * Returns the named state variable only if its class is exactly LongState, for use with the
     * long change helpers.
     */
    protected LongState getLongState(final Resource resource, final String name)
    {
        final StateVariable<?> stateVariable = resource.getStateVariableBy(name);
        validateStateVariable(stateVariable, resource, LongState.class, name);
        return (LongState) stateVariable;
    }

    /**
     * Returns the named state variable only if its class is exactly StringState, for use with
     * createAndAddStringChange.
     */
    protected StringState getStringState(final Resource resource, final String name)
    {
        final StateVariable<?> stateVariable = resource.getStateVariableBy(name);
        validateStateVariable(stateVariable, resource, StringState.class, name);
        return (StringState) stateVariable;
    }
}
