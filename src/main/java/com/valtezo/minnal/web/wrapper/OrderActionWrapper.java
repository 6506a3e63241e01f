package com.valtezo.minnal.web.wrapper;

import com.valtezo.minnal.web.helper.FacesHelper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ManagementData;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SetOrderDataService;
import com.weltavex.core.base.service.SetOrderStateService;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs the services that persist an OrderWrapper's edits. setOrderWrapper must be called before
 * save or remove.
 */
public class OrderActionWrapper implements Serializable {

	/**
	 * Logger for the wrapper
	 */
	protected static final Logger logger = Logger
			.getLogger(OrderActionWrapper.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The decorated order wrapper
	 */
	protected OrderWrapper orderWrapper;

	/**
	 * Sets the decorated order wrapper.
	 */
	public void setOrderWrapper(OrderWrapper orderWrapper) {
		this.orderWrapper = orderWrapper;
	}

	/**
	 * Saves the changed name, date, state, parameters and management data of
	 * the decorated order wrapper and then resets it.
	 * 
	 * @return an error message, or null on success.
	 */
	public String save() {
		// Steps run in this order: name and date, state, parameters, management data. The first
		// failure returns at once. Earlier steps stay saved, and the wrapper is not reset, so its
		// dirty flags remain.
		if (!orderWrapper.isEditable())
			return "Access Denied";

		// The edits are taken before the first service: its update resets this wrapper when a
		// session's view shows it.
		PlanningState newState = orderWrapper.isStateDirty() ? orderWrapper.getState() : null;
		List<ParameterWrapper<Order>> dirtyParameters = orderWrapper.getDirtyParameters();
		List<ParameterWrapper<ManagementData>> dirtyIdData = orderWrapper.getDirtyManagementData();

		if (orderWrapper.isNameDirty() || orderWrapper.isDateDirty()) {
			SetOrderDataService service = new SetOrderDataService();
			SetOrderDataService.Argument argument = service.getArgumentInstance();

			// Only the dirty fields are filled in; the others keep the argument defaults.
			argument.orderId = orderWrapper.getId();

			if (orderWrapper.isNameDirty())
				argument.name = orderWrapper.getName();

			if (orderWrapper.isDateDirty())
				argument.date = orderWrapper.getDate();
			
			ServiceResult sr;
			sr = RSPContainerHelper.getServiceHandler(true).doService(service, argument,
					FacesHelper.getCertificate());
			
			// Only SUCCESS counts. Otherwise the service text is returned on one line:
			// "a\r\nb" becomes "a b".
			if (sr.getStatus() != ServiceResult.SUCCESS) {
				return sr.getText().replaceAll("\\n", " ")
						.replaceAll("\\r", "");
			}
		}

		if (newState != null) {
			SetOrderStateService service = new SetOrderStateService();

			SetOrderStateService.Argument argument = service
					.getArgumentInstance();

			argument.orderId = orderWrapper.getId();
			argument.targetState = newState;

			ServiceResult sr = RSPContainerHelper.getServiceHandler(true).doService(service, argument,
					FacesHelper.getCertificate());
			
			if (sr.getStatus() != ServiceResult.SUCCESS) {
				return sr.getText().replaceAll("\\n", " ")
						.replaceAll("\\r", "");
			}
		}

		if (!dirtyParameters.isEmpty()) {

			String savedErrorMsg;
			for (ParameterWrapper<Order> pw : dirtyParameters) {
				savedErrorMsg = pw.getActionWrapper().save();
				if (savedErrorMsg != null)
					return savedErrorMsg;
			}
		}

		if (!dirtyIdData.isEmpty()) {
			String savedErrorMsg;
			for (ParameterWrapper<ManagementData> nw : dirtyIdData) {
				savedErrorMsg = nw.getActionWrapper().save();
				if (savedErrorMsg != null)
					return savedErrorMsg;
			}
		}

		// The reset runs only after every step has succeeded.
		orderWrapper.reset();
		return null;
	}

	/**
	 * Only checks whether the decorated order wrapper is editable; nothing is
	 * removed.
	 * 
	 * @return an error message, or null if editable.
	 */
	public String remove() {
		if (!orderWrapper.isEditable())
			return "Access Denied";

		return null;
	}

}
