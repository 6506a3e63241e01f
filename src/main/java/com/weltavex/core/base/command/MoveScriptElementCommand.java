/*
 * Swaps a script element with its neighbour in the parent script's element list. It moves the
 * element one place up, or one place down when down is set. It then reports the top-level script
 * to the transaction filter and, when scripts are held in the database, writes the parent through
 * the script DAO. Callers set the parent, the element and the direction before doCommand runs.
 * undo reads the same fields plus the moved flag that doCommand records, and swaps the element
 * back the other way.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.List;

public class MoveScriptElementCommand extends AbstractCommand {

	/**
	 * Direction of the move: false moves the element towards index 0, true moves it towards the
	 * end of the list.
	 */
	private boolean down = false;
	private Script parent;
	private ScriptElement element;
	/**
	 * Set by doCommand to whether a swap actually happened; undo only swaps back when it is true,
	 * so undoing a move at either end of the list leaves the list untouched.
	 */
	private boolean moved = false;
	
	@Override
	public void doCommand() {
		if (parent == null) {
			throw new RSPException("Script is null!", "rsp.null", "something", "Script");
		}
		if (element == null) {
			throw new RSPException("ScriptElement is null!", "rsp.null", "something", "ScriptElement");
		}
		
		List<ScriptElement> elements = parent.getOriginalElementList();
		
		// Example: with elements [A, B, C] and B moving up, index is 1, so B and A swap to give
		// [B, A, C]; moving C down gives index 2, equal to size-1, so nothing changes and moved
		// stays false.
		int index = elements.indexOf(element);
		moved = (!down && index>0) || (down && index<elements.size()-1);
		if (!down && index>0 ) {
			elements.set(index, elements.get(index-1));
			elements.set(index-1, element);
		} else if (down && index<elements.size()-1) {
			ScriptElement el = elements.get(index+1);
			elements.set(index+1, element);
			elements.set(index, el);
		}
		
		// The filter gets the top-level script, not the parent, even when the parent is a nested
		// script.
		Script topLevelScript = parent.getTopLevelScript();
		TransactionThreadLocal.getTransaction().getFilter().update(topLevelScript);
		
		// Persistence runs only when the container supports it and scripts come from the database;
		// a DAO failure is logged and rethrown as an RSPException carrying the command's class
		// name.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(parent);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException ex = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				throw ex;
			}
		}
	}

	public void setDown(boolean down) {
		this.down=down;
	}

	public void setParent(Script parent) {
		this.parent=parent;
	}

	public void setElement(ScriptElement element) {
		this.element=element;
	}

	@Override
	public void undo() {

		// The element now sits one step from its old slot, so undo swaps it the opposite way;
		// after an upward move from [A, B, C] to [B, A, C], B is at 0 and swaps with index 1 to
		// restore [A, B, C].
		List<ScriptElement> elements = parent.getOriginalElementList();
		
		int index = elements.indexOf(element);
		if (moved && !down && index<elements.size()-1 ) {
			elements.set(index, elements.get(index+1));
			elements.set(index+1, element);
		} else if (moved && down && index>0) {
			ScriptElement el = elements.get(index-1);
			elements.set(index-1, element);
			elements.set(index, el);
		}
		
		// A persistence failure here is only logged, so undo does not fail once the in-memory swap
		// is done.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(parent);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}
}
