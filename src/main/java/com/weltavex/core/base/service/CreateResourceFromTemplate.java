/*
 * Creates a resource from a template resource. doService looks the template up in the resource map
 * and throws an RSPException when it is absent. Otherwise it commits one command with the
 * template, the trimmed new id and the name.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.CreateResourceFromTemplateCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * Creates Resource from Template
 *
 */
public class CreateResourceFromTemplate extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument arg) {
	Argument argument = (Argument) arg;

	// Templates are read from the same resource map as ordinary resources, and the entry found is
	// cast to Resource when the command is filled.
	IAgentObject resource = RSPContainerHelper.getResourceMap(true).getEntryBy(argument.templateId);

	if (resource == null)
	    throw new RSPException("$something with id $id does not exist", "rsp.notExistWithId", "something",
		    "Template", "id", argument.templateId);

	// Trimming turns " R1 " into "R1"; a null resourceId throws NullPointerException here, after
	// the template check has passed.
	String id = argument.resourceId.trim();

	CreateResourceFromTemplateCommand command = new CreateResourceFromTemplateCommand();
	command.setTemplate((Resource) resource);
	command.setId(id);
	command.setName(argument.resourceName);

	RSPTransaction tx = FeatherliteAgent.getTransaction(this);
	tx.addCommand(command);
	tx.commit();
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    public class Argument implements ServiceArgument {
	private static final long serialVersionUID = 1L;

	public String resourceId;

	public String templateId;

	public String resourceName;
    }
}
