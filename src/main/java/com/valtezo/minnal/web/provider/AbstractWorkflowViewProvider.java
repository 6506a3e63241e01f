package com.valtezo.minnal.web.provider;

import com.valtezo.minnal.web.filter.Filter;
import com.valtezo.minnal.web.wrapper.WorkflowWrapper;
import com.valtezo.minnal.web.wrapper.WrapperFactory;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.helper.RSPRemoteHelper;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Wraps workflows and stores them by id in unfilteredWrapperMap. getWrappers builds the filtered,
 * sorted list lazily and caches it in wrappersList.
 */
public abstract class AbstractWorkflowViewProvider implements ViewProvider {
    private static final long serialVersionUID = 1L;

    protected static final Logger logger = Logger.getLogger(AbstractWorkflowViewProvider.class);

    protected List<RSPSelector<Workflow>> viewSelectors;
    protected Comparator<WorkflowWrapper> comparator;
    protected boolean dirty;
    protected boolean publish;
    protected WrapperFactory wrapperFactory;
    protected Map<String, WorkflowWrapper> unfilteredWrapperMap;
    protected List<WorkflowWrapper> wrappersList;

    public void setSelectors(List<RSPSelector<Workflow>> selectors) {
        this.viewSelectors = selectors;
    }

    public void setComparator(Comparator<WorkflowWrapper> comparator) {
        this.comparator = comparator;
    }

    @Override
    public synchronized void setContent(Set<IObservable> observables) {
        for (IObservable observable : observables) {
            Workflow wf = (Workflow) observable;
            if (!isSelected(wf)) {
                continue;
            }
            wrapAndAdd(wf);
        }
        this.dirty = true;
    }

    @Override
    public synchronized void reset() {
        // Setting wrappersList to null forces the next getWrappers call to rebuild. The map is
        // replaced with a new one, and the factory is fetched again.
        if (wrappersList != null) {
            wrappersList.clear();
        }
        wrappersList = null;

        if (unfilteredWrapperMap != null) {
            unfilteredWrapperMap.clear();
        }

        unfilteredWrapperMap = new HashMap<String, WorkflowWrapper>();
        wrapperFactory = RSPRemoteHelper.getWrapperFactory();
        this.dirty = true;
        this.publish = false;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public boolean isPublish() {
        return publish;
    }

    @Override
    public void publish() {
        this.publish = true;
    }

    @Override
    public synchronized void add(IObservable observable) {
        Workflow wf = (Workflow) observable;
        if (!isSelected(wf)) {
            return;
        }
        wrapAndAdd(wf);
        this.dirty = true;
    }

    @Override
    public synchronized void remove(IObservable observable) {
        boolean removed = removeWrapperFor((Workflow) observable);
        if (removed) {
            this.dirty = true;
        }
    }

    @Override
    public synchronized void update(IObservable observable) {
        Workflow wf = (Workflow) observable;
        boolean isCurrentlyViewed = isViewed(wf);
        boolean isSelectedUpdate = isSelected(wf);
        /**
         * If the workflow needs not be added for this view, it
         * should, of course, be removed from the current view if it already
         * exists!
         *
         **/
        if (isCurrentlyViewed && isSelectedUpdate) {
            /**
             * No add/remove should be performed but only an update.
             */
            WorkflowWrapper resourceWrapper = getWrapperFor(wf);
            resourceWrapper.setWrappedObject(wf);
            /**
             * Instruct the wrapper to reset all its internal status and any
             * flags which determine whether it should be added to the wrapperList
             * held by this ViewProvider.
             */
            resourceWrapper.reset();
            /**
             * in case the update operation changes the values of selectable
             * properties, it has to be set "dirty" in order to reevaluate the
             * filtering process and thus include values which were previously
             * excluded and exclude values which were previously included.
             */
            this.dirty = true;
        } else if (!isCurrentlyViewed && isSelectedUpdate) {
            /**
             * If the update event holds information about an item which was
             * previously unknown but is fulfilled by the current selector(s),
             * it must be added.
             */
            wrapAndAdd(wf);
            this.dirty = true;
        } else if (isCurrentlyViewed && !isSelectedUpdate) {
            /**
             * If the update event holds information about an item which
             * previously existed but is no longer fulfilled by the current
             * selector(s), it must be removed.
             */
            this.removeWrapperFor(wf);
            this.dirty = true;
        }
    }

    protected boolean isSelected(Workflow wf) {
        if (viewSelectors == null || viewSelectors.isEmpty()) {
            return true;
        }
        for (RSPSelector<Workflow> selector : viewSelectors) {
            if (!selector.select(wf)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isViewed(Workflow wf) {
        // Membership is by id, so a new instance with the same id counts as already viewed.
        return unfilteredWrapperMap.containsKey(wf.getId());
    }

    protected void wrapAndAdd(Workflow wf) {
        String id = wf.getId();
        // A workflow missing from the container's workflow map is skipped silently. The instance
        // passed in is wrapped, not the one found.
        Workflow current = RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
        if (current == null) {
            return;
        }
        try {
            unfilteredWrapperMap.put(wf.getId(), wrapperFactory.wrapWorkflow(wf));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected WorkflowWrapper getWrapperFor(Workflow wf) {
        return unfilteredWrapperMap.get(wf.getId());
    }

    protected boolean removeWrapperFor(Workflow wf) {
        WorkflowWrapper result = unfilteredWrapperMap.remove(wf.getId());
        if (result != null) {
            return true;
        }
        return false;
    }

    public <T extends WorkflowWrapper> List<T> getWrappers(Filter<T> filter) {
        // The list is rebuilt when a publish was requested, the filter is dirty, or no list exists
        // yet. dirty is not consulted, so add or remove alone does not rebuild it.
        if (this.publish || (filter != null && filter.isDirty()) || wrappersList == null) {
            logger.info("Filtering Workflows...");
            synchronized (this) {

                if (filter == null) {
                    wrappersList = new LinkedList<WorkflowWrapper>(unfilteredWrapperMap
                            .values());
                } else {
                    // Raw casts bridge Collection<WorkflowWrapper> and the caller's T. They are
                    // unchecked, so T must match the wrappers the factory produces.
                    wrappersList = (List<WorkflowWrapper>) (List) filter
                            .search((Collection<T>) (Collection) unfilteredWrapperMap.values());
                }
                if (comparator != null) {
                    Collections.sort(wrappersList, comparator);
                }

            }
            // Flags are cleared only after a rebuild. A cached return leaves them as they were.
            this.publish = false;
            this.dirty = false;
        }
        return (List<T>) (List) wrappersList;
    }
}
