package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.helper.Locator;

/**
 * This service validates the object at the given locator with the policy of
 * the given key and type.
 */
public class ValidatePolicyService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		Argument argument = (Argument) arg;

		// The object at the locator must also implement IPolicyContainer, or the cast below throws
		// ClassCastException.
		ICoreObject rsp_object = (ICoreObject) FeatherliteAgent.getRootObject(argument.locator);

		// get the policy from the policy handler and validate the object
		RSPContainerHelper.getPolicyHandler(true).getPolicy(argument.policyKey, argument.policyType)
				.validate((IPolicyContainer) rsp_object);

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

		public String policyType;
		public Locator locator;
		public String policyKey;

	}
}
