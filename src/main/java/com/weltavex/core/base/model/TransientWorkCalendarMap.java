/*
 * Element map specialized to WorkCalendar entries, adding nothing to AbstractElementMap.
 */
package com.weltavex.core.base.model;

/**
 * 瞬态元素。(不会持久化内存中存在)
 *
 *
 */
public class TransientWorkCalendarMap extends AbstractElementMap<WorkCalendar> {

	private static final long serialVersionUID = 1L;

}
