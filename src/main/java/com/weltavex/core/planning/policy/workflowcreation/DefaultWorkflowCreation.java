/*
 * Builds a runtime Workflow tree from an Order and a descriptive Script. The top-level workflow
 * takes the order's id and name, and its parameters and objectives are evaluated through formulas.
 * Each script element then becomes a Task, a nested subworkflow or, at top level only, an included
 * script looked up by key. Workflows, tasks and objectives all share the same evaluation path,
 * evaluateParameterMap calling evalDescriptiveParameter. A boolean "ignore" parameter keeps a task
 * or subworkflow out of its parent, and a boolean "reverse" on the top-level objectives flips the
 * element order. Any failure inside create is logged and rethrown, wrapped with the order id.
 */
package com.weltavex.core.planning.policy.workflowcreation;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.formula.Formula;
import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.DescriptiveInclude;
import com.weltavex.core.base.model.DescriptiveObjectives;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default policy used for creating a runtime workflow from an order.
 */
public class DefaultWorkflowCreation extends AbstractWorkflowCreation
{
    protected static final long serialVersionUID = 1L;
    /**
     * The id of the boolean parameter used for declaring an element as ignore
     */
    public static final String IGNORE_PARAMETER_ID = "ignore";
    /**
     * The id of the boolean parameter for reversing the order of the script elements
     */
    public static final String REVERSE_PARAMETER_ID = "reverse";
    

    @Override
    public Workflow create(Order order, Script script)
    {
        // This check runs before the try block, so this exception reaches the caller unwrapped.
        if (script==null)
        {
            throw new RSPException("$something is null!", "rsp.null",
                    "something", "Script");
        }
        try
        {
            Workflow workflow = new Workflow(order.getId(), order.getName(), script.getType());
            // The workflow never starts before now, even if the order is dated in the past
            workflow.setDate(Math.max(System.currentTimeMillis(), order.getDate()));
            workflow.setTimeOrdering(script.getTimeOrdering());
            // The HashMap copy constructor gives the workflow its own map, so changes to the
            // workflow's policies leave the script's map untouched.
            workflow.setPolicyMap(new HashMap(script.getPolicyMap()));
            evaluateParameterMap(workflow, script);
            if (script.getDescriptiveObjectives()!=null)
            {
                // createObjectives fills and returns the workflow's existing Objectives object.
                // The reverse lookup below calls getObjectives() whether or not this branch runs.
                workflow.setObjectives(createObjectives(workflow, script.getDescriptiveObjectives()));
            }
            boolean reverse = false;
            // Reverse is read only from the top-level objectives. createSubworkflow never checks
            // it, so nested scripts keep their declared order.
            Parameter<?> p = workflow.getObjectives().getParameterBy(REVERSE_PARAMETER_ID);
            if (p!=null)
            {
                if (p instanceof BooleanParameter)
                {
                    reverse = ((BooleanParameter)p).getValue();
                }
                else
                {
                    // A reverse parameter of any other type is logged and treated as false.
                    logger.error("Parameter "+REVERSE_PARAMETER_ID+" on objectives "+workflow.getObjectives().getLocator().toString()+
                            " is not a BooleanParameter, ignoring!");
                }
            }
            List<ScriptElement> list = script.getElements();
            // Collections.reverse works in place on the list returned by getElements.
            if (reverse) Collections.reverse(list);
            Iterator<ScriptElement> it = list.iterator();
            while (it.hasNext())
            {
                ScriptElement element = it.next();
                if (element instanceof DescriptiveTask)
                {
                    // Every task, at any depth, gets the order id as its order net id.
                    createTask((DescriptiveTask)element, workflow, order.getId());
                }
                else if (element instanceof Script)
                {
                    createSubworkflow((Script)element, workflow, order.getId());
                }
                else if (element instanceof DescriptiveInclude)
                {
                    // Includes are expanded only at this level. createSubworkflow passes over
                    // DescriptiveInclude elements.
                    DescriptiveInclude include = (DescriptiveInclude)element;
                    String key = include.getKey();
                    String id = include.getId();
                    String name = include.getName();
                    Script subScript = RSPContainerHelper.getScriptMap(true).getEntryBy(key);
                    if (subScript==null)
                    {
                        RSPException ex = new RSPException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound");
                        ex.addProperty("className", "script");
                        ex.addProperty("key", key);
                        throw ex;
                    }
                    // The include's id and name are written onto the looked-up script before
                    // expansion, so the subworkflow carries the include's identity, not the
                    // script's.
                    subScript.setId(id);
                    subScript.setName(name);
                    createSubworkflow(subScript, workflow, order.getId());
                }
            }
            return workflow;
        }
        catch (Exception e)
        {
            // Every exception is wrapped here, including the RSPExceptions raised above, with the
            // original kept as the cause.
            logger.error(e.getMessage(), e);
            RSPException ex = new RSPException("Exception in $class while $action workflow with id $workflowId", "rsp.workflow.actionError", e);
            ex.addProperty("class", getClass().getSimpleName());
            ex.addProperty("action", "creating");
            ex.addProperty("workflowId", order.getId());
            throw ex;
        }
    }

    /**
     * evaluate a descriptive parameter
     * @return a Parameter object
     */
    public Parameter<?> evalDescriptiveParameter(ParameterizedElement elem, DescriptiveParameter dp)
    {
        String arg = dp.getArgument();
        logger.debug("evaluate parameter "+dp.getId()+" of element "+elem.getId());
        String formulaKey = dp.getFormulaKey();
        // The formula is found through the parameter's formula key. If none is found, the error
        // names both the key and the locator of the element being evaluated.
        Formula f = RSPContainerHelper.getFormulaHandler(true).getFormulaBy(formulaKey);
        if (f==null)
        {
            RSPException ex = new RSPException("Formula with id "+formulaKey+" not found on "+elem.getClass().getSimpleName()+" with id "+
                    elem.getLocator().toString(), "datamodel.secondaryElementNotFound");
            ex.addProperty("element", "Formula");
            ex.addProperty("id", formulaKey);
            ex.addProperty("parent", elem.getClass().getSimpleName());
            ex.addProperty("parentId", elem.getLocator().toString());
            throw ex;
        }
        // Argument, element and descriptive parameter are set on the formula object right before
        // evaluate, which reads them to build the result.
        f.setArgument(arg);
        f.setElement(elem);
        f.setDescriptiveParameter(dp);
        Parameter<?> p = f.evaluate();
        // Only the hidden flag is copied from the descriptive parameter onto the evaluated result.
        p.setHidden(dp.isHidden());
        return p;
    }

    /**
     * evaluate all parameters of a DescriptiveElement and add them to the ParameterizedElement elem.
     */
    public void evaluateParameterMap(ParameterizedElement elem,
            DescriptiveElement de)
    {
        // Each descriptive parameter is evaluated in the key set's iteration order. The result is
        // then re-parented to elem and added to it.
        Iterator<String> pit = de.getParameterKeySet().iterator();
        while (pit.hasNext())
        {
            String key = pit.next();
            DescriptiveParameter dp = de.getParameterBy(key);
            Parameter<?> p = evalDescriptiveParameter(elem, dp);
            p.setParent(elem);
            elem.addParameter(p);
        }
    }

    /**
     * Create the (runtime) objectives from descriptive objectives
     */
    public Objectives createObjectives(WorkflowElement parent, DescriptiveObjectives dObj)
    {
        // No new Objectives is created. The parent's existing instance gets id, name, type and
        // evaluated parameters, and is returned.
        Objectives obj = parent.getObjectives();
        obj.setId(dObj.getId());
        obj.setName(dObj.getName());
        obj.setType(dObj.getType());
        evaluateParameterMap(obj, dObj);
        return obj;
    }

    /**
     * Create a task and add it to its parent unless its parameter ignore evaluates to true.
     */
    public void createTask(DescriptiveTask dt, Workflow parent, String orderNetId)
    {
        Task t = new Task(dt.getId(), dt.getName(), dt.getType());
        t.setParent(parent);
        Map<String, String> policyMap = dt.getPolicyMap();
        Iterator<String> policyIt = policyMap.keySet().iterator();
        while (policyIt.hasNext())
        {
            String key = policyIt.next();
            String value = policyMap.get(key);
            // Entries are copied one by one into the task's own policy map, leaving the
            // descriptive task's map untouched.
            t.getPolicyMap().put(key, value);
        }
        // Parameters must be evaluated before the ignore check, because ignore is itself one of
        // them. Objectives are built even for a task that is then dropped.
        evaluateParameterMap(t, dt);
        t.setObjectives(createObjectives(t, dt.getDescriptiveObjectives()));
        // Check parameter ignore and return if true
        BooleanParameter bp = getIgnoreParameter(t);
        if (bp!=null)
        {
            // An ignored task returns before resource resolution. It never reaches its parent and
            // needs no resourceId.
            if (bp.getValue()) return;
        }
        String resIds;
        try
        {
            // Any failure reading resourceId, such as the parameter being absent, is reported as
            // rsp.resource.isUndefined.
            resIds = t.getParameterBy("resourceId").getValueAsString();
        } catch (Exception ex)
        {
            throw new RSPException("Parameter resourceId not defined on "+t.getLocator(), "rsp.resource.isUndefined",ex);
        }
        // Example: "R1, R2" splits into "R1" and " R2". Each entry is trimmed and looked up, so ri
        // holds the two resources' ids in that order.
        String[] resend = resIds.split(",");
        int i = 0;
        int len = resend.length;
        List<String> ri = new ArrayList<String>();
        ElementMap rm = RSPContainerHelper.getResourceMap(true);
        while (i<len)
        {
            Resource r = (Resource) rm.getEntryBy(resend[i].trim());
            if (r!=null)
            {
                ri.add(r.getId());
            }
            else
            {
                // An empty entry, as in "R1,,R2", is reported with a null key.
                if (resend[i].trim().length() == 0)
                    resend[i] = null;
                String error = "Resource lookup with key " + resend[i]
                        + " returns null.";
                RSPException ex = new RSPException(error,
                        "datamodel.agentObjectNotFound");
                ex.addProperty("className", "Resource");
                ex.addProperty("key", resend[i]);
                throw ex;
            }
            i++;
        }
        // The task is attached only after every listed resource resolves, so a failed lookup
        // leaves the parent unchanged.
        t.setAlternativeResourceIds(ri);
        parent.addElement(t);
        t.setOrderNetId(orderNetId);
    }

    /**
     * The element's ignore parameter. One of any other type is logged, as for reverse, and gives
     * null.
     */
    private BooleanParameter getIgnoreParameter(WorkflowElement e)
    {
        Parameter<?> ip = e.getParameterBy(IGNORE_PARAMETER_ID);
        if (ip!=null && !(ip instanceof BooleanParameter))
        {
            logger.error("Parameter "+IGNORE_PARAMETER_ID+" on "+e.getLocator().toString()+
                    " is not a BooleanParameter, ignoring!");
            return null;
        }
        // An absent parameter casts to null as well, so callers get null both when ignore is
        // missing and when it has the wrong type.
        return (BooleanParameter)ip;
    }

    /**
     * Create a subworkflow with its elements and add it to its parent unless its parameter ignore evaluates to true.
     */
    public void createSubworkflow(Script script, Workflow parent, String orderNetId)
    {
        Workflow w = new Workflow(script.getId(), script.getName(), script.getType());
        w.setParent(parent);
        w.setTimeOrdering(script.getTimeOrdering());
        w.setPolicyMap(new HashMap(script.getPolicyMap()));
        evaluateParameterMap(w, script);
        // Only tasks and nested scripts are turned into children here. Any other element type is
        // passed over.
        Iterator<ScriptElement> it = script.getElements().iterator();
        while (it.hasNext())
        {
            ScriptElement element = it.next();
            if (element instanceof DescriptiveTask)
            {
                createTask((DescriptiveTask)element, w, orderNetId);
            }
            else if (element instanceof Script)
            {
                createSubworkflow((Script)element, w, orderNetId);
            }
        }
        // Objectives are built after the children here, while create builds them before its
        // elements.
        if (script.getDescriptiveObjectives()!=null)
        {
            w.setObjectives(createObjectives(w, script.getDescriptiveObjectives()));
        }
        // Add only if parameter ignore is not true
        BooleanParameter bp = getIgnoreParameter(w);
        // The ignore check comes after the whole subtree is built. An ignored subworkflow is fully
        // built and then left unattached, together with its tasks.
        if (bp==null || !bp.getValue()) parent.addElement(w);
    }

    /**
     * Check that an order declares a string parameter with id script
     */
    @Override
    public void validate(IPolicyContainer parent)
    {
        // Only Orders are checked; any other container passes.
        if (parent instanceof Order)
        {
            Parameter<?> p = ((Order)parent).getParameterBy("script");
            // The script parameter must exist and be a StringParameter, otherwise validation fails
            // with rsp.message.
            if (p==null || !(p instanceof StringParameter))
            {
                String msg = "No string parameter with id script declared on "+parent;
                RSPException ex = new RSPException(msg, "rsp.message");
                ex.addProperty("message", msg);
                throw ex;
            }
        }
    }
}
