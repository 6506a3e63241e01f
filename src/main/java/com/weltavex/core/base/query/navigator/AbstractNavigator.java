/*
 * Base for navigators that produce a list of values through perform(); subclasses share one static
 * log4j logger for reporting errors.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.query.RSPNavigator;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * @see RSPNavigator
 */
public abstract class AbstractNavigator<V> implements RSPNavigator<V> {
  
  private static final long serialVersionUID = 1L;
  
  protected static Logger logger = Logger.getLogger(AbstractNavigator.class);
  
  @Override
  public abstract List<V> perform();
  
}
