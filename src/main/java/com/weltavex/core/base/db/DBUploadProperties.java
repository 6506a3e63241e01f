/*
 * Loads one Java properties file into a single process-wide instance that later callers read
 * through getInstance and getProperties. It also holds shared key names: jdbc.* keys for the file,
 * the resource parameter names DBUtil reads, and other configuration names. init must run before
 * getInstance returns anything but null. Once the instance exists, later init calls with any other
 * path are ignored.
 */
package com.weltavex.core.base.db;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * This class is used to get the DB properties
 */
public class DBUploadProperties {

	/**
	 * Stays null until the first init call, which is the only place it is assigned.
	 */
	private static DBUploadProperties dbUploadProps=null;
	/**
	 * Remains null when the file cannot be opened, because the Properties object is created only
	 * after the stream opens.
	 */
	private Properties props=null;
	public static final String JDBC_DRIVER="jdbc.driver";
	public static final String JDBC_URL="jdbc.url";
	public static final String JDBC_USERID="jdbc.userid";
	public static final String JDBC_PASSWORD="jdbc.password";
	public static final String JDBC_PATH_COUNT="jdbc.path.count";
	public static final String JDBC_PATH="jdbc.path";

	public static final String RESOURCE_JDBC_DRIVER="jdbcDriver";
	public static final String RESOURCE_JDBC_URL="jdbcUrl";
	public static final String RESOURCE_JDBC_USERID="jdbcUserid";
	public static final String RESOURCE_JDBC_PASSWORD="jdbcPassword";	
	public static final String RESOURCE_JDBC_PATH_COUNT="jdbcPathCount";
	/**
	 * Used as a prefix with an index appended, so a path count of 2 reads jdbcPath0 and jdbcPath1.
	 */
	public static final String RESOURCE_JDBC_PATH="jdbcPath";	
	/**
	 * Name of the container resource whose parameters DBUtil.getDBConnection reads.
	 */
	public static final String DB_ADAPTOR_RESOURCE="MinnalDBAdaptor";
	public static final String INDEX_KEY = "dbIndex";
	public static final String DB_ADAPTOR_CLASS_NAME_KEY = "dbAdaptorClassName";	
	public static final String METHOD_NAME = "doService";
	public static final String OUTBOUND = "outbound";

	public static final String CSV_ADAPTOR_CLASS_NAME_KEY = "csvAdaptorClassName";
	public static final String RESET_NUMBERING_BY = "resetNumberingBy";

	public static final String ORDER_COUNT = "orderCount";
	public static final String MID_CLEANUP = "midCleanUp";
	public static final String END_CLEANUP = "endCleanUp";

	//Daemon Constants
	public static final String DAEMON_HOST_NAME = "daemonHostName";
	public static final String DAEMON_PORT = "daemonPort";
	public static final String DAEMON_TASK_ID = "daemonTaskId";

	private DBUploadProperties(){

	}

	public static void init(String propsName){
		// A second call with a different file keeps the properties loaded by the first call.
		if(dbUploadProps == null){
			dbUploadProps = new DBUploadProperties();
			dbUploadProps.loadProps(propsName);
		}
	}

	public static DBUploadProperties getInstance(){
		return dbUploadProps;
	}
	private void loadProps(String pFileStr) {
		FileInputStream in =null;
		File file = null;
		try {		
			file=new File(pFileStr);
			in=new FileInputStream(file);
			props=new Properties();
			// If load fails partway, props keeps whatever entries were read before the failure.
			props.load(in);
		} catch (Exception e) {
			try
			{
				throw new Exception("DBUploadProperties loadProps "+e.getMessage());
			}
			catch(Exception ex)
			{
			}
		}
		finally
		{
			try
			{
				// in is null here when the FileInputStream constructor failed, so there is nothing
				// to close.
				if(in != null)
					in.close();		
			}
			catch(Exception exp)
			{
			}
			in = null;
			file = null;
		}
	}
	/**
	 *This method returns the loaded properties
	 * @return the loaded properties, or null if loading failed
	 */
	public Properties getProperties() {
		return props;
	}
}
