/*
 * Lists the model files in the container's model directory, or a sub-directory of it, whose
 * contents look like XML. doQuery joins the model path and sub-directory, getFileNames refuses any
 * path whose absolute and canonical forms differ, then collects the sorted names of plain files
 * that isCorrectMimeType accepts into a single result.
 */
package com.weltavex.core.base.query.special;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.i18n.RSPMessages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelsQuery extends AbstractRSPQuery<ModelsQuery.ModelsQueryResult> {

	private static final long serialVersionUID = 1L;

	protected final String subDirectory;

	public class ModelsQueryResult implements Serializable {
		private static final long serialVersionUID = 1L;

		public final List<String> modelsName;
		public final String path;
		public final boolean containedInRoot;

		public ModelsQueryResult(final String path, final List<String> names,
				final boolean cir) {
			this.containedInRoot = cir;
			this.modelsName = names;
			this.path = path;
		}
	}

	public ModelsQuery() {
		this.subDirectory = "";
	}
	public ModelsQuery(String subDir) {
		// A sub-directory of "plans" becomes the separator followed by "plans", appended straight
		// to the model path.
		this.subDirectory =File.separator+subDir;
	}

	@Override
	public List<ModelsQueryResult> doQuery() {

		String modelPath = RSPContainerHelper.getModelPath();
		
		return getFileNames(modelPath+subDirectory);
	}

	protected List<ModelsQueryResult> getFileNames(String modelPath) {
		
		
		boolean canonicalPath = false;
		File theDir = new File(modelPath);
		try {
			String absolutePath = theDir.getAbsolutePath().toLowerCase();
			String cPath = theDir.getCanonicalPath().toLowerCase();
			// Both forms are lower-cased, so only differences other than letter case, such as ".."
			// segments or links resolved by getCanonicalPath, get the path rejected; an
			// IOException also leaves the flag false.
			canonicalPath = cPath.equals(absolutePath);
			logger.info(cPath);
		} catch (IOException e) {
			logger.error(e,e);
		}

		if (!canonicalPath)
			throw RSPMessages
					.newRspMsgEx("Unable to list the given path, as no canonical sub-path has been given.");

		if (theDir.isDirectory()) {
			File[] files = theDir.listFiles();

			List<String> names = new ArrayList<String>(files.length);
			
			for (int i = 0; i < files.length; i++) {
				File currentFile = files[i];

				if (!currentFile.isDirectory()) {
					
					if(isCorrectMimeType(currentFile)){
						logger.info("adding "+currentFile.getName());
						names.add(currentFile.getName());
					}
				}
			}
			List<ModelsQueryResult> ret = new ArrayList<ModelsQueryResult>(1);
			Collections.sort(names);
			// containedInRoot is always true here, and the list holds exactly one entry even when
			// no file matched.
			ret.add(new ModelsQueryResult(modelPath, names, true));
			return ret;
		} else {
			logger.warn("Not a directory...");
		}
		// A path that is not a directory, or does not exist, yields an empty list rather than an
		// error.
		return Collections.emptyList();
	}

	/*
	 * Accepts only files whose content looks like XML.
	 */
	protected boolean isCorrectMimeType(File file) {

		// guessContentTypeFromStream needs a stream that supports mark and reset, which the
		// BufferedInputStream provides.
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
			String mimeType = URLConnection.guessContentTypeFromStream(bis);
			if(mimeType ==null){
				logger.warn("Could not determine mime type of file " + file.getAbsolutePath());
				return false;
			}
			
			
			// Only a guessed type containing application/xml passes; unreadable files and unknown
			// types return false.
			return (mimeType.contains("application/xml"));
		} catch (FileNotFoundException e) {
			logger.error(e,e);
		} catch (IOException e) {
			logger.error(e,e);
		}

		return false;
	}
}
