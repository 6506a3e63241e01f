/*
 * Orders any wrapper type by the natural ordering of its id, so the id type decides the sequence.
 */
package com.valtezo.minnal.web.comparator;

import com.valtezo.minnal.web.wrapper.Wrapper;

import java.io.Serializable;
import java.util.Comparator;

public class ByWrapperIdComparator<T extends Wrapper<?>> implements Comparator<T>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(T o1, T o2) {
        // A null id on the first wrapper throws NullPointerException here.
        return o1.getId().compareTo(o2.getId());
    }
}
