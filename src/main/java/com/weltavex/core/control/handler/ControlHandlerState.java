package com.weltavex.core.control.handler;

/**
 * Enum which specifies the current state of the Control Handler
 *
 */
public enum ControlHandlerState {
	/**
	 * Only runRSP sets STARTED. DefaultScheduler runs queued commands in both states but schedules
	 * and executes only in STARTED.
	 */
	STARTED, STOPPED
}
