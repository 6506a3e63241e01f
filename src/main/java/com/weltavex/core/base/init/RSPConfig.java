/*
 * Holds one process-wide configuration as a static Properties object. loadRSPConfig must run
 * first: it records the application name, server flag and type, checks the root directory layout
 * with checkRootPath, then merges the XML property files from the config path. Until that
 * succeeds, getProperty returns the caller's default and setProperty does nothing. The typed
 * getters parse the string from getProperty, and getFilePath builds a File under a directory
 * chosen by a file-type name.
 */
package com.weltavex.core.base.init;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.StringHelper;
import com.weltavex.core.i18n.RSPMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RSPConfig {

    private static final Logger logger = Logger.getLogger(RSPConfig.class);

    /**
     * Chooses server or client rules: checkRootPath gets its negation as isClient, and
     * readConfiguration picks the file set from it.
     */
    private static boolean isServer = false;

    /**
     * Null means not loaded. loadRSPConfig refuses to run while it is set, and reloadRSPConfig
     * refuses unless it is set.
     */
    private static Properties rspProperties;

    private static FeatherliteType featherliteType;
    /**
     * Set only by loadRSPConfig; reloadRSPConfig changes the server flag and type but keeps this
     * name.
     */
    private static String applicationName;

    private RSPConfig() {
    }

    public static synchronized void loadRSPConfig(String applicationName, File rootPath, boolean isServer, FeatherliteType type) {
        if (rspProperties != null) {
            logger.error("Already initialized!");
            return;
        }

        RSPConfig.applicationName = applicationName;
        RSPConfig.isServer = isServer;
        RSPConfig.featherliteType = type;
        // Created before checkRootPath, because that method stores the root path through
        // setProperty, which does nothing while this is null. System properties become defaults,
        // so keys such as user.name resolve when no file defines them.
        rspProperties = new Properties(System.getProperties());

        try {
            checkRootPath(rootPath, !isServer);

            readConfiguration(rootPath);
        } catch (RuntimeException e) {
            rspProperties = null;
            throw e;
        }
    }

    /**
     * Reads the files into the existing properties without clearing them. Keys in the new files
     * replace old values, and keys the files lack keep their earlier values. Unlike loadRSPConfig,
     * a failure here leaves the properties in place.
     */
    public static synchronized void reloadRSPConfig(File rootPath, boolean isServer, FeatherliteType type) {
        if (rspProperties == null) {
            throw RSPMessages.newRspMsgEx("Can't reload the configuration, if it has not yet been loaded!");
        }

        RSPConfig.isServer = isServer;
        RSPConfig.featherliteType = type;

        checkRootPath(rootPath, !isServer);

        readConfiguration(rootPath);
    }

    /**
     * Example: a client root holding only config/clientConfig.xml passes. A server root needs
     * models and config directories, with RSPConfig.xml inside config, so that same root fails for
     * a server.
     */
    public static void checkRootPath(File rootPath, boolean isClient) {

        if (rootPath == null || !rootPath.exists()) {
            throw new RSPException("The root path is null or doesn't exist: $path", "rsp.init.rootpath.null", "path", rootPath == null ? "(null)"
                    : rootPath.getAbsolutePath());
        }

        if (!rootPath.isDirectory()) {
            throw new RSPException("The root path is not a directory: $path", "rsp.init.rootpath.notdir", "path", rootPath.getAbsolutePath());
        }

        // clients do not require a models directory
        boolean hasMinDirs = isClient;
        boolean configFound = false;
        boolean rspConfigFound = false;
        // Only direct subdirectories are matched, by exact name; plain files at the root are
        // ignored.
        for (File dir : rootPath.listFiles()) {
            if (dir.isDirectory()) {
                String path = dir.getName();
                if (path.equals(RSPConfigConstants.DIR_RSP_MODELS)) {
                    hasMinDirs = true;
                } else if (path.equals(RSPConfigConstants.DIR_RSP_CONFIG)) {
                    configFound = true;
                    for (File file : dir.listFiles()) {
                        if (isClient && file.getName().equals(RSPConfigConstants.FILE_CLIENT_CONFIG)) {
                            rspConfigFound = true;
                        } else if (!isClient && file.getName().equals(RSPConfigConstants.FILE_RSP_CONFIG)) {
                            rspConfigFound = true;
                        }
                    }
                }
            }
        }

        // Checked before the generic check below, so a client without config gets the
        // client-specific message.
        if (isClient && !configFound) {
            throw new RSPException("The root path is missing the 'config' directory: $path", "rsp.init.rootpath.client.notvalid",
                    "path", rootPath.getAbsolutePath());
        }

        if (!hasMinDirs || !configFound) {
            throw new RSPException("The root path is missing either the 'config', or the 'models' directory: $path",
                    "rsp.init.rootpath.notvalid", "path", rootPath.getAbsolutePath());
        }

        if (isClient && !rspConfigFound) {
            throw new RSPException("The $rspconfig file was not found in the configuration folder: $path", "rsp.init.rootpath.rspconfig.missing",
                    "rspconfig", RSPConfigConstants.FILE_CLIENT_CONFIG, "path", rootPath.getAbsolutePath());
        } else if (!isClient && !rspConfigFound) {
            throw new RSPException("The $rspconfig file was not found in the configuration folder: $path", "rsp.init.rootpath.rspconfig.missing",
                    "rspconfig", RSPConfigConstants.FILE_RSP_CONFIG, "path", rootPath.getAbsolutePath());
        }

        // Stored before readConfiguration runs, so a loaded file defining rsp.rootPath replaces
        // this value through putAll.
        setProperty(RSPConfig.class.getName(), RSPConfigConstants.PROP_RSP_ROOT_PATH, rootPath.getAbsolutePath());
        logger.info("RSP root path is set to: " + RSPContainerHelper.getRootPath());
    }

    /**
     * Files are merged in order, so on a server a key in applicationConfig.xml overrides the same
     * key from RSPConfig.xml. Any failure is logged and rethrown as an RSPException naming the
     * mode's main file.
     */
    private static void readConfiguration(File rootPath) {
        try {
            if (!isServer) {
                loadProperties(RSPConfigConstants.FILE_CLIENT_CONFIG, false);
            } else {
                loadProperties(RSPConfigConstants.FILE_RSP_CONFIG, false);
                loadProperties(RSPConfigConstants.FILE_APPLICATION_CONFIG, true);
            }

            StringHelper.replaceProperties(rspProperties);

            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);

            rspProperties.list(writer);
            logger.info(stringWriter.toString());
        } catch (Exception e) {
            String failedFile = isServer ? RSPConfigConstants.FILE_RSP_CONFIG : RSPConfigConstants.FILE_CLIENT_CONFIG;
            logger.info("ERROR: Can't load the property xml: " + failedFile);
            logger.info(e);
            logger.error(e, e);
            throw new RSPException("Can't load the property xml: $fileName", "rsp.xml.propertyFileNotLoad", "fileName", failedFile,
                    e);
        }
    }

    /**
     * Parses into a fresh Properties and merges only after the whole file loaded, so a file that
     * fails to parse adds no keys.
     */
    private static synchronized void loadProperties(String fileName, boolean optional) throws Exception {
        File propertyFile = new File(RSPContainerHelper.getConfigPath() + "/" + fileName);
        if (!propertyFile.exists()) {
            if (optional) {
                logger.info("Optional configuration file not found: " + fileName);
                return;
            }
            throw new Exception("Configuration file " + fileName + " not found at: " + propertyFile.getAbsolutePath());
        }

        InputStream in = null;
        try {
            in = new FileInputStream(propertyFile);
            Properties properties = new Properties();
            properties.loadFromXML(in);
            rspProperties.putAll(properties);

        } catch (Exception e) {
            throw new Exception("Configuration file " + fileName + " could not be read: " + e.getLocalizedMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    logger.error("Error closing stream: " + e.getLocalizedMessage());
                    logger.error(e, e);
                }
            }
        }
    }

    public static String getApplicationName() {
        return applicationName;
    }

    public static boolean isServer() {
        return isServer;
    }

    public static FeatherliteType getServerType() {
        return featherliteType;
    }

    public static Properties getProperties() {
        return rspProperties;
    }

    /**
     * The key is the second argument, and an empty value counts as undefined. Example: if the key
     * is absent, a default "10" logs a warning and returns "10", while a null default throws an
     * RSPException naming the file or files to edit. Before loading, the default is returned as
     * is, even null.
     */
    public static String getProperty(String context, String value, String defaultValue) {
        if (rspProperties == null) {
            return defaultValue;
        }

        String val = rspProperties.getProperty(value);

        if (defaultValue == null && (val == null || val.isEmpty())) {
            if (isServer) {
                RSPException e = new RSPException(
                        "[" + context + "] The configuration property '" + value + "' is not defined. " + "Define it in either the "
                                + RSPConfigConstants.FILE_RSP_CONFIG + " or " + RSPConfigConstants.FILE_APPLICATION_CONFIG + " file",
                        "rsp.config.missingProperty");
                e.addProperty("context", context);
                e.addProperty("key", value);
                e.addProperty("rspConfigFile", RSPConfigConstants.FILE_RSP_CONFIG);
                e.addProperty("applicationConfigFile", RSPConfigConstants.FILE_APPLICATION_CONFIG);
                throw e;

            } else {
                RSPException e = new RSPException("[" + context + "] The configuration property '" + value + "' is not defined. "
                        + "Define it in the " + RSPConfigConstants.FILE_CLIENT_CONFIG + " file", "rsp.config.clientMissingProperty");
                e.addProperty("context", context);
                e.addProperty("key", value);
                e.addProperty("rspConfigFile", RSPConfigConstants.FILE_CLIENT_CONFIG);
                throw e;
            }

        } else if (val == null || val.isEmpty()) {
            logger.warn("[" + context + "] The configuration property '" + value + "' is not defined. Using default value '" + defaultValue + "'");
            val = defaultValue;
        }
        return val;
    }

    public static void setProperty(String context, String value, String newValue) {
        if (rspProperties == null) {
            return;
        }

        // put returns the previous value. A different previous value is logged as an override; a
        // first assignment or an equal value is logged at info level.
        Object prop = rspProperties.put(value, newValue);
        if (prop != null && !prop.equals(newValue)) {
            logger.warn("[" + context + "] The configuration property '" + value + "' with old value '" + prop + "' is overriden with value '" + newValue
                    + "'");
        } else {
            logger.info("[" + context + "] The configuration property '" + value + "' has been set to '" + newValue + "'");
        }
    }

    /**
     * A null default is passed on as null, so getProperty throws when the key is undefined.
     */
    public static Integer getPropertyInt(String context, String value, Integer defaultValue) {

        String val = getProperty(context, value, defaultValue == null ? null : String.valueOf(defaultValue));
        return Integer.valueOf(val);
    }

    public static Long getPropertyLong(String context, String value, Long defaultValue) {

        String val = getProperty(context, value, defaultValue == null ? null : String.valueOf(defaultValue));
        return Long.valueOf(val);
    }

    public static Boolean getPropertyBool(String context, String value, Boolean defaultValue) {

        String val = getProperty(context, value, defaultValue == null ? null : String.valueOf(defaultValue));
        // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "on" read
        // here yield false.
        return Boolean.valueOf(val);
    }

    public static Double getPropertyDouble(String context, String value, Double defaultValue) {

        String val = getProperty(context, value, defaultValue == null ? null : String.valueOf(defaultValue));
        return Double.valueOf(val);
    }

    /**
     * Example: type "Config" with name "RSPConfig.xml" gives the config path plus
     * "/RSPConfig.xml". Types are matched case-sensitively, and an unknown type throws an
     * RSPException.
     */
    public static File getFilePath(String type, String fileName) {

        String configPath;

        if (type.equals(RSPConfigConstants.FILE_TYPE_MODEL)) {
            configPath = RSPContainerHelper.getModelPath();

        } else if (type.equals(RSPConfigConstants.FILE_TYPE_CONFIG)) {
            configPath = RSPContainerHelper.getConfigPath();

        } else if (type.equals(RSPConfigConstants.FILE_TYPE_LOG)) {
            configPath = RSPContainerHelper.getLogsPath();

        } else if (type.equals(RSPConfigConstants.FILE_TYPE_LOG_EXT)) {
            // The file name is used as given, with no base directory.
            return new File(fileName);

        } else if (type.equals(RSPConfigConstants.FILE_TYPE_DATA)) {
            configPath = RSPContainerHelper.getDataPath();

        } else {
            throw new RSPException("The file type $type is unknown and thus the operation can not be performed",
                    "rsp.rmi.filePartHandler.file.unknownType").addProperty("type", type);
        }

        return new File(configPath + "/" + fileName);
    }
}
