/*
 * Builds once, when the class loads, the state choice list that the order and workflow filters
 * share: a blank entry first, then OrderWrapper's planning state items in their order.
 */
package com.valtezo.minnal.web.helper;

import com.valtezo.minnal.web.wrapper.OrderWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

public class FilterHelper {

    public static final List<SelectItem> PLANNING_STATE_SELECTIONS;

    static {
        SelectItem[] planning_state_selection_items = OrderWrapper.PLANNING_STATE_SELECTION_ITEMS;
        // Sized for every state item plus the blank entry, e.g. four states give capacity five.
        PLANNING_STATE_SELECTIONS = new ArrayList<>(planning_state_selection_items.length + 1);
        // A null-valued, empty-labelled entry lets a form offer a choice with no state value.
        PLANNING_STATE_SELECTIONS.add(new SelectItem(null, "")); //$NON-NLS-1$
        for (SelectItem selectItem : planning_state_selection_items) {
            PLANNING_STATE_SELECTIONS.add(selectItem);
        }
    }
}
