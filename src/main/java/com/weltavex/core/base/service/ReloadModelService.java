/*
 * Re-imports the model file that is currently loaded by building an import argument with every
 * switch and model clearing turned on, then running the inherited import. The argument passed in
 * is ignored.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.i18n.RSPMessages;

import java.io.File;

public class ReloadModelService
extends ImportModelService
{
    private static final long serialVersionUID = 1L;
    
    public ServiceResult doService(final ServiceArgument argument) throws Exception {
        final Argument result = this.getArgumentInstance();
        final String modelFile = RSPContainerHelper.getCurrentModelFile();
        final File curModel = new File(modelFile);
        // Checked here before the inherited import repeats its own canRead check, so an unreadable
        // current file gets this more specific message.
        if (!curModel.exists() || !curModel.canRead()) {
            throw RSPMessages.newRspMsgEx("Can not read currently loaded XML model file " + curModel);
        }
        result.overwriteObjects = true;
        result.clearModel = true;
        // path is set and fileType left null, so the inherited import finds the file from the
        // directory path.
        result.path = curModel.getParent();
        result.fileName = curModel.getName();
        result.importTemplates = true;
        result.importResources = true;
        result.importOrders = true;
        result.importScripts = true;
        result.importWorkCalendars = true;
        result.importWorkflows = true;
        return super.doService(result);
    }
}
