package com.weltavex.core.userMgmt;

import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.UserRep;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.helper.RSPRemoteHelper;

/**
 * Helper class providing methods for dealing with the PrivilegeHandler
 * 
 */
public class PrivilegeHelper {
	/**
	 * This method returns true if the user of the given certificate is an
	 * Admin user.
	 * 
	 * @param certificate
	 * @return true if admin
	 */
	public static boolean isAdmin(Certificate certificate) {
		// local or remote?
		FeatherlitePrivilegeHandler privilegeHandler = RSPContainerHelper
				.getPrivilegeHandler(false);
		// With a local handler the user comes from it; otherwise it is fetched remotely using the
		// certificate.
		UserRep userRep;
		if (privilegeHandler != null) {
			// local
			userRep = privilegeHandler.getUser(certificate.getUsername());
		} else {
			// remote
			userRep = RSPRemoteHelper.getUserRep(certificate.getUsername(),
					certificate);
		}

		// Admin only if FeatherliteAdmin is directly among the user's role names.
		return userRep.getRoles().contains(
				FeatherlitePrivilegeHandler.FEATHERLITE_PRIVILEGED_ADMIN);
	}
}
