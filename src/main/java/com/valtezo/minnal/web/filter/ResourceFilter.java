/*
 * Filters resource wrappers by id, name and type for a JSF form. Each setter raises the shared
 * dirty flag on a change, and isSelected requires a wrapper to pass every criterion that is set.
 * Type choices come from a query of template resources, run once and cached in this instance.
 */
package com.valtezo.minnal.web.filter;

import com.valtezo.minnal.web.wrapper.ResourceWrapper;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToResourceByTypeNavigator;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

public class ResourceFilter<T extends ResourceWrapper> extends AbstractFilter<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Text criteria; null or empty leaves that check out.
     */
    protected String id;

    protected String name;

    protected String type;

    protected List<SelectItem> typeSelections;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        // Checks only while the flag is down, so a raised flag lasts until the next search; a null
        // old value counts as a change even if the new one is null too.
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

    public List<SelectItem> getTypeSelections() {
        // The query runs on first call only; the cached list is returned after that, so newer
        // template resources need a new filter instance.
        if (this.typeSelections == null) {
            RSPQuery query = new MultiSelectorQuery<Resource>();
            query.setNavigator(new AgentToResourceByTypeNavigator("Template"));
            List<Resource> result = (List<Resource>) query.doQuery();
            this.typeSelections = new ArrayList<>(result.size());
            for (Resource resource : result) {
                // The resource id is used as both the choice value and its label.
                this.typeSelections.add(new SelectItem(resource.getId(), resource.getId()));
            }
        }
        return this.typeSelections;
    }

    @Override
    public void clear() {
        this.id = null;
        this.name = null;
        this.type = null;
        // Raised so the emptied criteria call for a new search.
        this.dirty = true;
    }

    @Override
    public boolean isSelected(T wrapper) {
        if (this.id != null && !this.id.isEmpty()) {
            // Case-insensitive substring test for id and name: filter "pump" selects id "PUMP-02".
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
            // Type is matched case-sensitively: filter "Mach" selects "Machine" but not "machine".
            if (!wrapper.getType().contains(this.type)) {
                return false;
            }
        }
        // Reached when no set criterion rejected the wrapper, so an empty filter selects
        // everything.
        return true;
    }
}
