/*
 * Progress and outcome states of a communication message.
 */
package com.weltavex.core.communication.base;

public enum RSPCommunicationMessageState {
	
	CREATED,
	PENDING,
	ACCEPTED,
	WARNING,
	SUCCESSFUL,
	ERROR,
	FATAL_ERROR
}
