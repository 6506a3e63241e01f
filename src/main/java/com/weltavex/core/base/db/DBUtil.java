/*
 * Opens JDBC connections with auto-commit turned off, then runs setup statements on each new
 * connection. Settings come either from the parameters of the MinnalDBAdaptor resource in the
 * container's resource map or from values passed in directly. Both public methods go through
 * getConnection, which decrypts the stored password with PasswordEncrypter before DriverManager
 * connects, and then through one of two setPath overloads. On any failure the partly opened
 * connection is closed and the error is rethrown as an RSPMessages exception. A returned
 * connection belongs to the caller, who must commit and close it.
 */
package com.weltavex.core.base.db;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.encrypt.PasswordEncrypter;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.integration.service.DashboardEventService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DBUtil {

	protected static Logger logger = Logger.getLogger(DBUtil.class);
	
	public static Connection getDBConnection()throws ClassNotFoundException,SQLException,Exception{
		Connection con=null;		
		String jdbcDriver=null;
		String dbUrl=null;
		String userId=null;
		String password=null;
		String pathCount=null;
		Resource resource = null;
		ElementMap resourceMap = null;
		long t1=0;
		long t2=0;
		try
		{
			t1=System.currentTimeMillis();
			resourceMap = RSPContainerHelper.getResourceMap(true);
			// A missing resource is thrown here and reaches the generic catch, so the caller sees
			// it with the "Exception in getting connection" prefix.
			if(resourceMap.containsKey(DBUploadProperties.DB_ADAPTOR_RESOURCE)){
				resource=(Resource)resourceMap.getEntryBy(DBUploadProperties.DB_ADAPTOR_RESOURCE);
			}
			else{
				throw new Exception(DBUploadProperties.DB_ADAPTOR_RESOURCE+" Resource Not Found");
			}
			if(resource.hasParameter(DBUploadProperties.RESOURCE_JDBC_DRIVER)){
				jdbcDriver=resource.getParameterBy(DBUploadProperties.RESOURCE_JDBC_DRIVER).getValueAsString();
			}
			if(resource.hasParameter(DBUploadProperties.RESOURCE_JDBC_URL)){
				dbUrl=resource.getParameterBy(DBUploadProperties.RESOURCE_JDBC_URL).getValueAsString();
			}
			if(resource.hasParameter(DBUploadProperties.RESOURCE_JDBC_USERID)){
				userId=resource.getParameterBy(DBUploadProperties.RESOURCE_JDBC_USERID).getValueAsString();;
			}
			if(resource.hasParameter(DBUploadProperties.RESOURCE_JDBC_PASSWORD)){
				password=resource.getParameterBy(DBUploadProperties.RESOURCE_JDBC_PASSWORD).getValueAsString();;
			}
			if(resource.hasParameter(DBUploadProperties.RESOURCE_JDBC_PATH_COUNT)){
				pathCount=resource.getParameterBy(DBUploadProperties.RESOURCE_JDBC_PATH_COUNT).getValueAsString();;
			}
			// Driver, URL, user and password must each be non-blank. The path count is optional
			// and may be absent.
			if(jdbcDriver==null || jdbcDriver.trim().length()==0)
				throw new Exception("DBUtil getDBConnection Driver Name not found");
			if(dbUrl==null || dbUrl.trim().length()==0)
				throw new Exception("DBUtil getDBConnection JDBC URL not found");
			if(userId==null || userId.trim().length()==0)
				throw new Exception("DBUtil getDBConnection User Id not found");
			if(password==null || password.trim().length()==0)
				throw new Exception("DBUtil getDBConnection Password not found");
			con=getConnection(jdbcDriver,dbUrl,userId,password);
			// A non-numeric count throws NumberFormatException after the connection is open; the
			// generic catch then closes that connection. A count of zero or less skips setup.
			if(pathCount!=null && Integer.parseInt(pathCount)>0){
				setPath(con,pathCount,resource);
			}				
			// The elapsed milliseconds cover the resource lookup, the connect and the setup
			// statements. The value goes to both the dashboard event and the log.
			t2=System.currentTimeMillis()-t1;
			DashboardEventService.doDashboardServiceCall(DashboardEventService.EVENT_LEVEL_INFO,
					"Time taken for getting DB connection.",DashboardEventService.EVENT_STATUS_SUCCESS,
					t2,DashboardEventService.EVENT_TYPE_INTERMEDIATE);
			logger.info("Time taken for getting the connection "+t2);
		}
		catch(ClassNotFoundException cnfe)
		{
			// con is still null when getConnection itself failed, and closeConnection skips null.
			closeConnection(con);
			throw RSPMessages.newRspMsgEx("ClassNotFoundException in getting connection "+cnfe.getLocalizedMessage());
		}
		catch(SQLException sqle)
		{
			closeConnection(con);
			throw RSPMessages.newRspMsgEx("SQLException in getting connection "+sqle.getLocalizedMessage());
		}
		catch(Exception exp)
		{
			closeConnection(con);
			throw RSPMessages.newRspMsgEx("Exception in getting connection "+exp.getLocalizedMessage());
		}		
		return con;
	}

	/**
	 * pathList must not be null, because splitting it would throw after the connection opened.
	 * That error lands in the generic catch, which closes the connection.
	 */
	public static Connection getDBConnection(String jdbcDriver,String dbUrl,String userId,String password,String pathList)throws ClassNotFoundException,SQLException,Exception{
		Connection con=null;		
		try
		{
			con=getConnection(jdbcDriver,dbUrl,userId,password);
			setPath(con,pathList);			
		}
		catch(ClassNotFoundException cnfe)
		{
			closeConnection(con);
			throw RSPMessages.newRspMsgEx("ClassNotFoundException in getting connection "+cnfe.getLocalizedMessage());
		}
		catch(SQLException sqle)
		{
			closeConnection(con);
			throw RSPMessages.newRspMsgEx("SQLException in getting connection "+sqle.getLocalizedMessage());
		}
		catch(Exception exp)
		{
			closeConnection(con);
			throw RSPMessages.newRspMsgEx("Exception in getting connection "+exp.getLocalizedMessage());
		}		
		return con;
	}
	
	/**
	 * Runs the numbered statements in order. For example, a count of "2" executes jdbcPath0 and
	 * then jdbcPath1, each as its own prepared statement. The first failure stops the loop and is
	 * rethrown, and the caller closes the connection.
	 */
	private static void setPath(Connection con,String pathCount,Resource resource)throws Exception{
		PreparedStatement preparedStatement=null;
		int pathCntVal=Integer.parseInt(pathCount);
		for(int i=0;i<pathCntVal;i++){		
			String path=resource.getParameterBy(DBUploadProperties.RESOURCE_JDBC_PATH+i).getValueAsString();
			try
			{
				preparedStatement = con.prepareStatement(path);
				preparedStatement.execute();
			}		
			catch(Exception exp)
			{
				logger.error("Exception in setpath "+exp.getLocalizedMessage());
				throw RSPMessages.newRspMsgEx("Exception in setpath "+exp.getLocalizedMessage());
			}
			finally
			{
				if(preparedStatement != null)	
				{
					// The statement is closed before the next path is prepared, so at most one is
					// open at a time.
					preparedStatement.close();
				}
				preparedStatement = null;
				path=null;
			}
		}
	}
	
	private static void setPath(Connection con,String pathList)throws Exception{
		PreparedStatement preparedStatement=null;
		// For example, "A;;B" splits into "A", "", "B", and the empty entry is skipped below. A
		// semicolon inside a single statement would also split that statement.
		String[] pathArr=pathList.split(";");
		for(int i=0;i<pathArr.length;i++){	
			try
			{
				if(pathArr[i].length() > 0){
					preparedStatement = con.prepareStatement(pathArr[i]);
					preparedStatement.execute();
				}
			}		
			catch(Exception exp)
			{
				logger.error("Exception in setpath "+exp.getLocalizedMessage());
				throw RSPMessages.newRspMsgEx("Exception in setpath "+exp.getLocalizedMessage());
			}
			finally
			{
				if(preparedStatement != null)	
				{
					preparedStatement.close();
				}
				preparedStatement = null;
			}
		}
	}

	/**
	 * The password arrives encrypted and is decrypted here. The plain value is held only in a
	 * local variable for the connect call.
	 */
	private static Connection getConnection(String jdbcDriver,String dbUrl,String userId,String password)throws ClassNotFoundException,SQLException,Exception{
		Connection con=null;
		String pasWord=null;
		try
		{
			pasWord=PasswordEncrypter.decrypt(password);
			Class.forName(jdbcDriver);
			con = DriverManager.getConnection(dbUrl, userId, pasWord);
			// With auto-commit off, the setup statements and all later work stay uncommitted until
			// the caller commits.
			con.setAutoCommit(false);
		}
		catch(ClassNotFoundException cnfe)
		{
			throw cnfe;
		}
		catch(SQLException sqle)
		{
			throw sqle;
		}
		catch(Exception exp)
		{
			throw exp;
		}
		finally
		{
			pasWord=null;
		}
		return con;
	}

	/**
	 * A close error is only logged, so the exception the caller receives stays the original
	 * connection failure.
	 */
	private static void closeConnection(Connection con){
		if(con != null){
			try{
				con.close();
			}catch(SQLException sqle){
				logger.error("Exception in closing connection "+sqle.getLocalizedMessage());
			}
		}
	}

}
