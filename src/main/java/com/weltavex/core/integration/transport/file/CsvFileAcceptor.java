/*
 * Watches one configured CSV file on its own thread. Each time the file's modification time passes
 * the last one handled, it parses every table in the file through a single wildcard row handler
 * and hands the resulting messages to the connection. configure must run before start, because it
 * sets the separator and the file path that run and getUri read.
 */
package com.weltavex.core.integration.transport.file;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionMessages;
import com.weltavex.core.helper.StringHelper;
import com.weltavex.core.integration.excelio.IORowHandler;
import com.weltavex.core.integration.excelio.SimpleIORowHandler;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Polls a configured CSV file and handles it whenever it has been modified.
 */
public class CsvFileAcceptor extends AbstractCsvFileAcceptor implements
		Runnable {

	/**
	 * Poll time in milliseconds
	 */
	public static final long POLL_TIME = 1000;

	/**
	 * Constant for configuration entry - name for a inbound file
	 * containing the messages.
	 */
	public static final String INBOUND_FILENAME = "inboundFilename";

	private String filename;

	@Override
	public void configure(RSPConnection connection) {
		super.configure(connection);

		this.filename = connection.getParameters().get(
				INBOUND_FILENAME);

		// Property references in the path are substituted; a missing or empty value aborts
		// configuration with an invalid-parameter error.
		if (this.filename != null && !this.filename.isEmpty()) {
			this.filename = StringHelper
					.replaceSystemAndRspPropertiesIn(filename);
		} else {
			throw ConnectionMessages.throwInvalidParameter(FileAcceptor.class,
					INBOUND_FILENAME, filename);
		}
	}

	public String getUri() {
		return new File(filename).getAbsolutePath();
	}

	/**
	 * Empty, so every table falls through to the wildcard handler below, which is built anew for
	 * each file.
	 */
	@Override
	protected Map<String, IORowHandler> getIORowHandlersFor(File file) {
		// See this.getWildcardIORowHandlerFor(File)
		return Collections.emptyMap();
	}

	@Override
	protected IORowHandler getWildcardIORowHandlerFor(File file) {
		return new SimpleIORowHandler(this.ioConverter);
	}

	/**
	 * replaceAll removes every regex match, so orders.csv becomes orders and a.csv.csv becomes a.
	 */
	@Override
	protected String getTableNameFor(File file) {
		
		// the table name is the file name without the .csv suffix
		return file.getName().replaceAll("\\.csv","");
		
	}

	public void run() {

		File inboundFile = new File(this.filename);
		// Zero lets the first readable file be handled on the first pass, since its modification
		// time exceeds it.
		long lastHandled = 0;

		logger.info("Starting...");

		while (this.runState) {
			try {
				if (runState) {
					this.connection
							.notifyStateChange(RSPConnectionState.WAITING, RSPConnectionState.WAITING.toString());
					try {
						synchronized (this) {
							// Waiting before the check delays the first read by one poll interval.
							// An interrupt here clears runState, but the file is still checked
							// once more before the loop ends.
							this.wait(POLL_TIME);
						}
					} catch (InterruptedException e) {
						runState = false;
						logger.info("Interrupted!");
					}
				}
				
				if (inboundFile.canRead()) {
					long lastModified = inboundFile.lastModified();

					if (lastModified > lastHandled) {
						logger.info("Handling file " + inboundFile.getAbsolutePath());
						this.connection
								.notifyStateChange(RSPConnectionState.WORKING, RSPConnectionState.WORKING.toString());
						// Set before handling, so a file whose handling fails is retried only once
						// it is modified again. A file stamped 5000 is handled once, then skipped
						// while its stamp stays 5000.
						lastHandled = lastModified;
						handleFile(inboundFile);
						this.connection
								.notifyStateChange(RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString());
					}
				}

			} catch (Exception e) {
				logger.error("Error reading file: " + (inboundFile == null ? "(null)" : inboundFile.getAbsolutePath()));
				logger.error(e, e);
				this.connection
						.notifyStateChange(RSPConnectionState.BROKEN, e.getLocalizedMessage());
			}
		}
	}

}
