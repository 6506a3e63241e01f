/*
 * Turns JSF button actions on one parameter into checks and a remote save, and reports each
 * outcome both as a global FacesMessage and as a log line. setParameterWrapper must run before any
 * other method, because every method reads parameterWrapper; ParameterWrapper's constructor calls
 * it when it is given this object. validate(ActionEvent) and save(ActionEvent) report to the user,
 * while save() returns an error text or null so that ResourceActionWrapper can chain several
 * saves. validateParameterValue parses the edited text into the wrapper's new value, save() sends
 * that value through SetParameterService, and a successful save resets the wrapper so its text is
 * read again.
 */
package com.valtezo.minnal.web.wrapper;

import com.valtezo.minnal.web.helper.FacesHelper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SetParameterService;
import com.weltavex.core.helper.ParameterHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * Backing bean for a parameter.
 */
public class ParameterActionWrapper<T extends ParameterizedElement> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected static final Logger logger = Logger.getLogger(ParameterActionWrapper.class);

	/**
	 * The parameter this bean acts on; it is null until setParameterWrapper runs, and every method
	 * dereferences it.
	 */
	protected ParameterWrapper<T> parameterWrapper;

	public void setParameterWrapper(ParameterWrapper<T> parameterWrapper) {
		this.parameterWrapper = parameterWrapper;
	}

	/**
	 * Warns and stops when nothing was edited; otherwise it parses the current text through
	 * validateParameterValue, which also stores the parsed value, or null on failure, as the
	 * wrapper's new value. Messages use a null client id, so they are global.
	 */
	public void validate(ActionEvent event) {
		if (! parameterWrapper.isDirty()) {
			String msg = "No changes have been made to parameter " + parameterWrapper.getId() + " / " + parameterWrapper.getName();
			logger.error(msg);

			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_WARN, msg, null);
			FacesContext.getCurrentInstance().addMessage(null, message);
			return;
		}

		String errorMsg = validateParameterValue(parameterWrapper);
		if (errorMsg != null) {
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR,
					"Value is not valid: " + parameterWrapper.getValueAsString(), errorMsg);
			FacesContext.getCurrentInstance().addMessage(null, message);

			logger.error(message.getSummary() + ": " + errorMsg);
		} else {
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, "Value is valid", null);
			FacesContext.getCurrentInstance().addMessage(null, message);
			logger.info(message.getSummary() + ": " + message.getDetail());
		}
	}

	public void save(ActionEvent event) {
		// Editability is checked before dirtiness, so a read-only parameter gets Access Denied
		// even when nothing was edited.
		if (! parameterWrapper.isEditable()) {
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR,
					"Could not save the parameter " + parameterWrapper.getId(), "Access Denied");
			FacesContext.getCurrentInstance().addMessage(null, message);
			logger.error(message.getSummary() + ": " + "Access Denied");
			return;
		}

		if (! parameterWrapper.isDirty()) {
			String msg = "No changes have been made to parameter " + parameterWrapper.getId() + " / " + parameterWrapper.getName();
			logger.error(msg);

			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, msg, null);
			FacesContext.getCurrentInstance().addMessage(null, message);
			return;
		}

		// save() repeats the editable and dirty checks and also validates; a null result means the
		// value was stored.
		String errorMsg = save();
		if (errorMsg == null) {
			String msg = "Successfully saved parameter " + parameterWrapper.getId() + " / " + parameterWrapper.getName();
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_INFO, msg, null);
			FacesContext.getCurrentInstance().addMessage(null, message);
			logger.info(message.getSummary() + ": " + message.getDetail());
		} else {
			FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR,
					"Could not save the parameter " + parameterWrapper.getId(), errorMsg);
			FacesContext.getCurrentInstance().addMessage(null, message);
			logger.error(message.getSummary() + ": " + errorMsg);
		}
	}

	/**
	 * Returns null when the save succeeds or nothing changed, and otherwise a one-line reason.
	 * Validation must come before the argument is built, because it fills the new value that is
	 * sent as parameterValue.
	 */
	public String save() {
		if (! parameterWrapper.isEditable()) {
			return "Access Denied";
		}

		if (! parameterWrapper.isDirty()) {
			logger.warn(parameterWrapper.getWrappedObject().getLocator() + " is not dirty!");
			return null;
		}

		String errorMsg = validateParameterValue(parameterWrapper);
		if (errorMsg != null) {
			return "Value for parameter " + parameterWrapper.getWrappedObject().getLocator() + " is not valid: " + parameterWrapper.getValueAsString() + ". Reason: " + errorMsg;
		}

		SetParameterService setParameterService = new SetParameterService();
		SetParameterService.Argument arg = setParameterService.getArgumentInstance();
		// The service finds the owning element by the parent's locator and the parameter by its id
		// within that element.
		arg.locator = parameterWrapper.getWrappedObject().getParent().getLocator();
		arg.parameterId = parameterWrapper.getId();

		// The name is sent only when it changed; otherwise parameterName keeps whatever the
		// argument instance holds.
		if (parameterWrapper.isNameDirty()) {
			arg.parameterName = parameterWrapper.getName();
		}

		arg.parameterValue = parameterWrapper.getNewValue();

		ServiceResult result = RSPContainerHelper.getServiceHandler(true)
				.doService(setParameterService, arg, FacesHelper.getCertificate());
		// The service text may span lines: "\n" becomes a space and "\r" is dropped, so "a\r\nb"
		// becomes "a b" and fits in one message.
		if (result.getStatus() != ServiceResult.SUCCESS) {
			return result.getText().replaceAll("\\n", " ").replaceAll("\\r", "");
		}

		// Clearing the edits makes the wrapper rebuild its display text from the wrapped
		// parameter.
		parameterWrapper.reset();
		return null;
	}

	/**
	 * Returns Access Denied unless the parameter is both editable and removable, each of which
	 * also needs an editable parent; otherwise it returns null.
	 */
	public String remove() {
		if ((! parameterWrapper.isEditable()) || (! parameterWrapper.isRemovable())) {
			return "Access Denied";
		}

		return null;
	}

	/**
	 * Keeps, in list order, the parameters with a changed name or value and logs each one's
	 * locator. An empty input gives an empty list, and the result is a new list, so clearing it
	 * leaves the input untouched.
	 */
	public static <T extends ParameterizedElement> List<ParameterWrapper<T>> getDirtyParameters(List<ParameterWrapper<T>> parameters) {
		List<ParameterWrapper<T>> dirtyParameters = new ArrayList<ParameterWrapper<T>>();

		for (ParameterWrapper<T> parameter : parameters) {
			if (! parameter.isDirty()) {
				continue;
			}

			dirtyParameters.add(parameter);
			logger.info("Value is dirty: " + parameter.getWrappedObject().getLocator().toString());
		}

		return dirtyParameters;
	}

	/**
	 * Validates the selected parameter value in the parameter.
	 * @return <code>null</code>, if valid further <code>exception</code> message.
	 */
	public static String validateParameterValue(ParameterWrapper<?> parameter) {
		// An unchanged value is taken from the parameter, not from the text shown for an empty one.
		String newValue = parameter.isValueDirty() ? parameter.getValueAsString() : parameter.getWrappedObject().getValueAsString();

		// The target type is chosen from the simple class name of the wrapped parameter's runtime
		// class, so that subclass decides how the text is converted. Any exception from parsing
		// lands in the catch.
		try {
			// Set the new value
			parameter.setNewValue(ParameterHelper.parseToValueByClassName(newValue, parameter.getWrappedObject().getClass().getSimpleName()));
		} catch (Exception e) {
			// Parsing failed. Reset the parsed Value
			parameter.setNewValue(null);
			// The stale parsed value has already been cleared above, so a later save() cannot send
			// a value from an earlier, valid text.
			return e.getLocalizedMessage();
		}

		return null;
	}
}
