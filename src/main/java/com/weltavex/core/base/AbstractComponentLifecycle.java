/*
 * Gives every lifecycle step an empty implementation that reports success, so subclasses override
 * only the steps they need. A false return is what the state-change service turns into an error
 * result.
 */
package com.weltavex.core.base;

import org.apache.log4j.Logger;

/**
 * Default implementation for Component
 *
 */
public class AbstractComponentLifecycle implements RSPComponentLifecycle {

  private static final long serialVersionUID = 1L;

  /**
   * One logger is shared by all subclasses, so their output appears under this class's name unless
   * they declare their own.
   */
  protected static Logger   logger           = Logger.getLogger(AbstractComponentLifecycle.class);

  /**
   * @see com.weltavex.core.base.RSPComponentLifecycle#initializeRSP()
   */
  @Override
  public boolean initializeRSP() {
    return true;
  }

  /**
   * @see com.weltavex.core.base.RSPComponentLifecycle#runRSP()
   */
  @Override
  public boolean runRSP() {
    return true;
  }

  /**
   * @see com.weltavex.core.base.RSPComponentLifecycle#shutdownRSP()
   */
  @Override
  public boolean shutdownRSP() {
    return true;
  }

  /**
   * @see com.weltavex.core.base.RSPComponentLifecycle#stopRSP()
   */
  @Override
  public boolean stopRSP() {
    return true;
  }
}
