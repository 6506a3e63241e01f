/*
 * Replaces the local data model with the model held by another server. doService refuses when the
 * target is the local default host and port. Otherwise it queries the remote server for work
 * calendars, scripts, resources, orders and workflows, all before anything local is cleared. It
 * then adds each collection in its own transaction, binds all workflows to the schedule, and
 * restarts the control handler if one exists. Argument carries the certificate, host and port used
 * by every remote call.
 */
package com.weltavex.core.base.service;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AddOrderCollectionCommand;
import com.weltavex.core.base.command.AddResourceCollectionCommand;
import com.weltavex.core.base.command.AddScriptCollectionCommand;
import com.weltavex.core.base.command.AddWorkCalendarCollectionCommand;
import com.weltavex.core.base.command.AddWorkflowCollectionCommand;
import com.weltavex.core.base.command.BindAllWorkflowsToScheduleCommand;
import com.weltavex.core.base.command.ClearModelHelper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.navigator.AgentToOrderNavigator;
import com.weltavex.core.base.query.navigator.AgentToResourceNavigator;
import com.weltavex.core.base.query.navigator.AgentToScriptNavigator;
import com.weltavex.core.base.query.navigator.AgentToWorkCalendarNavigator;
import com.weltavex.core.base.query.navigator.AgentToWorkflowNavigator;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Service that downloads the data model from a remote server.
 */
public class DownloadModelFromServerService extends AbstractService {

    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     * 
     * <p>
     * This service will clear the model and download all WorkCalendars, Scripts, Resources, Orders and
     * Workflows from the remote server
     * </p>
     */
    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {

        Argument argument;
        argument = (Argument) arg;

        // Host and port must both match the local defaults to be refused; the same host on another
        // port proceeds. Returning an error result instead of throwing leaves the local model
        // untouched.
        if (argument.hostName.equals(RSPRemoteHelper.getDefaultHost())
                && argument.hostPort == RSPRemoteHelper.getDefaultPort().intValue())
            return SimpleServiceResult
                    .error("Source server and destination server are the same: "
                            + argument.hostName + ":" + argument.hostPort
                            + ". Can not download model! This would kill the servers data model!!");

        // Runs before any query, with the same certificate, host and port that every later query
        // uses.
        RSPRemoteHelper.isCertificateValid(argument.certificate, argument.hostName, argument.hostPort);

        logger.info("Downloading model from remote server ".concat(argument.hostName).concat(":")
                .concat(Integer.toString(argument.hostPort)).concat("..."));

        logger.info("Downloading WorkCalendars...");
        // Each type is fetched with a MultiSelectorQuery over its agent navigator; if any query
        // throws, the method stops before the model is cleared.
        List<WorkCalendar> workCalendars = RSPRemoteHelper.doQuery(
                new MultiSelectorQuery(new AgentToWorkCalendarNavigator()), argument.hostName,
                argument.hostPort, argument.certificate);

        logger.info("Downloading Scripts...");
        @SuppressWarnings("unchecked")
        List<Script> scripts = RSPRemoteHelper.doQuery(new MultiSelectorQuery(
                new AgentToScriptNavigator()), argument.hostName, argument.hostPort, argument.certificate);
        // filter duplicate scripts
        List<Script> uniqueScripts = new LinkedList<Script>();
        // Only scripts are deduplicated, by equals through contains, keeping first occurrences in
        // order: a download of [A, B, A] becomes [A, B]. Each check scans the list, so cost grows
        // with the square of the script count.
        for (Script script : scripts) {
            if (!uniqueScripts.contains(script)) {
                uniqueScripts.add(script);
            }
        }

        logger.info("Downloading Resources...");
        List<Resource> resources = RSPRemoteHelper.doQuery(new MultiSelectorQuery(
                new AgentToResourceNavigator()), argument.hostName, argument.hostPort, argument.certificate);

        logger.info("Downloading Orders...");
        List<Order> orders = RSPRemoteHelper.doQuery(
                new MultiSelectorQuery(new AgentToOrderNavigator()), argument.hostName,
                argument.hostPort, argument.certificate);

        logger.info("Downloading Workflows...");
        List<Workflow> workflows = RSPRemoteHelper.doQuery(new MultiSelectorQuery(
                new AgentToWorkflowNavigator()), argument.hostName, argument.hostPort, argument.certificate);

        // The local model is cleared only once everything has been downloaded.
        ClearModelHelper.clearModel();

        // Each collection gets its own transaction and commit, in the order work calendars,
        // resources, orders, scripts, workflows; a throw from one commit ends the method after the
        // earlier commits have already run.
        RSPTransaction rspTransaction = FeatherliteAgent.getTransaction(this);
        AddWorkCalendarCollectionCommand awcCommand = new AddWorkCalendarCollectionCommand();
        awcCommand.setWorkCalendars(workCalendars);
        rspTransaction.addCommand(awcCommand);
        rspTransaction.commit();

        rspTransaction = FeatherliteAgent.getTransaction(this);
        AddResourceCollectionCommand arcCommand = new AddResourceCollectionCommand();
        arcCommand.setResources(resources);
        rspTransaction.addCommand(arcCommand);
        rspTransaction.commit();

        rspTransaction = FeatherliteAgent.getTransaction(this);
        AddOrderCollectionCommand aocCommand = new AddOrderCollectionCommand();
        aocCommand.setOrders(orders);
        rspTransaction.addCommand(aocCommand);
        rspTransaction.commit();

        // add the downloaded scripts
        rspTransaction = FeatherliteAgent.getTransaction(this);
        AddScriptCollectionCommand scCommand = new AddScriptCollectionCommand();
        // The deduplicated list is added, not the raw download.
        scCommand.setScripts(uniqueScripts);
        rspTransaction.addCommand(scCommand);
        rspTransaction.commit();

        rspTransaction = FeatherliteAgent.getTransaction(this);
        AddWorkflowCollectionCommand awcmd = new AddWorkflowCollectionCommand();
        awcmd.setWorkflows(workflows);
        rspTransaction.addCommand(awcmd);
        rspTransaction.commit();

        logger.info("Done.");

        // bind all workflows to schedule now, if all were downloaded
        logger.info("Running BindAllWorkflowsToScheduleCommand command...");
        // Binding is a separate transaction that starts only after the workflow commit has
        // returned.
        rspTransaction = FeatherliteAgent.getTransaction(this);
        rspTransaction.addCommand(new BindAllWorkflowsToScheduleCommand());
        rspTransaction.commit();

        logger.info("Done.");

        // When the helper returns null, no restart happens and the method still succeeds; only an
        // existing handler is rerun.
        ControlHandler controlHandler = RSPContainerHelper.getControlHandler(false);
        if (controlHandler != null) {
            logger.info("Restarting ControlHandler...");
            controlHandler.runRSP();
        }

        // Reached only after every commit has returned.
        return new SimpleServiceResult();
    }

    @Override
    public Argument getArgumentInstance() {
        // Argument is an inner class, so it is created through a service instance.
        return new Argument();
    }

    /**
     * {@link DownloadModelFromServerService}'s Argument for service Argument's which contains certificate,
     * host and port details of target server. If the server and given host/port are equals to each other
     * then show an error
     */
    public class Argument implements ServiceArgument {

        private static final long serialVersionUID = 1L;

        public Certificate certificate;

        public String hostName;

        /**
         * Compared with the int value of the default port to decide whether the target is the
         * local server.
         */
        public int hostPort;
    }
}
