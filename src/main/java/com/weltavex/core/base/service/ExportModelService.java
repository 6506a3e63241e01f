package com.weltavex.core.base.service;

import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.xmlio.AgentObjectComparator;
import com.weltavex.core.xmlio.CollectAgentModelForExport;
import com.weltavex.core.xmlio.XMLExport;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Service that exports the model to file.
 */
public class ExportModelService extends AbstractService {

	private static final long serialVersionUID = 3L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {

		/*
		 * Check arguments
		 */
		Argument arg = (Argument) argument;

		if (arg.fileName == null || arg.fileName.isEmpty())
			throw RSPMessages.newRspMsgEx("No fileName was given!");

		if ((arg.path == null || arg.path.isEmpty())
				&& (arg.fileType == null || arg.fileType.isEmpty()))
			throw RSPMessages.newRspMsgEx("Neither the path, nor the file type was given!");

		File file;
		if (arg.fileType != null && !arg.fileType.isEmpty())
			file = RSPConfig.getFilePath(arg.fileType, arg.fileName);
		else
			file = new File(arg.path + "/" + arg.fileName);

		if (file.isDirectory())
			throw RSPMessages.newRspMsgEx("Export path is a directory: " + file.getAbsolutePath());

		if (!arg.overwriteFile && file.exists()) {
			return SimpleServiceResult
					.error("Overwriting export file is not allowed, yet file already exists: "
							+ file.getAbsolutePath());
		}

		else if (!file.getParentFile().exists())
			throw RSPMessages
					.newRspMsgEx("Parent path does not exist. Creating parent directories is not supported: "
							+ file.getAbsolutePath());

		CollectAgentModelForExport collectAgentModelForExport = new CollectAgentModelForExport();
		collectAgentModelForExport.setExportTemplates(arg.exportTemplates);
		collectAgentModelForExport.setExportResources(arg.exportResources);
		collectAgentModelForExport.setExportOrders(arg.exportOrders);
		collectAgentModelForExport.setExportWorkflows(arg.exportWorkflows);
		collectAgentModelForExport.setExportScripts(arg.exportScripts);
		collectAgentModelForExport.setExportWorkCalendars(arg.exportWorkCalendars);
		collectAgentModelForExport.collect();
		// if only one file
		if (!arg.split) {
			List<IAgentObject> elements = collectAgentModelForExport.getAgentObjectsAsList();
			logger.info("Writing Model to file...");
			XMLExport.exportAgentObjectsToFile(elements, file.getParent(), file.getName());
			logger.info("Done.");
		}
		else {
			// else if multiple files
			logger.info("Writing Model to split into multiple files...");
			DocumentFactory factory = DocumentFactory.getInstance();
			Element rootElement = factory.createElement("Model");
			Document document = factory.createDocument("UTF-8");
			document.setRootElement(rootElement);

			// base filename
			String fileName = file.getName();
			int indexOfExtension = fileName.lastIndexOf('.');
			if (indexOfExtension != -1) {
				fileName = fileName.substring(0, indexOfExtension);
			}

			// retrieve the parent file's path
			String parentFilePath = file.getParent();
			Map<String, List<IAgentObject>> agentObjectMap = collectAgentModelForExport
					.getAgentObjectMap();

			String objectId = "Template";
			if (arg.exportTemplates && agentObjectMap.containsKey(objectId)) {
				handle(factory, rootElement, fileName, parentFilePath, agentObjectMap, objectId);
			}
			objectId = "Order";
			if (arg.exportOrders && agentObjectMap.containsKey(objectId)) {
				handle(factory, rootElement, fileName, parentFilePath, agentObjectMap, objectId);
			}
			objectId = "Resource";
			if (arg.exportResources && agentObjectMap.containsKey(objectId)) {
				handle(factory, rootElement, fileName, parentFilePath, agentObjectMap, objectId);
			}
			objectId = "Script";
			if (arg.exportScripts && agentObjectMap.containsKey(objectId)) {
				handle(factory, rootElement, fileName, parentFilePath, agentObjectMap, objectId);
			}
			objectId = "Workflow";
			if (arg.exportWorkflows && agentObjectMap.containsKey(objectId)) {
				handle(factory, rootElement, fileName, parentFilePath, agentObjectMap, objectId);
			}
			objectId = "WorkCalendar";
			if (arg.exportWorkCalendars && agentObjectMap.containsKey(objectId)) {
				handle(factory, rootElement, fileName, parentFilePath, agentObjectMap, objectId);
			}

			// save parent file to disk
			XMLExport.exportDocumentToFile(document, parentFilePath, file.getName());
			logger.info("Done.");
		}
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * Writes all objects of the given type to their own file and adds a reference to that file to the
	 * root element
	 */
	private void handle(DocumentFactory factory, Element rootElement, String fileName,
			String parentFilePath, Map<String, List<IAgentObject>> agentObjectMap, String objectId) {

		String childFileName = fileName + "_" + objectId + ".xml";

		// write all objects of this type to file
		List<IAgentObject> elements = agentObjectMap.get(objectId);
		// sort the objects before exporting them
		Collections.sort(elements, new AgentObjectComparator());
		XMLExport.exportAgentObjectsToFile(elements, parentFilePath, childFileName);

		// create a reference to the file in root element
		Element includeFileElement = factory.createElement("IncludeFile");
		includeFileElement.addAttribute("file", childFileName);
		rootElement.add(includeFileElement);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 3L;

		/**
		 * The absolute path of the directory to which the file should be exported. For example
		 * <code>/opt/rsp/data/</code>. <b>Note</b>: This argument is incompatible with <code>fileType
		 * </code>. I.e., set only one of the two.
		 */
		public String path;

		/**
		 * A file type which is known by {@link RSPConfig#getFilePath(String, String)}. The
		 * <code>fileName</code> argument is then relative to the directory of the file type. <b>Note
		 * </b>: This argument is incompatible with <code>path</code>. I.e., set only one of the two.
		 */
		public String fileType;

		/**
		 * The name of the file, e.g.: <code>mymodel.xml</code>
		 */
		public String fileName;

		public boolean exportTemplates = true;

		public boolean exportResources = true;

		public boolean exportOrders = true;

		public boolean exportWorkflows = true;

		public boolean exportScripts = true;

		public boolean exportWorkCalendars = true;

		/**
		 * If <code>true</code>, then the provided file will be overwritten. If <code>false</code> and
		 * the file exists, an error result is returned and nothing will be exported. If
		 * <code>false</code> and the file does not exist, the file will be written as expected.
		 * 
		 * The default value for this argument is <code>true</code>.
		 */
		public boolean overwriteFile = true;

		public boolean withRuntimeData = true;

		/**
		 * If <code>true</code>, then one file will be created per object type, each referenced from the
		 * main file.
		 */
		public boolean split = true;
	}
}
