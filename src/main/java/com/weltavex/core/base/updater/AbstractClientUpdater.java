package com.weltavex.core.base.updater;

import com.weltavex.core.base.ClientUpdater;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.remote.ClientHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Queues update events and delivers them in batches to every registered ClientHandler when
 * performUpdate runs.
 */
public abstract class AbstractClientUpdater implements ClientUpdater {

	protected static Logger logger = Logger.getLogger(AbstractClientUpdater.class);
	protected Set<ClientHandler> clientHandlerSet;
	protected List<ClientUpdateEvent> updateEventList;
	protected Timer timer;
	protected UpdateTask updateTask;

	private volatile boolean updating;

	/**
	 * a default constructor for setting up internal helper objects
	 * 
	 * @param name
	 *            is passed to a naming thread
	 */
	public AbstractClientUpdater(String name) {
		// The Timer thread carries the given name; no task is scheduled here.
		timer = new Timer(name);
		clientHandlerSet = Collections.synchronizedSet(new HashSet<ClientHandler>());
		updateEventList = Collections.synchronizedList(new ArrayList<ClientUpdateEvent>());
	}

	@Override
	public void addClientHandler(ClientHandler cHandler) {
		clientHandlerSet.add(cHandler);
	}

	@Override
	public void removeClientHandler(ClientHandler cHandler) {
		clientHandlerSet.remove(cHandler);
	}

	@Override
	public abstract void publish();

	@Override
	public void requestStop() {
		if (timer != null) {
			// After cancel the field is null, so a second requestStop does nothing.
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void remove(String clazz, IObservable obj) {
		// With no handlers registered the event is dropped, so a handler added later never
		// receives earlier changes. Every queuing method below follows the same rule.
		if (clientHandlerSet.isEmpty()) {
			return;
		}

		// The event copies obj now; later changes to obj are not part of it.
		final ClientUpdateEvent cue = new ClientUpdateEvent(clazz, UpdateActionType.REMOVE, obj);
		updateEventList.add(cue);
	}

	@Override
	public void removeAll(String clazz, List<? extends IObservable> obj) {
		if (clientHandlerSet.isEmpty()) {
			return;
		}

		final ClientUpdateEvent cue = new ClientUpdateEvent(clazz, UpdateActionType.REMOVE_ALL, obj);
		updateEventList.add(cue);
	}

	@Override
	public void add(String clazz, IObservable obj) {
		if (clientHandlerSet.isEmpty()) {
			return;
		}

		final ClientUpdateEvent cue = new ClientUpdateEvent(clazz, UpdateActionType.ADD, obj);
		updateEventList.add(cue);
	}

	@Override
	public void addAll(String clazz, List<? extends IObservable> obj) {
		if (clientHandlerSet.isEmpty()) {
			return;
		}

		final ClientUpdateEvent cue = new ClientUpdateEvent(clazz, UpdateActionType.ADD_ALL, obj);
		updateEventList.add(cue);
	}

	@Override
	public void update(String clazz, IObservable obj) {
		if (clientHandlerSet.isEmpty()) {
			return;
		}

		final ClientUpdateEvent cue = new ClientUpdateEvent(clazz, UpdateActionType.UPDATE, obj);
		updateEventList.add(cue);
	}

	@Override
	public void updateAll(String clazz, List<? extends IObservable> obj) {
		if (clientHandlerSet.isEmpty()) {
			return;
		}

		final ClientUpdateEvent cue = new ClientUpdateEvent(clazz, UpdateActionType.UPDATE_ALL, obj);
		updateEventList.add(cue);
	}

	@Override
	public void inputChanged(String clazz, Collection<? extends IObservable> input) {
		if (clientHandlerSet.isEmpty()) {
			return;
		}

		final ClientUpdateEvent cue = new ClientUpdateEvent(clazz, UpdateActionType.RENEW, input);
		updateEventList.add(cue);
	}

	@Override
	public void handleException(Exception e) {
		if (clientHandlerSet.isEmpty()) {
			return;
		}

		final ClientUpdateEvent cue = new ClientUpdateEvent(e);
		updateEventList.add(cue);
	}

	/**
	 * Sends all queued update events to every registered client handler.
	 */
	protected void performUpdate() {
		// A call made while another delivery runs returns at once; its events stay queued for the
		// next run.
		if (isUpdating()) {
			logger.error("Update is already being performed!");
			return;
		}

		if (updateEventList.isEmpty()) {
			return;
		}

		setUpdating(true);
		final long startTime = System.currentTimeMillis();
		try {
			List<ClientUpdateEvent> events = null;
			// Copy the queued events and clear the queue while holding its lock.
			synchronized (updateEventList) {
				events = new ArrayList<ClientUpdateEvent>(updateEventList);
				// Clear orginal list.
				updateEventList.clear();
			}

			// Iterating a synchronized set needs its lock; holding it also blocks addClientHandler
			// and removeClientHandler until delivery ends.
			synchronized (clientHandlerSet) {
				logger.info("Performing " + events.size() + " update events...");

				// Each handler receives the whole batch in queue order before the next handler
				// starts.
				for (final ClientHandler cHandler : clientHandlerSet) {
					for (final ClientUpdateEvent cue : events) {
						// A failing event is logged and skipped; the remaining events and handlers
						// still get theirs.
						try {
							updateClientHandler(cHandler, cue);
						} catch (Exception e) {
							logger.error("Error while performing update event on client " + cHandler + ": " + cue);
							logger.error(e, e);
						}
					}
				}
			}

			final long elapsed = System.currentTimeMillis() - startTime;
			logger.info("Updating clients took " + elapsed + "ms");
		} finally {
			// Reset in finally so one failed run does not block all later ones.
			setUpdating(false);
		}
	}

	private synchronized void setUpdating(boolean update) {
		this.updating = update;
	}

	public synchronized boolean isUpdating() {
		return updating;
	}

	/**
	 * Updates the client handler with the informations of the client update event object.
	 * 
	 * <p>
	 * <table>
	 * <tr>
	 * <th>REMOVE</th>
	 * <td>The clienthandler calls only the remove(..) method.</td>
	 * <tr>
	 * <tr>
	 * <th>REMOVE_ALL</th>
	 * <td>The clienthandler calls only the removeAll(..) method.</td>
	 * <tr>
	 * <tr>
	 * <th>UPDATE</th>
	 * <td>The clienthandler calls only the update(..) method.</td>
	 * <tr>
	 * <tr>
	 * <th>UPDATE_ALL</th>
	 * <td>The clienthandler calls only the updateAll(..) method.</td>
	 * <tr>
	 * <tr>
	 * <th>ADD</th>
	 * <td>The clienthandler calls only the add(..) method.</td>
	 * <tr>
	 * <tr>
	 * <th>ADD_ALL</th>
	 * <td>The clienthandler calls only the addAll(..) method.</td>
	 * <tr>
	 * <tr>
	 * <th>RENEW</th>
	 * <td>The clienthandler calls only the inputChanged(..) method.</td>
	 * <tr>
	 * <tr>
	 * <th>EXCEPTION</th>
	 * <td>The clienthandler calls only the handleException(..) method.</td>
	 * <tr>
	 * </table>
	 * 
	 * @param cHandler
	 *            the client handler.
	 * @param cUpdEvent
	 *            the client update event object which contains all necessary informations for updating the client handler.
	 */
	protected void updateClientHandler(ClientHandler cHandler, ClientUpdateEvent cUpdEvent) {
		// A null type makes the switch throw NullPointerException.
		final UpdateActionType type = cUpdEvent.type;

		switch (type) {
			case REMOVE:
				cHandler.remove(cUpdEvent.key, cUpdEvent.updatableObject);
				break;
			case REMOVE_ALL:
				cHandler.removeAll(cUpdEvent.key, cUpdEvent.objects);
				break;
			case UPDATE:
				cHandler.update(cUpdEvent.key, cUpdEvent.updatableObject);
				break;
			case UPDATE_ALL:
				cHandler.updateAll(cUpdEvent.key, cUpdEvent.objects);
				break;
			case ADD:
				cHandler.add(cUpdEvent.key, cUpdEvent.updatableObject);
				break;
			case ADD_ALL:
				cHandler.addAll(cUpdEvent.key, cUpdEvent.objects);
				break;
			case RENEW:
				cHandler.inputChanged(cUpdEvent.key, cUpdEvent.objects);
				break;
			case EXCEPTION:
				cHandler.handleException(cUpdEvent.exception);
				break;
			default:
				logger.error("Received unknown event: " + cUpdEvent.toString());
				break;
		}
	}

	/**
	 * Timer task that starts a delivery unless one is already running.
	 */
	public class UpdateTask extends TimerTask {

		public UpdateTask() {
		}

		@Override
		public void run() {

			// Exceptions are caught here because an exception escaping a TimerTask stops the Timer
			// thread and every later run.
			try {
				if (!isUpdating())
					performUpdate();
			} catch (Exception e) {
				logger.error("Exception while performing update");
				logger.error(e, e);
			}
		}
	}

}
