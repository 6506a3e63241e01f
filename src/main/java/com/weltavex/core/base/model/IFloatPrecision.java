/*
 * Declares three boolean tests, each taking one double value to check.
 */
package com.weltavex.core.base.model;

public interface IFloatPrecision {

	public boolean isEqualPrecision(double valueToTest);

	public boolean isSmallerEqualPrecision(double valueToTest);

	public boolean isGreaterPrecision(double valueToTest);

}
