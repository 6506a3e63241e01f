package com.weltavex.core.xmlio;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.helper.FileHelper;
import com.weltavex.core.i18n.RSPMessages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * This class is used to export agent objects, elements or documents to
 * XMLWriter/OutputStream/file.
 * 
 */
public class XMLExport {

	/**
	 * Not read by the writers here; the output format takes its encoding from XMLFormat.ENCODING
	 * instead.
	 */
	@Deprecated
	public final static String ENCODING = "UTF-8";

	static Logger logger = Logger.getLogger(XMLExport.class);

	public static void exportElementsToFile(List<Element> list,
			String pathName, String fileName) throws RSPException {
		DocumentFactory factory = DocumentFactory.getInstance();
		Document doc = factory.createDocument();
		Element root = factory.createElement(TagNames.MODEL);
		doc.setRootElement(root);
		DomHelper.addTo(root, list);

		exportDocumentToFile(doc, pathName, fileName);
	}

	public static void exportDocumentToStream(Document document,
			OutputStream stream) throws IOException {
		// A null document is only logged: nothing is written and no exception reaches the caller,
		// so a file export leaves an empty file. The stream is flushed but not closed, because the
		// caller owns it.
		if (document != null) {
			XMLWriter xw = new XMLWriter(stream, XMLFormat.buildOutputFormat());
			xw.write(document);
			xw.flush();
		} else {
			logger.error("document is null");
		}
	}

	/**
	 * Use this method preferably with a BufferedWriter
	 */
	public static void exportAgentObjectsToWriter(List<IAgentObject> agentObjects,
			Writer writer) throws RSPException {
		// The Writer constructor of XMLWriter declares no UnsupportedEncodingException, unlike the
		// OutputStream constructor used below, so no catch is needed.
		XMLWriter xw = new XMLWriter(writer, XMLFormat.buildOutputFormat());
		exportAgentObjectsToXmlWriter(agentObjects, xw);
	}

	public static void exportAgentObjectsToStream(List<IAgentObject> agentObjects,
			OutputStream stream) throws RSPException {
		XMLWriter xw = null;
		try {
			xw = new XMLWriter(stream, XMLFormat.buildOutputFormat());
		} catch (UnsupportedEncodingException e) {
			throw RSPMessages
					.newRspMsgEx(
							"An Unsupported Encoding exception ocurred while creating XMLWriter",
							e);
		}
		exportAgentObjectsToXmlWriter(agentObjects, xw);
	}

	public static void exportAgentObjectsToXmlWriter(List<IAgentObject> agentObjects,
			XMLWriter writer) throws RSPException {
		try {
			DocumentFactory factory = DocumentFactory.getInstance();
			Element root = factory.createElement(TagNames.MODEL);

			writer.startDocument();
			writer.writeOpen(root);
			writer.setIndentLevel(1);
			for (IAgentObject agentObject : agentObjects) {
				writer.write(agentObject.toDom());
			}
			// Ends the last child's line so that the closing Model tag starts on its own line.
			writer.println();
			writer.writeClose(root);
			writer.endDocument();
			writer.flush();
			// Closing the XMLWriter also closes the Writer or stream underneath, so the writer and
			// stream entry points leave the caller's target closed.
			writer.close();

		} catch (SAXException e) {
			throw RSPMessages.newRspMsgEx(
					"A SAX exception ocurred while exporting to the XMLWriter", e);
		} catch (IOException e) {
			throw RSPMessages
					.newRspMsgEx(
							"An IO exception ocurred while exporting to the XMLWriter",
							e);
		}
	}

	public static void exportAgentObjectsToFile(List<IAgentObject> agentObjects,
			String pathName, String fileName) throws RSPException {

		// Joins the parts with a forward slash; for example, pathName out and fileName a.xml give
		// out/a.xml.
		File f = new File(pathName + "/" + fileName);

		logger.info("Exporting to " + f.getAbsolutePath());

		try {
			OutputStream o = new FileOutputStream(f);
			try {
				exportAgentObjectsToStream(agentObjects, o);
			} finally {
				o.close();
			}
			// Logged after close so that the reported size includes everything flushed.
			logger.info("Wrote " + FileHelper.humanizeFileSize(f));
		} catch (FileNotFoundException e) {
			logger.error("Could not find the file (" + fileName + ")");
			throw new RSPException("File (" + f.getAbsolutePath()
					+ ") not found", "rsp.file.notFound", "filePath",
					f.getAbsolutePath(), e);
		} catch (IOException e) {
			logger.error("Could not write to the file (" + f.getAbsolutePath()
					+ ")");
			throw new RSPException("Could not write to the file ("
					+ f.getAbsolutePath() + ")", "rsp.file.notWriteable",
					"filePath", f.getAbsolutePath(), e);
		}
	}

	/**
	 * Writes the given document to the file pathName/fileName.
	 * 
	 * @param document
	 */
	public static void exportDocumentToFile(Document document, String pathName,
			String fileName) {
		File f = new File(pathName + "/" + fileName);

		logger.info("Exporting to " + f.getAbsolutePath());

		try {
			OutputStream o = new FileOutputStream(f);
			try {
				exportDocumentToStream(document, o);
			} finally {
				o.close();
			}

			logger.info("Wrote " + FileHelper.humanizeFileSize(f));

		} catch (FileNotFoundException e) {
			logger.error("Could not find the file (" + fileName + ")");
			throw new RSPException("File (" + f.getAbsolutePath()
					+ ") not found", "rsp.file.notFound", "filePath",
					f.getAbsolutePath(), e);
		} catch (IOException e) {
			logger.error("Could not write to the file (" + f.getAbsolutePath()
					+ ")");
			throw new RSPException("Could not write to the file ("
					+ f.getAbsolutePath() + ")", "rsp.file.notWriteable",
					"filePath", f.getAbsolutePath(), e);
		}
	}

	/**
	 * Build output format to use when writing XML.
	 */
	@Deprecated
	public static OutputFormat buildOutputFormat() {
		// Returns a fresh format from XMLFormat on each call.
		return XMLFormat.buildOutputFormat();
	}
}
