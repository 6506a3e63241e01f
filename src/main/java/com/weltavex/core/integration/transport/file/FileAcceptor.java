package com.weltavex.core.integration.transport.file;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionMessages;
import com.weltavex.core.helper.StringHelper;
import com.weltavex.core.integration.components.AbstractIOAcceptor;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Connector for reading from file.
 * <p>
 * Note: Do not use this acceptor to read files which are updated
 * frequently, as the acceptor may try to read the file while it is being written!
 */
public class FileAcceptor extends AbstractIOAcceptor implements Runnable 
{
	/** Milliseconds to wait after the last check for a new file */
	public static final long POLL_TIME = 1000;
	
	/** The inboundFilename connection parameter */
	public static final String INBOUND_FILENAME = "inboundFilename";
	
	/** The RSPConnection thread */
	private Thread thread;
	
	/** Start/stop flag for the thread */
	private boolean runState = false;
	
	/** The file to read from */
	private String filename;
	
	/**
	 * INBOUND_FILENAME is required. A missing or empty value fails configuration before
	 * placeholder expansion runs, so expansion only ever sees a non-empty string.
	 */
	@Override
	public void configure( final RSPConnection pConnection )
	{
		super.configure( pConnection );
		// get/check required parameters
		this.filename = pConnection.getParameters().get( INBOUND_FILENAME );
		if ( this.filename == null || this.filename.isEmpty() )
		{
			throw ConnectionMessages.throwInvalidParameter( FileAcceptor.class, INBOUND_FILENAME, this.filename );
		}
		// replace possible system properties or environment variables
		this.filename = StringHelper.replaceSystemAndRspPropertiesIn( this.filename );
	}
	
	/**
	 * Polls a single file. The file is read again whenever its modification time is later than the
	 * last one handled, so rewriting the same path produces a new message. The loop runs until
	 * runState is cleared or the wait is interrupted.
	 */
	@Override
	public void run() 
	{
		final File file = new File( this.filename );
		//latest modification time of the current incoming file.
		long lastModified = 0;
		// thread main loop
		this.logger.info( "Starting..." );
		while ( this.runState ) 
		{
			//check if the incoming file has changed or not yet been read
			try 
			{
				if ( file.canRead() )
				{
					//check the modification time
					final long thisTime = file.lastModified(); 
					if ( thisTime > lastModified )
					{
						//a new file detected or has been updated
						this.logger.info( "Handling file " + file.getAbsolutePath() );
						
						this.connection.notifyStateChange( RSPConnectionState.WORKING, RSPConnectionState.WORKING.toString() );
						
						// This is recorded before reading, so a failed read is not retried until
						// the file's modification time changes again.
						lastModified = thisTime;
						this.handleMsg( this.readFile( file ) );
						
						this.connection.notifyStateChange( RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString() );
					}
				}
				// sleep a bit before the next check
				if ( this.runState )
				{
					this.connection.notifyStateChange( RSPConnectionState.WAITING, RSPConnectionState.WAITING.toString() );
					try
					{
						// wait() needs the monitor of this object. Waiting instead of sleeping
						// lets a notify on this object end the pause early.
						synchronized ( this ) 
						{
							this.wait( POLL_TIME );
						}
					}
					catch ( InterruptedException ie ) 
					{
						// The interrupt sent by stop() lands here, and clearing runState ends the
						// loop.
						this.runState = false;
						this.logger.info( "Interrupted!" );
					}
				}
			} 
			catch ( final Exception e )
			{
				// Any failure reports BROKEN, but the loop keeps polling as long as runState stays
				// true.
				this.logger.error( "Error reading file: " + ( file == null ? "(null)" : file.getAbsolutePath() ) );
				this.logger.error( e, e );

				this.connection.notifyStateChange( RSPConnectionState.BROKEN, e.getLocalizedMessage() );
			}
		}
	}
	
	/**
	 * A null message means readFile failed and already logged the cause. Empty content is only
	 * warned about. Neither reaches the converter.
	 */
	protected void handleMsg( final String message ) 
	{
		IntegrationMessage msg = null;
		
		if ( message == null )
		{
			this.logger.error( "error while reading file" );
		}
		else if ( message.length() == 0 )
		{
			this.logger.warn( "warning while reading file, message is empty!" );
		}
		else
		{
			msg = this.ioConverter.parse( message );
			if ( this.connection != null ) 
			{
				this.connection.notify( msg );
			}
			else
			{
				this.logger.error( "no receiver waits for message: " + msg.toString() );
			}
		}
	}
	
	/**
	 * Reads a file and extract its content.
	 * 
	 * @param file - file where to read from.
	 * @return String content as a string
	 */
	protected String readFile( final File file ) 
	{
		final StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		
		try 
		{
			br = new BufferedReader( new FileReader( file ) );
			String line;
			while ( ( line = br.readLine() ) != null ) 
			{
				// readLine strips "\r\n", "\n" or "\r", and every line is re-terminated with "\n".
				// For example, "a\r\nb" comes back as "a\nb\n".
				sb.append( line + "\n" );
			}
		} 
		catch ( final FileNotFoundException e ) 
		{
			this.logger.error( e, e );
			return null;
		} 
		catch ( final IOException e ) 
		{
			this.logger.error( e, e );
			return null;
		}
		finally
		{
			if ( br != null )
			{
				try 
				{ 
					// close input stream
					br.close();
				} 
				catch ( final IOException e ) 
				{
					this.logger.error( "Error closing InputStream: " + e.getLocalizedMessage() );
				}
			}
		}
		return sb.toString();
	}
	
	
	@Override
	public String getUri() 
	{
		return new File( this.filename ).getAbsolutePath();
	}
	
	
	
	@Override
	public void start() 
	{
		// create own thread to poll the file 
		this.thread = new Thread( this, new File( this.filename ).getName() );
		// start read loop
		this.runState = true;
		// runState must be true before the thread starts, or run() would leave its loop on the
		// first check.
		this.thread.start();
	}
	
	@Override
	public void stop() 
	{
		this.runState = false;
		if ( this.thread != null ) 
		{
			try 
			{
				this.thread.interrupt();
				// Waits at most 2000 ms for the loop to end. DISCONNECTED is reported even if the
				// thread is still running.
				this.thread.join( 2000 );
			} 
			catch ( final Exception e ) 
			{
				this.logger.error( "Error while interrupting thread: " + e.getLocalizedMessage() );
			}
			this.thread = null;
		}
		this.connection.notifyStateChange( RSPConnectionState.DISCONNECTED, RSPConnectionState.DISCONNECTED.toString() );
	}
	
}
