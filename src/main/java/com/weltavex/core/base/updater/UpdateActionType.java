/*
 * Update actions, each in a single and a bulk form, plus RENEW and EXCEPTION.
 */
package com.weltavex.core.base.updater;

public enum UpdateActionType {

	REMOVE, REMOVE_ALL, UPDATE, UPDATE_ALL, ADD, ADD_ALL, RENEW, EXCEPTION;
}
