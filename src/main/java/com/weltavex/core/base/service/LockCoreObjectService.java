/*
 * Looks up a core object by locator and tries to take its reentrant lock, waiting up to one
 * second, then keeps the thread busy once the lock is held. The outcome is only logged, and
 * doService reports success whether or not the lock was obtained.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.helper.Locator;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LockCoreObjectService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    public ServiceResult doService(final ServiceArgument argument) {
        final Argument arg = (Argument)argument;
        final ICoreObject co = (ICoreObject)FeatherliteAgent.getRootObject(arg.locator);
        this.lockObject(co);
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
    
    private boolean lockObject(final ICoreObject co) {
        // The cast assumes getLock returns a ReentrantLock; any other lock type raises
        // ClassCastException.
        final ReentrantLock lock = (ReentrantLock)co.getLock();
        try {
            // tryLock waits at most 1000 ms, and because the lock is reentrant, a thread that
            // already holds it succeeds at once.
            if (lock.tryLock(1000L, TimeUnit.MILLISECONDS)) {
                logger.info("The core object with id " + co.getId() + " was successfully locked.");
                // keeps the calling thread busy for ten seconds after taking the lock
                Thread.sleep(10000L);
                return true;
            }
            logger.info("The core object with id " + co.getId() + " could not be locked.");
            return false;
        }
        catch (InterruptedException e) {
            logger.error("The current thread was interrupted while or before waiting for locking the core object with id " + co.getId() + ".");
            logger.error(e, e);
            return false;
        }
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public Locator locator;
    }
}
