/*
 * Writes each integration message, formatted to a string by the I/O converter, to one configured
 * file, replacing its contents each time. configure must run first: it reads the outboundFilename
 * parameter, rejects a missing or empty value, and resolves property references in it. process
 * reports WORKING, writes the file, then reports IDLE, or on failure reports BROKEN and rethrows.
 * start and stop only report IDLE and DISCONNECTED.
 */
package com.weltavex.core.integration.transport.file;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionMessages;
import com.weltavex.core.helper.StringHelper;
import com.weltavex.core.integration.components.AbstractIOConnector;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Connector for writing to a single file.
 * <p>
 * This connector does not buffer anything, the IntegrationMessage (as string) is written
 * directly to the underlying file.
 * 
 * @see FileDirectoryConnector for writing multiple files to the same directory
 */
public class FileConnector extends AbstractIOConnector 
{
	private static final String OUTBOUND_FILENAME = "outboundFilename";
	
	/** The file we write to */
	private String filename;
	
	@Override
	public void configure( final RSPConnection pConnection )
	{
		super.configure( pConnection );
		// get/check required parameters
		this.filename = pConnection.getParameters().get( OUTBOUND_FILENAME );
		if ( this.filename == null || this.filename.isEmpty() )
		{
			throw ConnectionMessages.throwInvalidParameter( FileConnector.class, OUTBOUND_FILENAME, this.filename );
		}
		// replace possible system properties or environment variables
		this.filename = StringHelper.replaceSystemAndRspPropertiesIn( this.filename );
	}
	
	@Override
	public void process( final IntegrationMessage pMsg ) throws Exception 
	{
		this.connection.notifyStateChange( RSPConnectionState.WORKING, RSPConnectionState.WORKING.toString() );
		
		PrintStream out = null;
		// The cast requires the converter to return a String; any other type throws before the
		// try, so the state stays WORKING with no BROKEN notice.
		final String content = (String) this.ioConverter.format( pMsg );
		try 
		{
			// Append is false, so each message truncates the file and only the latest message
			// remains.
			final FileOutputStream outFile = new FileOutputStream( this.filename, false );
			out = new PrintStream( outFile );
			out.print( content );
			out.flush();
			// PrintStream does not throw on write errors but sets a flag; checking it after flush
			// turns a failed write into an exception so the catch reports BROKEN.
			if ( out.checkError() )
			{
				throw new IOException( "Error writing to file " + this.filename );
			}
		} 
		catch ( final Exception e ) 
		{
			this.connection.notifyStateChange( RSPConnectionState.BROKEN, e.getLocalizedMessage() );
			// Rethrowing skips the IDLE notice below, leaving BROKEN as the last reported state,
			// while finally still closes the stream.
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
					this.logger.error( "Error closing output stream to file " + this.filename );
					this.logger.error( e, e );
				}
			}
		}
		
		this.connection.notifyStateChange( RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString() );
	}
	
	@Override
	public String getUri()
	{
		// A relative filename resolves against the process working directory.
		return new File( this.filename ).getAbsolutePath();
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
