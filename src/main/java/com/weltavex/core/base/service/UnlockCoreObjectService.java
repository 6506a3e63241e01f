/*
 * Releases the lock on a root core object found through a locator. doService resolves the object
 * with FeatherliteAgent.getRootObject and hands it to unlockObject, which casts the object's lock
 * to a ReentrantLock and unlocks it. The calling thread must already hold that lock; otherwise the
 * failure is only logged.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.helper.Locator;

import java.util.concurrent.locks.ReentrantLock;

public class UnlockCoreObjectService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) {

		Argument argument = (Argument) arg;

		ICoreObject rsp_object = (ICoreObject) FeatherliteAgent.getRootObject(argument.locator);

		unlockObject(rsp_object);

		// SUCCESS is returned even when unlocking failed, because unlockObject catches
		// IllegalMonitorStateException itself.
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * Helper method which unlocks the given object's lock
	 */
	private void unlockObject(ICoreObject rsp_object) {

		ReentrantLock reentrantLock = (ReentrantLock) rsp_object.getLock();
		try {
			// ReentrantLock.unlock lowers the hold count by one, so a lock the same thread
			// acquired twice is still held after this call.
			reentrantLock.unlock();
			logger.info("The core object with id " + rsp_object.getId() + " was unlocked.");
		} catch (IllegalMonitorStateException e) {
			logger.error("The current thread is not the holder of the lock of the core object with id " + rsp_object.getId() + ".");
			logger.error(e, e);
		}
	}

	/**
	 * Argument of the Service
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public Locator locator;
	}

}
