/*
 * Element map specialized to Script entries, adding nothing to AbstractElementMap.
 */
package com.weltavex.core.base.model;

/**
 * 瞬态元素。(不会持久化内存中存在)
 *
 *
 */
public class TransientScriptMap extends AbstractElementMap<Script> {
	private static final long serialVersionUID = 1L;
}
