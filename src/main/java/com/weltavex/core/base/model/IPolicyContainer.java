package com.weltavex.core.base.model;

import com.weltavex.core.base.policy.Policy;

import java.util.Map;

public interface IPolicyContainer extends IAgentObject, IObservable {

    /**
     * Adds a policy under its name, with a description.
     */
    void addPolicy(String name, String description);

    void removePolicy(String name);

    Policy getPolicyBy(String name);

    /**
     * Map of Policies. String name and String description of the
     * corresponding Policy.
     * 
     * @return Map of Policies as Key was Policy name and Value the
     *         description.
     */
    Map<String, String> getPolicyMap();

    /**
     * Keys are policy names and values are their descriptions, as in getPolicyMap.
     */
    void setPolicyMap(Map<String, String> policyMap);
}
