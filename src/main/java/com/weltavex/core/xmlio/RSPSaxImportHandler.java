/*
 * Streams XML through dom4j and hands each direct child of the root element to the listeners
 * registered for its name, detaching it afterwards so the tree does not grow. A parse call stores
 * the validation and progress settings in fields. internalParse then builds an RSPSaxReader with
 * this handler as default and reads the input, and dom4j calls onEnd for each element. IncludeFile
 * children trigger a nested internalParse of another file, limited to the root directory. After
 * each parse, nested ones included, all listeners get finish().
 */
package com.weltavex.core.xmlio;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.FileHelper;
import com.weltavex.core.i18n.RSPMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

public class RSPSaxImportHandler implements ElementHandler {

	private static final Logger logger = Logger.getLogger(RSPSaxImportHandler.class);

	/**
	 * Keyed by element name. Each list keeps registration order, which is also the notify order,
	 * and can hold the same listener twice.
	 */
	private Map<String, List<RSPElementListener>> elementListenerMap;
	private String mainFile;
	/**
	 * Directory of the file being parsed. IncludeFile paths resolve against it, so nested includes
	 * are relative to the file that includes them.
	 */
	private String currentParent;
	private boolean progress;
	private boolean validate;
	private String xmlNamespace;
	private File xmlSchemaFile;
	/**
	 * True only for file-based parsing; stream parsing has no directory to resolve includes
	 * against.
	 */
	private boolean allowIncludes;
	private File rootDirectory;



	public RSPSaxImportHandler()
	{
		elementListenerMap = new HashMap<String, List<RSPElementListener>>();
	}



	public void registerRSPElementHandler(String elementName, RSPElementListener listener)
	{
		if (listener == null)
		{
			throw RSPMessages.newRspMsgEx(elementName + " listener may not be null!");
		}

		List<RSPElementListener> listOfListeners = elementListenerMap.get(elementName);
		if (listOfListeners == null)
		{
			listOfListeners = new LinkedList<RSPElementListener>();
			elementListenerMap.put(elementName, listOfListeners);
		}

		listOfListeners.add(listener);
	}



	public void unregisterRSPElementHandler(String elementName, RSPElementListener listener)
	{
		List<RSPElementListener> listOfListeners = elementListenerMap.get(elementName);
		if (listOfListeners == null)
		{
			logger.error("No listeners registered for elementName: " + elementName);
		}
		else
		{
			boolean removed = listOfListeners.remove(listener);
			if (!removed)
				logger.error("Listener not registered for elementName: " + elementName + " / " + listener);

			// Empty lists are dropped, so the map holds only names that have listeners; onEnd then
			// warns about that name instead of silently skipping it.
			if (listOfListeners.isEmpty())
				elementListenerMap.remove(elementName);
		}
	}



	public void parse(String rootDir, String startFile)
	{
		// no progress, no validation
		parse(rootDir, startFile, false, false, null, null);
	}
	public void parse(String rootDir, String startFile, boolean progress)
	{
		// no validation
		parse(rootDir, startFile, progress, false, null, null);
	}



	public void parse(String rootDir, String startFile, boolean progress, boolean validate, String namespace, File schemaFile)
	{
		if (validate)
		{
			// Checked before any field changes, so a rejected call leaves the previous settings in
			// place.
			if (namespace == null || schemaFile == null || !schemaFile.canRead())
				throw RSPMessages.newRspMsgEx("For validation xmlNamespace and xmlSchemaFile must exist and the schema file must be readable!");
		}

		this.progress = progress;
		this.validate = validate;
		this.xmlNamespace = namespace;
		this.xmlSchemaFile = schemaFile;

		// load first file
		String master = rootDir + "/" + startFile;
		// For example, rootDir data and startFile main.xml give data/main.xml, made absolute
		// against the working directory.
		File masterFile = new File(master).getAbsoluteFile();

		try
		{
			// The canonical form resolves .. and symbolic links, so the prefix check in
			// isInsideDirectory compares real paths.
			rootDirectory = new File(rootDir + "/").getAbsoluteFile().getCanonicalFile();
		}
		catch (IOException e)
		{
			throw RSPMessages.newRspMsgEx("IOException while resolving root directory: " + rootDir, e);
		}

		mainFile = masterFile.getName();
		currentParent = masterFile.getParent();
		allowIncludes = true;

		internalParse(masterFile);
	}



	/**
	 * Also called from onEnd for each include, reusing the settings of the outer parse.
	 */
	private void internalParse(File masterFile) {
		if (!masterFile.exists() || !masterFile.isFile())
			throw new RSPException("File does not exist at path " + masterFile.getAbsolutePath(), "rsp.file.notFound", "filePath", masterFile.getAbsolutePath());

		RSPSaxReader reader = new RSPSaxReader(this);

		if (validate)
		{
			reader.setXmlNamespace(xmlNamespace);
			reader.setXmlSchemaFile(xmlSchemaFile);
			reader.setValidate(true);
		}

		FileInputStream iStream = null;
		try
		{
			logger.info("Parsing " + FileHelper.humanizeFileSize(masterFile) + " file: " + masterFile.getAbsolutePath());

			// Progress needs a ProgressableFileInputStream, which the reader's progress thread
			// polls; the thread is named after the file.
			if (progress)
			{
				reader.setProgressListener(masterFile.getName(), new LoggingProgressListener());
				reader.setProgress(true);
				iStream = new ProgressableFileInputStream(masterFile);
			}
			else
				iStream = new FileInputStream(masterFile);

			reader.parse(iStream);
		}
		catch (Exception e)
		{
			logger.error(e, e);
			String message = "Exception while parsing file: " + masterFile.getAbsolutePath();
			throw new RSPException(message, "rsp.message", "message", message, e);
		}
		finally
		{
			if (iStream != null)
				try
				{
					iStream.close();
				}
				catch (IOException e)
				{
					logger.error("Exception while closing InputStream: "+ e.getLocalizedMessage(), e);
				}

			// Runs after every file, nested includes too, and also after a failed parse, so a
			// listener can get several finish calls in one top-level parse.
			for (Map.Entry<String, List<RSPElementListener>> entry : elementListenerMap.entrySet())
			{
				for (RSPElementListener listener : entry.getValue())
				{
					listener.finish();
				}
			}
		}
	}



	public void parse(InputStream is)
	{
		parse(is, false, null, null);
	}



	public void parse(InputStream inputStream, boolean validate, String namespace, File schemaFile)
	{
		if (validate)
		{
			if (namespace == null || schemaFile == null || !schemaFile.canRead())
				throw RSPMessages.newRspMsgEx("For validation xmlNamespace and xmlSchemaFile must exist and the schema file must be readable!");
		}

		this.validate = validate;
		this.xmlNamespace = namespace;
		this.xmlSchemaFile = schemaFile;

		// Stream parsing has no base directory, so any IncludeFile element is logged and skipped.
		allowIncludes = false;
		mainFile = null;
		currentParent = null;
		rootDirectory = null;

		internalParse(inputStream);
	}



	private void internalParse(InputStream iStream)
	{
		RSPSaxReader reader = new RSPSaxReader(this);

		if (validate)
		{
			reader.setXmlNamespace(xmlNamespace);
			reader.setXmlSchemaFile(xmlSchemaFile);
			reader.setValidate(true);
		}

		try
		{
			logger.info("Parsing InputStream "+ iStream);
			reader.parse(iStream);
		}
		catch (Exception e)
		{
			logger.error(e, e);
			String message = "Exception while parsing InputStream: "+ iStream;
			throw new RSPException(message, "rsp.message", "message", message, e);
		}
		finally
		{
			try
			{
				// The stream is closed here even though the caller supplied it.
				iStream.close();
			}
			catch (IOException e)
			{
				logger.error("Exception while closing InputStream: "+ e.getLocalizedMessage(), e);
			}

			for (Map.Entry<String, List<RSPElementListener>> entry : elementListenerMap.entrySet())
			{
				for (RSPElementListener listener : entry.getValue())
				{
					listener.finish();
				}
			}
		}
	}



	/**
	 * this Method processes all first level children of the root element
	 */
	@Override
	public void onEnd(ElementPath path) {

		// process current element
		Element element = path.getCurrent();
		{
			// Only children of the root are dispatched; the root itself has no parent and is just
			// detached.
			Element parent = element.getParent();

			// root element needs to be detached explicitly
			if (parent == null)
			{
				element.detach();
				return;
			}

			// skip all sub elements
			if (!parent.isRootElement())
				return;

			if (element.getName().equals("IncludeFile"))
			{
				if (!allowIncludes)
				{
					logger.error("Detected IncludeFile element, yet including is deactivated. Skipping!");
				}
				else
				{
					String filePath = element.attributeValue("file");
					try
					{
						String lastParent = currentParent;
						// For example, currentParent /data/a and file ../b/x.xml give
						// /data/b/x.xml, which passes when the root is /data.
						File actFile = new File(currentParent + "/" + filePath).getAbsoluteFile().getCanonicalFile();
						if (rootDirectory == null || !isInsideDirectory(rootDirectory, actFile))
							throw RSPMessages.newRspMsgEx("[" + mainFile + "] IncludeFile is outside of the root directory: " + filePath);
						// Nested includes resolve against the included file's directory. Restoring
						// lastParent afterwards lets later siblings resolve against this file
						// again.
						currentParent = actFile.getParent();
						internalParse(actFile);
						currentParent = lastParent;
					}
					catch (IOException e)
					{
						throw RSPMessages.newRspMsgEx("[" + mainFile + "] IOException while reading IncludeFile: "+ filePath, e);
					}
				}
			}
			else
			{
				List<RSPElementListener> listOfListeners = elementListenerMap.get(element.getName());
				if (listOfListeners != null)
				{
					for (RSPElementListener listener : listOfListeners)
					{
						listener.notify(element);
					}
				}
				else
				{
					logger.warn("No listeners registered for "+ element.getName());
				}
			}
		}
		// Sub-elements returned early above and stay attached, so they leave the document together
		// with their first-level parent here.
		element.detach();
	}



	@Override
	public void onStart(ElementPath path)
	{}



	private static boolean isInsideDirectory(File directory, File file)
	{
		String dirPath = directory.getPath();
		// The trailing separator stops /data/root2 from matching the root /data/root. The root
		// directory itself never matches, because its path lacks that separator.
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		return file.getPath().startsWith(dirPath);
	}

}
