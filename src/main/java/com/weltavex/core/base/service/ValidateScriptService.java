/*
 * Checks one script, looked up by id, against its own validation policy. doService reads the
 * script map, throws an RSPException when no script has that id, then fetches the policy
 * registered under ValidationPolicy's simple class name. It throws another RSPException if isValid
 * returns false.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.policy.ValidationPolicy;

/**
 * This service checks whether the given script is valid.
 */
public class ValidateScriptService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		Argument argument = (Argument) arg;

		Script rsp_script = RSPContainerHelper.getScriptMap(true).getEntryBy(argument.id);
		
		if (rsp_script == null) {
			// The properties fill the placeholders in the message; for example, className becomes
			// "script" and key becomes the requested id.
			RSPException e = new RSPException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound");
			e.addProperty("className", "script");
			e.addProperty("key", argument.id);
			throw e;
		}

		// check the script against its validation policy
		ValidationPolicy validationPolicy = (ValidationPolicy) rsp_script.getPolicyBy(ValidationPolicy.class.getSimpleName());
		// The script must carry a policy stored under ValidationPolicy's simple class name, and
		// the cast requires that policy to be a ValidationPolicy.
		if (!validationPolicy.isValid(rsp_script)) {
			RSPException e = new RSPException("Script with id " + rsp_script.getId() + " is invalid.", "datamodel.invalidType");
			e.addProperty("object", "Script");
			e.addProperty("objectId", rsp_script.getId());
			e.addProperty("className", validationPolicy.getName());
			throw e;
		}

		// Reached only when the lookup and the validation both pass.
		return new SimpleServiceResult(ServiceResult.SUCCESS);

	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Argument of the Service
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public String id;
	}
}
