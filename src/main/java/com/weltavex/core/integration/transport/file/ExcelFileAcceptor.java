/*
 * Watches one configured Excel file on its own thread. Whenever the file's modification time
 * passes the last one handled, it reads the file through a single wildcard row handler and hands
 * the messages to the connection. configure must run before start, because it sets the path that
 * run and getUri read.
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
 * Polls a configured Excel file and handles it whenever it has been modified.
 */
public class ExcelFileAcceptor extends AbstractExcelFileAcceptor implements
		Runnable {

	/**
	 * Poll time in milliseconds
	 */
	public static final long POLL_TIME = 1000;

	/**
	 * Constant for configuration entry - name for a inbound excel file
	 * containing the messages.
	 */
	public static final String INBOUND_FILENAME = "inboundFilename";

	private String filename;

	@Override
	public void configure(RSPConnection connection) {
		super.configure(connection);

		this.filename = connection.getParameters().get(
				INBOUND_FILENAME);

		// A missing or empty file name aborts configuration; property references are substituted
		// only in a name that is present.
		if (this.filename == null || this.filename.isEmpty()) {
			throw ConnectionMessages.throwInvalidParameter(FileAcceptor.class,
					INBOUND_FILENAME, filename);
		}

		this.filename = StringHelper.replaceSystemAndRspPropertiesIn(filename);
	}

	public String getUri() {
		return new File(filename).getAbsolutePath();
	}

	/**
	 * Empty, so every sheet falls through to the wildcard handler, which is built anew for each
	 * file.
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

	public void run() {

		File inboundFile = new File(this.filename);
		long lastHandled = 0;

		logger.info("Starting...");

		while (this.runState) {
			try {

				// Unlike the CSV acceptor, the file is checked before waiting, so a readable file
				// is handled as soon as the thread starts.
				if (inboundFile.canRead()) {
					long lastModified = inboundFile.lastModified();

					if (lastModified > lastHandled) {
						logger.info("Handling file " + inboundFile.getAbsolutePath());
						this.connection
								.notifyStateChange(RSPConnectionState.WORKING, RSPConnectionState.WORKING.toString());
						// Stored before handleFile, so a failing file is not reread on each poll;
						// it waits for a newer modification time.
						lastHandled = lastModified;
						handleFile(inboundFile);
						this.connection
								.notifyStateChange(RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString());
					}
				}
				if (runState) {
					this.connection
							.notifyStateChange(RSPConnectionState.WAITING, RSPConnectionState.WAITING.toString());
					try {
						synchronized (this) {
							// stop interrupts this wait, which clears runState and ends the loop.
							this.wait(POLL_TIME);
						}
					} catch (InterruptedException e) {
						runState = false;
						logger.info("Interrupted!");
					}
				}

			} catch (Exception e) {
				logger.error("Error reading file: " + (inboundFile == null ? "(null)" : inboundFile.getAbsolutePath()));
				logger.error(e, e);
				// The error is reported as a broken state, but polling goes on.
				this.connection
						.notifyStateChange(RSPConnectionState.BROKEN, e.getLocalizedMessage());
			}
		}
	}

}
