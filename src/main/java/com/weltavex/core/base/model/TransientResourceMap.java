/*
 * Element map specialized to Resource entries, adding nothing to AbstractElementMap.
 */
package com.weltavex.core.base.model;

/**
 * 瞬态元素。(不会持久化内存中存在)
 *
 *
 */
public class TransientResourceMap extends AbstractElementMap<Resource> {
	private static final long serialVersionUID = 1L;

}
