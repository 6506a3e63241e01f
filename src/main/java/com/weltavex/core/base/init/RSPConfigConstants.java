/*
 * Shared string constants: directory names that checkRootPath looks for, file-type names for
 * RSPConfig.getFilePath, configuration file names, and property keys read through RSPConfig.
 */
package com.weltavex.core.base.init;

public class RSPConfigConstants {

    /*
     * files and directories
     */
    public static final String DIR_RSP_LOGS = "logs";
    public static final String DIR_RSP_DIST = "dist";
    public static final String DIR_RSP_DATA = "data";
    public static final String DIR_RSP_CONFIG = "config";
    public static final String DIR_RSP_MODELS = "models";

    /**
     * Passed as the type argument of RSPConfig.getFilePath and matched with equals, so letter case
     * counts.
     */
    public static final String FILE_TYPE_MODEL = "Model";
    public static final String FILE_TYPE_LOG = "Log";
    public static final String FILE_TYPE_LOG_EXT = "LogExt";
    public static final String FILE_TYPE_CONFIG = "Config";
    public static final String FILE_TYPE_DATA = "Data";

    /**
     * A server requires this file and a client requires clientConfig.xml; applicationConfig.xml is
     * read only on a server, where it is optional and its keys win.
     */
    public static final String FILE_RSP_CONFIG = "RSPConfig.xml";
    public static final String FILE_CLIENT_CONFIG = "clientConfig.xml";
    public static final String FILE_APPLICATION_CONFIG = "applicationConfig.xml";

    public static final String FILE_RSP_CONTAINER_FILE = "RSPContainer.xml";

    public static final String DB_UPLOAD_PROPERTIES = "dbupload.properties";

    public static final String FILE_LOG4J = "log4j.properties";
    /**
     * Evaluates to "log4j.properties.tmp".
     */
    public static final String FILE_LOG4J_TEMP = FILE_LOG4J + ".tmp";

    /*
     * properties
     */
    public static final String PROP_RSP_ROOT_PATH = "rsp.rootPath";
    public static final String PROP_RSP_PLC_COMMUNICATION = "rsp.plcCommunication";
    public static final String PROP_RSP_SCRIPTS_FROM_DB = "rsp.scriptsFromDb";
    public static final String PROP_RSP_TRANSACTIONAL_MODE = "rsp.transactionalMode";
    public static final String PROP_RSP_DATABASE = "rsp.database";
    /**
     * Standard JVM system property names, which resolve through RSPConfig.getProperty because the
     * loaded properties default to the system properties.
     */
    public static final String PROP_USER_NAME = "user.name";
    public static final String PROP_FILE_LOG4J = "rsp.log4j.properties";
    public static final String PROP_JAVA_IO_TMP = "java.io.tmpdir";

    public static final String RSP_DEFAULT_MODEL_FILE = "rsp.defaultProcessFile";
    public static final String RSP_CURRENT_MODEL_FILE = "rsp.currentModelFile";

    public static final String CACHE_ENABLE = "cache.enable";
    public static final String TRANSACTION_ROLLBACK = "transaction.rollback";

    public static final String IS_OVERWRITE_AGENTOBJECT = "isOverWriteAgentObject";
    public static final String IS_MULTI_SESSION_ENABLE = "isMultiSessionEnable";

    /**
     * Switch words; when read through getPropertyBool only "true" maps to true, so "on" and "yes"
     * give false.
     */
    public static final String ON = "on";
    public static final String OFF = "off";
    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

}
