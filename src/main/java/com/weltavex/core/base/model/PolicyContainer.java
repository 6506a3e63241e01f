/*
 * Adds to ParameterizedElement a map from policy type to policy name, with accessors and a
 * resolver. The resolver turns a stored name into a Policy through the container's policy handler.
 * A null type returns null, and a type for which the handler returns no policy raises a
 * DataModelException.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.helper.Locator;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * Base class for elements holding a map of policy type to policy name.
 *
 */
public abstract class PolicyContainer extends ParameterizedElement implements IPolicyContainer
{
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * General policy configuration
     */
    protected Map<String, String> policyMap = new HashMap<String, String>();

    @Override
    public abstract IAgentObject getChildObject(Locator loc, ListIterator<String> it);

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    @Override
    public Map<String, String> getPolicyMap()
    {
        // Returns the live map, not a copy, so a caller's edits change this container. Unlike the
        // parameter map, it is not synchronized.
        return this.policyMap;
    }

    @Override
    public void addPolicy(String pType, String pol)
    {
        // Each type holds one name; adding the same type again replaces its name.
        this.policyMap.put(pType, pol);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Policy getPolicyBy(String policyType)
    {
        Policy policy = null;

        if (policyType == null)
        {
            return policy;
        }

        String policyName = this.policyMap.get(policyType);
        // A type missing from the map passes a null name to the handler, and whatever the handler
        // returns decides the outcome.
        policy = RSPContainerHelper.getPolicyHandler(true).getPolicy(policyName, policyType);

        if (policy == null)
        {
            String msg = "Element $element with id $id not found on $parent with id $parentId .";
            DataModelException ex = new DataModelException(msg, "datamodel.secondaryElementNotFound");
            ex.addProperty("element", "policy");
            // The id property carries the policy type, not the policy name.
            ex.addProperty("id", policyType);
            ex.addProperty("parent", this.getClass().getSimpleName());
            ex.addProperty("parentId", this.getId());
            throw ex;
        }
        return policy;
    }

    @Override
    public void removePolicy(String pType)
    {
        this.policyMap.remove(pType);
    }

    @Override
    public void setPolicyMap(Map<String, String> policyMap)
    {
        // Stores the given map by reference, so the caller and this container share it from then
        // on.
        this.policyMap = policyMap;
    }
}
