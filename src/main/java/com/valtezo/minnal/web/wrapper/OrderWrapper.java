package com.valtezo.minnal.web.wrapper;

import com.valtezo.minnal.web.helper.FacesHelper;
import com.weltavex.core.base.model.ManagementData;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.helper.FeatherliteIdHelper;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDateFormat;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Editable view of an Order. Pending edits are held in newDate and newState and are dropped by
 * reset.
 */
public class OrderWrapper extends ParameterizedElementWrapper<Order> {

	private static final long serialVersionUID = 1L;

	/**
	 * List of registered planning states
	 */
	public static final SelectItem[] PLANNING_STATE_SELECTION_ITEMS;

	static {
		// One item per enum constant, in declaration order, labelled by toString.
		PlanningState[] states = PlanningState.values();
		PLANNING_STATE_SELECTION_ITEMS = new SelectItem[states.length];

		for (int i = 0; i < states.length; i++) {
			PlanningState state = states[i];
			PLANNING_STATE_SELECTION_ITEMS[i] = new SelectItem(state,
					state.toString());
		}
	}
	
	public static final SelectItem[] PROCESSING_STATE_SELECTION_ITEMS;

	static {
		ProcessingState[] states = ProcessingState.values();
		PROCESSING_STATE_SELECTION_ITEMS = new SelectItem[states.length];

		for (int i = 0; i < states.length; i++) {
			ProcessingState state = states[i];
			PROCESSING_STATE_SELECTION_ITEMS[i] = new SelectItem(state,
					state.toString());
		}
	}

	public String getShortId() {
		// The prefix is stripped only for registered order types. Other types return the full id.
		if (FeatherliteIdHelper.isOrderRegistered(getType())) {
			return FeatherliteIdHelper.stripPrefix(getId());
		}
		else {
			return getId();
		}
	}

	/**
	 * The action wrapper decorating this wrapper
	 */
	protected OrderActionWrapper actionWrapper;

	/**
	 * The actual Order instance
	 */
	protected Order order;

	/**
	 * Saves the changed date
	 */
	protected Long newDate;

	/**
	 * Saves the changed state
	 */
	protected PlanningState newState;
	
	/**
	 * Saves the changed proc state
	 */
	protected ProcessingState newProcessingState;

	/**
	 * Wrapper to manage ManagementData
	 */
	protected ParameterizedElementWrapper<ManagementData> managementData;

	/**
	 * List of management data points to be updated
	 */
	protected List<ParameterWrapper<ManagementData>> managementDataList;

	/**
	 * Constructor
	 * 
	 * @param removable
	 *            if true remove operation is allowed
	 * @param editable
	 *            if true edit operation is allowed
	 * @param includeHidden
	 *            if true hidden parameters are included
	 */
	public OrderWrapper(OrderActionWrapper actionWrapper, boolean removable,
			boolean editable, boolean includeHidden) {
		super(removable, editable, includeHidden);
		this.actionWrapper = actionWrapper;
		// Links the action wrapper back to this wrapper. An action wrapper shared between two
		// OrderWrappers would act only on the last one constructed.
		this.actionWrapper.setOrderWrapper(this);
	}

	/**
	 * Implements the setWrappedObject method from Wrapper
	 * 
	 * @param origin
	 *            the object to wrap
	 */
	public void setWrappedObject(Order origin) {
		// The base class is given the same order, so its parameters belong to this order.
		order = origin;
		super.setWrappedObject(origin);
	}

	/**
	 * Returns the wrapped object
	 * 
	 * @return order
	 */
	public Order getWrappedObject() {
		return order;
	}

	/**
	 * Returns the decorated action Wrapper
	 */
	public OrderActionWrapper getActionWrapper() {
		return actionWrapper;
	}

	/**
	 * Collects the list of management data points that have been modified.
	 * Override this method to collect dirty management data points for functional
	 * Wrappers.
	 * 
	 * @return a sub list, containing only management data points that have been
	 *         modified. If no management data point has been modified then an
	 *         empty list is returned. If the managementDataList is null, a zero
	 *         list is returned.
	 */
	public List<ParameterWrapper<ManagementData>> getDirtyManagementData() {
		// Management data that has never been loaded counts as having no dirty entries.
		if (managementDataList == null) {
			return Collections.emptyList();
		} else {
			return ParameterActionWrapper.getDirtyParameters(managementDataList);
		}
	}

	/**
	 * Retrieves a list of management data wrappers. Set includeHidden to false
	 * if the hidden attribute of the <code>ManagementData</code> objects shall
	 * be respected.
	 * 
	 * @return a modifiable list of <code>ParameterWrapper</code>s, never null
	 *         and at least a zero list.
	 */
	public List<ParameterWrapper<ManagementData>> getManagementData()
			throws RemoteException {
		// Loaded lazily, once, through the remote factory at the login host and port. Later calls
		// return the same list until reset, and a null order throws here.
		if (managementDataList == null) {
			managementData = new ParameterizedElementWrapper<ManagementData>(
					removable, editable, includeHidden);
			managementData.setWrappedObject(order.getManagementData());
			managementDataList = RSPRemoteHelper.getWrapperFactory(
					FacesHelper.getLoginHost(),
					FacesHelper.getLoginPort().intValue()).wrapParametersFor(
							managementData, includeHidden);
		}
		return managementDataList;
	}

	/**
	 * Retrieves the due date.
	 * 
	 * @return the due date, raw.
	 */
	public long getDate() {
		// A pending date takes precedence over the stored one. The same rule applies to the
		// states.
		if (newDate != null)
			return newDate.longValue();
		else
			return order.getDate();
	}

	/**
	 * Retrieves the due date.
	 * 
	 * @return the due date, formated.
	 */
	public String getDateAsIso8601() {
		RSPDateFormat dateFormat = ISO8601FormatFactory.getInstance()
				.getDateFormat();
		if (newDate != null)
			return dateFormat.format(newDate.longValue());
		else
			return dateFormat.format(order.getDate());
	}

	/**
	 * Changes the due date.
	 * 
	 * @param iso8601Date
	 *            a date string with ISO8601 format.
	 */
	public void setDateAsIso8601(String iso8601Date) {
		RSPDateFormat dateFormat = ISO8601FormatFactory.getInstance()
				.getDateFormat();
		long tempDate = dateFormat.parse(iso8601Date);

		if (newDate == null)
			newDate = Long.valueOf(tempDate);
		else if (tempDate != order.getDate())
			newDate = Long.valueOf(tempDate);
		else
			newDate = null;
	}

	/**
	 * Retrieves the order state.
	 * 
	 * @return the order state.
	 */
	public PlanningState getState() {
		if (newState != null)
			return newState;
		else
			return order.getState();
	}

	/**
	 * Changes the order state.
	 * 
	 * @param state
	 *            the new planning state.
	 */
	public void setState(PlanningState state) {
		// Only a state that differs from the stored one is recorded, which is what makes
		// isStateDirty true.
		if (!order.getState().equals(state))
			newState = state;
		else
			newState = null;
	}

	/**
	 * Returns the list of selectable planning state items.
	 */
	public SelectItem[] getPlanningStateSelections() {
		return PLANNING_STATE_SELECTION_ITEMS;
	}
	
	/**
	 * Retrieves the order proc state.
	 * 
	 * @return the proc state.
	 */
	public ProcessingState getProcessingState() {
		if (newProcessingState != null)
			return newProcessingState;
		else
			return order.getProcessingState();
	}

	/**
	 * Does nothing; the proc state is not changed here.
	 * 
	 * @param state
	 *            ignored.
	 */
	public void setProcessingState(ProcessingState state) {
	}

	/**
	 * Returns the list of selectable proc state items.
	 */
	public SelectItem[] getProcessingStateSelections() {
		return PROCESSING_STATE_SELECTION_ITEMS;
	}
	/**
	 * Returns the date modification status,
	 * 
	 * @return true if the due date has been changed, otherwise false.
	 */
	public boolean isDateDirty() {
		// Dirty means a pending value exists. It is not compared with the stored date.
		if (newDate != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the state modification status,
	 * 
	 * @return true if the order state has been changed, otherwise false.
	 */
	public boolean isStateDirty() {
		if (newState != null)
			return true;
		else
			return false;
	}

	
	/**
	 * Returns the proc state modification status,
	 * 
	 * @return true if the order state has been changed, otherwise false.
	 */
	public boolean isProcessingStateDirty() {
		if (newProcessingState != null)
			return true;
		else
			return false;
	}
	/**
	 * Checks whether the ParameterizedElementWrapper has been modified.
	 * 
	 * @return true if the wrapped element or at least one management data
	 *         point has been modified. Otherwise false.
	 */
	public boolean isDirty() {

		if (super.isDirty())
			return true;

		// Management data that was never loaded cannot be dirty.
		if (managementDataList == null) {
			return false;
		} else {
			for (ParameterWrapper<ManagementData> pw : managementDataList) {
				if (pw.isDirty())
					return true;
			}
			return false;
		}
	}

	/**
	 * Sets the wrapper back to the initial point and Removes changes to the
	 * wrapped <code>Order</code> instance.
	 */
	public void reset() {
		// Discards pending edits and the cached management data, so the next getManagementData
		// call wraps them again from the order.
		super.reset();

		// Reset the change flags
		newDate = null;
		newState = null;
		newProcessingState = null;

		if (managementData != null)
			managementData.reset();
		managementData = null;

		if (managementDataList != null)
			managementDataList.clear();
		managementDataList = null;
	}

}
