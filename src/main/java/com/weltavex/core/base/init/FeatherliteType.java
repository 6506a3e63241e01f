/*
 * Kinds of deployment, recorded by RSPConfig at load time.
 */
package com.weltavex.core.base.init;

public enum FeatherliteType {
	PLUGIN, WEB, MAIN, DAEMON
}
