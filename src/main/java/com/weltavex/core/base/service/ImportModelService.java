/*
 * Imports an agent model from a readable file into the running system. It validates the argument,
 * finds the file either by file type or by a plain directory path, stops the control handler if
 * there is one, optionally clears the current model, and runs the importer with the per-category
 * switches. It then binds all workflows to the schedule in one transaction. The handler is
 * restarted in a finally block, so a failed import does not leave it stopped, and objects the
 * importer reports as failed turn the result into an error listing their locators.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.BindAllWorkflowsToScheduleCommand;
import com.weltavex.core.base.command.ClearModelHelper;
import com.weltavex.core.base.command.ImportAgentModelFromFile;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.i18n.RSPMessages;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ImportModelService
extends AbstractService
{
    private static final long serialVersionUID = 3L;

    public ServiceResult doService(final ServiceArgument argument) throws Exception
    {
        final Argument args = (Argument)argument;
        // A file name is always required; the path and file type only decide which directory it is
        // looked up in.
        if (args.fileName == null || args.fileName.isEmpty()) {
            throw RSPMessages.newRspMsgEx("No fileName was given!");
        }
        // At least one of path or fileType must be non-empty; when both are given, the file type
        // wins below.
        if ((args.path == null || args.path.isEmpty()) && (args.fileType == null || args.fileType.isEmpty())) {
            throw RSPMessages.newRspMsgEx("Neither the path, nor the file type was given!");
        }
        File model = null;
        if (args.fileType != null && !args.fileType.isEmpty()) {
            model = RSPConfig.getFilePath(args.fileType, args.fileName);
        }
        else {
            // Path and name are joined with a forward slash, so a path of /data and a name of
            // m.xml give /data/m.xml.
            model = new File(String.valueOf(args.path) + "/" + args.fileName);
        }
        // canRead is false both for a missing file and for one without read permission, so both
        // cases are reported as not found.
        if (!model.canRead()) {
            String msg = null;
            if (args.fileType != null) {
                msg = "The model ".concat(args.fileName).concat(" could not be found for file type " + args.fileType + "!");
            }
            else {
                msg = "The model ".concat(args.fileName).concat(" at path ").concat(model.getAbsolutePath()).concat(" could not be found!");
            }
            throw RSPMessages.newRspMsgEx(msg);
        }
        // The handler may be null, in which case the import runs without stopping or restarting
        // anything.
        final ControlHandler ctrlHandler = RSPContainerHelper.getControlHandler(false);
        if (ctrlHandler != null) {
            ctrlHandler.stopRSP();
        }
        final ImportAgentModelFromFile importer = new ImportAgentModelFromFile();
        try {
            if (!args.clearModel) {
                logger.info("Not clearing model as requested.");
            }
            else {
                // Clearing happens before the importer is configured, and the importer is told
                // through setModelCleared whether it ran.
                ClearModelHelper.clearModel();
            }
            // The resolved file is split back into directory and name because the importer takes
            // them separately.
            importer.setPath(model.getParent());
            importer.setFileName(model.getName());
            importer.setModelCleared(args.clearModel);
            importer.setOverwriteObjects(args.overwriteObjects);
            importer.setImportTemplates(args.importTemplates);
            importer.setImportOrders(args.importOrders);
            importer.setImportResources(args.importResources);
            importer.setImportWorkflows(args.importWorkflows);
            importer.setImportWorkCalendars(args.importWorkCalendars);
            importer.setImportScripts(args.importScripts);
            importer.importModel();
            // The binding runs only after importModel returns normally and inside the try, so it
            // completes before the handler is restarted.
            final RSPTransaction tr = FeatherliteAgent.getTransaction(ImportModelService.class);
            tr.addCommand(new BindAllWorkflowsToScheduleCommand());
            tr.commit();
        }
        finally {
            if (ctrlHandler != null) {
                ctrlHandler.runRSP();
            }
        }
        // Read after the finally block, so failures are reported only when neither importModel nor
        // the commit threw.
        final List<IAgentObject> failedObjects = importer.getFailedObjects();
        if (!failedObjects.isEmpty()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(RSPMessages.getString("rsp.import.failed.objects"));
            sb.append("\n");
            final Iterator<IAgentObject> iterator = failedObjects.iterator();
            while (iterator.hasNext()) {
                final IAgentObject obj = iterator.next();
                sb.append(obj.getLocator());
                // The separator goes only between entries, so two failures A and B give the header
                // line, then A, a newline and B, with no trailing newline.
                if (iterator.hasNext()) {
                    sb.append("\n");
                }
            }
            return SimpleServiceResult.error(sb.toString());
        }
        return new SimpleServiceResult();
    }
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    /**
     * A non-static inner class, so instances are created through getArgumentInstance on a service
     * object.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 3L;
        public String path;
        public String fileType;
        public String fileName;
        public boolean clearModel;
        public boolean overwriteObjects;
        public boolean importResources;
        public boolean importOrders;
        public boolean importWorkflows;
        public boolean importScripts;
        public boolean importWorkCalendars;
        public boolean importTemplates;
        
        /**
         * Every switch defaults to true, so a fresh argument clears the model and imports all
         * categories with overwriting unless the caller turns options off.
         */
        public Argument() {
            this.clearModel = true;
            this.overwriteObjects = true;
            this.importResources = true;
            this.importOrders = true;
            this.importWorkflows = true;
            this.importScripts = true;
            this.importWorkCalendars = true;
            this.importTemplates = true;
        }
    }
}
