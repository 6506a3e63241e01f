/*
 * Orders parameter wrappers ascending by sort index, so sorting puts lower indexes first; it is
 * serializable so it can be kept in serialized state.
 */
package com.valtezo.minnal.web.comparator;

import com.valtezo.minnal.web.wrapper.ParameterWrapper;

import java.io.Serializable;
import java.util.Comparator;

public class BySortIndexComparator implements Comparator<ParameterWrapper<?>>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(ParameterWrapper<?> o1, ParameterWrapper<?> o2) {
        Integer i1 = Integer.valueOf(o1.getSortIndex());
        Integer i2 = Integer.valueOf(o2.getSortIndex());
        // compareTo returns only the sign of the ordering: indexes 2 and 5 give a negative result,
        // so index 2 sorts first and equal indexes keep their order in a stable sort.
        return i1.compareTo(i2);
    }
}
