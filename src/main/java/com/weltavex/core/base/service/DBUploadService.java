/*
 * Uploads data by loading a database adaptor class at run time and calling its doService method
 * reflectively with a JDBC connection. doService takes the adaptor class name from one of two
 * places. For a remote upload it comes from the argument, and a connection is opened from the
 * argument's JDBC fields only when asked for. For a local upload it comes from the
 * dbAdaptorClassName parameter of the MinnalDBAdaptor resource, with the default connection. The
 * adaptor must answer the string "true"; any other answer, and every failure along the way, ends
 * as a thrown Exception, and an opened connection is closed either way.
 */
package com.weltavex.core.base.service;

import com.weltavex.bedplate.base.Activator;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.db.DBUtil;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.i18n.RSPMessages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * DBUploadService service to upload data to the database through a configurable DB adaptor class
 */

public class DBUploadService extends AbstractService {

    private static final long serialVersionUID = 1L;

    protected Logger logger = Logger.getLogger(DBUploadService.class);

    /**
     * Last executed sql which may be a prepared statement for uploading data into the database
     * 
     * @see #getLastExecutedQuery()
     * @see #setLastExecutedQuery(String)
     */
    private static String lastExecutedQuery = "";

    /**
     * Like lastExecutedQuery, this is static, so one value is shared by every instance in the
     * class loader and a later set overwrites it for all readers; doService neither reads nor
     * writes either field.
     */
    private static String lastExecutedQueryKeyField = "";

    public static String getLastExecutedQuery() {
        return lastExecutedQuery;
    }

    public static void setLastExecutedQuery(String lastExecutedQuery) {
        DBUploadService.lastExecutedQuery = lastExecutedQuery;
    }

    public static String getLastExecutedQueryKeyField() {
        return lastExecutedQueryKeyField;
    }

    public static void setLastExecutedQueryKeyField(String lastExecutedQueryKeyField) {
        DBUploadService.lastExecutedQueryKeyField = lastExecutedQueryKeyField;
    }

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {
        Argument argument = (Argument) arg;
        Connection connection = null;
        Class<?> dbAdaptor = null;
        Object dbAdaptorObject = null;
        String returnValue;
        try {
            ElementMap modelMap;
            String className;

            // In remote mode the class name comes only from the argument; when
            // isDbConnectionRequired is false no connection is opened and the adaptor receives
            // null.
            if (argument.remoteDbUpload) {
                className = argument.dbAdaptorClassName;
                if (argument.isDbConnectionRequired) {
                    connection = DBUtil.getDBConnection(argument.jdbcDriver, argument.jdbcUrl,
                            argument.jdbcUserId, argument.jdbcPassword, argument.jdbcPath);
                }
            }
            else {
                // Local mode needs a MinnalDBAdaptor resource carrying a dbAdaptorClassName
                // parameter; if either is missing, it throws before any connection is opened.
                modelMap = RSPContainerHelper.getResourceMap(true);
                // check if Minnal DB Adaptor exists or not
                if (!modelMap.containsKey("MinnalDBAdaptor")) {
                    throw RSPMessages.newRspMsgEx("Resource MinnalDBAdaptor is not found");
                }

                /*
                 * If the resource map contains minnal db adaptor resource, then
                 * check whether the adaptor class name parameter included or not
                 */
                Resource res = (Resource) modelMap.getEntryBy("MinnalDBAdaptor");
                /* check adaptor class name as resource parameter */
                if (res.hasParameter("dbAdaptorClassName")) {
                    className = res.getParameterBy("dbAdaptorClassName").getValueAsString();
                }
                else {
                    throw RSPMessages.newRspMsgEx("DB Adaptor className is not found");
                }

                connection = DBUtil.getDBConnection();
            }
            /*
             * load the adaptor class through the class loader of the bundle activator
             */
            ClassLoader cl = Activator.class.getClassLoader();

            // The adaptor is resolved through Activator's class loader, so it must be visible
            // there, and newInstance needs an accessible no-argument constructor.
            dbAdaptor = cl.loadClass(className);
            // instance from the Adaptor Class loaded by the ClassLoader
            dbAdaptorObject = dbAdaptor.newInstance();
            // Cleanup
            modelMap = null;
            // The signature is picked by whether argument.dbAdaptorClassName is set, not by the
            // mode: a local upload with that field set still calls doService(Connection, Argument)
            // on the class named by the resource. Both forms must return a String.
            if (argument.dbAdaptorClassName != null) {
                Method m = dbAdaptor.getMethod("doService", Connection.class, Argument.class);
                returnValue = (String) m.invoke(dbAdaptorObject, connection, argument);
            }
            else {
            // invoke the doService method taking a List argument, which is passed as null
                Method m = dbAdaptor.getMethod("doService", List.class, Connection.class,
                        boolean.class);

                // The list slot is always null here, and spCallFlag is boxed to match the boolean
                // parameter.
                returnValue = (String) m.invoke(dbAdaptorObject, new Object[] {null, connection, argument.spCallFlag });
            }

            logger.info("Return Value from " + className + " with method doService is "
                    + returnValue);

            // Success means exactly the string "true"; "TRUE" or an error text fails, and that
            // text goes into the thrown message.
            if (!returnValue.equals("true")) {
                logger.info("DB UPLOAD IS Failed......");
                throw RSPMessages.newRspMsgEx("DB upload failed in " + className + ": " + returnValue);
            }
            else {
                logger.info("DB UPLOAD IS SUCCESSFULLY DONE......");
            }
        }
        catch (SecurityException e) {
            // Each handler logs and rethrows a plain Exception carrying only the message, so
            // callers see one exception type whatever went wrong, including the failure raised
            // above for a non-"true" answer.
            logger.error("DBUploadService doService SecurityException" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (IllegalArgumentException e) {
            logger.error("DBUploadService doService IllegalArgumentException" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (ClassNotFoundException e) {
            logger.error("DBUploadService doService ClassNotFoundException" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (InstantiationException e) {
            logger.error("DBUploadService doService InstantiationException" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (IllegalAccessException e) {
            logger.error("DBUploadService doService IllegalAccessException" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (NoSuchMethodException e) {
            logger.error("DBUploadService doService NoSuchMethodException" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (InvocationTargetException e) {
            logger.error("DBUploadService doService InvocationTargetException" + e.getMessage());
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            logger.error("DBUploadService doService Exception " + e.getLocalizedMessage());
            throw new Exception(e.getMessage());
        }
        finally {
            // Runs after success and failure alike, so a connection opened in either mode is
            // closed; it is skipped when remote mode opened none.
            if (connection != null) {
                connection.close();
                connection = null;
            }
            returnValue = null;
            dbAdaptor = null;
            dbAdaptorObject = null;
        }

        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    @Override
    public Argument getArgumentInstance() {
        // Argument is an inner class, so it has to be created through a service instance like this
        // one.
        return new Argument();
    }

    /**
     * DBUploadService's Argument for service Argument's which contains the DB adaptor class name, the
     * jdbc connection details for a remote DB upload and task related details
     * 
     */

    @SuppressWarnings("hiding")
    public class Argument implements ServiceArgument {
        private static final long serialVersionUID = 1L;

        /**
         * Reaches the adaptor only in the three-parameter doService form.
         */
        public boolean spCallFlag = false;

        public boolean remoteDbUpload = false;

        /**
         * Read only in remote mode; local mode always opens DBUtil's default connection.
         */
        public boolean isDbConnectionRequired = false;

        /**
         * Serves as the class name in remote mode and, in either mode, as the switch to the
         * two-parameter adaptor signature.
         */
        public String dbAdaptorClassName = null;

        public String jdbcDriver = null;

        public String jdbcPassword = null;

        public String jdbcPath = null;

        public String jdbcUrl = null;

        public String jdbcUserId = null;

        /**
         * Not read here; it reaches the adaptor only through the Argument in the two-parameter
         * call.
         */
        public String uuid = null;

        public String taskId = null;

        public String actionId = null;

        public String taskExecDate = null;

        public Map<String, String> customProperties = null;

        public List<String> orderIds = null;
    }
}
