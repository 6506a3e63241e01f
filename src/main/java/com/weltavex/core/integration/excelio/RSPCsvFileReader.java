/*
 * Reads a delimited text file line by line and feeds it to a DataTableHandler as one table. The
 * first line supplies the column names. Each later non-blank line is split on the separator, and
 * each cell is converted to the type the handler reports for its column, then forwarded, followed
 * by a row-end event. Start-table and end-table events bracket the run, and failures are rethrown
 * wrapped in an RSPException naming the file. The table name and line count sit in fields across
 * calls, so one instance should parse one file at a time.
 */
package com.weltavex.core.integration.excelio;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.i18n.RSPMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class RSPCsvFileReader {

    /**
     * The separator is passed to String.split, which reads it as a regular expression, so
     * characters such as | or . need escaping.
     */
    public static final String DEFAULT_SEPARATOR = ";";

    private static final Logger logger = Logger.getLogger(RSPCsvFileReader.class);
    
    private String separator;
    private String tableName;
    private DataTableHandler tableHandler;
    private int nrOfLinesParsed;
    
    public RSPCsvFileReader(DataTableHandler tableHandler) {
        this.tableHandler = tableHandler;
        this.separator = String.valueOf(DEFAULT_SEPARATOR);
    }
    
    public RSPCsvFileReader(DataTableHandler tableHandler, String separator) {
        this.tableHandler = tableHandler;
        // String.valueOf turns a null separator into the text "null".
        this.separator = String.valueOf(separator);
    }    
    
    public void parseCsv(File file, String tableName) {
    
        this.tableName = tableName;
                
        logger.info("Parsing table: " + tableName + " from file: " + file.getAbsolutePath());
        logger.info("Using Separator " + separator);
        
        if (file.exists() == false) {
            String txt = "No file exists at path " + file.getAbsolutePath();
            throw new RSPException(txt, "rsp.message", "message", txt);            
        }
        
        BufferedReader bufferedReader = null;
        try {
            // FileReader decodes with the platform's default charset.
            bufferedReader = new BufferedReader(new FileReader(file));
            
            String line;
            // Sent before the header line is read, so an empty file produces a start event but
            // never an end event.
            this.tableHandler.notifyStartTable(tableName);
            
            int currentRowNumber = 0;
            this.nrOfLinesParsed = 0;
            
            line = bufferedReader.readLine();
            // The outer catch wraps this into an RSPException.
            if (line == null) {
                throw new RuntimeException("Could no read the column line (first line) of the CSV file!");
            }
            parseColumnLine(line);
            
            // Data rows are numbered from 1, and blank lines do not advance the number: after a
            // header, a blank line and a data line, that data line is row 1 while nrOfLinesParsed
            // ends at 2.
            currentRowNumber++;
            while ((line = bufferedReader.readLine()) != null) {
                // Whitespace-only lines count as blank; trimming also strips spaces before the
                // first cell and after the last.
                line = line.trim();
                
                if (line.length() == 0) {
                    this.nrOfLinesParsed++;
                    continue;
                }
                
                try {
                    parseLine(currentRowNumber, line);
                } catch (Exception e) {
                    // Blank lines are counted here but the header is not, so the header is added
                    // back. After a header, one blank line and one bad line, this logs line 3,
                    // which is the file's third line.
                    logger.error("Problem in line " + (nrOfLinesParsed + 2) + ": " + line);
                    // Rethrown unchanged and then wrapped by the outer catch.
                    throw e;
                }
                
                currentRowNumber++;
                this.nrOfLinesParsed++;
            }
            this.tableHandler.notifyEndTable(tableName);
            
        } catch (Exception e) {
            
            // Parse errors and handler exceptions alike are wrapped, with the original kept as the
            // cause.
            String txt = "There was an exception while parsing the file " + file.getAbsolutePath();
            throw new RSPException(txt, "rsp.message", "message", txt, e);
            
        } finally {
            // An exception from close, thrown inside finally, replaces any exception already
            // leaving the try block.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    String txt = "There was an exception while closing the file " + file.getAbsolutePath();
                    throw new RSPException(txt, "rsp.message", "message", txt, e);
                }
            }
        }        
    }
    
    private void parseColumnLine(String columnLine) {

        // All double quotes are removed before splitting, so a quoted cell containing the
        // separator still splits: "a;b";c yields three names.
        String[] splitted = columnLine.replaceAll("\"", "").split(this.separator);
        
        // A header with more names than the handler is configured for makes addColumn in
        // AbstractDataRowHandler throw.
        for (int currentColumn = 0; currentColumn < splitted.length; currentColumn++) {
            tableHandler.notifyColumn(this.tableName, currentColumn, splitted[currentColumn]);
        }
        
        tableHandler.notifyEndColumnRow(this.tableName);
    }
    
    private void parseLine(int currentRowNumber, String line) {

        String[] splitted = line.replaceAll("\"", "").split(this.separator);
        
        // String.split drops trailing empty strings, so for a;b;; only two cells are reported, and
        // a row may reach endRow with fewer cells than columns.
        for (int currentColumn = 0; currentColumn < splitted.length; currentColumn++) {
                                        
            // the data cell type defines what type of data is expected in this cell
            DataCellType cellType = tableHandler.getCellType(tableName, currentColumn);
            // Happens when the header name for this column had no type in the handler's map.
            if (cellType == null) {
                String txt = "No DataCellType defined for table " + tableName + " and column " + currentColumn;
                throw RSPMessages.newRspMsgEx(txt);
            }
            
            Object parsedValue;
            
            // Each branch trims the cell; FLOAT also turns commas into points, so 3,5 becomes 3.5,
            // but a grouped 1.234,5 becomes 1.234.5 and fails to parse.
            if (cellType.equals(DataCellType.STRING)) {
                parsedValue = splitted[currentColumn].trim();
                
            } else if (cellType.equals(DataCellType.INTEGER)) {
                // An empty cell in the middle of a line, as in a;;c, reaches here as an empty
                // string and throws NumberFormatException.
                parsedValue = Integer.parseInt(splitted[currentColumn].trim());
                
            } else if (cellType.equals(DataCellType.FLOAT)) {
                // a decimal comma is accepted as well as a decimal point
                parsedValue = Double.parseDouble(splitted[currentColumn].trim().replace(",", "."));
                
            } else {
                throw RSPMessages.newRspMsgEx("I guess a new Data Cell Type was added: " + cellType);
            }
            
            // The value is a String, an Integer or a Double, matching the types IDataRowHandler
            // accepts.
            tableHandler.notifyCellValue(tableName, currentRowNumber, currentColumn, parsedValue);
        }
                
        tableHandler.notifyEndRow(tableName, currentRowNumber);
    }

    public int getNrOfLinesParsed() {
        // Counts data lines and blank lines after the header, not the header itself.
        return this.nrOfLinesParsed;
    }    
}
