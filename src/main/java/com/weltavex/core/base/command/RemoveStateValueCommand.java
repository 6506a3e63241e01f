/*
 * Cancels the value a StateVariable holds at a given time by adding an operator rather than
 * deleting stored data. doCommand looks up the value in effect at that time and builds a typed
 * Change from that value's own time and value. It then adds the change's inverse to the variable
 * and keeps the uninverted change. The concrete state class picks one of five typed helpers. When
 * intrinsic persistence is on, the whole variable is saved through the state variable DAO. Undo
 * adds the kept change to the variable and saves again; it does not take the inverse back out.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.BooleanChange;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.IntegerChange;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.IntegerValue;
import com.weltavex.core.base.model.stateVariable.LongChange;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.LongValue;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.stateVariable.StringChange;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.model.stateVariable.StringValue;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes a StateValue from a StateVariable.
 */
public class RemoveStateValueCommand extends AbstractCommand {

    /**
     * The point in time used to look up the value to cancel. The change is built from the value's
     * own timestamp, which need not equal this time.
     */
    protected long time;
    /**
     * Set through setStateVariable; doCommand rejects null.
     */
    protected StateVariable<?> stateVariable;
    /**
     * The change built by a typed helper; it is set only when doCommand reaches one of the five
     * branches. Undo treats null as "nothing to reverse" and otherwise adds this operator.
     */
    protected Operator<?> changeCreated;

    @Override
	public void doCommand() {

        if (stateVariable == null) {
            throw new RSPException("StateVariable is null!", "rsp.null", "something",
                    "StateVariable");
        }
        // The owning Resource, not the variable, is locked and later reported to the filter.
        Resource resource = stateVariable.getParent();
        lockObject(resource);
        // The change takes stateValue.getTime(), not time. For example, if time is 250 and the
        // returned value carries time 200 and value 3, the change is built with time 200 and value
        // 3.
        StateValue<?> stateValue = stateVariable.getValueAt(time);

        // Each branch casts stateValue to the value type matching the state class, so getValueAt
        // on, say, a FloatState must return a FloatValue.
        if (stateVariable instanceof FloatState) {
            addToFloatStatevariable((FloatValue) stateValue, (FloatState) stateVariable);
        } else if (stateVariable instanceof IntegerState) {
            addToIntegerStatevariable((IntegerValue) stateValue, (IntegerState) stateVariable);
        } else if (stateVariable instanceof StringState) {
            addToStringStatevariable((StringValue) stateValue, (StringState) stateVariable);
        } else if (stateVariable instanceof BooleanState) {
            addToBooleanStatevariable((BooleanValue) stateValue, (BooleanState) stateVariable);
        } else if (stateVariable instanceof LongState) {
            addToLongStatevariable((LongValue) stateValue, (LongState) stateVariable);
        } else {
            // Any other StateVariable subtype aborts before an operator is added or anything is
            // saved, and changeCreated is left unset.
            throw new RSPException("Change for state variable from type $className not implemented",
                    "rsp.state.changeNotImplemented",
                    "className", stateVariable.getClass().getName());
        }

        TransactionThreadLocal.getTransaction().getFilter().update(resource);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                // The whole variable is saved, not the single operator that was added.
                RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().save(stateVariable);
            } catch (Exception e) {
                logger.error(e, e);
                RSPException pe = new RSPException(
                        "Persistence operation failed in command " + this.getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                pe.addProperty("command", this.getClass().getSimpleName());
                throw pe;
            }
        }
    }

    /**
     * Each helper does the same three steps: build a change carrying the variable id and the
     * value's time and value, add that change's inverse to the variable, and keep the change for
     * undo. Only this string variant also calls setStateVariableId on the change.
     */
    protected void addToStringStatevariable(StateValue<String> stateValue, StateVariable<String> stateVariable) {
        StringChange change = new StringChange(stateVariable.getId(), stateValue.getTime(), stateValue.getValue());
        change.setStateVariableId(stateVariable.getId());
        // The inverse goes on the variable, while the uninverted change is stored so undo can add
        // it to counter that inverse.
        stateVariable.addOperator(change.getInverse());
        changeCreated = change;
    }

    protected void addToIntegerStatevariable(StateValue<Integer> stateValue, StateVariable<Integer> stateVariable) {
        // Same steps as the string helper, without the extra setStateVariableId call.
        IntegerChange change = new IntegerChange(stateVariable.getId(), stateValue.getTime(), stateValue.getValue());
        stateVariable.addOperator(change.getInverse());
        changeCreated = change;
    }

    protected void addToLongStatevariable(StateValue<Long> stateValue, StateVariable<Long> stateVariable) {
        LongChange change = new LongChange(stateVariable.getId(), stateValue.getTime(), stateValue.getValue());
        stateVariable.addOperator(change.getInverse());
        changeCreated = change;
    }

    protected void addToFloatStatevariable(StateValue<Double> stateValue, StateVariable<Double> stateVariable) {
        // FloatState holds Double values, so FloatChange is built from a Double.
        FloatChange change = new FloatChange(stateVariable.getId(), stateValue.getTime(), stateValue.getValue());
        stateVariable.addOperator(change.getInverse());
        changeCreated = change;
    }

    protected void addToBooleanStatevariable(StateValue<Boolean> stateValue, StateVariable<Boolean> stateVariable) {
        BooleanChange change = new BooleanChange(stateVariable.getId(), stateValue.getTime(), stateValue.getValue());
        stateVariable.addOperator(change.getInverse());
        changeCreated = change;
    }

    public void setStateVariable(StateVariable<?> stateVariable) {
        this.stateVariable = stateVariable;
    }

    /**
     * Both setters must run before doCommand; an unset time stays at 0, so the lookup is for the
     * value at time 0.
     */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
	public void undo() {
        // Null when doCommand was never run, threw before any helper ran, or hit an unsupported
        // type, so there is nothing to counter.
        if (changeCreated == null) {
            return;
        }
        // The unchecked casts hold because changeCreated was built in the branch for this same
        // state class. A class outside the five adds nothing, yet the variable is still saved
        // below.
        if (stateVariable instanceof FloatState) {
            ((FloatState) stateVariable).addOperator((Operator<Double>) changeCreated);
        } else if (stateVariable instanceof IntegerState) {
            ((IntegerState) stateVariable).addOperator((Operator<Integer>) changeCreated);
        } else if (stateVariable instanceof StringState) {
            ((StringState) stateVariable).addOperator((Operator<String>) changeCreated);
        } else if (stateVariable instanceof BooleanState) {
            ((BooleanState) stateVariable).addOperator((Operator<Boolean>) changeCreated);
        } else if (stateVariable instanceof LongState) {
            ((LongState) stateVariable).addOperator((Operator<Long>) changeCreated);
        }
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().save(stateVariable);
            } catch (Exception e) {
                // A failed save during undo is only logged.
                logger.error(e, e);
            }
        }
    }

}
