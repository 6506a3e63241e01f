/*
 * Imports an agent model from an XML file by SAX. The file path is built from path and fileName,
 * the listener map is configured from the inherited import flags, and the file is parsed with a
 * size hint. The absolute path is stored as the current model file in the configuration.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.xmlio.RspCoreObjectXmlListener;
import com.weltavex.core.xmlio.XMLImport;

import java.io.File;
import java.util.Map;

public class ImportAgentModelFromFile extends AbstractImportAgentModel {

	private String path;
	private String fileName;

	public void importModel() {
		// The path and name are joined with "/", so both setters must be called first; a null
		// field becomes the text "null" in the path.
		File inputFile = new File(this.path + "/" + this.fileName); 
		logger.info("Importing AgentModel from file ".concat(inputFile.getAbsolutePath()).concat("..."));

		RspCoreObjectXmlListener listener = new RspCoreObjectXmlListener();

		listener.setImportTemplates(importTemplates);
		listener.setImportOrders(importOrders);
		listener.setImportResources(importResources);
		listener.setImportWorkflows(importWorkflows);
		listener.setImportWorkCalendars(importWorkCalendars);
		listener.setImportScripts(importScripts);
		listener.setFlushListener(getFlushSize(), getFlushListener());

		Map listenerMap = listener.buildListenerMap();

		// The threshold is 500 * 1024 = 512000 bytes; a 600 KB file gives true, and a file that
		// does not exist has length 0 and gives false.
		boolean largeFile = inputFile.length() > 500 * 1024 ? true : false;

		XMLImport.parseXmlFileSax(this.path, this.fileName, largeFile, listenerMap);

		// Records which file is the loaded model under the FeatherliteAgent property
		// "rsp.currentModelFile".
		RSPConfig.setProperty(FeatherliteAgent.class.getSimpleName(), "rsp.currentModelFile", inputFile.getAbsolutePath());

		log();
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
