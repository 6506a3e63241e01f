/*
 * Serializable domain base class that prints all its fields, including subclass fields, through
 * reflection.
 */
package com.weltavex.core;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class BaseDomain implements Serializable {

	private static final long serialVersionUID = -6038001599431276800L;

	public String toString() {
		
		return ToStringBuilder.reflectionToString(this);
	}
}
