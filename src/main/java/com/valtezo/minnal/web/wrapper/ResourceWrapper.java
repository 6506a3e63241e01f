/*
 * Extends the element wrapper for a resource, adding a second lazily loaded list of wrappers for
 * the parameters of the resource's bounds. That list belongs to its own
 * ParameterizedElementWrapper, built with the same flags. The dirty check and reset cover both
 * lists, and the constructor links the action wrapper, which therefore must not be null.
 */
package com.valtezo.minnal.web.wrapper;

import com.valtezo.minnal.web.helper.FacesHelper;
import com.weltavex.core.base.model.Bounds;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.helper.FeatherliteIdHelper;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

/**
 * Backing bean for a resource.
 */
public class ResourceWrapper extends ParameterizedElementWrapper<Resource> {

	private static final long serialVersionUID = 1L;
	protected Resource resource;
	protected ResourceActionWrapper actionWrapper;
	protected ParameterizedElementWrapper<Bounds> bounds;
	protected List<ParameterWrapper<Bounds>> boundsList;

	public ResourceWrapper(ResourceActionWrapper actionWrapper, boolean removable, boolean editable,
			boolean includeHidden) {
		super(removable, editable, includeHidden);
		this.actionWrapper = actionWrapper;
		this.actionWrapper.setResourceWrapper(this);
	}

	/**
	 * For a type registered with FeatherliteIdHelper the id goes through stripPrefix; for any
	 * other type the full id is returned.
	 */
	public String getShortId() {
		if (FeatherliteIdHelper.isResourceRegistered(getType())) {
			return FeatherliteIdHelper.stripPrefix(getId());
		}
		else {
			return getId();
		}
	}

	@Override
	public void setWrappedObject(Resource resource) {
		// Kept as a Resource so getResource and getBounds need no cast; the super call then runs
		// the overridden reset, which clears the bounds as well.
		this.resource = resource;
		super.setWrappedObject(resource);
	}

	public ResourceActionWrapper getActionWrapper() {
		return actionWrapper;
	}

	public Resource getResource() {
		return resource;
	}

	public List<ParameterWrapper<Bounds>> getBounds() throws RemoteException {
		if (boundsList != null) {
			return boundsList;
		}

		// A fresh bounds wrapper is built for each load and becomes the parent of the bound
		// parameters, so their editability follows this resource's editable flag.
		bounds = new ParameterizedElementWrapper<Bounds>(removable, editable, includeHidden);
		bounds.setWrappedObject(resource.getBounds());
		boundsList = RSPRemoteHelper.getWrapperFactory(FacesHelper.getLoginHost(), FacesHelper.getLoginPort())
				.wrapParametersFor(this.bounds, includeHidden);

		return boundsList;
	}

	/**
	 * Never triggers loading; before getBounds has run it returns an immutable empty list.
	 */
	public List<ParameterWrapper<Bounds>> getDirtyBounds() {
		if (boundsList == null) {
			return Collections.emptyList();
		}

		return ParameterActionWrapper.getDirtyParameters(boundsList);
	}

	@Override
	public boolean isDirty() {
		if (super.isDirty()) {
			return true;
		}

		if (this.boundsList != null) {
			for (ParameterWrapper<Bounds> bound : this.boundsList) {
				if (bound.isDirty()) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void reset() {
		super.reset();

		if (bounds != null) {
			bounds.reset();
		}
		bounds = null;

		// Clearing before dropping the reference also empties any list an earlier getBounds call
		// handed out.
		if (boundsList != null) {
			boundsList.clear();
		}
		boundsList = null;
	}
}
