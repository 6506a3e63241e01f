/*
 * Read-only adapter that exposes an Activity's fields to views. Id, name, type and order net id
 * come from the activity itself and the resource fields from its parent. Start and end are given
 * both as raw long values and as ISO 8601 strings.
 */
package com.valtezo.minnal.web.wrapper;

import com.weltavex.core.base.model.Activity;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDateFormat;

import org.apache.log4j.Logger;

public class ActivityWrapper implements Wrapper<Activity> {

	/**
	 * Logger for the wrapper
	 */
	protected static final Logger logger = Logger
			.getLogger(ActivityWrapper.class);

	protected Activity activity;

	private static final long serialVersionUID = 1L;

	public void setWrappedObject(Activity origin) {
		activity = origin;
	}

	public Activity getWrappedObject() {
		return activity;
	}

	public String getId() {
		return activity.getId();
	}

	public String getName() {
		return activity.getName();
	}

	/**
	 * Nothing to reset, since this wrapper holds no edits, only the wrapped activity.
	 */
	public void reset() {
	}

	public String getResourceId() {
		// Each resource getter dereferences getParent(), so an activity without a parent throws
		// NullPointerException.
		return activity.getParent().getId();
	}

	public String getResourceName() {
		return activity.getParent().getName();
	}

	public String getResourceType() {
		return activity.getParent().getType();
	}
	
	public String getTaskType() {
		return activity.getType();
	}
	
	public long getStartLong() {
		return activity.getStart();
	}

	/**
	 * Formats the same value that getStartLong returns.
	 */
	public String getStartDate() {
		// use iso 8601 format by default
		ISO8601FormatFactory factory = ISO8601FormatFactory.getInstance();
		RSPDateFormat dateFormat = factory.getDateFormat();

		return dateFormat.format(activity.getStart());
	}
	
	public long getEndLong() {
		return activity.getEnd();
	}

	public String getEndDate() {
		// use iso 8601 format by default
		ISO8601FormatFactory factory = ISO8601FormatFactory.getInstance();
		RSPDateFormat dateFormat = factory.getDateFormat();

		return dateFormat.format(activity.getEnd());
	}
	
	public String getOrderNetId() {
		return activity.getOrderNetId();
	}

}
