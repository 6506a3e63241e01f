/*
 * Holds one reported error: its id, creation time and code are fixed at construction, while
 * priority, active flag, lifecycle state and cause can change. Services look errors up in the
 * error handler, change them in place and then pass them to a transaction filter. The active flag
 * gates state moves: setStateToSeen and setStateToClosed act only on an inactive error, whereas
 * setState and getCopy write the state directly. Identity rests on the id alone.
 */
package com.weltavex.core.errorHandling.model;

import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.helper.Locator;

import org.dom4j.Element;

/**
 * Die Klasse stellt einen Error dar.
 * 
 *
 */
public class RSPError extends ParameterizedElement implements IObservable {

	private static final long serialVersionUID = 1L;

	public static final String DETAILS_PARAM_ID = "details";

	protected final long date;
	protected final String errorCode;

	protected ErrorPriority priority;
	protected boolean active;
	protected ErrorState state;
	protected String cause;

	/**
	 * A new error starts active, at normal priority and in state created.
	 */
	public RSPError(String id, long date, String errorCode) {
		setId(id);
		this.date = date;
		this.errorCode = errorCode;
		this.priority = ErrorPriority.normal;
		this.active = true;
		this.state = ErrorState.created;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public ErrorPriority getPriority() {
		return priority;
	}

	public void setPriority(ErrorPriority priority) {
		this.priority = priority;
	}

	public ErrorState getState() {
		return state;
	}

	/**
	 * Ignored while the error is active; e.g. an active error stays created after this call, and
	 * the same holds for setStateToClosed.
	 */
	public void setStateToSeen() {
		if (!active) {
			this.state = ErrorState.seen;
		}
	}

	public void setStateToClosed() {
		if (!active) {
			this.state = ErrorState.closed;
		}
	}

	public void setActiveToFalse() {
		this.active = false;
	}

	public void setActiveToTrue() {
		this.active = true;
	}

	public long getDate() {
		return date;
	}

	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public Element toDom() {
		return null;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Equality and hash use only the id, so two errors with the same id but different codes count
	 * as equal in sets and maps.
	 */
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RSPError)) {
			return false;
		}
		RSPError e = (RSPError) o;
		return this.id.equals(e.getId());
	}

	/**
	 * Uses setActive and setState rather than the guarded setters, so a seen or closed state is
	 * copied even when the source error is active.
	 */
	@Override
	public RSPError getCopy() {
		RSPError e = new RSPError(getId(), date, errorCode);
		e.setPriority(priority);
		e.setActive(active);
		e.setState(state);
		e.setCause(cause);
		super.deepCopy(e);
		return e;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setState(ErrorState state) {
		this.state = state;
	}

	@Override
	public ParameterizedElement getParent() {
		return null;
	}

	@Override
	public void setParent(ParameterizedElement parent) {

	}

	/**
	 * The locator path is the runtime simple class name followed by the id, so for the subclass it
	 * starts with RSPActionError.
	 */
	@Override
	public Locator getLocator() {
		Locator locator = new Locator();
		locator.append(this.getClass().getSimpleName());
		locator.append(getId());
		return locator;
	}
}
