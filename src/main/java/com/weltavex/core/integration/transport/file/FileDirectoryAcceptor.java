package com.weltavex.core.integration.transport.file;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionMessages;
import com.weltavex.core.helper.FileHelper;
import com.weltavex.core.helper.StringHelper;
import com.weltavex.core.integration.components.AbstractIOAcceptor;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Connector for reading from multiple files.
 * 
 * <p>
 * Check possibly filename with specified  {@link #FILE_EXTENSION}
 * in the intervals defined by {@link #POLL_TIME} and read the file contents.<br/>
 * We read a maximum of {@link #MAX_FILE_SIZE} bytes. Larger files are not read and
 * are renamed by appending {@link #FAIL_EXT} to their name.
 * <p>
 * Files read will be moved to the directory specified by {@link #ARCHIVE_DIRECTORY_PATH}.
 * <p>
 * Files which cannot be read and processed will be renamed by appending {@link #FAIL_EXT} to their name.
 * <p>
 * Files are processed in oldest first order.
 * <p>
 * Note: You have to ensure the underlying files are not altered while in the process of being detected. 
 * Preferable (if possible) use a mv (move) command on the system.
 */
public class FileDirectoryAcceptor extends AbstractIOAcceptor implements Runnable 
{
	/** maximum acceptable size of a file (50 MB) */
	public static final int MAX_FILE_SIZE = 50 * 1024 * 1024;
	
	/** Extension for files which cannot be read and processed to prevent multiple read attempts */
	public static final String FAIL_EXT = ".fail";
	
	/** Milliseconds to wait after the last check for new files */
	public static final long POLL_TIME = 1000;
	
	/** 
	 * The - how the file should be read:<br/>
	 * 'string' - a 'text/plain' string value;<br/>
	 * 'bytes' - a 'byte[]' value read directly from file;
	 */
	public static final String READ_TYPE = "readType";
	
	/** The 'readType' param value for reading file as String */
	public static final String READ_TYPE_STRING = "string";
	
	/** The 'readType' param value for reading file as byte[] */
	public static final String READ_TYPE_BYTES = "bytes";
	
	/** The fileExtension as string */
	public static final String FILE_EXTENSION = "fileExtension";
	
	/** The archiveDirectoryPath connection parameter */
	public static final String ARCHIVE_DIRECTORY_PATH = "archiveDirectoryPath";
	
	/** The inboundDirectoryPath connection parameter */
	public static final String INBOUND_DIRECTORY_PATH = "inboundDirectoryPath";
	
	/** The RSPConnection thread */
	private Thread thread;
	
	/** Start/stop flag for the thread */
	private boolean runState = false;
	
	
	/** The 'readType' of file - 'string', 'bytes' **/
	private String readType;
	
	/** The file extension, e.g. '.txt', by default null **/
	private String fileExtension;
	
	/** The path to incoming files  */
	private String inboundDirectoryPath;
	
	/** The path to write processed (read) files */
	private String archiveDirectoryPath;
	
	@Override
	public void configure( final RSPConnection pConnection ) 
	{
		super.configure( pConnection );
		// get/check required parameters
		final Map< String, String > params = pConnection.getParameters();
		
		// fileExtension is optional. An empty value becomes null, which getSortedFiles treats as
		// accepting every file.
		this.fileExtension = params.get( FILE_EXTENSION );
		if ( this.fileExtension != null && this.fileExtension.isEmpty() )
		{
			this.fileExtension = null;
		}
		
		this.readType = params.get( READ_TYPE );
		// readType is required and must be exactly "bytes" or "string"; the comparison is
		// case-sensitive.
		if ( this.readType == null || this.readType.isEmpty() )
		{
			this.logger.error( "Allowed '" + READ_TYPE + "' values are: " +
					READ_TYPE_BYTES + ", " + READ_TYPE_STRING );
			throw ConnectionMessages.throwInvalidParameter( FileDirectoryAcceptor.class, READ_TYPE, this.readType );
		}
		else if ( !this.readType.equals( READ_TYPE_BYTES ) &&
				  !this.readType.equals( READ_TYPE_STRING ) )
		{
			this.logger.error( "Allowed '" + READ_TYPE + "' values are: " +
					READ_TYPE_BYTES + ", " + READ_TYPE_STRING );
			throw ConnectionMessages.throwInvalidParameter( FileDirectoryAcceptor.class, READ_TYPE, this.readType );
		}
		
		this.inboundDirectoryPath = params.get( INBOUND_DIRECTORY_PATH );
		if ( this.inboundDirectoryPath == null || this.inboundDirectoryPath.isEmpty() )
		{
			throw ConnectionMessages.throwInvalidParameter( FileDirectoryAcceptor.class, INBOUND_DIRECTORY_PATH, this.inboundDirectoryPath );
		}
		// replace possible system properties or environment variables
		this.inboundDirectoryPath = StringHelper.replaceSystemAndRspPropertiesIn( this.inboundDirectoryPath );
		
		// check directory for incoming files
		final File directory = new File( this.inboundDirectoryPath );
		if ( !directory.canRead() )
		{
			final String msg = "Directory '" + directory + "' for incoming files does not exist or is not readable";
			throw new IntegrationException( msg, "rsp.connection.integration.msg", "msg", msg );
		}
		
		this.archiveDirectoryPath = params.get( ARCHIVE_DIRECTORY_PATH );
		if ( this.archiveDirectoryPath == null || this.archiveDirectoryPath.isEmpty() )
		{
			throw ConnectionMessages.throwInvalidParameter( FileDirectoryAcceptor.class, ARCHIVE_DIRECTORY_PATH, this.archiveDirectoryPath );
		}
		// replace possible system properties or environment variables
		this.archiveDirectoryPath = StringHelper.replaceSystemAndRspPropertiesIn( this.archiveDirectoryPath );
		
		// check directory for archived files
		final File archiveDir = new File( this.archiveDirectoryPath );
		// This is checked only at configuration. moveFileToArchiveFolder checks writability again
		// before every move.
		if ( !archiveDir.canWrite() )
		{
			final String msg = "Directory '" + this.archiveDirectoryPath + "' for archiving files does not exist or is not writeable";
			throw new IntegrationException( msg, "rsp.connection.integration.msg", "msg", msg );
		}
		
	}
	
	/**
	 * Check <i> by each POLL_TIME </i> for the oldest next file at 
	 * {@link #inboundDirectoryPath} with passed {@link #FILE_EXTENSION}.
	 */
	@Override
	public void run() 
	{
		// Handles at most one file per pass (the oldest) and then waits POLL_TIME. A backlog of n
		// files therefore takes at least n passes. A handled file leaves the inbound directory,
		// either archived or renamed with FAIL_EXT, which keeps it from being read twice.
		File directory = null;
		// thread main loop
		while ( this.runState ) 
		{
			//check if there is an incoming file
			try 
			{
				directory = new File( this.inboundDirectoryPath );
				final List< File > files = this.getSortedFiles( directory, this.fileExtension );
				if ( !files.isEmpty() )
				{
					// incoming file
					final File incFile = files.get( 0 );
					// If the oldest file is not readable, nothing is handled on this pass, and
					// that file stays first in the list on the next pass.
					if ( incFile.canRead() )
					{
						// a new file detected
						this.logger.info( "Handling file " + incFile.getAbsolutePath() );
						
						this.connection.notifyStateChange( RSPConnectionState.WORKING, RSPConnectionState.WORKING.toString() );
						
						byte[] inboundBytes = null;
						try
						{
							// only read files up to the maximum size
							if ( incFile.length() <= MAX_FILE_SIZE )
							{
								if ( this.readType.equals( READ_TYPE_BYTES ) )
								{
									try 
									{
										inboundBytes = this.readFileAsBytes( incFile );
									} 
									catch ( RuntimeException re )
									{
										inboundBytes = null;
										int fileSize = (int) incFile.length();
										while ( incFile.length() > fileSize )
										{
											// busy-wait until the file stops growing
											fileSize = (int) incFile.length();
										}
										inboundBytes = this.readFileAsBytes( incFile );
									}
									
									if ( inboundBytes == null && !this.runState )
									{
										// stopped while waiting for a locked file: the file stays for the next start
										break;
									}
									this.handleMsg( inboundBytes );
								}
								else if ( this.readType.equals( READ_TYPE_STRING ) )
								{
									this.handleMsg( this.readFileAsString( incFile ) );
								}
								
								// The file is archived only after handleMsg returns. handleMsg
								// swallows its own exceptions, so a file whose content the
								// converter rejects is still archived, not renamed.
								this.moveFileToArchiveFolder( incFile );
							}
							else
							{
								// file is too large!
								final String msg = "The file " + incFile.getAbsolutePath() + " is too large. Size: " + FileHelper.humanizeFileSize( incFile ) + " / Allowed: " + FileHelper.humanizeFileSize( MAX_FILE_SIZE );
								throw new IntegrationException( msg, "rsp.connection.integration.msg", "msg", msg );
							}
						}
						catch ( Exception e )
						{
							// This covers the size limit and archive failures.
							// moveFileToArchiveFolder and renameFileToFail clear runState when
							// they fail, so the loop ends after such a pass. An exception from
							// renameFileToFail reaches the outer catch and is reported as BROKEN.
							this.logger.error( e, e );
							// try rename the file
							this.renameFileToFail( incFile );
						}
						finally
						{
							if ( inboundBytes != null )
							{
								inboundBytes = null;
							}
						}
						
						this.connection.notifyStateChange( RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString() );
					}
				}
				// sleep a bit before the next check
				if ( this.runState )
				{
					this.connection.notifyStateChange( RSPConnectionState.WAITING, RSPConnectionState.WAITING.toString() );
					try
					{
						synchronized ( this ) 
						{
							this.wait( POLL_TIME );
						}
					}
					catch ( InterruptedException ie ) 
					{
						this.runState = false;
						this.logger.warn( "Interrupted!" );
					}
				}
			} 
			catch ( final Exception e )
			{
				this.logger.error( "Error reading files in path: " + ( directory == null ? "(null)" : directory.getAbsolutePath() ) );
				this.logger.error( e, e );
				this.connection.notifyStateChange( RSPConnectionState.BROKEN, e.getLocalizedMessage() );
			}
		}
	}
	
	
	
	/**
	 * Accepts String or byte[] content. Null and zero-length content are only logged. Exceptions
	 * from parse or notify are logged and swallowed, so run() goes on to archive the file.
	 */
	protected void handleMsg( final Object message ) 
	{
		try
		{
			IntegrationMessage msg = null;
			
			if ( message == null )
			{
				this.logger.error( "error while reading file" );
			}
			else if ( message instanceof byte[] && ( (byte[]) message ).length == 0 )
			{
				this.logger.warn( "warning by reading file, message is empty!" );
			}
			else if ( message instanceof String && ( (String) message ).isEmpty() )
			{
				this.logger.warn( "warning by reading file, message is empty!" );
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
		catch ( Exception e )
		{
			this.logger.error( e.getLocalizedMessage() );
			return;
		}
		finally
		{
			if ( message != null )
			{
				Object mes = null;
			}
		}
	}
	
	/**
	 * Returns all files which has name ends on {@link FileDirectoryAcceptor#FILE_EXTENSION} sorted by time, 
	 * start with the oldest one. Directories will be not included.
	 * 
	 * @param pDir - directory to list the files of
	 * @param fileExt -are '.txt', '.xml' or etc. Values can be null
	 * @return {@link List} of sorted files
	 */
	protected List< File > getSortedFiles( final File pDir, final String fileExt ) 
	{
		// listFiles returns null when pDir is not a readable directory. The loop below then
		// throws, which run() catches and reports as BROKEN on every pass.
		final File[] fileArray = pDir.listFiles();
		final List< File > files = new ArrayList< File >();
		
		for ( int i = 0 ; i < fileArray.length ; i++ )
		{
			final File f = fileArray[ i ];
			if ( f.isFile() )
			{
				if ( fileExt == null )
				{
					files.add( f );
				}
				else if ( f.getName().endsWith( fileExt ) )
				{
					files.add( f );
				}
			}
		}
		
		// Sorted so that index 0 is the file run() handles next.
		Collections.sort( files, new FileDateComparator() );
		
		return files;
	}
	
	/**
	 * Move incoming file to the archive directory
	 * @param pIncFile
	 */
	protected void moveFileToArchiveFolder( final File pIncFile ) 
	{
		// check whether to write files to the directory
		final File archiveDir = new File( this.archiveDirectoryPath );
		if ( archiveDir.canWrite() )
		{
			final File newFile = new File( archiveDir + File.separator + pIncFile.getName() );
			// An archived file with the same name is deleted first, so the newer file replaces it.
			if ( newFile.exists() )
			{
				newFile.delete();
			}
			// renameTo can fail, for example when moving across file systems. A failure stops the
			// loop and reports BROKEN before throwing.
			if ( !pIncFile.renameTo( new File( archiveDir, pIncFile.getName() ) ) )
			{
				final String msg = "Could not move incoming file to the archive directory " + this.archiveDirectoryPath;
				
				this.runState = false;
				this.connection.notifyStateChange( RSPConnectionState.BROKEN, msg );
				
				throw new IntegrationException( msg, "rsp.connection.integration.msg", "msg", msg );
			}
		}
		else
		{
			final String msg = "Directory '" + this.archiveDirectoryPath + "' for archiving files does not exist";
			
			this.runState = false;
			
			this.connection.notifyStateChange( RSPConnectionState.BROKEN, msg );
			
			throw new IntegrationException( msg, "rsp.connection.integration.msg", "msg", msg );
		}
	}
	
	/**
	 * Rename incoming file if failed by reading 
	 * @param pIncFile
	 */
	protected void renameFileToFail( final File pIncFile ) 
	{
		// Example: "/in/a.txt" becomes "/in/a.txt.fail". When fileExtension is set, the new name
		// no longer ends with it, so later passes skip the file.
		final File failFile = new File( pIncFile.getAbsolutePath() + FAIL_EXT );
		if ( !pIncFile.renameTo( failFile ) )
		{
			final String msg = "Could not rename incoming file to the fail " + failFile.getAbsolutePath();
			
			this.runState = false;
			
			this.connection.notifyStateChange( RSPConnectionState.BROKEN, msg );
			
			throw new IntegrationException( msg, "rsp.connection.integration.msg", "msg", msg );
		}
	}
	
	/**
	 * Reads a file and extract its content.
	 * 
	 * @param pFile - file where to read from.
	 * @return String content as a string
	 */
	protected String readFileAsString( final File pFile ) 
	{
		final StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		
		try 
		{
			br = new BufferedReader( new FileReader( pFile ) );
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
	
	/**
	 * Reads a file and extract its content as {@link Byte byte[]}.
	 * 
	 * @param pFile - file where to read from.
	 * @return byte[]
	 */
	protected byte[] readFileAsBytes( final File pFile ) 
	{
		// length() is a long, and the cast keeps only the low 32 bits. Any length above
		// Integer.MAX_VALUE (2,147,483,647) therefore compares greater than the cast value and
		// throws. run() already limits files to MAX_FILE_SIZE.
		final int size = (int) pFile.length();
		if ( pFile.length() > size )
		{
			throw new RuntimeException( "uh-oh, file " + pFile.getAbsolutePath() + " with size " + FileHelper.humanizeFileSize( pFile ) + " can not be cast to integer with out value loss!" );
		}
		
		byte[] bytes = null;
		BufferedInputStream in = null;
		boolean retry = true;
		while ( retry )
		{
			retry = false;
			try 
			{
				// initialize and fill the byte array
				bytes = new byte[ size ];
				in = new BufferedInputStream( new FileInputStream( pFile ) );
				in.read( bytes );
			} 
			catch ( final FileNotFoundException e ) 
			{
				if ( e.getMessage().equals( pFile.getAbsolutePath() + " (The process cannot access the file because it is being used by another process)" ) )
				{
					// the file is still locked by another process, wait and try again
					bytes = null;
					try
					{
						synchronized ( this ) 
						{
							this.wait( POLL_TIME );
						}
					}
					catch ( final InterruptedException ie ) 
					{
						this.runState = false;
						this.logger.warn( "Interrupted!" );
						return null;
					}
					retry = true;
				}
				else
				{
					this.logger.error( e, e );
					return null;
				}
			} 
			catch ( final IOException e ) 
			{
				this.logger.error( e, e );
				return null;
			}
			finally
			{
				if ( in != null )
				{
					try 
					{ 
						// close input stream
						in.close();
					} 
					catch ( final IOException e ) 
					{
						this.logger.error( "Error closing InputStream: " + e.getLocalizedMessage() );
					}
				}
			}
		}
		
		return bytes;
	}
	
	@Override
	public String getUri() 
	{
		return new File( this.inboundDirectoryPath ).getAbsolutePath();
	}
	
	@Override
	public void start() 
	{
		// create own thread to poll the directory 
		this.thread = new Thread( this, new File( this.inboundDirectoryPath ).getName() );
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
