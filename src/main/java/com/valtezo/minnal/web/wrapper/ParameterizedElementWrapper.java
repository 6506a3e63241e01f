/*
 * Wraps an element that has a name and parameters; its parameter wrappers are built lazily by a
 * remote wrapper factory on the first getParameters call and cached until reset. The flags are
 * fixed at construction, and setWrappedObject resets every pending edit, so a newly set element
 * starts clean. The dirty check covers a pending name and the parameters already loaded;
 * parameters that were never loaded cannot be dirty.
 */
package com.valtezo.minnal.web.wrapper;

import com.valtezo.minnal.web.helper.FacesHelper;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Backing bean for an element bearing parameters and name.
 */
public class ParameterizedElementWrapper<T extends ParameterizedElement> implements Wrapper<T> {

	protected static final Logger logger = Logger.getLogger(ParameterizedElementWrapper.class);

	private static final long serialVersionUID = 1L;
	protected T parameterizedElement;
	protected boolean removable;
	protected boolean editable;
	protected boolean includeHidden;
	protected String newName;
	protected String newType;
	/**
	 * Null until the first getParameters call and again after reset.
	 */
	protected List<ParameterWrapper<T>> parameters;

	public ParameterizedElementWrapper(boolean removable, boolean editable, boolean includeHidden) {
		this.removable = removable;
		this.editable = editable;
		this.includeHidden = includeHidden;
	}

	@Override
	public void setWrappedObject(T parameterizedElement) {
		this.parameterizedElement = parameterizedElement;
		reset();
	}

	@Override
	public T getWrappedObject() {
		return parameterizedElement;
	}

	public List<ParameterWrapper<T>> getParameters() throws RemoteException {
		if (parameters != null) {
			return parameters;
		}

		// The factory is reached through the login host and port, receives this wrapper as the
		// owner, and gets includeHidden passed on.
		parameters = RSPRemoteHelper.getWrapperFactory(FacesHelper.getLoginHost(), FacesHelper.getLoginPort())
				.wrapParametersFor(this, includeHidden);

		return parameters;
	}

	/**
	 * Never triggers loading; before the first load it returns an immutable empty list.
	 */
	public List<ParameterWrapper<T>> getDirtyParameters() {
		if (parameters == null) {
			return Collections.emptyList();
		}

		return ParameterActionWrapper.getDirtyParameters(parameters);
	}

	@Override
	public String getId() {
		return parameterizedElement.getId();
	}

	@Override
	public String getName() {
		if (newName != null) {
			return newName;
		}

		return parameterizedElement.getName();
	}

	/**
	 * Typing the stored name back clears the pending name.
	 */
	public void setName(String newName) {
		if (! parameterizedElement.getName().equals(newName)) {
			this.newName = newName;
		} else {
			this.newName = null;
		}
	}

	public String getType() {
		if (newType != null) {
			return newType;
		}

		return parameterizedElement.getType();
	}

	public boolean isRemovable() {
		return removable;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isNameDirty() {
		if (newName != null) {
			return true;
		}

		return false;
	}

	public boolean isDirty() {
		if (isNameDirty()) {
			return true;
		}

		if (this.parameters != null) {
			for (ParameterWrapper<T> parameter : this.parameters) {
				if (parameter.isDirty()) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void reset() {
		this.newName = null;
		this.newType = null;
		if (parameters != null) {
			// Clearing before dropping the reference also empties any list an earlier
			// getParameters call handed out.
			this.parameters.clear();
		}
		this.parameters = null;
	}
}
