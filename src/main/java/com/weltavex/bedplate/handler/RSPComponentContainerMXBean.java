package com.weltavex.bedplate.handler;

import java.util.List;

/**
 * Management view of the component container, registered as a platform MBean by RSPStarterInit.
 */
public interface RSPComponentContainerMXBean {

	public String getState();

	public List<String> getComponentKeys();

	public int getComponentCount();
}
