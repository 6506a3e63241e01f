/*
 * Filters order wrappers by id, name, type and planning state for a JSF form. Each setter raises
 * the shared dirty flag when its value changes, and isSelected requires a wrapper to pass every
 * criterion that is set. Type choices are loaded once from a query of template orders and then
 * cached; state choices come from FilterHelper's shared list, which starts with a blank entry.
 */
package com.valtezo.minnal.web.filter;

import com.valtezo.minnal.web.helper.FilterHelper;
import com.valtezo.minnal.web.wrapper.OrderWrapper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToOrderByTypeNavigator;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

public class OrderFilter<T extends OrderWrapper> extends AbstractFilter<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Text criteria; null or empty disables the matching check in isSelected.
     */
    protected String id;

    protected String name;

    protected String type;

    /**
     * Null means no state criterion.
     */
    protected PlanningState state = null;

    protected List<SelectItem> typeSelections;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        // The change check runs only while the flag is down, so once raised it stays up until the
        // next search; a null current value always counts as a change, even when the new value is
        // also null.
        if (!this.dirty) {
            if (this.id == null || !this.id.equals(id)) {
                this.dirty = true;
            }
        }
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        if (!this.dirty) {
            if (this.name == null || !this.name.equals(name)) {
                this.dirty = true;
            }
        }
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        if (!this.dirty) {
            if (this.type == null || !this.type.equals(type)) {
                this.dirty = true;
            }
        }
        this.type = type;
    }

    public PlanningState getState() {
        return this.state;
    }

    public void setState(PlanningState state) {
        if (!this.dirty) {
            // Enum constants compare by identity, so null to null is no change here, unlike in the
            // string setters.
            if (this.state != state) {
                this.dirty = true;
            }
        }
        this.state = state;
    }

    public List<SelectItem> getStateSelections() {
        return FilterHelper.PLANNING_STATE_SELECTIONS;
    }

    public List<SelectItem> getTypeSelections() {
        // Queried once per filter instance; later calls return the cached list, so template orders
        // added later appear only in a new filter.
        if (this.typeSelections == null) {
            RSPQuery query = new MultiSelectorQuery<Order>();
            query.setNavigator(new AgentToOrderByTypeNavigator("Template"));
            List<Order> result = (List<Order>) query.doQuery();
            this.typeSelections = new ArrayList<>(result.size());
            for (Order order : result) {
                // Each order's id serves as both the value and the label of its choice.
                this.typeSelections.add(new SelectItem(order.getId(), order.getId()));
            }
        }
        return this.typeSelections;
    }

    @Override
    public void clear() {
        this.id = null;
        this.name = null;
        this.type = null;
        this.state = null;
        // Raising the flag makes the cleared criteria call for a fresh search.
        this.dirty = true;
    }

    @Override
    public boolean isSelected(T wrapper) {
        if (this.id != null && !this.id.isEmpty()) {
            // Id and name match as case-insensitive substrings: filter "ab" selects id "XABY".
            if (!wrapper.getId().toLowerCase().contains(this.id.toLowerCase())) {
                return false;
            }
        }
        if (this.name != null && !this.name.isEmpty()) {
            if (!wrapper.getName().toLowerCase().contains(this.name.toLowerCase())) {
                return false;
            }
        }
        if (this.type != null && !this.type.isEmpty()) {
            // Type matching is case-sensitive: filter "Std" selects type "StdOrder" but not
            // "stdOrder".
            if (!wrapper.getType().contains(this.type)) {
                return false;
            }
        }
        if (this.state != null) {
            // The wrapper's state must be the very constant chosen; a null filter state skipped
            // this check.
            if (wrapper.getState() != this.state) {
                return false;
            }
        }
        return true;
    }
}
