/*
 * Saves every pending edit of one resource: its name through SetParameterizedElementFieldsService,
 * then each changed parameter and each changed bounds parameter through its own
 * ParameterActionWrapper. It stops at the first failure and returns that text; null means every
 * step succeeded, and the resource wrapper is then reset. setResourceWrapper must run first, and
 * ResourceWrapper's constructor calls it.
 */
package com.valtezo.minnal.web.wrapper;

import com.valtezo.minnal.web.helper.FacesHelper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Bounds;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SetParameterizedElementFieldsService;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Backing bean for a resource.
 */
public class ResourceActionWrapper implements Serializable {

	protected static final Logger logger = Logger.getLogger(ResourceActionWrapper.class);

	private static final long serialVersionUID = 1L;
	protected ResourceWrapper resourceWrapper;

	public void setResourceWrapper(ResourceWrapper resourceWrapper) {
		this.resourceWrapper = resourceWrapper;
	}

	public String save() {
		if (! resourceWrapper.isEditable()) {
			return "Access Denied";
		}

		// The edits are taken before the first service: its update resets this wrapper when a
		// session's view shows it.
		List<ParameterWrapper<Resource>> dirtyParameters = resourceWrapper.getDirtyParameters();
		List<ParameterWrapper<Bounds>> dirtyBounds = resourceWrapper.getDirtyBounds();

		// The element-level service runs only for a name change; the element is located by the
		// resource's locator.
		if (resourceWrapper.isNameDirty()) {
			SetParameterizedElementFieldsService setParameterizedElementFieldsService = new SetParameterizedElementFieldsService();
			SetParameterizedElementFieldsService.Argument arg = setParameterizedElementFieldsService.getArgumentInstance();
			arg.locator = resourceWrapper.getResource().getLocator();

			if (resourceWrapper.isNameDirty()) {
				arg.name = resourceWrapper.getName();
			}

			ServiceResult result = RSPContainerHelper.getServiceHandler(true)
					.doService(setParameterizedElementFieldsService, arg, FacesHelper.getCertificate());
			if (result.getStatus() != ServiceResult.SUCCESS) {
				return result.getText().replaceAll("\\n", " ").replaceAll("\\r", "");
			}
		}

		// Each parameter save resets only that parameter, so after a failure the earlier ones stay
		// saved and the later ones stay pending.
		if (! dirtyParameters.isEmpty()) {
			for (ParameterWrapper<Resource> dirtyParameter : dirtyParameters) {
				String errorMsg = dirtyParameter.getActionWrapper().save();
				if (errorMsg != null) {
					return errorMsg;
				}
			}
		}

		if (! dirtyBounds.isEmpty()) {
			for (ParameterWrapper<Bounds> dirtyBound : dirtyBounds) {
				String errorMsg = dirtyBound.getActionWrapper().save();
				if (errorMsg != null) {
					return errorMsg;
				}
			}
		}

		// Reset drops both cached lists, so the next getParameters and getBounds calls load them
		// again.
		resourceWrapper.reset();
		return null;
	}

	/**
	 * Checks the permission only: Access Denied when the resource is not editable, null otherwise.
	 */
	public String remove() {
		if (! resourceWrapper.isEditable()) {
			return "Access Denied";
		}

		return null;
	}
}
