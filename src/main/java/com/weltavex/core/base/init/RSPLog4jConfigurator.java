package com.weltavex.core.base.init;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.helper.StringHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * Sets up log4j: configure() gives a base console logging until the RSP configuration is loaded,
 * loadLog4jConfiguration() then applies the log4j properties file of the configuration.
 */
public class RSPLog4jConfigurator {

	private static final Logger logger = Logger.getLogger(RSPLog4jConfigurator.class);

	/**
	 * Adds a console appender at level INFO to the root logger, unless the root logger already has
	 * an appender, so calling it again changes nothing.
	 */
	public static synchronized void configure() {
		Logger root = Logger.getRootLogger();
		if (!root.getAllAppenders().hasMoreElements()) {
			root.addAppender(new ConsoleAppender(new PatternLayout("%d %-5p [%t] %c{1} - %m%n")));
			root.setLevel(Level.INFO);
		}
	}

	/**
	 * Reads config/log4j.properties, or the file named by the property rsp.log4j.properties,
	 * replaces its ${...} placeholders with RSP and system properties, writes the result to
	 * log4j.properties.tmp in the temp directory and configures log4j from that copy. Without the
	 * file the base logging stays.
	 */
	public static synchronized void loadLog4jConfiguration() throws Exception {
		String defaultFile = RSPContainerHelper.getConfigPath() + File.separator + RSPConfigConstants.FILE_LOG4J;
		File log4jFile = new File(RSPConfig.getProperty(RSPLog4jConfigurator.class.getName(), RSPConfigConstants.PROP_FILE_LOG4J, defaultFile));
		if (!log4jFile.isFile()) {
			logger.warn("The log4j configuration " + log4jFile.getAbsolutePath() + " does not exist. Keeping the current logging configuration.");
			return;
		}

		String content = new String(Files.readAllBytes(log4jFile.toPath()), StandardCharsets.ISO_8859_1);
		File tmpFile = new File(RSPContainerHelper.getJavaTmpPath(), RSPConfigConstants.FILE_LOG4J_TEMP);
		Files.write(tmpFile.toPath(), StringHelper.replaceSystemAndRspPropertiesIn(content).getBytes(StandardCharsets.ISO_8859_1));

		LogManager.resetConfiguration();
		PropertyConfigurator.configure(tmpFile.getAbsolutePath());
		logger.info("Loaded the log4j configuration " + log4jFile.getAbsolutePath());
	}
}
