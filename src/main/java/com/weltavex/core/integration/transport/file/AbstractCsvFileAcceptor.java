package com.weltavex.core.integration.transport.file;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.integration.excelio.DataTableHandler;
import com.weltavex.core.integration.excelio.RSPCsvFileReader;

import java.io.File;

/**
 * This class extends the {@link AbstractDataTableFileAcceptor} for the support
 * of reading and lexically parsing CSV files by given table name, a separator and a {@link DataTableHandler}.
 * <p>
 * For CSV  the tableName is used for mapping the CSV to a particular
 * {@link DataTableHandler} which must be returned by 
 * {@link AbstractDataTableFileAcceptor#getDataTableHandlerFor(File)}.
 * </p>
 * 
 */
public abstract class AbstractCsvFileAcceptor extends
		AbstractDataTableFileAcceptor implements Runnable {

	public static final String PARAM_SEPARATOR = "separator";

	/**
	 * Value separator. Defaults to &quot;;&quot; (semicolon).
	 */
	private String separator;

	/**
	 * Sets the separator field according to the applied configuration.
	 */
	@Override
	public void configure(final RSPConnection connection) {
		// The base configuration runs first, before the separator is read.
		super.configure(connection);

		String separatorConfig = connection.getParameters().get(PARAM_SEPARATOR);

		// A missing or empty parameter both fall back to ";". Any non-empty value is used
		// unchanged, even if it has several characters.
		if (separatorConfig != null && !separatorConfig.isEmpty()) {
			this.separator = separatorConfig;
			logger.info("Setting separator to '" + this.separator + "'");
		} else {
			logger.warn("Using default separator ';'");
			this.separator = ";";
		}
	}

	protected String getSeparator() {
		return this.separator;
	}
	
	/**
	 * Returns the name of the table the given CSV file is mapped to.
	 */
	abstract protected String getTableNameFor(File file);


	/**
	 * @see com.weltavex.core.integration.transport.file.AbstractDataTableFileAcceptor#handleFile(java.io.File)
	 */
	@Override
	protected void handleFile(File file) {
		logger.info("Reading file " + file.getAbsolutePath() + "...");

		DataTableHandler tableHandler = this.getDataTableHandlerFor(file);

		// A new reader is created for each file, bound to the handler built for that file.
		RSPCsvFileReader iocsv = new RSPCsvFileReader(tableHandler, this.getSeparator());
		String tableName = getTableNameFor(file);
		// Parsing must finish before messages are collected, because the handlers only accumulate
		// rows during parsing.
		iocsv.parseCsv(file, tableName);

		// Messages are only delivered after the whole file has been parsed.
		notifyMessages(getIntegrationMessagesFrom(tableHandler));

	}

}
