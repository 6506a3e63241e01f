/*
 * Element map specialized to Workflow entries, adding nothing to AbstractElementMap.
 */
package com.weltavex.core.base.model;

/**
 * 瞬态元素。(不会持久化内存中存在)
 *
 *
 */
public class TransientWorkflowMap extends AbstractElementMap<Workflow> {
	private static final long serialVersionUID = 1L;
}
