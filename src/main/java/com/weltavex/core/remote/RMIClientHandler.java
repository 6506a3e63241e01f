package com.weltavex.core.remote;

import ch.eitchnet.privilege.i18n.PrivilegeException;
import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RMIAgentObserver;
import com.weltavex.core.remote.rmi.RmiFileDeletion;
import com.weltavex.core.remote.rmi.RmiFilePart;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote entry point for client sessions. Every call except authenticate takes the Certificate
 * that authenticate returned, and any call can fail with RemoteException.
 */
public interface RMIClientHandler extends Remote {

	/**
	 * Remote method for adding a configured AgentObserver.
	 * The observer is a class which implements the RMIAgentObserver
	 * Interface.
	 * 
	 * The Observer will be notified if a special event ocures and than does
	 * something (e.g. gives some changed data to a rcp app).
	 * 
	 * @param observer -
	 *            implementation of the RMIAgentObserver Inteface
	 * @param certificate -
	 *            is a Certificate Object valid for the session, which
	 *            contains the Permission to add a RMIAgentObserver in the
	 *            Observer List.
	 * @throws RemoteException
	 */
	public void addRMIObserver(String agentName,
			RMIAgentObserver<?> observer,
			Certificate certificate) throws RemoteException;

	/**
	 * Remote Method for removing the Observer from List of Observers.
	 * 
	 * @param observer -
	 *            implementation of the RMIAgentObserver Inteface. Must be
	 *            the same object as was added with addRMIObserver method.
	 * @param certificate -
	 *            is a Certificate Object valid for the session, which
	 *            contains the Permission to remove a RMIAgentObserver from the
	 *            Observer List.
	 * @throws RemoteException
	 */
	public void removeRMIObserver(String agentName,
			RMIAgentObserver<?> observer,
			Certificate certificate) throws RemoteException;


	/**
	 * The returned Certificate identifies the session in all other calls on this interface.
	 */
	public Certificate authenticate(String username, String password)
			throws RemoteException;

	public boolean invalidateSession(Certificate certificate)
			throws RemoteException;

	/**
	 * Reports an invalid certificate by throwing PrivilegeException instead of returning a result.
	 */
	public void isCertificateValid(Certificate certificate)
			throws RemoteException, PrivilegeException;

	public void handleFilePart(RmiFilePart filePart, Certificate certificate)
			throws RemoteException;

	public boolean deleteFile(RmiFileDeletion rmiFileDelete, Certificate certificate)
			throws RemoteException;

	/**
	 * Takes an RmiFilePart and returns one, so each call moves a single part.
	 */
	public RmiFilePart requestFile(RmiFilePart filePart, Certificate certificate)
			throws RemoteException;
}
