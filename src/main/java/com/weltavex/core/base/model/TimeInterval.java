/*
 * Holds a time range from t1 to t2 as long values; the constructor rejects t2 before t1, and
 * contains and isIn treat both ends as inclusive. overlap builds a new interval from two others.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDateFormat;

/**
 * 这个类是一个简单的值类，它表示一个时间区间。
 *
*/
public class TimeInterval {
	/**下限*/
	private long t1;

	/**上限*/
	private long t2;

	/**
	 * Konstruktor
	 * @param t1 Von
	 * @param t2 Bis
	 */
	public TimeInterval(long t1, long t2) {
		// Equal bounds are allowed and give a zero-length interval; the exception message carries
		// both bounds formatted with the ISO 8601 date format.
		if (t2 < t1) {
			final RSPDateFormat df = ISO8601FormatFactory.getInstance().getDateFormat();
			throw new RSPException("The time interval is not valid as t1 $t1 is later than t2 $t2",
				"tsp.timeInterval.notValid", "t1", df.format(t1), "t2", df.format(t2));
		}

		this.t1 = t1;
		this.t2 = t2;
	}

	public long getLower() {
		return t1;
	}

	public long getUpper() {
		return t2;
	}

	public void setLower(long t1) {
		this.t1 = t1;
	}

	public void setUpper(long t2) {
		this.t2 = t2;
	}

	public long getLength() {
		return t2 - t1;
	}

	@Override
	public String toString() {
		final RSPDateFormat df = ISO8601FormatFactory.getInstance().getDateFormat();
		return "Interval = [" + df.format(t1) + ", " +df.format(t2) + "]";
	}


	/**
	 * 返回两个时间区间的重叠(交集)
	 *
	 * @param t1 timeInterval1
	 * @param t2 timeInterval2
	 * @return 区间的重叠
	 */
	public static TimeInterval overlap(TimeInterval t1,
	                                   TimeInterval t2) {
		// Disjoint intervals give [0, 0], but intervals that only touch still overlap: [10, 12]
		// and [12, 20] give [12, 12], while [10, 12] and [13, 20] give [0, 0].
		if (t1.getUpper() < t2.getLower() || t2.getUpper() < t1.getLower())
			return new TimeInterval(0, 0);
		return new TimeInterval(Math.max(t1.getLower(), t2.getLower()),
			Math.min(t1.getUpper(), t2.getUpper()));

	}

	/**
	 * 判断有没有在给定的timeInterval中
	 * 例：在 [10,12] 但是没有在 [13,20]上
	 *
	 * @param timeInterval 时间区间
	 * @return 状态
	 */
	public boolean isIn(TimeInterval timeInterval) {
		// True only when both bounds lie inside, ends included: [10, 12] is in [10, 20].
		if (this.t1 >= timeInterval.t1 && this.t2 <= timeInterval.t2)
			return true;
		return false;
	}

	/**
	 * 判断中给定的时间是否包含在区间中
	 *
	 * @param time 时间
	 * @return 状态
	 */
	public boolean contains(long time) {
		if (time >= this.t1 && time <= this.t2)
			return true;
		return false;
	}
}
