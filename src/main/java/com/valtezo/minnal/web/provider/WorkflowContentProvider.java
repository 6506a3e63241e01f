/*
 * Keeps one set of workflows, loaded once by a query that navigates from agents to workflows, and
 * hands that same set to view providers kept per session and per view. getViewProvider initializes
 * lazily, and initializing registers this provider with the web client handler under KEY; stop
 * unregisters it. View providers are cached by class, session id and view id. initialize, stop and
 * the five-argument getViewProvider synchronize on this instance.
 */
package com.valtezo.minnal.web.provider;

import com.valtezo.minnal.web.comparator.ByWrapperIdComparator;
import com.valtezo.minnal.web.wrapper.WorkflowWrapper;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.query.navigator.AgentToWorkflowNavigator;
import com.weltavex.core.i18n.RSPMessages;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class WorkflowContentProvider extends AbstractContentProvider {

	private static final long serialVersionUID = 1L;
	/**
	 * KEY of this provider
	 */
	public static final String KEY = Workflow.class.getName();


	@Override
	protected boolean isSelected(String key) {
		return WorkflowContentProvider.KEY.equals(key);
	}

	@Override
	protected boolean isSelected(IObservable observable) {
		return observable instanceof Workflow;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected synchronized void initialize() {
		// A repeat call logs an error and keeps the existing contentSet without running the query
		// again.
		if (isInitialized()) {
			logger.error("Already initialized");
			return;
		}
		RSPQuery q = new MultiSelectorQuery<Workflow>();
		q.setNavigator(new AgentToWorkflowNavigator());

		// Copying into a HashSet drops duplicate workflows; the synchronized wrapper guards the
		// set that all view providers share.
		contentSet = Collections.synchronizedSet(new HashSet<IObservable>(q
				.doQuery()));

		// A failed registration is reported to the caller, and initialization does not complete.
		try {
			RSPContainerHelper.getWebClientHandler(true).registerContentProvider(KEY, this);
		} catch (RemoteException e) {
			throw RSPMessages.newRspMsgEx("Could not register content provider " + KEY, e);
		}

		super.initialize();
	}

	@Override
	public synchronized void stop() {
		try {
			// A failed unregistration is only printed, and super.stop still runs.
			RSPContainerHelper.getWebClientHandler(true).unregisterContentProvider(KEY, this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.stop();
	}

	@SuppressWarnings("unchecked")
	public <E extends WorkflowWrapper, T extends AbstractWorkflowViewProvider> T getViewProvider(
			Class<T> clazz, String sessionId, String viewId,
			List<RSPSelector<Workflow>> viewSelectors) {

		ByWrapperIdComparator comparator = new ByWrapperIdComparator();

		return (T) getViewProvider(clazz, sessionId, viewId, viewSelectors,
				comparator);
	}

	public synchronized <E extends WorkflowWrapper, T extends AbstractWorkflowViewProvider> T getViewProvider(
			Class<T> clazz, String sessionId, String viewId,
			List<RSPSelector<Workflow>> viewSelectors, Comparator<E> comparator) {

		if (clazz == null)
			throw new RuntimeException("clazz may not be null!");
		if (sessionId == null)
			throw new RuntimeException("sessionId may not be null!");
		if (viewId == null)
			throw new RuntimeException("viewId may not be null!");
		if (viewSelectors == null)
			throw new RuntimeException("viewSelectors may not be null!");

		// Calling the synchronized initialize from here does not block, because Java monitors are
		// reentrant.
		if (!isInitialized()) {
			logger.info("Initializing...");
			initialize();
		}

		// When a provider already exists for this class, session and view, it is returned
		// unchanged and the given selectors and comparator are ignored.
		AbstractWorkflowViewProvider avp = getViewProvider(clazz, sessionId,
				viewId);

		if (avp == null) {
			try {
				// Needs a public no-argument constructor; any failure is rethrown with the class
				// name in the message.
				avp = clazz.newInstance();
			} catch (Exception e) {
				throw RSPMessages.newRspMsgEx(
						"Could not instantiate ViewProvider of type "
								+ clazz.getSimpleName(), e);
			}

			avp.reset();
			avp.setSelectors(viewSelectors);
			avp.setComparator((Comparator<WorkflowWrapper>) comparator);
			// Holds the set's own lock, the one Collections.synchronizedSet uses, while handing
			// over the reference.
			synchronized (contentSet) {
				avp.setContent(contentSet);
			}

			addViewProvider(clazz, sessionId, viewId, (T) avp);
		}

		return (T) avp;
	}
}
