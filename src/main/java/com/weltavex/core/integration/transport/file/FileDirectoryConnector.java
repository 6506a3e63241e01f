package com.weltavex.core.integration.transport.file;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionMessages;
import com.weltavex.core.helper.StringHelper;
import com.weltavex.core.integration.components.AbstractIOConnector;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

/**
 * Connector for writing as a Multiple Files to a Common Outbound Directory.
 * <p> 
 * This connector does not buffer anything, the IntegrationMessage (as string) is written
 * directly to the underlying file with IntegrationMessage.getId() + {@link #FILE_EXTENSION} extension.
 * 
 * @see FileConnector for writing a single file
 */
public class FileDirectoryConnector extends AbstractIOConnector 
{
	/** The fileExtension as string */
	private static final String FILE_EXTENSION = "fileExtension";
	
	/** The outboundDirectoryPath connection parameter */
	public static final String OUTBOUND_DIRECTORY = "outboundDirectoryPath";
	
	/** The file extension, e.g. '.txt' **/
	private String fileExtension;
	
	/** The folder to write the files on the file system. For example(Windows System): '.\\ServerA\\dir-1\\dir-2\\'  */
	private String outboundDirectoryPath;
	
	@Override
	public void configure( final RSPConnection pConnection )
	{
		super.configure( pConnection );
		// get/check required parameters
		final Map< String, String > params = pConnection.getParameters();
		
		// fileExtension is required here, unlike in FileDirectoryAcceptor. It is appended to the
		// message id as given and no dot is added, so ".xml" and "xml" give different names.
		this.fileExtension = params.get( FILE_EXTENSION );
		if ( this.fileExtension == null || this.fileExtension.isEmpty() )
		{
			throw ConnectionMessages.throwInvalidParameter( FileDirectoryConnector.class, FILE_EXTENSION, this.fileExtension );
		}
		this.outboundDirectoryPath = params.get( OUTBOUND_DIRECTORY );
		if ( this.outboundDirectoryPath == null || this.outboundDirectoryPath.isEmpty() )
		{
			throw ConnectionMessages.throwInvalidParameter( FileDirectoryConnector.class, OUTBOUND_DIRECTORY, this.outboundDirectoryPath );
		}
		// replace possible system properties or environment variables
		this.outboundDirectoryPath = StringHelper.replaceSystemAndRspPropertiesIn( this.outboundDirectoryPath );
		
		// check whether to write files to the directory
		final File outDir = new File( this.outboundDirectoryPath );
		// Writability is checked only at configuration; process() does not check it again.
		if ( !outDir.canWrite() )
		{
			final String msg = "Directory '" + this.outboundDirectoryPath + "' for writing files does not exist or is not writeable";
			throw new IntegrationException( msg, "rsp.connection.integration.msg", "msg", msg );
		}
	}
	
	/**
	 * Write a passed {@link IntegrationMessage} to the file with passed message Id and {@link #FILE_EXTENSION} extension
	 */
	@Override
	public void process( final IntegrationMessage pMsg ) throws Exception 
	{
		this.connection.notifyStateChange( RSPConnectionState.WORKING, RSPConnectionState.WORKING.toString() );
		
		PrintStream out = null;
		// Formatting runs before the try, so a converter failure propagates without the BROKEN
		// notification.
		final String content = (String) this.ioConverter.format( pMsg );
		// Example: directory "/out", id 42 and extension ".xml" give "/out/42.xml". A later
		// message with the same id overwrites that file, since append is false.
		final String fileName = this.outboundDirectoryPath + "/" + pMsg.getId() + this.fileExtension;
		try 
		{
			final File outFile = new File( fileName );
			final FileOutputStream outStream = new FileOutputStream( outFile, false );
			out = new PrintStream( outStream );
			out.print( content );
			out.flush();
			if ( out.checkError() )
			{
				throw new IOException( "Error writing to file " + fileName );
			}
		} 
		catch ( final Exception e ) 
		{
			this.connection.notifyStateChange( RSPConnectionState.BROKEN, e.getLocalizedMessage() );
			throw( e );
		}
		finally
		{
			// free any resources
			if ( out != null )
			{
				try
				{
					out.close();
				}
				catch ( final Exception e )
				{
					// A failure while closing is only logged. The message counts as written and
					// IDLE is still reported.
					this.logger.error( "Error closing output stream to file " + fileName );
					this.logger.error( e, e );
				}
			}
		}
		
		this.connection.notifyStateChange( RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString() );
	}
	
	@Override
	public String getUri()
	{
		return new File( this.outboundDirectoryPath ).getAbsolutePath() + "/*" + this.fileExtension;
	}
	
	@Override
	public void start() 
	{
		this.connection.notifyStateChange( RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString() );
	}
	
	@Override
	public void stop() 
	{
		this.connection.notifyStateChange( RSPConnectionState.DISCONNECTED, RSPConnectionState.DISCONNECTED.toString() );
	}
	
}
