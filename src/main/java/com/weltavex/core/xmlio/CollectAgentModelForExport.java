/*
 * Gathers agent model objects from the container maps that RSPContainerHelper provides and groups
 * them by category. The export flags are set first, and collect() then reads them to choose which
 * maps to read. The getters throw until collect() has run. After that they return the grouped map,
 * or a flattened list of the objects or of their DOM elements, sorted by the matching comparator.
 * getValidateWorkflowAsList separately removes hidden parameters from workflows and their nested
 * workflows and tasks, and returns them as one flat list.
 */
package com.weltavex.core.xmlio;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.i18n.RSPMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Collects the AgentModelObjects from the current CORE and
 * sorts them.
 *
 */
public class CollectAgentModelForExport
{
    private static final Logger logger = Logger.getLogger(CollectAgentModelForExport.class);

    /**
     * Every flag defaults to true; collect() reads them once, so changing a flag later has no
     * effect until collect() runs again.
     */
    private boolean exportTemplates = true;
    private boolean exportResources = true;
    private boolean exportOrders = true;
    private boolean exportWorkflows = true;
    private boolean exportScripts = true;
    private boolean exportWorkCalendars = true;

    /**
     * Null until the first collect(); the getters use this null to reject calls made before
     * collecting.
     */
    private Map<String, List<IAgentObject>> agentObjectMap;

    public void collect() {
        // The result is built in a fresh map and assigned only at the end, so if collecting throws
        // partway, the previous result stays in place.
        Map<String, List<IAgentObject>> newAgentObjectMap = new HashMap<String, List<IAgentObject>>();

        logger.info("Collecting objects...");
        if (exportTemplates) {
            logger.info("Collecting Templates for Orders and Resources...");
            List<IAgentObject> list = new ArrayList<IAgentObject>();
            {
                ElementMap eMap = RSPContainerHelper.getOrderMap(false);
                if (eMap != null && eMap.containsType("Template")) {
                    list.addAll(eMap.getByType("Template"));
                }
            }
            {
                ElementMap eMap = RSPContainerHelper.getResourceMap(false);
                if (eMap != null && eMap.containsType("Template")) {
                    list.addAll(eMap.getByType("Template"));
                }
            }
            // Empty categories get no key, so the map holds only non-empty categories; collecting
            // nothing gives an empty map, and the getters then return empty results instead of
            // throwing.
            if (!list.isEmpty()) {
                newAgentObjectMap.put("Template", list);
            }
        }
        else {
            logger.info("Skipping Templates for Orders and Resources.");
        }

        if (exportOrders) {
            logger.info("Collecting Orders (no templates)...");
            List<IAgentObject> list = new ArrayList<IAgentObject>();
            {
                ElementMap eMap = RSPContainerHelper.getOrderMap(false);
                if (eMap != null) {
                    for (String type : (Set<String>) eMap.getTypes()) {
                        // The "Template" type is excluded here because templates are gathered
                        // under their own category above.
                        if (!type.equals("Template")) {
                            list.addAll(eMap.getByType(type));
                        }
                    }
                }
            }
            if (!list.isEmpty()) {
                newAgentObjectMap.put("Order", list);
            }
        }
        else {
            logger.info("Skipping Orders.");
        }

        if (exportResources) {
            logger.info("Collecting Resources (no templates)...");
            List<IAgentObject> list = new ArrayList<IAgentObject>();
            {
                ElementMap eMap = RSPContainerHelper.getResourceMap(false);
                if (eMap != null) {
                    for (String type : (Set<String>) eMap.getTypes()) {
                        if (!type.equals("Template")) {
                            list.addAll(eMap.getByType(type));
                        }
                    }
                }
            }
            if (!list.isEmpty()) {
                newAgentObjectMap.put("Resource", list);
            }
        }
        else {
            logger.info("Skipping Resources.");
        }

        if (exportScripts) {
            logger.info("Collecting Scripts...");
            ElementMap eMap = RSPContainerHelper.getScriptMap(false);
            // Scripts, workflows and work calendars are not split by type; the whole map's
            // contents are copied into one list.
            if (eMap != null && eMap.getSize() != 0) {
                List<IAgentObject> list = new ArrayList<IAgentObject>(eMap.asList());
                newAgentObjectMap.put("Script", list);
            }
        }
        else {
            logger.info("Skipping Scripts.");
        }

        if (exportWorkflows) {
            logger.info("Collecting Workflows...");
            ElementMap eMap = RSPContainerHelper.getWorkflowMap(false);
            if (eMap != null && eMap.getSize() != 0) {
                List<IAgentObject> list = new ArrayList<IAgentObject>(eMap.asList());
                newAgentObjectMap.put("Workflow", list);
            }
        }
        else {
            logger.info("Skipping Workflows.");
        }

        if (exportWorkCalendars) {
            logger.info("Collecting WorkCalendars...");
            ElementMap eMap = RSPContainerHelper.getWorkCalendarMap(false);
            if (eMap != null && eMap.getSize() != 0) {
                List<IAgentObject> list = new ArrayList<IAgentObject>(eMap.asList());
                newAgentObjectMap.put("WorkCalendar", list);
            }
        }
        else {
            logger.info("Skipping WorkCalendars.");
        }

        agentObjectMap = newAgentObjectMap;
    }

    public void setExportResources(boolean exportResources) {
        this.exportResources = exportResources;
    }

    public void setExportOrders(boolean exportOrders) {
        this.exportOrders = exportOrders;
    }

    public void setExportWorkflows(boolean exportWorkflows) {
        this.exportWorkflows = exportWorkflows;
    }

    public void setExportScripts(boolean exportScripts) {
        this.exportScripts = exportScripts;
    }

    public void setExportWorkCalendars(boolean exportWorkCalendars) {
        this.exportWorkCalendars = exportWorkCalendars;
    }

    public void setExportTemplates(boolean exportTemplates) {
        this.exportTemplates = exportTemplates;
    }

    /**
     * Returns the AgentObjects collected from the current CORE.
     *
     * @return AgentObjects to be transformed into XML.
     */
    public Map<String, List<IAgentObject>> getAgentObjectMap() {
        if (agentObjectMap == null) {
            throw RSPMessages.newRspMsgEx("Collect was not yet performed!");
        }

        return agentObjectMap;
    }

    /**
     * Returns a sorted List of the AgentObjects collected from the current CORE.
     *
     * @return AgentObjects to be transformed into XML.
     */
    public List<IAgentObject> getAgentObjectsAsList() {
        if (agentObjectMap == null) {
            throw RSPMessages.newRspMsgEx("Collect was not yet performed!");
        }

        List<IAgentObject> result = new ArrayList<IAgentObject>();
        // Flattens in HashMap iteration order; the sort below sets the final order.
        for (Map.Entry<String, List<IAgentObject>> entry : agentObjectMap.entrySet()) {
            for (IAgentObject object : entry.getValue()) {
                result.add(object);
            }
        }

        logger.info("Sorting...");
        Collections.sort(result, new AgentObjectComparator());

        return result;
    }

    /**
     * Returns a sorted List of the DOM elements of the AgentObjects collected from the current CORE.
     *
     * @return AgentObjects transformed into XML elements.
     */
    public List<Element> getAgentObjectsAsElements() {
        if (agentObjectMap == null) {
            throw RSPMessages.newRspMsgEx("Collect was not yet performed!");
        }

        List<Element> result = new ArrayList<Element>();
        for (Map.Entry<String, List<IAgentObject>> entry : agentObjectMap.entrySet()) {
            for (IAgentObject object : entry.getValue()) {
                Element element = object.toDom();
                result.add(element);
            }
        }

        logger.info("Sorting...");
        // Elements without a Type or Id attribute make this sort throw.
        Collections.sort(result, new AgentObjectElementComparator());

        return result;
    }

    /**
     * Every input must be a Workflow or the cast throws ClassCastException. Hidden parameters are
     * removed from the model objects themselves. The result lists each workflow followed by its
     * descendants, depth first: a workflow W with task T1 and sub-workflow S holding task T2 gives
     * [W, T1, S, T2].
     */
    public List<IAgentObject> getValidateWorkflowAsList(List<IAgentObject> agentObjectList) {
        List<IAgentObject> agentObjectListResult = new ArrayList<IAgentObject>();
        for (IAgentObject agentObject : agentObjectList) {
            Workflow workflow = (Workflow) agentObject;
            { // Remove hidden parameter
                for (Parameter param : workflow.getParameterAsList()) {
                    if (param.isHidden()) {
                        workflow.removeParameterBy(param.getId());
                    }
                }
            }
            agentObjectListResult.add(workflow);
            // Apply changes to sub-workflows
            for (WorkflowElement child : workflow.getElements()) {
                if (child instanceof Workflow) {
                    this.validateWorkflowHiddenParameters((Workflow) child, agentObjectListResult);
                }
                else if (child instanceof Task) {
                    this.validateTaskHiddenParameters((Task) child, agentObjectListResult);
                }
            }
        }

        return agentObjectListResult;
    }

    private void validateTaskHiddenParameters(Task task, List<IAgentObject> agentObjectListResult) {
        for (Parameter param : task.getParameterAsList()) {
            if (param.isHidden()) {
                task.removeParameterBy(param.getId());
            }
        }
        agentObjectListResult.add(task);
    }

    /**
     * Recurses through nested workflows in the same way as the top-level loop, adding each
     * workflow before its children.
     */
    private void validateWorkflowHiddenParameters(Workflow workflow, List<IAgentObject> agentObjectListResult) {
        for (Parameter param : workflow.getParameterAsList()) {
            if (param.isHidden()) {
                workflow.removeParameterBy(param.getId());
            }
        }
        agentObjectListResult.add(workflow);
        for (WorkflowElement child : workflow.getElements()) {
            if (child instanceof Workflow) {
                this.validateWorkflowHiddenParameters((Workflow) child, agentObjectListResult);
            }
            else if (child instanceof Task) {
                this.validateTaskHiddenParameters((Task) child, agentObjectListResult);
            }
        }
    }

}
