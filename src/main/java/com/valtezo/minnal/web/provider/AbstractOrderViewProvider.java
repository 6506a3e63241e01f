package com.valtezo.minnal.web.provider;

import com.valtezo.minnal.web.filter.Filter;
import com.valtezo.minnal.web.wrapper.OrderWrapper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.query.RSPSelector;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * View provider for Order content. dirty records that the content changed, and publish records
 * that the content provider asked for republication. Subclasses own the wrapper storage.
 */
public abstract class AbstractOrderViewProvider<T extends OrderWrapper> implements ViewProvider {

    private static final long serialVersionUID = 1L;
    protected static final Logger logger = Logger.getLogger(AbstractOrderViewProvider.class);
    protected List<RSPSelector<Order>> viewSelectors;
    protected Comparator<T> comparator;
    protected boolean dirty;
    protected boolean publish;

    public void setSelectors(List<RSPSelector<Order>> selectors) {
        this.viewSelectors = selectors;
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public synchronized void setContent(Set<IObservable> observables) {
        for (IObservable observable : observables) {
            Order order = (Order) observable;
            if (!isSelected(order)) {
                continue;
            }
            wrapAndAdd(order);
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
        Order order = (Order) observable;
        if (!isSelected(order)) {
            return;
        }
        wrapAndAdd(order);
        this.dirty = true;
    }

    @Override
    public synchronized void remove(IObservable observable) {
        // The selector check is skipped so an item is dropped whatever its state. dirty is set
        // only if a wrapper was really removed.
        boolean removed = removeWrapperFor((Order) observable);
        if (removed) {
            this.dirty = true;
        }
    }

    @Override
    public synchronized void update(IObservable observable) {
        Order order = (Order) observable;
        // Both facts are computed before acting. If the order is neither viewed nor selected,
        // nothing happens and dirty is left unchanged.
        boolean isCurrentlyViewed = isViewed(order);
        boolean isSelectedUpdate = isSelected(order);
        /**
         * If order needs not to be added for this view,
         * it should be removed from the current view if already exists!
         *
         **/
        if (isCurrentlyViewed && isSelectedUpdate) {
            /**
             * No add/remove should be performed but only an update.
             */
            OrderWrapper orderWrapper = getWrapperFor(order);
            orderWrapper.setWrappedObject(order);
            /**
             * Instruct the wrapper to reset all its internal status and any
             * flags which determine whether it should be added to the wrapperList
             * held by this ViewProvider.
             */
            orderWrapper.reset();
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
            wrapAndAdd(order);
            this.dirty = true;
        } else if (isCurrentlyViewed && !isSelectedUpdate) {
            /**
             * If the update event holds information about an item which
             * previously existed but is no longer fulfilled by the current
             * selector(s), it must be removed.
             */
            removeWrapperFor(order);
            this.dirty = true;
        }
    }

    protected boolean isSelected(Order order) {
        // A null list selects every order. An empty list does the same, since the loop finds no
        // rejection. Every selector must accept the order.
        if (viewSelectors == null) {
            return true;
        }
        for (RSPSelector<Order> selector : viewSelectors) {
            if (!selector.select(order)) {
                return false;
            }
        }
        return true;
    }

    protected abstract boolean isViewed(Order order);

    protected abstract void wrapAndAdd(Order order);

    protected abstract T getWrapperFor(Order order);

    protected abstract boolean removeWrapperFor(Order order);

    public abstract List<T> getWrappers(Filter<T> filter);
}
