package com.weltavex.core.base.service;

import com.weltavex.core.base.command.SwitchPolicyCommand;
import com.weltavex.core.helper.PolicyRepresentation;

/**
 * switch the active policy of featherlite.
 *
 */
public class SwitchPolicyService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		Argument argument = (Argument) serviceArgument;

		SwitchPolicyCommand command = new SwitchPolicyCommand();
		command.setPolicyRepresentation(argument.policyRepresentation);
		// The command runs directly, not through a transaction, so it is neither grouped with
		// other changes nor committed here.
		command.doCommand();

		// SUCCESS whenever doCommand returns without throwing.
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		/**
		 * the representation of the policy to which to switch.
		 */
		public PolicyRepresentation policyRepresentation;
	}
}
