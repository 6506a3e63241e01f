/*
 * Bundles a registered remote observer with its session's certificate, a privilege value and a
 * list of selectors. It exposes them as a Restrictable, so privilege checks can be made against
 * the registration.
 */
package com.weltavex.core.remote;

import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.Restrictable;

import com.weltavex.core.base.RMIAgentObserver;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.query.RSPSelector;

import java.util.List;

public class RmiRemoteObserver implements Restrictable {

	private final Certificate certificate;
	private final String privilegeValue;
	private final RMIAgentObserver<IObservable> rmiAgentObserver;
    /**
     * Stored as passed in, without a copy, so this object shares the caller's list.
     */
    private final List<RSPSelector> selectors;

	public RmiRemoteObserver(Certificate certificate, String privilegeValue, RMIAgentObserver<IObservable> rmiAgentObserver, List<RSPSelector> selectors) {
		this.certificate = certificate;
		this.privilegeValue = privilegeValue;
		this.rmiAgentObserver = rmiAgentObserver;
		this.selectors = selectors;
	}

	@Override
	public String toString() {
		return "RemoteObserver [privilegeName=" + this.getPrivilegeName() + ", privilegeValue=" + this.privilegeValue
				+ ", certificate=" + this.certificate + ", rmiAgentObserver=" + this.rmiAgentObserver + "]";
	}

	@Override
	public String getPrivilegeName() {
		// The privilege name is the fully qualified class name, so any privilege rule for remote
		// observers has to be configured under that exact name.
		return RmiRemoteObserver.class.getName();
	}

	@Override
	public Object getPrivilegeValue() {
		return this.privilegeValue;
	}

	public Certificate getCertificate() {
		return this.certificate;
	}

	public RMIAgentObserver<IObservable> getRmiAgentObserver() {
		return this.rmiAgentObserver;
	}

	public List<RSPSelector> getSelectors() {
		return this.selectors;
	}
}
