/*
 * Unpacks the .xml and .xsd entries of the ZIP file named by the argument into a fresh "extract"
 * directory beside it, and reports how many files were written. doService casts its argument to
 * the inner Argument that getArgumentInstance supplies. It deletes and recreates the extract
 * directory, then walks every entry, keeping files whose base name ends in .xml or .xsd and does
 * not start with a dot. Folder paths are dropped, so each kept file lands directly in the extract
 * directory. The count and the directory's absolute path come back in the inner Result.
 */
package com.weltavex.core.base.service.util;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.helper.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the XML and XSD files of a ZIP file into the directory "extract" next to the
 * ZIP file. Cleans out the extract directory on each run.
 */
public class XmlZipExtractionService extends AbstractService {

   private static final long serialVersionUID = 1L;
   
   @Override
   public ServiceResult doService(ServiceArgument arg0) throws Exception {
      
      // The cast needs an Argument such as getArgumentInstance returns; any other ServiceArgument
      // type throws ClassCastException.
      Argument arg = (Argument)arg0;
      
      File zipFile = new File(arg.zipFilePath);
      
      ZipFile zip = new ZipFile(zipFile);
      try {
      
      logger.info("Name: " + zip.getName());
      
      // For example, /data/in.zip extracts into /data/extract.
      String extractPath = zipFile.getParent() + "/extract";
      File extractDir = new File(extractPath);
      
      // Deleting first keeps files from an earlier run out of this one; a failed delete or create
      // aborts before any entry is read.
      if (extractDir.exists()) {
         if (!FileHelper.deleteFiles(new File[] {extractDir}, true)) {
            throw new RSPException("Could not delete temporary directory: " + extractDir.getAbsolutePath(), "rsp.zip.notdeltempdir", "path", extractDir.getAbsolutePath());
         }
      }
      if (!extractDir.mkdirs()) {
         throw new RSPException("Could not create extract directory: " + extractDir.getAbsolutePath(), "rsp.zip.notcreatedtempdir", "path", extractDir.getAbsolutePath());
      }
      
      Enumeration<? extends ZipEntry> entries = zip.entries();
      ZipEntry entry = null;
      InputStream inputStream = null;
      
      String name = null;
      
      int extracted = 0;
      
      while (entries.hasMoreElements()) {
         entry = entries.nextElement();
         
         if (entry.isDirectory()) {
            continue;
         }
         
         name = entry.getName();
         // Keeps only the part after the last slash, so "schemas/v1/order.xsd" becomes
         // "order.xsd"; two entries with the same base name write the same file, and the later one
         // replaces the earlier.
         if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1);
         }
         // The suffix test is case-sensitive, so "A.XML" is skipped, as are hidden names like
         // ".meta.xml".
         if (name.startsWith(".") || (!name.endsWith(".xml") && !name.endsWith(".xsd"))) {
            continue;
         }
         
         logger.info("Extracting " + name + "...");
         
         inputStream = zip.getInputStream(entry);
         
         File outFile = new File(extractDir.getAbsolutePath() + "/" + name);
         FileOutputStream out = new FileOutputStream(outFile);
         try {
         
         byte[] buffer = new byte[1024];
         int bytesRead = 0;
         
         // read contents of current file from input stream
         // and write to output stream
         while ((bytesRead = inputStream.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);
         }
         } finally {
            out.close();
         }
         
         // Only entries that were actually written are counted.
         extracted++;
      }
      
      logger.info("Successfully extracted " + extracted + " files");
      
      return new Result(extracted, extractDir.getAbsolutePath());
      } finally {
         // Closing in finally releases the archive even when deleting, creating or copying throws.
         zip.close();
      }
   }

   @Override
   public Argument getArgumentInstance() {
      return new Argument();
   }

   /**
    * zipFilePath must be set before doService runs and must name a readable ZIP file, or the
    * ZipFile constructor throws.
    */
   public class Argument implements ServiceArgument {
      private static final long serialVersionUID = 1L;
      public String zipFilePath;
   }

   public class Result extends SimpleServiceResult {

      private static final long serialVersionUID = 1L;
      
      private int extracted;
      private String extractedPath;
      
      public Result(int extracted, String extractedPath) {
         this.extracted = extracted;
         this.extractedPath = extractedPath;
      }
      
      public int getExtracted() {
         return extracted;
      }
      
      public String getExtractedPath() {
         return extractedPath;
      }
   }
   
}
