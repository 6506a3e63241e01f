/*
 * Replaces the value of one parameter on a parameterized element. It can also change the
 * parameter's name, unit of measure, interpretation, sort index and hidden flag, and it restores
 * all of these on undo. doCommand looks the parameter up by id and dispatches on its concrete
 * class to read the old value and cast the new one to the matching type. It then records the old
 * metadata, applies every metadata field that is non-null, notifies the transaction filter for the
 * element's top-level core object and saves the parameter through saveParameter. undo repeats the
 * lookup and the dispatch using the old value, then restores all metadata and saves again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.BooleanListParameter;
import com.weltavex.core.base.model.parameter.BooleanMapParameter;
import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.DateListParameter;
import com.weltavex.core.base.model.parameter.DateMapParameter;
import com.weltavex.core.base.model.parameter.DurationListParameter;
import com.weltavex.core.base.model.parameter.DurationMapParameter;
import com.weltavex.core.base.model.parameter.FloatListParameter;
import com.weltavex.core.base.model.parameter.FloatMapParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerListParameter;
import com.weltavex.core.base.model.parameter.IntegerMapParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringMapParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.parameter.TimeListParameter;
import com.weltavex.core.base.model.parameter.TimeMapParameter;
import com.weltavex.core.base.model.parameter.TimeParameter;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.List;
import java.util.Map;

/**
 * This command handles the set-functionality for Parameter of one of the given
 * types on an ParameterizedElement. If a value has to be set to one of the
 * following types, you have to add it to the doCommand() and undo() methods re
 * whether it is a map or list and which primitive type it is. If a value has to
 * be set to a different type of Parameter, you have to handle the exception
 * thrown from the code by executing this commmand.
 * 
 */
public class SetParameterCommand extends AbstractCommand {
    /**
     * Owns the parameter; its top-level core object, not the element itself, is what gets locked
     * and reported to the transaction filter.
     */
    private ParameterizedElement element;
    private String parameterId;
    /**
     * Untyped; doCommand casts it to String, Integer, Double, Boolean, Long, List or Map depending
     * on the parameter's class, so a non-null value of the wrong type ends in a ClassCastException
     * after the lock has been taken.
     */
    private Object parameterValue;

    /**
     * Optional metadata overrides: each one is applied only when it is non-null, so leaving a
     * field null keeps the parameter's current value for that field.
     */
    public String parameterName;
    public String uom;
    public String interpretation;
    public Integer sortIndex;
    public Boolean isHidden;

    /**
     * Snapshot written by doCommand and read only by undo, which restores all five metadata fields
     * whether or not doCommand changed them.
     */
    private Object parameterValueOld;
    private String oldName;
    private String oldUOM;
    private int oldIndex;
    private String oldInterpretation;
    private boolean oldHidden;

    public SetParameterCommand() {
    }

    @Override
    public void doCommand() {
        if (element == null) {
            throw new RSPException("ParameterizedElement is null!",
                "rsp.null",
                "something", "ParameterizedElement");
        } else {
            // Resolved first because both the lock and the later filter update act on this
            // top-level object rather than on the nested element.
            ICoreObject coreObject = element.getTopLevelCoreObject();

            lockObject(coreObject);
            // A null result fails every instanceof test below, because instanceof is false for
            // null, and so lands in the not-found branch.
            Parameter parameter = element.getParameterBy(parameterId);

            // Scalar types are tested first, then list types, then map types. Each branch stores
            // the current value before it casts and writes the new one, so the old value is
            // already captured if the cast then fails.
            if (parameter instanceof StringParameter) {
                StringParameter sParam =
                    (StringParameter) parameter;

                parameterValueOld = sParam.getValue();
                sParam.setValue((String) parameterValue);
            } else if (parameter instanceof IntegerParameter) {
                IntegerParameter iParam =
                    (IntegerParameter) parameter;

                parameterValueOld = iParam.getValue();
                iParam.setValue((Integer) parameterValue);
            } else if (parameter instanceof FloatParameter) {
                FloatParameter dParam =
                    (FloatParameter) parameter;

                parameterValueOld = dParam.getValue();
                // FloatParameter takes a Double: setParameterValue(1.5) autoboxes to Double and
                // passes this cast, while setParameterValue(1.5f) boxes to Float and fails it.
                dParam.setValue((Double) parameterValue);
            } else if (parameter instanceof BooleanParameter) {
                BooleanParameter bParam =
                    (BooleanParameter) parameter;

                parameterValueOld = bParam.getValue();
                bParam.setValue((Boolean) parameterValue);
            } else if (parameter instanceof TimeParameter) {
                TimeParameter lParam =
                    (TimeParameter) parameter;

                parameterValueOld = lParam.getValue();
                // TimeParameter takes a Long: an argument of 3600 boxes to Integer and fails this
                // cast, while 3600L passes it.
                lParam.setValue((Long) parameterValue);
            } else if (parameter instanceof BooleanListParameter) {
                BooleanListParameter lParam =
                    (BooleanListParameter) parameter;

                parameterValueOld = lParam.getValue();
                // The list and map branches cast to raw types, so the elements inside the
                // collection are not checked here.
                lParam.setValue((List) parameterValue);
            } else if (parameter instanceof DateListParameter) {
                DateListParameter lParam =
                    (DateListParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((List) parameterValue);
            } else if (parameter instanceof DurationListParameter) {
                DurationListParameter lParam =
                    (DurationListParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((List) parameterValue);
            } else if (parameter instanceof FloatListParameter) {
                FloatListParameter lParam =
                    (FloatListParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((List) parameterValue);
            } else if (parameter instanceof IntegerListParameter) {
                IntegerListParameter lParam =
                    (IntegerListParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((List) parameterValue);
            } else if (parameter instanceof StringListParameter) {
                StringListParameter lParam =
                    (StringListParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((List) parameterValue);
            } else if (parameter instanceof TimeListParameter) {
                TimeListParameter lParam =
                    (TimeListParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((List) parameterValue);
            } else if (parameter instanceof StringMapParameter) {
                StringMapParameter lParam =
                    (StringMapParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((Map) parameterValue);
            } else if (parameter instanceof FloatMapParameter) {
                FloatMapParameter lParam =
                    (FloatMapParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((Map) parameterValue);
            } else if (parameter instanceof IntegerMapParameter) {
                IntegerMapParameter lParam =
                    (IntegerMapParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((Map) parameterValue);
            } else if (parameter instanceof BooleanMapParameter) {
                BooleanMapParameter lParam =
                    (BooleanMapParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((Map) parameterValue);
            } else if (parameter instanceof DateMapParameter) {
                DateMapParameter lParam =
                    (DateMapParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((Map) parameterValue);
            } else if (parameter instanceof TimeMapParameter) {
                TimeMapParameter lParam =
                    (TimeMapParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((Map) parameterValue);
            } else if (parameter instanceof DurationMapParameter) {
                DurationMapParameter lParam =
                    (DurationMapParameter) parameter;

                parameterValueOld = lParam.getValue();
                lParam.setValue((Map) parameterValue);
            } else {
                // Reached when no parameter has the id, or when the parameter's class matches none
                // of the handled types. Both cases throw before any metadata is read and before
                // the transaction filter is told.
                if (parameter == null) {
                    String className = "(unknown)";
                    String message =
                        "Parameter was not found with id " + parameterId;

                    RSPException ex =
                        new RSPException(message, "datamodel.parameterNotFound");
                    ex.addProperty("key", parameterId);
                    ex.addProperty("className", element.getClass()
                        .getSimpleName());
                    // The not-found error carries the lookup key, the element's simple class name
                    // and its locator as properties, which is enough to identify the element.
                    ex.addProperty("id", element.getLocator().toString());
                    throw ex;
                } else {
                    // Reports the parameter's simple class name under "type"; supporting a new
                    // type means adding a branch here in doCommand and a matching one in undo.
                    String type = parameter.getClass().getSimpleName();
                    String message =
                        "Type " + parameter.getClass().getSimpleName()
                            + " not implemented!";

                    RSPException ex =
                        new RSPException(message, "datamodel.typeNotSupported");
                    ex.addProperty("type", type);
                    ex.addProperty("className", element.getClass()
                        .getSimpleName());
                    throw ex;
                }

            }

            // Taken after the value has changed but before any metadata setter runs, so the
            // snapshot holds exactly the values undo must bring back.
            oldName = parameter.getName();
            oldHidden = parameter.isHidden();
            oldIndex = parameter.getSortIndex();
            oldInterpretation = parameter.getInterpretation();
            oldUOM = parameter.getUom();

            // A null field means "leave as is": a command with only parameterValue set changes the
            // value and nothing else.
            if (parameterName != null) {
                parameter.setName(parameterName);
            }
            if (uom != null) {
                parameter.setUom(uom);
            }
            if (interpretation != null) {
                parameter.setInterpretation(interpretation);
            }
            if (sortIndex != null) {
                // Auto-unboxed here; the null check above guarantees that the unboxing cannot
                // throw.
                parameter.setSortIndex(sortIndex);
            }
            if (isHidden != null) {
                parameter.setHidden(isHidden);
            }

            // The filter receives the same top-level core object that was locked, not the
            // parameter.
            TransactionThreadLocal.getTransaction().getFilter().update(
                coreObject);

            // The save comes last, after both the value and the metadata have changed, so a single
            // save covers both.
            saveParameter(parameter);
        }
    }

    /** Saves the parameter; a failed save is rethrown with the cause chained, not logged here. */
    private void saveParameter(final Parameter parameter) {
        // Without intrinsic persistence support the method does nothing, and the change stays in
        // memory only.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true)
                    .getParameterDAO()
                    .save(parameter);
            } catch (Exception e) {
                // Any exception from the handler or the DAO, checked or unchecked, is wrapped, so
                // callers see only an RSPException with code rsp.command.persistence.failed and
                // the command name under "command".
                RSPException e2 =
                    new RSPException("Persistence operation failed in command "
                        + getClass().getSimpleName(),
                        "rsp.command.persistence.failed", e);
                e2.addProperty("command", getClass().getSimpleName());

                throw e2;
            }
        }
    }

    public void setElement(final ParameterizedElement element) {
        this.element = element;
    }

    public void setParameterId(final String parameterId) {
        this.parameterId = parameterId;
    }

    public void setParameterValue(final Object parameterValue) {
        this.parameterValue = parameterValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void undo() {
        // Looks the parameter up again by id instead of keeping the reference from doCommand, so
        // undo acts on whatever parameter carries that id when undo runs.
        Parameter parameter = element.getParameterBy(parameterId);

        // Mirrors doCommand branch for branch, writing back the value that doCommand read before
        // it changed anything.
        if (parameter instanceof StringParameter) {
            ((StringParameter) parameter).setValue((String) parameterValueOld);
        } else if (parameter instanceof IntegerParameter) {
            ((IntegerParameter) parameter)
                .setValue((Integer) parameterValueOld);
        } else if (parameter instanceof FloatParameter) {
            ((FloatParameter) parameter).setValue((Double) parameterValueOld);
        } else if (parameter instanceof BooleanParameter) {
            ((BooleanParameter) parameter).setValue((Boolean) parameterValueOld);
        } else if (parameter instanceof TimeParameter) {
            ((TimeParameter) parameter).setValue((Long) parameterValueOld);
        } else if (parameter instanceof BooleanListParameter) {
            ((BooleanListParameter) parameter)
                .setValue((List) parameterValueOld);
        } else if (parameter instanceof DateListParameter) {
            ((DateListParameter) parameter)
                .setValue((List) parameterValueOld);
        } else if (parameter instanceof DurationListParameter) {
            ((DurationListParameter) parameter)
                .setValue((List) parameterValueOld);
        } else if (parameter instanceof FloatListParameter) {
            ((FloatListParameter) parameter)
                .setValue((List) parameterValueOld);
        } else if (parameter instanceof IntegerListParameter) {
            ((IntegerListParameter) parameter)
                .setValue((List) parameterValueOld);
        } else if (parameter instanceof StringListParameter) {
            ((StringListParameter) parameter)
                .setValue((List) parameterValueOld);
        } else if (parameter instanceof TimeListParameter) {
            ((TimeListParameter) parameter)
                .setValue((List) parameterValueOld);
        } else if (parameter instanceof StringMapParameter) {
            ((StringMapParameter) parameter)
                .setValue((Map) parameterValueOld);
        } else if (parameter instanceof FloatMapParameter) {
            ((FloatMapParameter) parameter)
                .setValue((Map) parameterValueOld);
        } else if (parameter instanceof IntegerMapParameter) {
            ((IntegerMapParameter) parameter)
                .setValue((Map) parameterValueOld);
        } else if (parameter instanceof BooleanMapParameter) {
            ((BooleanMapParameter) parameter)
                .setValue((Map) parameterValueOld);
        } else if (parameter instanceof DateMapParameter) {
            ((DateMapParameter) parameter)
                .setValue((Map) parameterValueOld);
        } else if (parameter instanceof TimeMapParameter) {
            ((TimeMapParameter) parameter)
                .setValue((Map) parameterValueOld);
        } else if (parameter instanceof DurationMapParameter) {
            ((DurationMapParameter) parameter)
                .setValue((Map) parameterValueOld);
        } else {
            // Only logged: undo then goes on to restore the metadata and save, whereas doCommand
            // throws for a type it does not handle.
            logger.error("How on earth did we get here: "
                + parameter.getClass() + "!!!!!!");
        }

        // Restored unconditionally; for any field that doCommand left alone, this writes back the
        // same value it read.
        parameter.setHidden(oldHidden);
        parameter.setInterpretation(oldInterpretation);
        parameter.setName(oldName);
        parameter.setSortIndex(oldIndex);
        parameter.setUom(oldUOM);

        // In undo() a failed save is rethrown with the cause chained, as in doCommand().
        saveParameter(parameter);
    }

    /**
     * Set the parameter name
     * 
     * @param parameterName
     */
    public void setParameterName(final String parameterName) {
        // Applied in doCommand only when non-null; passing null keeps the parameter's current
        // name.
        this.parameterName = parameterName;
    }

    /**
     * Set the UOM
     * 
     * @param uom
     *            the UOM to set
     */
    public void setUom(final String uom) {
        this.uom = uom;
    }

    /**
     * @param interpretation
     *            the interpretation to set
     */
    public void setInterpretation(final String interpretation) {
        this.interpretation = interpretation;
    }

    /**
     * @param sortIndex
     *            the sortIndex to set
     */
    public void setSortIndex(final Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * A null Boolean leaves the hidden flag untouched in doCommand, while Boolean.FALSE explicitly
     * makes the parameter visible.
     */
    public void setHidden(final Boolean isHidden) {
        this.isHidden = isHidden;
    }

}
