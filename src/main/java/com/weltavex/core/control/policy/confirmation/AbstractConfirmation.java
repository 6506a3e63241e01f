package com.weltavex.core.control.policy.confirmation;

import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.control.policy.ConfirmationPolicy;

import org.apache.log4j.Logger;

/**
 * Base for confirmation policies. Every task event callback is a no-op, so subclasses override
 * only the events they react to, and validate accepts any container.
 */
public abstract class AbstractConfirmation extends AbstractPolicy implements
		ConfirmationPolicy {

	private static final long serialVersionUID = 1L;

	protected static Logger logger = Logger
			.getLogger(AbstractConfirmation.class);

	/**
	 * The default implementation of the method: Does nothing and returns
	 * without modifying the tasks state.
	 * 
	 * @param task
	 */
	public void executed(Task task) {
	}

	/**
	 * The default implementation of the method: Does nothing and returns
	 * without modifying the tasks state.
	 * 
	 * @param task
	 */
	public void error(Task task) {
	}

	/**
	 * The default implementation of the method: Does nothing and returns
	 * without modifying the tasks state.
	 * 
	 * @param task
	 */
	public void warning(Task task) {
	}

	/**
	 * The default implementation of the method: Does nothing and returns
	 * without modifying the tasks state.
	 * 
	 * @param task
	 */
	public void execution(Task task) {
	}

	/**
	 * The default implementation of the method: Does nothing and returns
	 * without modifying the tasks state.
	 * 
	 * @param task
	 */
	public void stopped(Task task) {
	}

	/**
	 * The default implementation of the method: Does nothing and returns
	 * without modifying the tasks state.
	 * 
	 * @param task
	 */
	public void created(Task task) {
	}

	/**
	 * The default implementation of the method: Does nothing and returns
	 * without modifying the tasks state.
	 * 
	 * @param task
	 */
	public void started(Task task) {
	}

	/**
	 * The default implementation of the method: Does nothing and returns
	 * without modifying the tasks state.
	 * 
	 * @param task
	 */
	public void planned(Task task) {
	}

	/**
	 * @see com.weltavex.core.control.policy.ConfirmationPolicy#getName()
	 */
	public String getName() {
		// The fully qualified class name serves as the policy name, so each subclass gets a
		// distinct name without overriding this.
		return this.getClass().getName();
	}

	/**
	 * @see com.weltavex.core.control.policy.ConfirmationPolicy#getType()
	 */
	public String getType() {
		// Every confirmation policy reports the same type string, whatever its subclass.
		return "ConfirmationPolicy";
	}
	
	/**
	 * @see com.weltavex.core.base.policy.AbstractPolicy#validate(com.weltavex.core.base.model.IPolicyContainer)
	 */
	@Override
	public void validate(IPolicyContainer container) {
		// Nothing special to validate for policies derived from this abstract
		// class
	}

}
