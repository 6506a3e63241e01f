/*
 * Applies a batch of typed change operators to one state variable of a resource within the current
 * transaction, and reverses them by adding their inverses. doCommand checks that resource and
 * state variable are set, then locks the resource. It picks the branch for the variable's concrete
 * type, verifies that every operator has the matching change type, sorts the operators and hands
 * them over in one addOperatorSeries call. It then reports the resource to the transaction filter.
 * undo walks the same list and type branches but adds each operator's inverse. The setters must be
 * called before either method, and any other variable type, StringState included, ends in an
 * exception.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.BooleanChange;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.IntegerChange;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.LongChange;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.query.comparator.StateChangeComparator;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Command for add changes to state variables. Die Reihenfolge der Übergebenen StateChange Objekte ist nicht relevant!
 */
public class AddStateChangeCommand extends AbstractCommand {
	/**
	 * Resource that owns the state variable; doCommand locks it and reports it to the transaction
	 * filter.
	 */
	private Resource resource;
	/**
	 * Target variable; its concrete class (FloatState, IntegerState, LongState or BooleanState)
	 * decides which change type every operator must have.
	 */
	private StateVariable<?> stateVariable;
	/**
	 * Operators to apply, in any order; doCommand and undo both iterate over this list, so it must
	 * be set, and an empty list leads to an empty series being added.
	 */
	private List<Operator<?>> values;

	@Override
	public void doCommand() {
		if (resource == null) 
			throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");
		if (stateVariable == null)
			throw new RSPException("StateVariable is null!", "rsp.null", "something", "StateVariable");
		// The lock is taken after both null checks, so a call rejected for a missing resource or
		// variable takes no lock.
		lockObject(resource);
		
		if (stateVariable instanceof FloatState) {
			// StateChangeComparator orders the series; because this is a TreeSet, operators the
			// comparator treats as equal collapse into one, and only the first of them is passed
			// on.
			SortedSet<Operator<Double>> operators = new TreeSet<Operator<Double>>(new StateChangeComparator());
			// The raw Operator type lets each element of the wildcard list be tested and cast on
			// its own.
			for (Operator operator : values) {
				// One mismatched operator aborts the whole command before addOperatorSeries runs,
				// so nothing is added; for example, an IntegerChange in the list for a FloatState
				// throws here.
				if (!(operator instanceof FloatChange)) {
					RSPException exception = new RSPException("Illegal type of operator for current state variable",
							"rsp.statevariable.illegalOperator", "type", operator.getClass().getName(), "statevartype",
							stateVariable.getClass().getName());
					// The exception, with both class names, is logged before it propagates.
					logger.error(exception, exception);
					throw exception;
				} // if
				operators.add((FloatChange) operator);				
			} // for
			((FloatState) stateVariable).addOperatorSeries(operators);
		} else if (stateVariable instanceof IntegerState) {
			// Same validation and ordering as the FloatState branch, here requiring IntegerChange
			// operators.
			SortedSet<Operator<Integer>> operators = new TreeSet<Operator<Integer>>(new StateChangeComparator());
			for (Operator operator : values) {
				if (!(operator instanceof IntegerChange)) {
					RSPException exception = new RSPException("Illegal type of operator for current state variable",
							"rsp.statevariable.illegalOperator", "type", operator.getClass().getName(), "statevartype",
							stateVariable.getClass().getName());
					logger.error(exception, exception);
					throw exception;
				} // if
				operators.add((IntegerChange) operator);				
			} // for
			((IntegerState) stateVariable).addOperatorSeries(operators);
		} else if (stateVariable instanceof LongState) {
			// Same validation and ordering, requiring LongChange operators.
			SortedSet<Operator<Long>> operators = new TreeSet<Operator<Long>>(new StateChangeComparator());
			for (Operator operator : values) {
				if (!(operator instanceof LongChange)) {
					RSPException exception = new RSPException("Illegal type of operator for current state variable",
							"rsp.statevariable.illegalOperator", "type", operator.getClass().getName(), "statevartype",
							stateVariable.getClass().getName());
					logger.error(exception, exception);
					throw exception;
				} // if
				operators.add((LongChange) operator);				
			} // for
			((LongState) stateVariable).addOperatorSeries(operators);
		} else if (stateVariable instanceof BooleanState) {
			// Same validation and ordering, requiring BooleanChange operators.
			SortedSet<Operator<Boolean>> operators = new TreeSet<Operator<Boolean>>(new StateChangeComparator());
			for (Operator operator : values) {
				if (!(operator instanceof BooleanChange)) {
					RSPException exception = new RSPException("Illegal type of operator for current state variable",
							"rsp.statevariable.illegalOperator", "type", operator.getClass().getName(), "statevartype",
							stateVariable.getClass().getName());
					logger.error(exception, exception);
					throw exception;
				} // if
				operators.add((BooleanChange) operator);				
			} // for
			((BooleanState) stateVariable).addOperatorSeries(operators);
		} else {
			// Any other state variable type, including StringState, ends here; no operators are
			// added, but the resource has already been locked.
			throw new RSPException("Change for state variable from type $className not implemented",
					"rsp.state.changeNotImplemented", "className", stateVariable.getClass().getName());
		} // if

		// Reached only after the series was added; tells the current transaction's filter that the
		// resource changed.
		TransactionThreadLocal.getTransaction().getFilter().update(resource);

	} // doCommand

	/**
	 * @param resource
	 *            the resource to set
	 */
	public void setResource(Resource resource) {
		this.resource = resource;
	} // setResource

	/**
	 * @param stateVariable
	 *            the stateVariable to set
	 */
	public void setStateVariable(StateVariable<?> stateVariable) {
		this.stateVariable = stateVariable;
	} // setStateVariable

	/**
	 * @param values
	 *            the values to set
	 */
	public void setValue(List<Operator<?>> values) {
		this.values = values;
	} // setValue

	/**
	 * Reverses doCommand by adding the inverse of every stored operator through addOperatorSeries,
	 * rather than removing the originals; the same per-operator type checks apply.
	 */
	@Override
	public void undo() {
		if (stateVariable instanceof FloatState) {
			// No comparator is passed here, so the inverses are ordered by their natural ordering
			// instead of StateChangeComparator, and inverses equal under that ordering are merged.
			SortedSet<Operator<Double>> operators = new TreeSet<Operator<Double>>();
			for(Operator operator: values) {
				if (!(operator instanceof FloatChange)) {
					RSPException exception = new RSPException("Illegal type of operator for current state variable",
							"rsp.statevariable.illegalOperator", "type", operator.getClass().getName(), "statevartype",
							stateVariable.getClass().getName());
					logger.error(exception, exception);
					throw exception;
				} // if
				// Each operator is inverted on its own before it enters the sorted set.
				operators.add(((FloatChange) operator).getInverse());
			}
			((FloatState) stateVariable).addOperatorSeries(operators);
		} // if

		else if (stateVariable instanceof IntegerState) {
			SortedSet<Operator<Integer>> operators = new TreeSet<Operator<Integer>>();
			for(Operator operator: values) {
				if (!(operator instanceof IntegerChange)) {
					RSPException exception = new RSPException("Illegal type of operator for current state variable",
							"rsp.statevariable.illegalOperator", "type", operator.getClass().getName(), "statevartype",
							stateVariable.getClass().getName());
					logger.error(exception, exception);
					throw exception;
				} // if
				operators.add(((IntegerChange) operator).getInverse());
			}

			((IntegerState) stateVariable).addOperatorSeries(operators);
		} // if
		
		else if (stateVariable instanceof LongState) {
			SortedSet<Operator<Long>> operators = new TreeSet<Operator<Long>>();
			for(Operator operator: values) {
				if (!(operator instanceof LongChange)) {
					RSPException exception = new RSPException("Illegal type of operator for current state variable",
							"rsp.statevariable.illegalOperator", "type", operator.getClass().getName(), "statevartype",
							stateVariable.getClass().getName());
					logger.error(exception, exception);
					throw exception;
				} // if
				operators.add(((LongChange) operator).getInverse());
			}

			((LongState) stateVariable).addOperatorSeries(operators);
		} // if

		else if (stateVariable instanceof BooleanState) {
			SortedSet<Operator<Boolean>> operators = new TreeSet<Operator<Boolean>>();
			for(Operator operator: values) {
				if (!(operator instanceof BooleanChange)) {
					RSPException exception = new RSPException("Illegal type of operator for current state variable",
							"rsp.statevariable.illegalOperator", "type", operator.getClass().getName(), "statevartype",
							stateVariable.getClass().getName());
					logger.error(exception, exception);
					throw exception;
				} // if
				operators.add(((BooleanChange) operator).getInverse());
			}

			((BooleanState) stateVariable).addOperatorSeries(operators);
		} // if
		else {
			// Unsupported variable types fail here in the same way as in doCommand.
			throw new RSPException("Change for state variable from type $className not implemented",
					"rsp.state.changeNotImplemented", "className", stateVariable.getClass().getName());			
		} // else
	} // undo

	
} // AddStateChangeCommand
