package com.weltavex.core.base.service;

import freemarker.cache.FileTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class FtlConvertor extends AbstractService {

	private static final long serialVersionUID = 1L;
	
	protected static Logger logger = Logger.getLogger(FtlConvertor.class);
	
	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		Argument argument = (Argument) arg;

		Writer out = null;
		String outputFilePath = null;
		try {
			// Configuration is the Central Object of FreeMarker conversion
			
			Configuration ftlConfiguration = new Configuration();
			/* Set the Template Loader object, used to look up templates. */
			/*
			 * Template Loader is a method which tells us where the FTL
			 * Templates are situated and which are the paths of template.
			 */
			ftlConfiguration.setTemplateLoader(new FileTemplateLoader(new File(argument.ftlFileDirectory)));
			/* Get the template */
			Template ftl = ftlConfiguration.getTemplate(argument.ftlFileName);
			outputFilePath = MessageFormat.format(argument.outputFileName, argument.outputFileNameReplaceArgs);
			File file = new File(outputFilePath);
			out = new FileWriter(file);
			
			/* Merge data model with template */
			ftl.process(argument.ftlReplacerMap, out);
			logger.info("FTL File conversion finished successfully in the path " + outputFilePath + " .");
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		}
		finally {
			if (out != null) {
				out.flush();
				out.close();
				out = null;
			}
		}

		return new SimpleServiceResult(ServiceResult.SUCCESS, outputFilePath );
	}

	@Override
	public ServiceArgument getArgumentInstance() {

		return new Argument();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;
		
		public Map<String, String> ftlReplacerMap =  new HashMap<String, String>();
		
		public String ftlFileDirectory = "";
		
		public String ftlFileName = "";
		
		public String outputFileName = "";
		
		public Object[] outputFileNameReplaceArgs = null;

	}

}
