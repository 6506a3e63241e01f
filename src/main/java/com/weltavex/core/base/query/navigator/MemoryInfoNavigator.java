/*
 * Reports one snapshot of JVM heap figures: perform returns a one-element list holding the
 * Runtime's total, free and maximum memory in bytes, read again on each call.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.model.MemoryInfo;

import java.util.ArrayList;
import java.util.List;

public class MemoryInfoNavigator extends AbstractNavigator<MemoryInfo> {
    private static final long serialVersionUID = 1L;

    @Override
    public List<MemoryInfo> perform() {
        List<MemoryInfo> list = new ArrayList<MemoryInfo>();
        Long totalMemory = Runtime.getRuntime().totalMemory();
        Long freeMemory = Runtime.getRuntime().freeMemory();
        Long maxMemory = Runtime.getRuntime().maxMemory();
        list.add(new MemoryInfo(totalMemory,freeMemory,maxMemory));
        return list;
    }   
}
