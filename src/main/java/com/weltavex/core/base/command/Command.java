/*
 * Contract for undoable operations: doCommand applies a change and undo reverts it.
 */
package com.weltavex.core.base.command;

public interface Command {

	public void doCommand();

	public void undo();

}
