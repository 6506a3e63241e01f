/*
 * Base for filters whose criteria live in subclass fields: search copies the source, drops each
 * element the subclass's isSelected rejects, and then lowers the dirty flag that subclass setters
 * and clear raise when criteria change.
 */
package com.valtezo.minnal.web.filter;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractFilter<T> implements Filter<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Raised when criteria change after the last search; isDirty exposes it so callers can tell
     * that a new search is due.
     */
    protected boolean dirty;

    @Override
    public abstract void clear();

    @Override
    public List<T> search(Collection<T> source) {
        if (source == null) {
            // A null source returns early, so the dirty flag stays as it was.
            return null;
        }
        // Works on a LinkedList copy so the caller's collection is left as it is and iterator
        // removal is cheap.
        List<T> filtered = new LinkedList<>(source);
        Iterator<T> iterator = filtered.iterator();
        while (iterator.hasNext()) {
            T wrapper = iterator.next();
            if (!isSelected(wrapper)) {
                iterator.remove();
            }
        }
        dirty = false;
        return filtered;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public abstract boolean isSelected(T wrapper);
}
