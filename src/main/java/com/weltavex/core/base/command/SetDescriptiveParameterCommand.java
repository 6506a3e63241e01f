/*
 * Applies a partial update to a descriptive parameter. Each of name, formula key, argument, unit
 * of measure, interpretation and hidden flag changes only when its setter was given a non-null
 * value. Before any change, doCommand stores parameter.getCopy() as initial, and undo writes those
 * values back field by field. The owning top-level script is reached through the parameter's
 * parent and reported to the transaction filter. The parameter is saved through its DAO only when
 * intrinsic persistence is on and scripts come from the database.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.DescriptiveObjectives;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.i18n.RSPMessages;

public class SetDescriptiveParameterCommand extends AbstractCommand
{
    private DescriptiveParameter parameter;
    /**
     * Filled by doCommand, so undo needs doCommand to have run first.
     */
    private DescriptiveParameter initial;
    private String parameterName;
    private String formula;
    private String argument;
    private String uom;
    private String interpretation;
    /**
     * A Boolean rather than a boolean, so null leaves the flag alone. For example,
     * setHidden(false) unhides the parameter, while never calling setHidden keeps its current
     * value.
     */
    private Boolean hidden;

    @Override
    public void doCommand()
    {
        if (parameter == null)
        {
            throw new RSPException("DescriptiveParameter is null!", "rsp.null", "something", "DescriptiveParameter");
        }

        // The copy is taken before any setter runs, so it holds every pre-change value.
        initial = parameter.getCopy();

        // A null field means "leave unchanged", so this command cannot set a field to null.
        if (parameterName != null)
        {
            parameter.setName(parameterName);
        }

        if (formula != null)
        {
            parameter.setFormulaKey(formula);
        }

        if (argument != null)
        {
            parameter.setArgument(argument);
        }

        if (uom != null)
        {
            parameter.setUom(uom);
        }

        if (interpretation != null)
        {
            parameter.setInterpretation(interpretation);
        }

        if (hidden != null)
        {
            parameter.setHidden(hidden);
        }
        DescriptiveElement parent = parameter.getParent();

        Script script;
        // A DescriptiveObjectives parent reaches its script through its own parent, while a
        // ScriptElement parent gives the top-level script directly.
        if (parent instanceof DescriptiveObjectives)
        {
            script = ((DescriptiveObjectives) parent).getParent().getTopLevelScript();
        }
        else if (parent instanceof ScriptElement)
        {
            script = ((ScriptElement) parent).getTopLevelScript();
        }
        else
        {
            // Any other parent type ends the command here, with the new field values already
            // applied to the parameter.
            throw RSPMessages.newRspMsgEx("Unexpected parent " +  parent.getClass().getName());
        }

        TransactionThreadLocal.getTransaction().getFilter().update(script);

        // Both conditions must hold, so with scripts not loaded from the database the change lives
        // only in memory and in the filter.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getDescriptiveParameterDAO().save(parameter);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                RSPException e1 = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                e1.addProperty("command", getClass().getSimpleName());
                throw e1;
            }
        }
    }

    public void setParameter(DescriptiveParameter parameter)
    {
        this.parameter = parameter;
    }

    public void setParameterName(String parameterName)
    {
        this.parameterName = parameterName;
    }

    public void setFormula(String formula)
    {
        this.formula = formula;
    }

    public void setArgument(String argument)
    {
        this.argument = argument;
    }

    public void setUom(String uom)
    {
        this.uom = uom;
    }

    public void setInterpretation(String interpretation)
    {
        this.interpretation = interpretation;
    }

    public void setHidden(Boolean hidden)
    {
        this.hidden = hidden;
    }

    @Override
    public void undo()
    {
        // Undo puts the values of the copy taken in doCommand back on the parameter and saves it.
        parameter.setName(initial.getName());
        parameter.setFormulaKey(initial.getFormulaKey());
        parameter.setArgument(initial.getArgument());
        parameter.setUom(initial.getUom());
        parameter.setInterpretation(initial.getInterpretation());
        parameter.setHidden(initial.isHidden());

        // This is the same condition doCommand uses, so undo saves only where doCommand would have
        // saved.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getDescriptiveParameterDAO().save(parameter);
            }
            catch (Exception e)
            {
                // Persistence errors during undo are only logged.
                logger.error(e, e);
            }
        }
    }

}
