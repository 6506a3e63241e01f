/*
 * Creates a resource from a template copy with the given id and name, sets its type to the
 * template's id, and adds it with an AddResourceCommand that undo later reverses.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;

public class CreateResourceFromTemplateCommand extends AbstractCommand {

	protected Resource template;
	protected String id;
	protected String name;
	protected Resource resource;
	protected AddResourceCommand command;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Resource getResource() {
		return resource;
	}

	public void setTemplate(Resource template) {
		this.template = template;
	}

	public void doCommand() {

		if (template == null) {
			throw new RSPException("resource Template is null!", "rsp.null", "something", "resource Template");
		}

		// A missing name becomes "?", so a null name still gives a named resource.
		String resourceName = (this.name == null)? "?" : this.name;
		
		resource = template.getCopy();
		resource.setId(this.id);
		resource.setName(resourceName);
		resource.setType(template.getId());

		command = new AddResourceCommand();
		command.setResource(resource);
		command.doCommand();
	}

	public void undo() {

		// Only undoes when doCommand got far enough to create the inner command.
		if (command != null) {
			command.undo();
		}
	}	
}
