package com.weltavex.core.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Path of an agent object as a list of segments: the type, the id, then further pairs such as
 * Elements/id, StateVariable/id or Parameter/id. The text form is the segments joined by "/" with
 * a leading "/", for example /Workflow/W1/Elements/T1. Two locators are equal when their segments
 * are.
 */
public class Locator implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> path;

	/**
	 * Creates an empty locator; segments are added with {@link #append(String)}.
	 */
	public Locator() {
		path = new ArrayList<String>();
	}

	/**
	 * Parses a locator from its text form. The text is split on "/" and empty segments are
	 * ignored, so "/Resource/R1" and "Resource/R1" give the same locator.
	 * 
	 * @param locator
	 *            the locator as text
	 */
	public Locator(String locator) {
		this();
		for (String segment : locator.split("/")) {
			if (!segment.isEmpty()) {
				path.add(segment);
			}
		}
	}

	/**
	 * Creates a locator from the given segments, which are copied.
	 * 
	 * @param path
	 *            the segments in order
	 */
	public Locator(List<String> path) {
		this.path = new ArrayList<String>(path);
	}

	/**
	 * Adds a segment at the end of this locator.
	 * 
	 * @param segment
	 *            the segment to add
	 */
	public void append(String segment) {
		path.add(segment);
	}

	/**
	 * @return the segments of this locator
	 */
	public List<String> getPath() {
		return path;
	}

	/**
	 * @return a new iterator over the segments, positioned at the first one
	 */
	public ListIterator<String> iterator() {
		return path.listIterator();
	}

	/**
	 * @return the number of segments
	 */
	public int length() {
		return path.size();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Locator)) {
			return false;
		}
		return path.equals(((Locator) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	/**
	 * @return every segment preceded by "/", for example /Order/O1; an empty locator gives ""
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String segment : path) {
			sb.append('/').append(segment);
		}
		return sb.toString();
	}
}
