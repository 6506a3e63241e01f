/*
 * Imports an agent model from a parsed dom4j Document. A RspCoreObjectXmlListener is set up with
 * the inherited import flags and flush settings and yields a map from XML element names to
 * listeners. Each direct child of the root is passed to its listener. Then workflows are bound to
 * orders and resources in one transaction, and log() is called.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.xmlio.RSPElementListener;
import com.weltavex.core.xmlio.RspCoreObjectXmlListener;

import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class ImportAgentModelFromDocument extends AbstractImportAgentModel {

	private Document inputDocument;

	public void importModel() {
		logger.info("Importing AgentModel from InputStream...");

		RspCoreObjectXmlListener listener = new RspCoreObjectXmlListener();

		listener.setImportTemplates(importTemplates);
		listener.setImportOrders(importOrders);
		listener.setImportResources(importResources);
		listener.setImportWorkflows(importWorkflows);
		listener.setImportWorkCalendars(importWorkCalendars);
		listener.setImportScripts(importScripts);
		listener.setFlushListener(getFlushSize(), getFlushListener());

		// Keys are element names; only children whose name appears here are imported.
		Map listenerMap = listener.buildListenerMap();

		Element rootElement = inputDocument.getRootElement();

        for (Element element : (List<Element>) rootElement.elements()) {
        	RSPElementListener listenerList = (RSPElementListener) listenerMap.get(element.getName());
        	if (listenerList == null) {
        		// Unknown element names are warned about and skipped rather than failing the
        		// import.
        		logger.warn("No listeners registered for " + element.getName());
        	}
        	else {
        		listenerList.notify(element);
        	}

        	// After handling, each child is detached from its parent, whether or not a listener
        	// was found.
        	element.detach();
        }

		RSPTransaction t = FeatherliteAgent.getTransaction(ImportModelService.class);
		// Binding runs after all children are processed, so workflows, orders and resources are
		// all loaded before they are linked.
		t.addCommand(new BindAllWorkflowsToScheduleCommand());
		t.commit();

		log();
	}

	public void setInputDocument(Document inputDocument) {
		this.inputDocument = inputDocument;
	}
}
