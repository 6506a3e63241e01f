/*
 * Imports an agent model from an XML InputStream by SAX. A listener map is built from the
 * inherited import flags and flush settings, and the stream is parsed. Then workflows are bound to
 * orders and resources in one transaction, and log() is called.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.xmlio.RspCoreObjectXmlListener;
import com.weltavex.core.xmlio.XMLImport;

import java.io.InputStream;
import java.util.Map;

public class ImportAgentModelFromStream extends AbstractImportAgentModel {

	private InputStream inputStream;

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

		Map listenerMap = listener.buildListenerMap();

		// The stream must be set before importModel runs; it is handed directly to the SAX parser.
		XMLImport.parseXmlInputStreamSax(this.inputStream, listenerMap);

		RSPTransaction t = FeatherliteAgent.getTransaction(ImportModelService.class);
		// The bind step needs the orders, resources and workflows that the parse just loaded, so
		// it runs only after parsing finishes.
		t.addCommand(new BindAllWorkflowsToScheduleCommand());
		t.commit();

		log();
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

}
