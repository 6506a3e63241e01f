/*
 * Hands a task to the RMI execution handler under the key pair of resource id and task type, with
 * this instance registered as the callback. The handler later calls processDone, which moves the
 * task into execution or error, and notify, which unregisters and confirms. The control handler
 * monitors the task after dispatch, and confirm and error stop that monitoring. Any failure in
 * execute is logged, the registration is undone, and the task is set to error.
 */
package com.weltavex.core.control.policy.execution;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.control.rmiexecution.RMIExecutionService;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.i18n.RSPMessages;

public class SimpleRMIExecution extends AbstractExecutionPolicy implements
		RMIExecutionService {

	public static final String REMOTE_CONNECTION = "remoteConnection";

	private static final long serialVersionUID = 1L;

	protected String key1;
	protected String key2;

	private boolean beingObserved;

	@Override
	public void execute() {
		try {
			// The keys are set before register so the callback is stored under the same pair that
			// process uses.
			key1 = task.getResourceId();
			key2 = task.getType();
			register();

			StringParameter rmiConnectionParameter = (StringParameter) task
					.getParameterBy(REMOTE_CONNECTION);
			if (rmiConnectionParameter == null) {
				throw RSPMessages.newRspMsgEx("Parameter " + REMOTE_CONNECTION
						+ " was not found on " + task.getLocator().toString());
			}
			String remoteConnection = rmiConnectionParameter.getValue();
			String host = RSPConfig.getProperty(RSPConfig.class.getName(),
					"registry.address", "localhost");
			int port = RSPConfig.getPropertyInt(RSPConfig.class.getName(),
					"registry.port", RSPRemoteHelper.DEFAULT_REGISTRY_PORT);

			// With a registry at localhost port 2000 and a duration of 500, this yields
			// localhost:2000;500.
			String resourceInfo = host + ":" + port + ";" + task.getDuration();

			RSPContainerHelper.getRMIExecutionHandler(true).process(key1, key2,
					resourceInfo, remoteConnection, this);

			// This records whether monitoring was accepted; confirm and error stop monitoring only
			// when this flag is true.
			beingObserved = RSPContainerHelper.getControlHandler(true)
					.monitor(task);
		} catch (Exception e) {
			logger.error(e, e);
			// The unregister call has its own try block so that a failure there is logged and
			// error still runs.
			try {
				unregister();
			} catch (Exception ue) {
				logger.error(ue, ue);
			}
			error(e.getLocalizedMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#reactivate()
	 */
	public void reactivate() {
		execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#stop()
	 */
	public void stop() {
		unregister();
	}

	@Override
	public void processDone(String serviceId, String taskType,
			boolean immediateSuccess) {
		logger.info("Received processDone on " + serviceId + " / " + taskType);
		if (immediateSuccess) {
			logger.info("Task execution commenced " + task.getId() + " / "
					+ task.getType() + " on " + task.getOrderNetId());
			inExecution();
		} else {
			error("Failed to set task in execution: " + task.getId() + " / "
					+ task.getType() + " on " + task.getOrderNetId());
		}
	}

	@Override
	public void notify(String serviceId, String taskType, Object payload) {
		logger.info("Received notification on " + serviceId + " / " + taskType
				+ " payload: " + payload);
		// The callback is removed from the handler before the task is confirmed.
		unregister();
		confirm();
	}

	@Override
	public void register() {
		// Falls back to the task's resource id and type when this is called before execute has set
		// the keys, for example from stop.
		if (key1 == null || key2 == null) {
			key1 = task.getResourceId();
			key2 = task.getType();
		}
		RSPContainerHelper.getRMIExecutionHandler(true).register(key1, key2,
				this);
	}

	@Override
	public void unregister() {
		if (key1 == null || key2 == null) {
			key1 = task.getResourceId();
			key2 = task.getType();
		}
		RSPContainerHelper.getRMIExecutionHandler(true).unregister(key1, key2,
				this);
	}

	@Override
	protected void confirm() {
		if (beingObserved) {
			RSPContainerHelper.getControlHandler(true).stopMonitoring(task);
		}

		super.confirm();
	}

	@Override
	protected void error(String text) {
		if (beingObserved) {
			RSPContainerHelper.getControlHandler(true).stopMonitoring(task);
		}

		super.error(text);
	}
}
