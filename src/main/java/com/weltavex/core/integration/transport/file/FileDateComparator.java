package com.weltavex.core.integration.transport.file;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their last modification time, oldest first.
 */
public class FileDateComparator implements Comparator<File>
{
	@Override
	public int compare( File f1, File f2 )
	{
		return Long.compare( f1.lastModified(), f2.lastModified() );
	}
}
