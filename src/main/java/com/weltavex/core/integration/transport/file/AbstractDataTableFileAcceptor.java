package com.weltavex.core.integration.transport.file;

import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.integration.components.AbstractIOAcceptor;
import com.weltavex.core.integration.excelio.DataTableHandler;
import com.weltavex.core.integration.excelio.IDataRowHandler;
import com.weltavex.core.integration.excelio.IORowHandler;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Abstract acceptor which reads local files in an internal
 * representation. In particualar a {@link DataTableHandler} should be used.
 * 
 */
public abstract class AbstractDataTableFileAcceptor extends
		AbstractIOAcceptor implements Runnable {
	
	protected Thread thread;

	protected boolean runState = false;

	/**
	 * Creates a map from table names to the assigned row handlers.
	 * 
	 * @param file
	 *            the file to which the handlers are mapped
	 * @return a map with handlers for the individual data tables
	 */
	abstract protected Map<String, IORowHandler> getIORowHandlersFor(File file);

	/**
	 * Returns an instance of an IDataRowHandler which handles all data tables
	 * which are not covered by the  {@link DataTableHandler} returned by
	 * {@link #getDataTableHandlerFor(File)}
	 * 
	 * @param file instance of the current file  
	 *        
	 * @return a data row handler or null if no wildcard row handler should be
	 *         used
	 * @see DataTableHandler#registerWildCardHandler(IDataRowHandler)
	 */
	protected IORowHandler getWildcardIORowHandlerFor(File file) {
		return null;
	}

	/**
	 * Creates an excel DataTableHandler preconfigured with the handlers created
	 * by {@link #getIORowHandlersFor(File)} and the wildcard handler
	 * created by {@link #getWildcardIORowHandlerFor(File)}.
	 * 
	 * @param file
	 *            
	 * @return preconfigured instance of DataTableHandler
	 * 
	 */
	protected DataTableHandler getDataTableHandlerFor(File file) {

		// The subclass must return a non-null map. It may be empty, as long as a wildcard handler
		// covers the tables.
		Map<String, IORowHandler> handlers = this
				.getIORowHandlersFor(file);

		DataTableHandler tableHandler = new DataTableHandler();

		for (Map.Entry<String, IORowHandler> handlerEntry : handlers.entrySet()) {

			tableHandler.register(handlerEntry.getKey(), handlerEntry
					.getValue());
		}

		IORowHandler wildcardHandler = this
				.getWildcardIORowHandlerFor(file);

		// A null wildcard leaves unmatched tables without any handler.
		if (wildcardHandler != null) {

			tableHandler.registerWildCardHandler(wildcardHandler);
		}

		return tableHandler;
	}

	/**
	 * Method finds the  table handlers in the given
	 * {@link DataTableHandler} and collects all messages they have read.
	 * 
	 * @return a list of (table) messages
	 */
	protected List<IntegrationMessage> getIntegrationMessagesFrom(
			DataTableHandler tableHandler) {
		// Every registered handler must be an IORowHandler for the cast below.
		// getDataTableHandlerFor only registers handlers of that type.
		Collection<IDataRowHandler> handlers = tableHandler.getRowHandlers();

		List<IntegrationMessage> ims = new ArrayList<IntegrationMessage>();

		// 1st get all table handlers
		for (IDataRowHandler handler : handlers) {

			IORowHandler ioRowHandler = (IORowHandler) handler;
			ims.addAll(ioRowHandler.getIntegrationMessages());

		}

		// 2nd get messages from wildcard row handler

		IORowHandler wildcardHandler = (IORowHandler) tableHandler
				.getWildCardRowHandler();

		if (wildcardHandler != null) {
			ims.addAll(wildcardHandler.getIntegrationMessages());
		}

		return ims;
	}

	/**
	 * Handles the given file. After reading the file all messages are put
	 * into the connection associated with this acceptor.
	 * 
	 * @see #notifyMessages(List)
	 */
	abstract protected void handleFile(File file);

	/**
	 * Puts the given list of messages into the connection, which is associated
	 * with this acceptor.
	 * 
	 * @param messages
	 *            a list of <code>IntegrationMessage</code>
	 * 
	 */
	protected void notifyMessages(List<IntegrationMessage> messages) {

		for (IntegrationMessage integrationMessage : messages) {

			// With no connection, messages are only logged and then dropped.
			if (this.connection != null) {
				this.connection.notify(integrationMessage);
			} else {

				logger
						.error("no receiver waits for message: " + integrationMessage.toString());
			}
		}
	}

	/**
	 * Starts this TableFileHandler by setting state to running and then creates
	 * the separate thread for processing.
	 */
	@Override
	public void start() {
		// runState is set before the thread starts, so run() sees it as true on entry.
		this.runState = true;

		// The thread is named after the connection's inbound value. start() requires the
		// connection to be set already.
		this.thread = new Thread(this, this.connection
				.getInbound());
		this.thread.start();
	}

	@Override
	public void stop() {
		this.runState = false;

		if (this.thread != null) {

			try {
				// The interrupt wakes the thread from its poll wait. The thread then clears
				// runState and leaves the loop.
				this.thread.interrupt();
				// Waits at most 2000 ms. After that the reference is dropped even if the thread is
				// still running.
				this.thread.join(2000);
			} catch (Exception e) {
				logger.error("Error while interrupting thread: " + e.getLocalizedMessage());
			}
			this.thread = null;
		}

		// DISCONNECTED is reported after the thread has been stopped or abandoned.
		this.connection
				.notifyStateChange(RSPConnectionState.DISCONNECTED, RSPConnectionState.DISCONNECTED.toString());
	}

}
