package com.weltavex.core.xmlio;

import com.weltavex.core.helper.ISO8601Duration;
import com.weltavex.core.i18n.RSPMessages;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.ElementHandler;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * Wraps the dom4j SAXReader. It sets up optional XSD validation, routes element events to the
 * given handlers and, if enabled, reports read progress from a separate thread.
 */
public class RSPSaxReader
{
	/**
	 * Default milliseconds the progress thread sleeps between reports.
	 */
	public static final int PROGRESS_INTERVAL = 1000;

	private static final Logger logger = Logger.getLogger(RSPSaxReader.class);

	/** ElementHandler for the elements */
	private ElementHandler defaultHandler;

	/** Map of ElementHandlers registered per path */
	private Map<String, ElementHandler> elementHandlers;

	private boolean validate;
	private String xmlNamespace;
	private File xmlSchemaFile;

	private boolean progress;
	private String progresThreadName;
	private int progressInterval;
	private ProgressListener progressListener;
	private Thread progressThread;

	private InputStream inputStream;



	public RSPSaxReader(ElementHandler defaultHandler)
	{
		this.defaultHandler = defaultHandler;
		this.elementHandlers = new HashMap<String, ElementHandler>();
		validate = false;
		progress = false;
		progressInterval = PROGRESS_INTERVAL;
	}



	public Map<String, ElementHandler> getElementHandlers()
	{
		return elementHandlers;
	}



	/**
	 * Returns the handler previously registered for this path, or null. Handlers take effect on
	 * the next parse().
	 */
	public ElementHandler addElementHandler(String xPath, ElementHandler handler)
	{
		return elementHandlers.put(xPath, handler);
	}



	/**
	 * @return the validate
	 */
	public boolean isValidate() {
		return validate;
	}



	/**
	 * @param validate the validate to set
	 */
	public void setValidate(boolean validate) {
		// Namespace and schema file must be set before validation is switched on. Switching it off
		// clears both.
		if (validate)
		{
			if (xmlNamespace == null || xmlNamespace.isEmpty())
				throw RSPMessages.newRspMsgEx("XML Namespace is not set, so can not activate validation!");
			if (xmlSchemaFile == null)
				throw RSPMessages.newRspMsgEx("XML Schema file is not set, so can not activate validation!");

			this.validate = true;
		}
		else
		{
			xmlNamespace = null;
			xmlSchemaFile = null;
			this.validate = false;
		}
	}



	/**
	 * @return the xmlNamespace
	 */
	public String getXmlNamespace() {
		return xmlNamespace;
	}



	/**
	 * @param xmlNamespace the xmlNamespace to set
	 */
	public void setXmlNamespace(String xmlNamespace) {
		this.xmlNamespace = xmlNamespace;
	}



	/**
	 * @return the xmlSchemaFile
	 */
	public File getXmlSchemaFile() {
		return xmlSchemaFile;
	}



	/**
	 * @param xmlSchemaFile the xmlSchemaFile to set
	 */
	public void setXmlSchemaFile(File xmlSchemaFile) {
		// Rejects a path that does not exist and keeps the previous value.
		if (xmlSchemaFile.exists())
			this.xmlSchemaFile = xmlSchemaFile;
		else
			throw RSPMessages.newRspMsgEx("XSD not found at path: " + xmlSchemaFile.getAbsolutePath());
	}



	/**
	 * @return the progress
	 */
	public boolean isProgress() {
		return progress;
	}



	/**
	 * @return the progressInterval
	 */
	public int getProgressInterval() {
		return progressInterval;
	}



	/**
	 * @param progressInterval the progressInterval to set
	 */
	public void setProgressInterval(int progressInterval) {
		this.progressInterval = progressInterval;
	}



	/**
	 * @param progress the progress to set
	 */
	public void setProgress(boolean progress) {
		// setProgressListener() must come first. Switching progress off clears the thread name and
		// listener.
		if (progress)
		{
			if (progresThreadName == null || progresThreadName.isEmpty())
				throw RSPMessages.newRspMsgEx("progresThreadName is not set, so can not activate progress!");
			if (progressListener == null)
				throw RSPMessages.newRspMsgEx("progressListener is not set, so can not activate progress!");

			this.progress = true;
		}
		else
		{
			progresThreadName = null;
			progressListener = null;
			this.progress = false;
		}
	}



	/**
	 * @return the progressListener
	 */
	public ProgressListener getProgressListener() {
		return progressListener;
	}



	/**
	 * @param progresThreadName the progressThreadName to set
	 * @param progressListener the progressListener to set
	 */
	public void setProgressListener(String progresThreadName, ProgressListener progressListener) {
		this.progresThreadName = progresThreadName;
		this.progressListener = progressListener;
	}



	/**
	 * Reads in the given document and creates a tree of Branch objects. Each
	 * {@link org.dom4j.Element} is passed to the default and registered <code>ElementHandler</code>s
	 *
	 * @param inputStream the InputStream of the document
	 * @return a new tree of {@link org.dom4j.Document} objects.
	 *
	 * @throws Exception if problems occured during parsing.
	 */
	public Document parse(InputStream inputStream) throws Exception
	{
		if (inputStream == null)
			throw RSPMessages.newRspMsgEx("InputStream is null!");

		Document document = null;
		SAXReader reader = null;
		try {
			// Stored so checkProgress() can tell whether the stream counts bytes.
			this.inputStream = inputStream;

			InputSource inputSource = new InputSource(inputStream);

			if (!validate)
				reader = new SAXReader();
			else
			{
				reader = new SAXReader(true);
				// Gives the document a system id built from the namespace and the schema file
				// name.
				inputSource.setSystemId(xmlNamespace +"/"+ xmlSchemaFile.getName());

				// setup the namespace for validation
				reader.setFeature("http://xml.org/sax/features/validation", true);
				reader.setFeature("http://apache.org/xml/features/validation/schema", true);
				reader.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
				reader.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
				// Makes the parser call the four-argument resolveEntity of FileSchemaResolver.
				reader.setFeature("http://xml.org/sax/features/use-entity-resolver2", true);
				// Maps the namespace to the bare schema file name. FileSchemaResolver answers for
				// exactly that name with the local file.
				reader.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", xmlNamespace +" "+ xmlSchemaFile.getName());
				reader.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", xmlSchemaFile.getAbsolutePath());

				reader.setEntityResolver(new FileSchemaResolver(xmlSchemaFile, xmlSchemaFile.getName()));
			}
			// do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setIgnoreComments(true);
			reader.setIncludeExternalDTDDeclarations(false);
			reader.setIncludeInternalDTDDeclarations(false);
			reader.setMergeAdjacentText(true);
			reader.setStringInternEnabled(true);
			reader.setStripWhitespaceText(true);

			// Receives every element not matched by a registered path.
			reader.setDefaultHandler(defaultHandler);

			for (String xPath : elementHandlers.keySet())
			{
				reader.addHandler(xPath, elementHandlers.get(xPath));
			}

			// Started before read() so progress is reported during parsing. inputStream must
			// already be stored.
			checkProgress();

			long nowStart = System.currentTimeMillis();
			document = reader.read(inputSource);
			long nowFinish = System.currentTimeMillis();

			String duration = (new ISO8601Duration()).format(nowFinish - nowStart);
			logger.info("Reading document took: " + duration);

			// Stops and joins the thread on success. progressThread is then null, so the call in
			// finally only acts when read() threw.
			stopProgress();
		}
		finally
		{
			stopProgress();
			// The caller's stream is always closed here, also on failure.
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
		}

		return document;
	}



	/**
	 * stops the progressThread
	 */
	private void stopProgress() {
		if (progress && progressThread != null)
			try {
				// The interrupt wakes the logger's sleep, which makes it report end() and exit.
				// join waits at most 2000 ms.
				progressThread.interrupt();
				progressThread.join(2000l);
				progressThread = null;
			} catch (Exception e) {
				logger.error("Could not join progress thread after 2000ms: "+ e);
			}
	}



	/**
	 * starts a progress thread with a {@link ProgressLogger}
	 */
	private void checkProgress() {
		if (!progress)
			return;

		// Only ProgressableFileInputStream counts bytes. Any other stream parses without progress
		// reports.
		if (!(inputStream instanceof ProgressableFileInputStream))
		{
			logger.warn("InputStream is not instance of: "+ ProgressableFileInputStream.class.getName() +". ProgressListening not possible!");
			return;
		}

		// Runs under the name given to setProgressListener(); RSPSaxImportHandler passes the file
		// name.
		progressThread = new Thread(new ProgressLogger((ProgressableFileInputStream) inputStream), progresThreadName);
		progressThread.start();
	}



	/**
	 * ProgressLogger to write progress to the log file
	 */
	public class ProgressLogger implements Runnable {

		private boolean run;
		private ProgressableFileInputStream inputStream;



		public ProgressLogger(ProgressableFileInputStream inputStream) {
			run = false;
			this.inputStream = inputStream;
		}



		/**
		 * Calls begin() once, then progress() every progressInterval ms. It stops when the stream
		 * closes, 100% is reached or the thread is interrupted, each of which calls end().
		 */
		@Override
		public void run() {
			run = true;

			if (progressListener == null)
			{
				logger.error("No ProgressListener registered! Stopping.");
				run = false;
				return;
			}

			progressListener.begin(inputStream.getFileSize());
			while (run) {
				try {

					// Read before the closed check so end() reports the last value seen.
					int actComplete = inputStream.getPercentComplete();
					if (inputStream.isClosed())
					{
						logger.info("Input Stream is closed at: "+ actComplete +"%");
						run = false;
						progressListener.end(actComplete, inputStream.getBytesRead());
					}
					else if (actComplete < 100)
						progressListener.progress(actComplete, inputStream.getBytesRead());
					else if (actComplete >= 100)
					{
						run = false;
						progressListener.end(actComplete, inputStream.getBytesRead());
					}

					// only sleep if we need to go around again, otherwise finish
					if (run)
						Thread.sleep(progressInterval);
				} catch (InterruptedException e) {
					logger.info("Work stopped: "+ e.getLocalizedMessage());
					run = false;
					int actComplete = inputStream.getPercentComplete();
					progressListener.end(actComplete, inputStream.getBytesRead());
				} catch (Exception e) {
					logger.error(e, e);
					run = false;
					int actComplete = inputStream.getPercentComplete();
					// Any other failure ends reporting with Long.MAX_VALUE as the byte count.
					progressListener.end(actComplete, Long.MAX_VALUE);
				}
			}
		}

	}

}
