package com.weltavex.core.base.model.violations;

import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.ParameterBag;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.helper.Locator;

/**
 * A violation which is {@link IObservable} for changed values.
 *
 */
public abstract class AbstractViolation extends ParameterBag implements IObservable {
	private static final long serialVersionUID = 1L;

	/**
	 * referenced {@link Locator}, can be null, linked to the source of the violation.
	 */
	protected Locator causedBy;
	/**
	 * No ordering between start and end is enforced here; both stay 0 until set, and any long
	 * value is accepted.
	 */
	protected long start;
	protected long end;

	/**
	 * Creates a new {@link AbstractViolation} with a given id, name and type.
	 * 
	 * @param id
	 *            to set.
	 * @param name
	 *            to set.
	 * @param type
	 *            to set.
	 * @see ParameterBag#ParameterBag(String, String, String)
	 */
	public AbstractViolation(String id, String name, String type) {
		super(id, name, type);
	}

	/**
	 * Only delegates; causedBy, start and end are not handled here, so each subclass copies them
	 * itself, as SimpleViolation.getCopy does.
	 */
	@Override
	protected void deepCopy(ParameterizedElement p) {
		super.deepCopy(p);
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	/**
	 * Abstract so every concrete violation has to define its own equality.
	 */
	@Override
	abstract public boolean equals(Object obj);

	public Locator getCausedBy() {
		return causedBy;
	}

	public void setCausedBy(Locator causedBy) {
		this.causedBy = causedBy;
	}

	/**
	 * Covariant return, so copies stay typed as violations.
	 */
	@Override
	abstract public AbstractViolation getCopy();
}
