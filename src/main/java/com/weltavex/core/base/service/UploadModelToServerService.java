/*
 * Copies this server's whole model to another server. doService reads the resource, order, script,
 * work calendar and workflow maps as lists and puts them into an UploadModelService argument. It
 * then runs that service through RSPRemoteHelper against the given host and port, using the given
 * certificate. Because UploadModelService clears the model it runs on first, the call is refused
 * with an error result when the host and port both equal RSPRemoteHelper's defaults.
 */
package com.weltavex.core.base.service;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.util.List;

/**
 * This service uploads all model objects from the current server to the server
 * at the given host and port. The supplied server location is contacted using
 * {@link RSPRemoteHelper} for remote service execution.
 * 
 * Note: This service does no locking of the model.
 */
public class UploadModelToServerService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		Argument argument = (Argument) arg;

		// The upload goes ahead when either the host name or the port differs from the defaults;
		// for example, the default host with another port passes. hostName must not be null.
		if (!argument.hostName.equals(RSPRemoteHelper.getDefaultHost()) || argument.hostPort != RSPRemoteHelper.getDefaultPort()) {
			UploadModelService uploadService = new UploadModelService();
			UploadModelService.Argument uploadArg = uploadService.getArgumentInstance();

			// The lists are read from the local maps at the moment of the call, not taken from
			// this Argument's own list fields.
			uploadArg.resources = RSPContainerHelper.getResourceMap(true).asList();
			uploadArg.orders = RSPContainerHelper.getOrderMap(true).asList();
			uploadArg.scripts = RSPContainerHelper.getScriptMap(true).asList();
			uploadArg.workCalendars = RSPContainerHelper.getWorkCalendarMap(true).asList();
			uploadArg.workflows = RSPContainerHelper.getWorkflowMap(true).asList();

			try {

				// Any exception from the remote call is caught and returned as an error result
				// with the exception's localized message, so it does not reach the caller.
				return RSPRemoteHelper.doService(uploadService, uploadArg, argument.hostName, argument.hostPort, argument.certificate);

			} catch (Exception e) {
				logger.error(e, e);
				return SimpleServiceResult.error(e.getLocalizedMessage());
			}
		} else {
			return SimpleServiceResult.error("Source server and destination server are the same: " + argument.hostName + ":" + argument.hostPort
					+ ". Can not upload model! This would kill the servers data model!!");
		}

	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public String hostName;
		public int hostPort;
		public List<Resource> resources;
		public List<Order> orders;
		public List<Script> scripts;
		public List<Workflow> workflows;
		public List<WorkCalendar> workCalendars;
		public Certificate certificate;
	}
}
