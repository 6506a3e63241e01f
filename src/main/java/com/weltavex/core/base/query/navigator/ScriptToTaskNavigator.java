/*
 * Flattens a script into the descriptive tasks it contains, at any depth. perform looks the script
 * up by id and walks its elements depth-first in list order, taking tasks and expanding nested
 * scripts in place; other element kinds are ignored. It returns a copy of the result. Example: a
 * script holding T1, a sub-script with T2 and T3, then T4 yields T1, T2, T3, T4.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ScriptToTaskNavigator extends AbstractNavigator<DescriptiveTask> {
    private static final long serialVersionUID = 1L;
    private String scriptId;
    /**
     * Holds the last result. When the script id is not found, perform returns a copy of this:
     * empty on a new instance, but the earlier result after a successful call.
     */
    private Collection<DescriptiveTask> collection = new ArrayList<DescriptiveTask>();
    
    /**
     * Empty constructor
     */
    public ScriptToTaskNavigator() {
        
    }
    
    /**
     * Constructor with argument
     * @param scriptId script to search the tasks in
     */
    public ScriptToTaskNavigator(String scriptId) {
        this.scriptId = scriptId;
    }
    
    /**
     * Gets the tasks of the script and returns them as a list
     * @return list of tasks associated with the script
     */
    @Override
    public List<DescriptiveTask> perform() {
        logger.debug("perform navigation");
        try {
            Script script = RSPContainerHelper.getScriptMap(true).getEntryBy(scriptId);
            if (script != null) {
                collection = getElementsFlatList(script);
            }
            
        } catch (Exception e) {
            logger.error(e, e);
            // Any failure is rethrown with a script-specific message key and the original as
            // cause.
            throw new RSPException("Exception in script to task navigation. ", "rsp.script.toTaskNavigation", e);
        }

        return new ArrayList<DescriptiveTask>(collection);
    }
    
    /**
     * Handles the top level; searchElements applies the same rule to each nested script by
     * recursion, one stack frame per nesting level.
     */
    private List<DescriptiveTask> getElementsFlatList(Script script){
        
        List<ScriptElement> omcScriptList = script.getElements();
        
        List<DescriptiveTask> elementsList = new ArrayList<DescriptiveTask>();
        
        for (Iterator<ScriptElement> iter = omcScriptList.iterator(); iter.hasNext();) {
            ScriptElement se = iter.next();
            if (se instanceof DescriptiveTask) {
                elementsList.add((DescriptiveTask) se);
            }else if(se instanceof Script){
                elementsList.addAll(searchElements((Script)se));
            }
        }
        
        return elementsList;
    }
    
    private List<DescriptiveTask> searchElements(Script script){
        Iterator<ScriptElement> iterator = script.getElements().iterator();
        List<DescriptiveTask> list = new ArrayList<DescriptiveTask>();
        while(iterator.hasNext()){
            ScriptElement se = iterator.next();
            if(se instanceof DescriptiveTask){
                list.add((DescriptiveTask)se);
            }else if(se instanceof Script){
                list.addAll(searchElements((Script)se));
            }
        }
        return list;
    }
    
    /**
     * Sets the scriptId to search the tasks for
     * @param scriptId script to search the tasks for
     */
    public void setWorkflowId(String scriptId){
        // Despite the method's name, this sets the script id that perform looks up.
        this.scriptId = scriptId;
    }
}
