/*
 * Element map specialized to Order entries, adding nothing to AbstractElementMap.
 */
package com.weltavex.core.base.model;

/**
 * 瞬态元素。(不会持久化内存中存在)
 *
 *
 */
public class TransientOrderMap extends AbstractElementMap<Order> {

	private static final long serialVersionUID = 1L;

}
