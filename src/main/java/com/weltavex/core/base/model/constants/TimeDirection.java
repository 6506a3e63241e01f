package com.weltavex.core.base.model.constants;

import com.weltavex.core.base.model.parameter.StringParameter;

/**
 * 
 * Possible values for "direction" parameter. The direction parameter is the way in
 * which you schedule a WorkflowElement
 * 
 *
 */
public class TimeDirection {

  /**
   * the key for the "direction" parameter
   */
  public static final String TIMEDIRECTION_KEY = "direction";

  /**
   * Backward Scheduling
   */
  public static final String TIMEDIRECTION_BACKWARD = "backward";
  
  /**
   * Forward Scheduling
   */
  public static final String TIMEDIRECTION_FORWARD = "forward";
  
  /**
   * Midpoint Scheduling
   */
  public static final String TIMEDIRECTION_MIDPOINT = "midpoint";
  

  /** Is forward schedule requested ? */
  public static final boolean isForward(final String timeDirection) {
    // equals is called on the argument, so a null direction throws NullPointerException. Matching
    // is case-sensitive, so "Forward" is not forward.
    return timeDirection.equals(TIMEDIRECTION_FORWARD);
  }
  
  /** Is backward schedule requested ? */
  public static final boolean isBackward(final String timeDirection) {
    return timeDirection.equals(TIMEDIRECTION_BACKWARD);
  }
  
  /** Is midpoint schedule requested ? */
  public static final boolean isMidpoint(final String timeDirection) {
    return timeDirection.equals(TIMEDIRECTION_MIDPOINT);
  }
  
  /** Is forward schedule requested ? */
  public static final boolean isForward(final StringParameter timeDirection) {
    // A null parameter or a null value throws NullPointerException. Only forward and backward are
    // offered for StringParameter.
    return timeDirection.getValue().equals(TIMEDIRECTION_FORWARD);
  }
  
  /** Is backward schedule requested ? */
  public static final boolean isBackward(final StringParameter timeDirection) {
    return timeDirection.getValue().equals(TIMEDIRECTION_BACKWARD);
  }

}
