package com.valtezo.minnal.web.provider;

import com.valtezo.minnal.web.filter.Filter;
import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.RSPSelector;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * View provider for Resource content, with the same flag meaning as the order variant. Subclasses
 * own the wrapper storage.
 */
public abstract class AbstractResourceViewProvider<T extends ResourceWrapper> implements ViewProvider {
    private static final long serialVersionUID = 1L;

    protected static final Logger logger = Logger.getLogger(AbstractResourceViewProvider.class);

    protected List<RSPSelector<Resource>> viewSelectors;
    protected Comparator<T> comparator;
    protected boolean dirty;
    protected boolean publish;

    public void setSelectors(List<RSPSelector<Resource>> selectors) {
        this.viewSelectors = selectors;
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public synchronized void setContent(Set<IObservable> observables) {
        for (IObservable observable : observables) {
            Resource resource = (Resource) observable;
            if (!isSelected(resource)) {
                continue;
            }
            wrapAndAdd(resource);
        }
        this.dirty = true;
    }

    @Override
    public synchronized void reset() {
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
        Resource resource = (Resource) observable;
        if (!isSelected(resource)) {
            return;
        }
        wrapAndAdd(resource);
        this.dirty = true;
    }

    @Override
    public synchronized void remove(IObservable observable) {
        // The selector check is skipped so a resource is dropped whatever its state. dirty is set
        // only if a wrapper was really removed.
        boolean removed = removeWrapperFor((Resource) observable);
        if (removed) {
            this.dirty = true;
        }
    }

    @Override
    public synchronized void update(IObservable observable) {
        Resource resource = (Resource) observable;
        // Both facts are computed before acting. If the resource is neither viewed nor selected,
        // nothing happens.
        boolean isCurrentlyViewed = isViewed(resource);
        boolean isSelectedUpdate = isSelected(resource);
        /**
         * If new resource needs not be added for this view, it
         * should, of course, be removed from the current view if it already
         * exists!
         *
         **/
        if (isCurrentlyViewed && isSelectedUpdate) {
            /**
             * No add/remove should be performed but only an update.
             */
            ResourceWrapper resourceWrapper = getWrapperFor(resource);
            resourceWrapper.setWrappedObject(resource);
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
            wrapAndAdd(resource);
            this.dirty = true;
        } else if (isCurrentlyViewed && !isSelectedUpdate) {
            /**
             * If the update event holds information about an item which
             * previously existed but is no longer fulfilled by the current
             * selector(s), it must be removed.
             */
            this.removeWrapperFor(resource);
            this.dirty = true;
        }
    }

    protected boolean isSelected(Resource resource) {
        // A null or empty selector list selects everything. Otherwise every selector must accept
        // the resource.
        if (viewSelectors == null || viewSelectors.isEmpty()) {
            return true;
        }
        for (RSPSelector<Resource> selector : viewSelectors) {
            if (!selector.select(resource)) {
                return false;
            }
        }
        return true;
    }

    protected abstract boolean isViewed(Resource resource);

    protected abstract void wrapAndAdd(Resource resource);

    protected abstract T getWrapperFor(Resource resource);

    protected abstract boolean removeWrapperFor(Resource resource);

    public abstract List<T> getWrappers(Filter<T> filter);
}
