package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Command for setting the quantity Parameter on the Objectives of a task.
 * The top level Workflow and the Resource of the Task are locked, the
 * Parameter is set through an internally used SetParameterCommand. Afterwards
 * the locked objects are added to the ObjectFilter as updated.
 * <p>
 * The Objectives of the Task must contain a Parameter object with the ID
 * "quantity", otherwise an RSPException is thrown.
 * <p>
 * On undo of the command, the SetParameterCommand.undo() method is called which
 * restores the former parameter state.
 * 
 */
public class SetTaskQuantityObjectiveCommand extends AbstractCommand {

	/**
	 * the ID of the quantity parameter on the objectives
	 */
	protected static final String QUANTITY_KEY = "quantity";
	/** the changed Task */
	private Task task;
	/** the new value of the quantity objective */
	private double quantity;
	/** the command for setting the parameter */
	private SetParameterCommand setParameterCommand;

	/**
	 * Locks the top level Workflow and the Resource of the Task using
	 * getLockObjects(). It retrieves the Objectives from the Task, sets the new
	 * quantity Parameter value on them and then adds the locked objects to the
	 * ObjectFilter as updates.
	 * <p>
	 * If the Task is not set or the Objectives don't contain the quantity
	 * Parameter, an RSPException is thrown.
	 * <p>
	 * If the quantity Parameter value can not be set, the SetParameterCommand
	 * throws an exception.
	 * For more details, check {@link SetParameterCommand#doCommand()}
	 */
	@Override
	public void doCommand() {
		// Checked before any lock is taken, so a missing Task leaves nothing locked.
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}
		// The same set is reused after the parameter is set, so exactly the locked objects are
		// reported to the filter as updated.
		Set lockObjects = getLockObjects();
		lockObjects(lockObjects);
		Objectives objectives = task.getObjectives();
		setParameterCommand = new SetParameterCommand();
		if (!objectives.hasParameter(QUANTITY_KEY)) {
			String errorMessage = "Parameter with id "
					+ QUANTITY_KEY
					+ " not found on parameterized element " //$NON-NLS-1$
					+ task.getId();
			RSPException exception = new RSPException(errorMessage, "datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", QUANTITY_KEY);
			exception.addProperty("parent", "Objectives");
			exception.addProperty("parentId", objectives.getId());
			throw exception;
		}
		setParameterCommand.setElement(objectives);
		setParameterCommand.setParameterId(QUANTITY_KEY);
		setParameterCommand.setParameterValue(quantity);
		// If this throws, the loop below never runs and no updates are reported.
		setParameterCommand.doCommand();

		// Every element is an ICoreObject because getLockObjects adds only the top level Workflow
		// and the Resource.
		for (Iterator iterator = lockObjects.iterator(); iterator.hasNext();) {
			ICoreObject lockObject = (ICoreObject) iterator.next();
			TransactionThreadLocal.getTransaction().getFilter().update(lockObject);
		}
	}

	/**
	 * sets the parameterized Task
	 * 
	 * @param task
	 *            the parameterized Task
	 */
	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * sets the new quantity value
	 * 
	 * @param quantity
	 *            the new quantity value
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	/**
	 * Collects the top level Workflow and the Resource of the Task.
	 * 
	 * @return a Set containing the top level Workflow and the Resource of the
	 *         Task
	 */
	private Set<ICoreObject> getLockObjects() {
		// A HashSet holds each object once, so if the Workflow and the Resource are the same
		// object it is locked and reported only once.
		Set set = new HashSet();
		set.add(task.getTopLevelWorkflow());
		set.add(task.getResource());
		return set;
	}

	@Override
	public void undo() {
		// Requires that doCommand got as far as creating setParameterCommand; until then the field
		// is null.
		setParameterCommand.undo();
	}

}
