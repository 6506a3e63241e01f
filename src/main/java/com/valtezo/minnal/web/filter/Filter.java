/*
 * Contract for a serializable filter: isSelected tests one element, search applies that test to a
 * collection, clear resets criteria and isDirty reports changes not yet searched.
 */
package com.valtezo.minnal.web.filter;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface Filter<T> extends Serializable {

    void clear();
    
    boolean isSelected(T wrapper);
    
    List<T> search(Collection<T> source);
    
    boolean isDirty();
}
