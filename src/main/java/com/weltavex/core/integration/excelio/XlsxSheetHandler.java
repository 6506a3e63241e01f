package com.weltavex.core.integration.excelio;

import org.apache.log4j.Logger;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * Default handler to process the contents of the new xlsx (ooXml) format using the 
 * SAX mechanism.
 *
 */
public class XlsxSheetHandler extends DefaultHandler {
	
	/** The logger for the current class. */
	private static final Logger logger = Logger.getLogger(XlsxSheetHandler.class);
	
	/** Shared strings table used by excel instead of doing a string->int hash. */
	private SharedStringsTable sst;
	
	/** Contents collected for the current element. */
	private String lastContents;
	
	/** Is the next value a string or not. */
	private boolean nextIsString;
	
	/**
	 * Constructor setting up the XSSF handler.
	 * 
	 * @param sst The shared string table to be used for the current workbook.
	 */
	public XlsxSheetHandler(SharedStringsTable sst) {
		this.sst = sst;
	}

	/**
	 * Called when the document has been parsed.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		logger.info("called");
	}
	
	/**
	 * Called for a skipped entity.
	 */
	@Override
	public void skippedEntity(String name) throws SAXException {
		super.skippedEntity(name);
		logger.info("called");
	}

	/**
	 * Called when the workbook document is parsed beginning.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		logger.info("called");
	}
	
	/**
	 * Warning method if the document is corrupt.
	 */
	@Override
	public void warning(SAXParseException e) throws SAXException {
		super.warning(e);
		logger.error(e,e);
	}

	/**
	 * Process the start of an element in the XLSX XML format.
	 */
	@Override
	public void startElement(String uri, String localName, String name,
							Attributes attributes) throws SAXException {
		// There are multiple element types
		// c=cell, row=row, c/v=cell value
		
		// c => cell
		if(name.equals("c")) {
			// Print the cell reference
			System.out.print(attributes.getValue("r") + " - ");
			// Figure out if the value is an index in the SST
			String cellType = attributes.getValue("t");
			// In OOXML, t="s" marks the cell value as an index into the shared strings table.
			if(cellType != null && cellType.equals("s")) {
				nextIsString = true;
			} else {
				nextIsString = false;
			}
		}
		// Clear contents cache
		lastContents = "";
	}

	/**
	 * Processes the end of an element in the XLSX document.
	 * Ends and prints cell values.
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Process the last contents as required.
		// Do now, as characters() may be called more than once
		if(nextIsString) {
			// Conversion happens at the first end tag after a string cell starts, normally the
			// cell's value. The flag is then cleared so it is converted once.
			int idx = Integer.parseInt(lastContents);
			lastContents = new XSSFRichTextString(sst.getEntryAt(idx)).toString();
			nextIsString = false;
		}

		// v => contents of a cell
		// Output after we've seen the string contents
		if(name.equals("v")) {
			// Values are printed to standard output, not to the logger.
			System.out.println(lastContents);
		}
	}
	
	/**
	 * This method processes the value characters encountered within the XSSL document.
	 */
	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so they are appended.
		lastContents += new String(chars, start, length);
	}
	

}
