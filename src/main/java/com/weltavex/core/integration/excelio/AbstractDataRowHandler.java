/*
 * Keeps the column-header bookkeeping for row handlers that expect a fixed number of columns. The
 * parser reports header names one at a time through addColumn, which records each name's position
 * and looks up its cell type in nameToType. endColumnRow then checks that exactly the configured
 * number of columns arrived. After that, getCellType and getColumnName answer by position. The row
 * callbacks and getTableResult are left to subclasses, which share the converter and the message
 * list held here.
 */
package com.weltavex.core.integration.excelio;

import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.integration.components.IOConverter;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractDataRowHandler implements IORowHandler {

    protected static final Logger logger = Logger.getLogger(AbstractDataRowHandler.class);
    
    /**
     * Read by addColumn but never written in this class, so its entries must be in place before
     * the header row is reported; a name with no entry leaves a null type at that position.
     */
    protected Map<String, DataCellType> nameToType;    
    
    /**
     * Indexed by column position and filled only by addColumn, so positions not yet reported hold
     * null.
     */
    protected DataCellType[] columnToType;
    protected String[] columnToName;
    
    protected Map<String, Integer> nameToColumn;
    
    protected final int numberOfColumns;
    
    protected IOConverter converter;
    protected List<IntegrationMessage> integrationMessages;
    
    /**
     * Counts every addColumn call, repeated positions or names included.
     */
    protected int columnsDetected;
    protected int rowsParsed;
    
    public AbstractDataRowHandler(int numberOfColumns, IOConverter converter) {
        this.numberOfColumns = numberOfColumns;
        
        this.columnToType = new DataCellType[this.numberOfColumns];
        this.columnToName = new String[this.numberOfColumns];
        // A capacity of twice the column count keeps the default 0.75 load factor from forcing a
        // resize: 4 columns give 8 buckets and a threshold of 6.
        this.nameToColumn = new HashMap<>(2 * this.numberOfColumns);
        this.nameToType = new HashMap<>(2 * this.numberOfColumns);
        
        this.converter = converter;
        this.integrationMessages = new ArrayList<>();
    }
        
    @Override
    public DataCellType getCellType(String tableName, int currentColumn) {
        // Only positions at or beyond the configured count are rejected here.
        if (currentColumn >= columnToType.length) {
            throw RSPMessages.newRspMsgEx("Requested column outside expected bounds: asked for column number " + currentColumn + " but the table is configured only for " + columnToName.length);
        }
        return columnToType[currentColumn];
    }
    
    @Override
    public void addColumn(String tableName, int currentColumn, String columnName) {
        if (currentColumn >= columnToName.length) {
            throw RSPMessages.newRspMsgEx("Requested column outside expected bounds: asked for column number " + currentColumn + " but the table is configured only for " + columnToName.length);
        }
        columnToName[currentColumn] = columnName;
        columnToType[currentColumn] = nameToType.get(columnName);
        // With a repeated header name, the later position replaces the earlier one, but
        // columnsDetected still rises.
        nameToColumn.put(columnName, currentColumn);
        columnsDetected++;
    }
    @Override
    public void endColumnRow(String tableName) {
        // A table configured for 5 columns whose header gives 4 names fails with "4 / 5".
        if (numberOfColumns != columnsDetected) {
            throw RSPMessages.newRspMsgEx("Number of detected columns don't match expected: " + columnsDetected + " / " + numberOfColumns);
        }
        // The header line counts as the first parsed row.
        rowsParsed = 1;
    }
    
    @Override
    public String getColumnName(String tableName, int columnNumber) {
        if (columnNumber >= columnToName.length) {
            throw RSPMessages.newRspMsgEx("Requested column outside expected bounds: asked for column number " + columnNumber + " but the table is configured only for " + columnToName.length);
        }
        return columnToName[columnNumber];
    }

    @Override
    public int getExpectedNrOfColumnNames(String tableName) {
        return this.numberOfColumns;        
    }  
    
    
    @Override
    public List<IntegrationMessage> getIntegrationMessages() {
        // Returns the live list, so callers see messages added later.
        return integrationMessages;
    }    
}
