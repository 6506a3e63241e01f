package com.weltavex.core.base.transaction;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.ITransactionObject;
import com.weltavex.core.base.persistence.PersistenceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Representation of a transaction. A transaction can be used in order to lock a wanted amount of involved RSPObjects. Afterwards, any
 * {@link Command} can be executed within the given transaction context.
 * <p/>
 * To use a transaction, open one with the {@link TransactionThreadLocal} (which stores the transaction object in the threads local storage) and always add
 * the involved {@link ICoreObject}s.
 * 
 */
public class RSPTransaction
{
	/**
	 * Used for both the commit path and locking; debug-level guards keep string building off when
	 * debug is disabled.
	 */
	public final static Logger logger = Logger.getLogger(RSPTransaction.class);
	/**
	 * Duration in which the internal try lock method will block and try to lock the given object. If the object is not availably in this
	 * long time slot, an {@link RSPException} will be thrown.
	 */
	private final static long TRY_LOCK_DURATION = 10000;

	/**
	 * Each object appears here at most once, so the single unlock per object in unlockObjects
	 * matches the one successful tryLock in addLockObject.
	 */
	private Set<ICoreObject> lockObjects = Collections.synchronizedSet(new HashSet<ICoreObject>());
	private List<Command> commands = Collections.synchronizedList(new ArrayList<Command>());
	/**
	 * Mirrors commands for the duplicate check in addCommand; equality is decided by the commands'
	 * equals and hashCode.
	 */
	private Set<Command> addedCommands = new HashSet<Command>();
	private final Object callerClass;
	private boolean suppressIntrinsicUpdates = false;
	private ObjectFilter<ITransactionObject> filter;

	public RSPTransaction(Object callerClass)
	{
		this.callerClass = callerClass;
		filter = new ObjectFilter<ITransactionObject>();
		// With intrinsic persistence support, the persistence handler is set up for this
		// transaction as soon as it is constructed, before any command is added.
		init();

	}
	
	/**
	 * inits an RSP Transaction with the persistence handler, if intrinsic persistence support exists
	 * 
	 * 
	 */
	private void init()
	{
		// if an intrinsic persistence supporter exists then the transaction has to be initialized for that persistence supporter
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
		{
			RSPContainerHelper.getPersistenceHandler(true).initRSPTransaction();
		}

	}

	/**
	 * Performs all executed {@link Command}s. If an exception during each transaction occurred, all performed Commands will be undone in order
	 * to recover the original state and the exception is rethrown wrapped in an {@link RSPException}.
	 */
	public void commit()
	{

		long startTime = System.currentTimeMillis();
		if (logger.isDebugEnabled())
		{
			logger.debug("Commit transaction " + toString());
		}

		// With modified commands we mean objects that has been modified with the doCommand-method.
		final List<Command> modCommands = new ArrayList<Command>();
		// Set when the persistence commit fails, and thrown once every later step has run, unless
		// a failed command is already being reported.
		RSPException commitFailure = null;

		try
		{
			// if an intrinsic persistence supporter exists we should make sure that a starting method
			// is called before starting execution
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
			{
				RSPContainerHelper.getPersistenceHandler(true).startRSPTransaction();
			}

			for (final Command command : commands)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(this.toString() + " runs " + command.getClass().getSimpleName());
				}

				// Recorded before doCommand so a command that throws partway through is also
				// passed to undo.
				modCommands.add(command);
				command.doCommand();
			}
		} catch (Exception e)
		{
			logger.error(e, e);
			// Undo runs in reverse execution order and covers only the commands reached before the
			// failure; later commands never ran.
			undoCommands(modCommands);
			throw newFailure(e);
		} finally
		{
			// The finally block runs on success and failure alike, in this order: publish to
			// observers, persistence commit, persistence close, unlock, release the thread-local
			// slot. Publish and close failures are only logged, and a commit failure is thrown at
			// the end, so every later step still runs.
			try
			{
				publish();
			} catch (Exception e)
			{
				logger.error(e, e);
			}
			// If we have a persistent implementation for persistence support we should commit and close as last statement
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
			{
				final PersistenceHandler persistenceHandler = RSPContainerHelper.getPersistenceHandler(true);

				try
				{
					persistenceHandler.commitRSPTransaction();
				} catch (Exception e)
				{
					logger.error("Failed to commit " + this.toString());
					logger.error("Commands performed: ");
					for (final Command command : modCommands)
					{
						logger.error(" - " + command.getClass().getSimpleName());
					}
					logger.error("Exception while commiting. FAILED TRANSACTION: " + e, e);
					commitFailure = newFailure(e);
				}

				try 
				{
					persistenceHandler.closeRSPTransaction();
				} catch (Exception e)
				{
					logger.error("Failed to commit " + this.toString());
					logger.error("Commands performed: ");
					for (final Command command : modCommands)
					{
						logger.error(" - " + command.getClass().getSimpleName());
					}
					logger.error("Failed to close transaction: " + e.getLocalizedMessage(), e);
				}
			}
			// Locks are held until commit and close have returned, so no other transaction can
			// lock these objects in between.
			unlockObjects(lockObjects);
			// Clears this thread's slot so the next openTransaction on this thread creates a new
			// transaction.
			TransactionThreadLocal.releaseTransaction();
			final long endTime = System.currentTimeMillis();
			if (logger.isDebugEnabled())
			{
				logger.info(this.toString() + " took " + (endTime - startTime) + " milliseconds.");
			}
		}
		if (commitFailure != null)
		{
			throw commitFailure;
		}
	}

	/**
	 * The exception that reports a failed commit, naming this transaction and the cause's class.
	 */
	private RSPException newFailure(Exception e)
	{
		final RSPException exception = new RSPException("An exception occurred.", "rsp.message.exceptionOccurred", e);
		exception.addProperty("className", this.getClass().getSimpleName() + " " + this.toString());
		exception.addProperty("exception", e.getClass().getSimpleName());
		return exception;
	}

	/**
	 * Sends the removed, added and updated objects collected in the filter to the observer
	 * handler, per class key, in that order.
	 */
	private void publish()
	{
		final Set<String> updatableClasses = filter.keySet();
		final ObserverHandler oHandler = RSPContainerHelper.getObserverHandler(false);

		// Without an observer handler nothing is published and the collected changes are dropped.
		if (oHandler == null)
		{
			return;
		}

		for (final String clazz : updatableClasses)
		{
			final List<ITransactionObject> removed = filter.getRemoved(clazz);
			final List<ITransactionObject> added = filter.getAdded(clazz);
			final List<ITransactionObject> updated = filter.getUpdated(clazz);

			if (oHandler != null)
			{
				oHandler.remove(clazz, removed);
				oHandler.add(clazz, added);
				oHandler.update(clazz, updated);
			}
		}
	}

	/**
	 * Locks the wanted object and automatically adds it to the lock object set, if the object is not already contained and is not null. In order
	 * to remove the locks of all associated {@link ICoreObject}s, call {@link #unlockObjects(Set)} or use it in the more convenient version,
	 * {@link TransactionThreadLocal}.
	 * <p/>
	 * If the wanted object is already contained in the lockObjects set, it will simply be ignored and no lock will be acquired.
	 * 
	 * @param object
	 *            The wanted object which should be locked.
	 * @throws RSPException
	 *             If in a defined time slot the involved object could not be locked (duration can be set in the {@link #TRY_LOCK_DURATION}).
	 */
	public void addLockObject(ICoreObject object)
	{
		// Skipping objects already held keeps each ReentrantLock hold count at one, which the
		// single unlock in unlockObjects relies on.
		if (object == null || lockObjects.contains(object))
		{
			return;
		}

		// getLock must return a ReentrantLock; any other Lock type fails this cast with
		// ClassCastException.
		final ReentrantLock lock = (ReentrantLock) object.getLock();

		try
		{
			// Waits up to TRY_LOCK_DURATION, 10000 ms or 10 seconds, then gives up without holding
			// the lock.
			final boolean locked = lock.tryLock(TRY_LOCK_DURATION, TimeUnit.MILLISECONDS);

			if (!locked)
			{
				final String message = "Core object " + object.getLocator() + " could not be locked by transaction " + this.toString();
				final RSPException exception = new RSPException(message, "rsp.message");
				exception.addProperty("message", message);
				throw exception;
			} else
			{
				logger.debug(this.toString() + " locked " + object.getLocator());
				// Only objects actually locked are recorded, so unlockObjects never releases a
				// lock this transaction failed to get.
				lockObjects.add(object);
			}
		} catch (InterruptedException e)
		{
			// On interruption the lock is not held and the object is not recorded.
			final String message = "The current thread was interrupted while or before waiting for locking the core object with id "
					+ object.getLocator() + ".";
			logger.error(e, e);
			final RSPException exception = new RSPException(message, "rsp.message", e);
			exception.addProperty("message", message);
			throw exception;
		}
	}

	/**
	 * Locks each non-null object of the given set. For more information see {@link #addLockObject(ICoreObject)}.
	 * 
	 * @param objects
	 *            The objects which should be locked.
	 */
	public void addLockObjects(Set<ICoreObject> objects)
	{
		// The set itself must not be null; null elements are skipped.
		for (final ICoreObject object : objects)
		{
			if (object != null)
			{
				addLockObject(object);
			}
		}
	}

	/**
	 * This method is called when an exception occurs while the commands are executed. It calls undo on each of the given commands, the last first.
	 * <p>
	 * Because of this, don't throw an additional exception here. Just log the exception instead.
	 * 
	 * @param modifiedCommands
	 *            a list of commands which is undone.
	 */
	private void undoCommands(List<Command> modifiedCommands)
	{
		logger.info("The method 'undoCommands(List<Command>)' is called in " + this.toString());
		if (modifiedCommands.size() == 0)
		{
			logger.debug("No commands stored to be undone.");
		}

		for (int i = modifiedCommands.size() - 1; i >= 0; i--)
		{
			final Command modifiedCommand = modifiedCommands.get(i);
			logger.debug("call undo on command " + modifiedCommand);

			// Each undo has its own catch so one failing undo does not stop the remaining ones.
			try {
				modifiedCommand.undo();
			} catch (Exception e)
			{
				logger.error(e, e);
			}
		}

	}

	/**
	 * Tries to unlock the given objects. If the current thread is not the owner of the lock on an object, the resulting
	 * 'IllegalMonitorStateException' is caught and logged. Nevertheless this functions logs every try.
	 */
	public void unlockObjects(Set<ICoreObject> objects)
	{
		for (final ICoreObject object : objects)
		{
			if (object != null)
			{
				final ReentrantLock lock = (ReentrantLock) object.getLock();

				try
				{
					// Must run on the thread that locked the objects; from any other thread the
					// locks stay held and only errors are logged.
					lock.unlock();
					if (logger.isDebugEnabled())
					{
						logger.debug(this.toString() + " unlocked " + object.getLocator());
					}
				} catch (IllegalMonitorStateException e)
				{
					logger.error("The current thread is not the holder of the lock of the core object with id " + object.getLocator() + ".");
					logger.error(e, e);
				}
			}
		}
	}

	/**
	 * Adds the given command to the internal command list {@link #commands}. All stored commands in that list will be executed after calling the
	 * {@link #commit()} method.
	 * 
	 * @param command
	 *            The wanted command which should be added.
	 * @throws RSPException
	 *             If the given command is already part of the command list.
	 */
	public void addCommand(Command command)
	{
		// A command equal to one already added is rejected; commit runs commands in the order they
		// were added.
		if (addedCommands.contains(command))
		{
			final String message = "A instance of the command " + command.getClass().getSimpleName() + " is already stored in the set of commands";
			final RSPException exception = new RSPException(message, "rsp.message");
			exception.addProperty("message", message);
			throw exception;
		}

		commands.add(command);
		addedCommands.add(command);
	}

	@Override
	public String toString()
	{
		// callerClass must not be null. The identity hash tells apart transactions opened by the
		// same caller type in the logs.
		return "Transaction " + callerClass.getClass().getName() + ":" + this.hashCode();
	}

	public boolean isSuppressIntrinsicUpdates()
	{
		return suppressIntrinsicUpdates;
	}

	public void setSuppressIntrinsicUpdates(boolean suppressIntrinsicUpdates)
	{
		this.suppressIntrinsicUpdates = suppressIntrinsicUpdates;
	}

	/**
	 * Returns the live filter; whatever it holds when commit reaches publish is what observers
	 * receive.
	 */
	public ObjectFilter<ITransactionObject> getFilter()
	{
		return filter;
	}

	public List<Command> getCommands()
	{
		// Returns the live list; adding to it directly bypasses the duplicate check in addCommand.
		return commands;
	}
}
