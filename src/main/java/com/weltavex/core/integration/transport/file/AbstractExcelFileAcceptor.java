package com.weltavex.core.integration.transport.file;

import com.weltavex.core.integration.excelio.DataTableHandler;
import com.weltavex.core.integration.excelio.RSPExcelEventListener;
import com.weltavex.core.integration.excelio.XlsxSheetHandler;
import com.weltavex.core.integration.i18n.IntegrationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class extends the {@link AbstractDataTableFileAcceptor} for the support
 * of excel files by given table names and {@link DataTableHandler}s.
 * <p>
 * For Excel table files the tableName is used for mapping an excel sheet to a particular
 * {@link DataTableHandler} which must be returned by 
 * {@link AbstractDataTableFileAcceptor#getDataTableHandlerFor(File)}.
 * </p> 
 */
public abstract class AbstractExcelFileAcceptor extends
		AbstractDataTableFileAcceptor implements Runnable {
	
	private static final String EXT_XLSX = ".xlsx";

	private static final String EXT_XLS = ".xls";

	/**
	 * @see com.weltavex.core.integration.transport.file.AbstractDataTableFileAcceptor#handleFile(java.io.File)
	 */
	@Override
	protected void handleFile(File file) {
		
		logger.info("Reading file " + file.getAbsolutePath() + "...");
		DataTableHandler tableHandler = this.getDataTableHandlerFor(file);

		// The checks are case-sensitive. A name ending in ".xlsx" does not end in ".xls", so the
		// order of the checks does not matter. Any other extension, including ".XLS", is not read,
		// but messages are still collected.
		if (file.getName().endsWith(EXT_XLS)) {
			this.readXlsFile(file, tableHandler);
		} else if (file.getName().endsWith(EXT_XLSX)) {
			this.readXlsxFile(file, tableHandler);
		}
		
		// Messages are collected only after the whole file has been read through the handlers.
		notifyMessages(getIntegrationMessagesFrom(tableHandler));
			
	}

	/**
	 * Trivial implementation for xlsx files; currently always throws
	 * {@link UnsupportedOperationException}.
	 * <p>
	 * After Excel 2007 the file format has changed. Instead of proprietary
	 * binary files a compression of XML files is used.
	 * </p>
	 * 
	 * @param file
	 *            the xlsx file to read
	 * @param tableHandler
	 *            a preconfigured {@link DataTableHandler}
	 */
	protected void readXlsxFile(File file, DataTableHandler tableHandler) {
		
		logger.info("Reading XLSX document...");

		// This condition is always true, so the method throws before opening the file.
		if ("".equals("")) {
			throw new UnsupportedOperationException(
					"Handling XLSX files is currently not supported!");
		}

		try {
			OPCPackage pkg = OPCPackage.open(file.getAbsolutePath());
			XSSFReader r = new XSSFReader(pkg);
			SharedStringsTable st = r.getSharedStringsTable();

			XlsxSheetHandler xlsxSheetHandler = new XlsxSheetHandler(st);

			XMLReader parser = new SAXReader().getXMLReader();
			parser.setContentHandler(xlsxSheetHandler);

			Iterator<InputStream> sheets = r.getSheetsData();

			while (sheets.hasNext()) {
				System.out.println("Processing new sheet:\n");
				InputStream sheet = sheets.next();
				InputSource sheetSource = new InputSource(sheet);

				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				try {
					SAXParser saxParser = saxFactory.newSAXParser();
					XMLReader sheetParser = saxParser.getXMLReader();
					sheetParser.setContentHandler(xlsxSheetHandler);
					sheetParser.parse(sheetSource);
				} catch (ParserConfigurationException e) {
					throw new RuntimeException("SAX parser appears to be broken - "
							+ e.getMessage());
				}

				sheet.close();
				System.out.println("");
			}

		} catch (Exception e) {
			logger.error(e, e);
			String msg = "Could not read file " + file.getAbsolutePath()
					+ " due to underlying exception: " + e.getLocalizedMessage();

			throw new IntegrationException(msg, "rsp.connection.integration.msg", "msg", msg, e);

		}
	}

	/**
	 * Trivial implementation of xls reader. Reads a xls
	 * document (excel 97-2008) by generating events.
	 * 
	 * @param file
	 *            the file to read
	 * @param handler
	 *            preconfigured instance of {@link DataTableHandler}
	 */
	protected void readXlsFile(File file, DataTableHandler handler) {
		
		logger.info("Reading XLS document...");

		FileInputStream fin = null;
		InputStream data = null;

		try {
			fin = new FileInputStream(file);
			POIFSFileSystem poifs = new POIFSFileSystem(fin);
			// Reads the "Workbook" stream of the OLE2 container, which holds the binary sheet
			// records.
			data = poifs.createDocumentInputStream("Workbook");

			HSSFRequest request = new HSSFRequest();
			// The listener receives the table names so that it can map sheets to their registered
			// handlers.
			RSPExcelEventListener listener = new RSPExcelEventListener(handler,
					handler.getTableNames());

			// the listener reads cell formats through the format tracking wrapper
			FormatTrackingHSSFListener ft = new FormatTrackingHSSFListener(
					listener);
			listener.setFt(ft);
			// The wrapper is registered for every record type, and it then forwards to the
			// listener.
			request.addListenerForAllRecords(ft);

			HSSFEventFactory pars = new HSSFEventFactory();
			// Processes the whole stream synchronously, pushing each record to the listener.
			pars.processEvents(request, data);

		} catch (Exception e) {
			logger.error(e, e);
			String msg = "Could not read file " + file.getAbsolutePath()
					+ " due to underlying exception: " + e.getLocalizedMessage();

			// Any failure is wrapped in an IntegrationException that carries the file path and the
			// cause.
			throw new IntegrationException(msg, "rsp.connection.integration.msg", "msg", msg, e);
		} finally {
			// Both streams are closed independently, so a failure closing one still lets the other
			// close.
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					logger
							.error("Error closing FileInputStream: " + e.getLocalizedMessage());
				}
			}

			if (data != null) {
				try {
					data.close();
				} catch (IOException e) {
					logger
							.error("Error closing DataInputStream: " + e.getLocalizedMessage());
				}
			}
		}
	}
}
