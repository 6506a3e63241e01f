/*
 * Keeps NodeBean instances in a map keyed by the decimal string of each bean's hash code, so a
 * node can be looked up again from that string.
 */
package com.weltavex.core.webSupport.inspector;

import java.io.Serializable;
import java.util.HashMap;

public class ContentProvider implements Serializable
{
    private static final long serialVersionUID = 1L;
    private HashMap<String,NodeBean> registry = new HashMap<String, NodeBean>();

    public HashMap<String, NodeBean> getRegistry()
    {
        return registry;
    }

    public void setRegistry(HashMap<String, NodeBean> registry)
    {
        this.registry = registry;
    }
    
    public void add(NodeBean bean)
    {
        // The key comes from the wrapped object's hash code, so adding a bean whose object shares
        // a hash code with an earlier one replaces the earlier entry.
        registry.put(String.valueOf(bean.hashCode()), bean);
    }
    
    public NodeBean get(String hashKey)
    {
        return registry.get(hashKey);
    }
}
