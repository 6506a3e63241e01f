/*
 * Imports an agent model in batches: a subclass implements importModel, and each batch of parsed
 * objects held by a RspCoreObjectXmlListener is written by a FlushListener. The default listener,
 * DefaultFlushListener, handles resources, orders, scripts, workflows and work calendars in that
 * order. For each kind it queues remove and add commands on one transaction, commits it, then
 * clears the handler. Because it is an inner class, it reads the outer modelCleared and
 * overwriteObjects flags and adds to the outer counters and failedObjects, so this state builds up
 * across every flush of one importer instance.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.xmlio.FlushListener;
import com.weltavex.core.xmlio.RspCoreObjectXmlListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base class which contains the common code for several AgentModel import functions.
 *
 */
public abstract class AbstractImportAgentModel
{
    protected final static Logger logger = Logger.getLogger(AbstractImportAgentModel.class);
    
    //flags used as input
    
    protected boolean modelCleared;
    /**
     * When modelCleared is false and an incoming id already exists in the model, true replaces the
     * existing object and false drops the incoming one into failedObjects; when modelCleared is
     * true, no existence check is made at all.
     */
    protected boolean overwriteObjects;
    protected boolean importTemplates = true;
    protected boolean importResources = true;
    protected boolean importOrders = true;
    protected boolean importWorkflows = true;
    protected boolean importScripts = true;
    protected boolean importWorkCalendars = true;
    
    /**
     * Batch size, set to 500 by the constructor; this class only stores and returns it, with no
     * range check.
     */
    private int flushSize;
    /**
     * Null means getFlushListener hands out a DefaultFlushListener.
     */
    private FlushListener flushListener;

    /**
     * Counters are never reset here, so they add up over all flushes: batches of 300 and 200
     * resources with no rejects give 500.
     */
    protected int importedResources;
    protected int importedOrders;
    protected int importedScripts;
    protected int importedWorkCalendars;
    protected int importedWorkflows;
    /**
     * Holds the incoming object, not the one already in the model, for each id rejected because
     * overwriting was off.
     */
    protected List<IAgentObject> failedObjects = new ArrayList<IAgentObject>();
    
    public AbstractImportAgentModel()
    {
        flushSize = 500;
    }
    
    /**
     * Performs the actual import of the AgentModel. Use the flags to configure the process.
     */
    public abstract void importModel();


    /**
     * Reports the running totals, so it reflects every flush done so far by this instance.
     */
    protected void log()
    {
        logger.info("Read " + importedResources + " Resources");
        logger.info("Read " + importedOrders + " Orders");
        logger.info("Read " + importedScripts + " Scripts");
        logger.info("Read " + importedWorkCalendars + " WorkCalendars");
        logger.info("Read " + importedWorkflows + " Workflows");

        if (!failedObjects.isEmpty())
        {
            // The "already existed" wording matches the only path shown that fills failedObjects,
            // the duplicate-id check with overwriting off.
            logger.info("Failed to import " + failedObjects.size() + " imports because they already existed!");
        }
        
        logger.info("Finished Importing AgentModel.");
    }
    
    /**
     * With no custom listener, each call builds a new default listener bound to the runtime
     * subclass, which is the class passed to FeatherliteAgent.getTransaction.
     */
    protected FlushListener getFlushListener()
    {
        if (flushListener != null)
            return flushListener;
        else 
            return new DefaultFlushListener(getClass());
    }

    /**
     * Sets a custom {@link FlushListener} implementation.
     * Set to null to restore the default implementation.
     * 
     * @param flushListener custom flush listener, may be null. Default is to <code>null</code>
     */
    public void setFlushListener(FlushListener flushListener)
    {
        this.flushListener = flushListener;
    }

    /**
     * Sets the number of objects to load until model is flushed to the database.
     * 
     * @param flushSize batchSize to use. Default is to <code>500</code>.
     */
    public void setFlushSize(int flushSize)
    {
        // Any int is stored as given; zero or negative values are not rejected here.
        this.flushSize = flushSize;
    }
    
    public int getFlushSize()
    {
        return flushSize;
    }
    
    /**
     * Returns the live list, so changes by the caller change this importer's record.
     */
    public List<IAgentObject> getFailedObjects()
    {
        return failedObjects;
    }

    public void setModelCleared(boolean modelCleared)
    {
        this.modelCleared = modelCleared;
    }
    
    public void setOverwriteObjects(boolean overwriteObjects)
    {
        this.overwriteObjects = overwriteObjects;
    }

    public void setImportTemplates(boolean importTemplates)
    {
        this.importTemplates = importTemplates;
    }

    public void setImportResources(boolean importResources)
    {
        this.importResources = importResources;
    }

    public void setImportOrders(boolean importOrders)
    {
        this.importOrders = importOrders;
    }

    public void setImportWorkflows(boolean importWorkflows)
    {
        this.importWorkflows = importWorkflows;
    }

    public void setImportScripts(boolean importScripts)
    {
        this.importScripts = importScripts;
    }

    public void setImportWorkCalendars(boolean importWorkCalendars)
    {
        this.importWorkCalendars = importWorkCalendars;
    }
    
    /**
     * Non-static so the handle methods can read the outer flags and update the outer counters.
     */
    public class DefaultFlushListener implements FlushListener 
    {
        private Class<?> clazz;
        
        public DefaultFlushListener(Class<?> clazz)
        {
            this.clazz = clazz;
        }

        public void flush(RspCoreObjectXmlListener handler)
        {
            // One transaction covers all five kinds in a batch, so they are committed together.
            RSPTransaction transaction = FeatherliteAgent.getTransaction(clazz);

            // The call order fixes the order in which commands are added to the transaction:
            // resources first, work calendars last.
            handleResources(handler, transaction);
            handleOrders(handler, transaction);
            handleScripts(handler, transaction);
            handleWorkflows(handler, transaction);
            handleWorkCalendars(handler, transaction);

            // Commit happens only after every kind has queued its commands; if it throws,
            // handler.clear is skipped and the batch stays in the handler.
            transaction.commit();
            
            // Clearing after the commit empties the handler so the next batch does not resend
            // these objects.
            handler.clear();
        }

        protected void handleWorkCalendars(RspCoreObjectXmlListener handler, RSPTransaction transaction)
        {
            Set<WorkCalendar> workCalendars = handler.getWorkCalendarList();

            // An empty set queues no command and leaves the counter unchanged.
            if (!workCalendars.isEmpty())
            {
                // With a cleared model there is nothing to collide with, so the whole set is added
                // without lookups.
                if (!modelCleared)
                {
                    ElementMap workCalendarMap = RSPContainerHelper.getWorkCalendarMap(true);
                    Iterator<WorkCalendar> iterator = workCalendars.iterator();

                    while (iterator.hasNext())
                    {
                        WorkCalendar calendar = iterator.next();

                        if (workCalendarMap.containsKey(calendar.getId()))
                        {
                            if (!overwriteObjects)
                            {
                                // Removing through the iterator shrinks the handler's own set,
                                // which is the same set later passed to the add command. Example:
                                // 10 calendars with 3 ids already present and overwriting off give
                                // 3 entries in failedObjects and an add command for 7.
                                iterator.remove();
                                failedObjects.add(calendar);
                            }
                            else
                            {
                                // The remove command for the existing calendar is queued before
                                // the add command below, so in the transaction's command list the
                                // old object is removed before its replacement is added.
                                RemoveWorkCalendarCommand command = new RemoveWorkCalendarCommand();
                                command.setWorkCalendar((WorkCalendar) workCalendarMap.getEntryBy(calendar.getId()));

                                transaction.addCommand(command);
                            }
                        }
                    }
                }

                AddWorkCalendarCollectionCommand command = new AddWorkCalendarCollectionCommand();
                command.setWorkCalendars(workCalendars);

                transaction.addCommand(command);
                // Counted after filtering, so rejected objects are excluded and replaced ones are
                // included.
                importedWorkCalendars += workCalendars.size();
            }
        }

        protected void handleWorkflows(RspCoreObjectXmlListener handler, RSPTransaction transaction)
        {
            // Same filter, replace and add pattern as for work calendars, applied to workflows.
            Set<Workflow> workflows = handler.getWorkflowList();

            if (!workflows.isEmpty())
            {
                if (!modelCleared)
                {
                    ElementMap workflowsMap = RSPContainerHelper.getWorkflowMap(true);
                    Iterator<Workflow> iterator = workflows.iterator();

                    while (iterator.hasNext())
                    {
                        Workflow workflow = iterator.next();

                        if (workflowsMap.containsKey(workflow.getId()))
                        {
                            if (!overwriteObjects)
                            {
                                iterator.remove();
                                failedObjects.add(workflow);
                            }
                            else
                            {
                                RemoveWorkflowCommand command = new RemoveWorkflowCommand();
                                // getEntryBy returns the instance currently in the model, so the
                                // remove targets that object rather than the incoming one with the
                                // same id.
                                command.setWorkflow((Workflow) workflowsMap.getEntryBy(workflow.getId()));

                                transaction.addCommand(command);
                            }
                        }
                    }
                }

                AddWorkflowCollectionCommand command = new AddWorkflowCollectionCommand();
                command.setWorkflows(workflows);

                transaction.addCommand(command);
                // Workflows that replace existing ones count as imported.
                importedWorkflows += workflows.size();
            }
        }

        protected void handleScripts(RspCoreObjectXmlListener handler, RSPTransaction transaction)
        {
            // Scripts are checked against the script map by id in the same way.
            Set<Script> scripts = handler.getScriptList();

            if (!scripts.isEmpty())
            {
                if (!modelCleared)
                {
                    ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
                    Iterator<Script> iterator = scripts.iterator();

                    while (iterator.hasNext())
                    {
                        Script script = iterator.next();

                        if (scriptMap.containsKey(script.getId()))
                        {
                            if (!overwriteObjects)
                            {
                                iterator.remove();
                                // The script is taken out of the set before the add command is
                                // built, so it is neither added nor counted.
                                failedObjects.add(script);
                            }
                            else
                            {
                                RemoveScriptCommand command = new RemoveScriptCommand();
                                command.setScript((Script) scriptMap.getEntryBy(script.getId()));

                                transaction.addCommand(command);
                            }
                        }
                    }
                }

                AddScriptCollectionCommand command = new AddScriptCollectionCommand();
                command.setScripts(scripts);

                transaction.addCommand(command);
                importedScripts += scripts.size();
            }
        }

        protected void handleOrders(RspCoreObjectXmlListener handler, RSPTransaction transaction)
        {
            // Orders follow the same rules; the orders map is fetched only when the model is not
            // cleared.
            Set<Order> orders = handler.getOrderList();

            if (!orders.isEmpty())
            {
                if (!modelCleared)
                {
                    ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
                    Iterator<Order> iterator = orders.iterator();

                    while (iterator.hasNext())
                    {
                        Order order = iterator.next();

                        if (orderMap.containsKey(order.getId()))
                        {
                            if (!overwriteObjects)
                            {
                                iterator.remove();
                                failedObjects.add(order);
                            }
                            else
                            {
                                RemoveOrderCommand command = new RemoveOrderCommand();
                                command.setOrder((Order) orderMap.getEntryBy(order.getId()));

                                // Only the remove is queued here; the incoming order stays in the
                                // set and is added by the collection command below.
                                transaction.addCommand(command);
                            }
                        }
                    }
                }

                AddOrderCollectionCommand command = new AddOrderCollectionCommand();
                command.setOrders(orders);

                transaction.addCommand(command);
                importedOrders += orders.size();
            }
        }

        protected void handleResources(RspCoreObjectXmlListener handler, RSPTransaction transaction)
        {
            // Resources are handled first in each flush; the set comes from the handler and is
            // filtered in place.
            Set<Resource> resources = handler.getResourceList();

            if (!resources.isEmpty())
            {
                if (!modelCleared)
                {
                    ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
                    Iterator<Resource> iterator = resources.iterator();

                    while (iterator.hasNext())
                    {
                        Resource resource = iterator.next();

                        if (resourceMap.containsKey(resource.getId()))
                        {
                            if (!overwriteObjects)
                            {
                                iterator.remove();
                                // Rejected resources are recorded for getFailedObjects and
                                // reported as a count by log.
                                failedObjects.add(resource);
                            }
                            else
                            {
                                RemoveResourceCommand command = new RemoveResourceCommand();
                                command.setResource((Resource) resourceMap.getEntryBy(resource.getId()));

                                transaction.addCommand(command);
                            }
                        }
                    }
                }

                AddResourceCollectionCommand command = new AddResourceCollectionCommand();
                command.setResources(resources);

                transaction.addCommand(command);
                // Adds the size after filtering, which is the number handed to the add command.
                importedResources += resources.size();
            }
        }
    }
}
