/*
 * Named work time span with a start, an end, an optional persistence id and a transient validity
 * flag. Equality and hashing use only start, end and name, so oid and valid never affect them.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDateFormat;

import java.io.Serializable;

/**
 * WorkPeriod用于表示一个带名称的工作时间段。
 *
 */
public class WorkPeriod implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**工作期间的起始时间 */
	public long start;

	/**工作期间的结束时间*/
	public long end;

	/**一个描述性的名称，可以用来向用户显示，例如: "morning shift"*/
	public String name;

	/**WorkPeriod在持久化存储中的对象标识符。*/
	public Long oid;
	/**
	 * Transient, so a deserialized instance has it false. It is also false after the private
	 * constructor, while the three-argument constructor sets it true.
	 */
	private transient boolean valid;

	private WorkPeriod() {
	}

	/**
	 * 构造函数。
	 *
	 * @param name  名称
	 * @param start 开始时间
	 * @param end   结束时间
	 */
	public WorkPeriod(String name, long start, long end) {
		this.name = name;
		this.start = start;
		this.end = end;
		this.valid = true;
	}

	/**
	 * Konstruktor 构造器
	 *
	 * @param name  被定义的名称
	 * @param start 开始时间
	 * @param end   结束时间
	 *
	 * @param valid 标志
	 */
	public WorkPeriod(String name, long start, long end, boolean valid) {
		this.name = name;
		this.start = start;
		this.end = end;
		this.valid = valid;
	}

	public Long getOid() {
		return this.oid;
	}

	public void setOid(Long id) {
		this.oid = id;
	}

	public String toString() {
		final RSPDateFormat df = ISO8601FormatFactory.getInstance().getDateFormat();
		return name + "=" + "[" + df.format(start) + ", " + df.format(end) + "]";
	}

	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Folds each long into an int by XOR of its high and low halves, and combines them with
		// the name hash over the same fields that equals compares.
		result = PRIME * result + (int)(end ^ (end >>> 32));
		result = PRIME * result + ((name == null) ? 0 : name.hashCode());
		result = PRIME * result + (int)(start ^ (start >>> 32));
		return result;
	}

	/**
	 * 如果对象是相等的 覆盖基础类
	 *
	 * @param object the object
	 */
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null) return false;
		// Compares exact classes, so an instance of a subclass never equals a plain WorkPeriod.
		if (getClass() != object.getClass()) return false;

		final WorkPeriod other = (WorkPeriod)object;

		if (end != other.end) return false;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (start != other.start) return false;

		return true;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}


}
