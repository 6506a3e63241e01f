package com.weltavex.core.base;

/**
 * A marker interface for utility to do some action after initialization of component in container
 *
 */
public interface RSPPostInitializer extends RSPComponentLifecycle {
}
