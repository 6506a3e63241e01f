/*
 * Sets the duration parameter of a task's objectives by building and running a nested
 * SetParameterCommand under the duration key, after locking the task's top-level workflow and
 * resource. undo delegates to that nested command, so it needs doCommand to have run first.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.Task;

import java.util.HashSet;
import java.util.Set;

public class SetTaskDurationObjectiveCommand extends AbstractCommand {
	protected static final String DURATION_KEY = "duration";
	
	private Task task;
	
	private long duration;
	
	private SetParameterCommand setParameterCommand;

	public void doCommand() {
		if(task == null) {
			throw new RSPException("Task is null!",
					"rsp.null", "something",
					"Task");
		}
		
		// Lock the Objects that are modified in this command
		lockObjects(getLockObjects());
		
		Objectives objectives = task.getObjectives();
		
		setParameterCommand = new SetParameterCommand();
		
		if(setParameterCommand != null) {
			setParameterCommand.setElement(objectives);
			setParameterCommand.setParameterId(DURATION_KEY);
			// The primitive duration field defaults to 0 when setDuration is never called, so that
			// value would be written.
			setParameterCommand.setParameterValue(this.duration);

			setParameterCommand.doCommand();
		}
	}
	
	public void setTask(Task task) {
		this.task = task;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	/**
	 * Both calls here need task to be non-null, which doCommand checks before calling this method.
	 */
	private Set<ICoreObject> getLockObjects() {
		Set<ICoreObject> lockObjects = new HashSet<ICoreObject>();
		
		// Add all objects that are changed
		lockObjects.add(task.getTopLevelWorkflow());
		lockObjects.add(task.getResource());

		return lockObjects;
	}
	
	@Override
	public void undo() {
		setParameterCommand.undo();
	}
}
