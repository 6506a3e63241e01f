package com.weltavex.core.base.command;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.DescriptiveObjectives;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Renames a DescriptiveObjectives. The lock, the filter mark and the database update all apply to
 * the top-level script that owns it, not to the objectives.
 */
public class SetScriptObjectiveFieldsCommand extends AbstractCommand {
	protected DescriptiveObjectives objectives;
	protected String name;
	
	protected String oldName;
	
	protected Script topLevelScript;
	
	public void doCommand() {
		topLevelScript = objectives.getParent().getTopLevelScript();
		lockObject(topLevelScript);
		
		// The old name is saved before the change so that undo can put it back.
		oldName = objectives.getName();
		objectives.setName(name);
		
		/**
		 * Mark the updated objects as updated in the filter,
		 * so that they are updated in the filter,
		 * if it is a filter transaction context
		 */
		TransactionThreadLocal.getTransaction().getFilter().update(topLevelScript);
		
		// The script is written only when there is intrinsic persistence support and scripts are
		// loaded from the database. The transaction obtained for this command is committed right
		// after the update.
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			RSPTransaction t = FeatherliteAgent.getTransaction(this);
			RSPContainerHelper.getPersistenceHandler(true)
				.getScriptDAO().update(topLevelScript);
			
			t.commit();
		}
	}
	
	public void undo() {
		// Undo returns early if any of these is null, which includes the case where doCommand
		// never ran.
		if(objectives == null) return;
		
		if(topLevelScript == null) return;
		
		if(oldName == null) return;
			
		objectives.setName(oldName);
		
		/**
		 * Mark the updated objects as updated in the filter,
		 * so that they are updated in the filter,
		 * if it is a filter transaction context
		 */
		TransactionThreadLocal.getTransaction().getFilter().update(topLevelScript);
		
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			RSPTransaction t = FeatherliteAgent.getTransaction(this);
			RSPContainerHelper
				.getPersistenceHandler(true).getScriptDAO().update(topLevelScript);
			
			t.commit();
		}
	}
	
	public void setObjectives(DescriptiveObjectives objectives) {
		this.objectives = objectives;
	}

	public void setName(String name) {
		this.name = name;
	}
}
