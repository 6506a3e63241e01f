/*
 * Dispatches table-parsing events to a handler registered for each table name, plus an optional
 * wildcard handler that sees every table. Each notify method looks up the table's handler and
 * forwards the event first to it, then to the wildcard handler, so both receive the same start,
 * header, cell, row-end and table-end sequence. It throws when neither handler exists. getCellType
 * is the exception: it asks only one handler, preferring the table's own. Registrations live in an
 * unsynchronized HashMap holding one handler per table name.
 */
package com.weltavex.core.integration.excelio;

import com.weltavex.core.base.exception.RSPException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataTableHandler {

    private static final Logger logger = Logger.getLogger(DataTableHandler.class);

    /**
     * Keyed by table name; each name can be registered once, though one handler instance may serve
     * several names.
     */
    private Map<String, IDataRowHandler> rowHandlerMap = new HashMap<>();
    
    /**
     * Null until registerWildCardHandler is called; unlike register, a second call replaces the
     * earlier handler without complaint.
     */
    private IDataRowHandler wildCardRowHandler;
    
    public DataCellType getCellType(String tableName, int currentColumn) {
        IDataRowHandler rowHandler = rowHandlerMap.get(tableName);
        
        if ((rowHandler == null) && (wildCardRowHandler == null)) {
            String txt = "No IDataRowHandler registered for tableName: " + tableName;
            throw new RSPException(txt, "rsp.message", "message", txt);
        }
        // The table's own handler wins and the wildcard is not asked, yet the wildcard still
        // receives the values parsed with that answer.
        if (rowHandler != null) {
            return rowHandler.getCellType(tableName, currentColumn);
        } else {
            return wildCardRowHandler.getCellType(tableName, currentColumn);
        }
    }

    public List<String> getTableNames() {
        // A copy of the names, in HashMap order rather than registration order; the wildcard
        // handler is not listed.
        return new LinkedList<>(rowHandlerMap.keySet());
    }
    
    public Collection<IDataRowHandler> getRowHandlers() {
        // A live view of the map's values, not a copy.
        return rowHandlerMap.values();
    }
    
    public void registerWildCardHandler(IDataRowHandler rowHandler) {
        // A null argument fails here with a NullPointerException before anything is assigned.
        logger.info("Row handler " + rowHandler.getClass().getSimpleName() + " registered for wild card handling of all tables!");
        wildCardRowHandler = rowHandler;
    }

    public IDataRowHandler getWildCardRowHandler() {
        return wildCardRowHandler;
    }
    
    public void register(String tableName, IDataRowHandler scoreHandler) {
        // A second registration for the same name throws and leaves the first handler in place.
        if (rowHandlerMap.containsKey(tableName)) {
            String txt = "There already is a IDataRowHandler registered for table: " + tableName;
            throw new RSPException(txt, "rsp.message", "message", txt);
        }
        rowHandlerMap.put(tableName, scoreHandler);
        logger.info("Registered row handler " + scoreHandler.getClass().getSimpleName() + " for table " + tableName);
    }
 
    public void notifyEndColumnRow(String tableName) {
        IDataRowHandler rowHandler = rowHandlerMap.get(tableName);
        if ((rowHandler == null) && (wildCardRowHandler == null)) {
            String txt = "No IDataRowHandler registered for tableName (not even a wildcard handler): " + tableName;
            throw new RSPException(txt, "rsp.message", "message", txt);
        }
        
        // The table handler runs first; if it throws, the wildcard handler is not notified of this
        // event.
        if (rowHandler != null) {
            rowHandler.endColumnRow(tableName);
            logger.info("Received all column names for table: " + tableName);
        }
        // Both handlers are notified when both exist, so the wildcard handler's own column-count
        // check also runs for every table.
        if (wildCardRowHandler != null) {
            wildCardRowHandler.endColumnRow(tableName);
            logger.info("Received all column names for wildcard handler for table: " + tableName);
        }
    }
    
    public void notifyColumn(String tableName, int currentColumn, String columnName) {
        IDataRowHandler rowHandler = rowHandlerMap.get(tableName);
        if ((rowHandler == null) && (wildCardRowHandler == null)) {
            String txt = "No IDataRowHandler registered for tableName (not even a wildcard handler): " + tableName;
            throw new RSPException(txt, "rsp.message", "message", txt);
        }
        
        if (rowHandler != null) {
            rowHandler.addColumn(tableName, currentColumn, columnName);
            logger.info("Added header column " + columnName + " for table: " + tableName);
        }
        if (wildCardRowHandler != null) {
            wildCardRowHandler.addColumn(tableName, currentColumn, columnName);            
            logger.info("Added header column " + columnName + " for wild card handler in table: " + tableName);
        }        
    }
    
    /**
     * Called once per cell and, unlike the header events, not logged.
     */
    public void notifyCellValue(String tableName, int currentRowNumber, int currentColumn, Object value) {
        IDataRowHandler rowHandler = rowHandlerMap.get(tableName);
        if ((rowHandler == null) && (wildCardRowHandler == null)) {
            String txt = "No IDataRowHandler registered for tableName (not even a wildcard handler): " + tableName;
            throw new RSPException(txt, "rsp.message", "message", txt);
        }
        
        if (rowHandler != null) {
            rowHandler.addCellValue(tableName, currentRowNumber, currentColumn, value);  
        }
        if (wildCardRowHandler != null) {
            wildCardRowHandler.addCellValue(tableName, currentRowNumber, currentColumn, value);
        }
    }
    
    public void notifyEndRow(String tableName, int currentRowNumber) {
        IDataRowHandler rowHandler = rowHandlerMap.get(tableName);
        if ((rowHandler == null) && (wildCardRowHandler == null)) {
            String txt = "No IDataRowHandler registered for tableName (not even a wildcard handler): " + tableName;
            throw new RSPException(txt, "rsp.message", "message", txt);
        }
        
        if (rowHandler != null) {
            // Row-end reaches both handlers with the same row number used for that row's cells.
            rowHandler.endRow(tableName, currentRowNumber);
        }
        if (wildCardRowHandler != null) {
            wildCardRowHandler.endRow(tableName, currentRowNumber);
        }        
    }
    
    
    /**
     * Sent before the header is read, so a handler sees startTable even when reading the header
     * fails.
     */
    public void notifyStartTable(String tableName) {
        IDataRowHandler rowHandler = rowHandlerMap.get(tableName);
        if ((rowHandler == null) && (wildCardRowHandler == null)) {
            String txt = "No IDataRowHandler registered for tableName (not even a wildcard handler): " + tableName;
            throw new RSPException(txt, "rsp.message", "message", txt);
        }
        
        if (rowHandler != null) {
            rowHandler.startTable(tableName);
        }
        if (wildCardRowHandler != null) {
            wildCardRowHandler.startTable(tableName);
        }        
    }
    
    /**
     * Reached only after every row was processed without an exception.
     */
    public void notifyEndTable(String tableName) {
        IDataRowHandler rowHandler = rowHandlerMap.get(tableName);
        if ((rowHandler == null) && (wildCardRowHandler == null)) {
            String txt = "No IDataRowHandler registered for tableName (not even a wildcard handler): " + tableName;
            throw new RSPException(txt, "rsp.message", "message", txt);
        }
        
        if (rowHandler != null) {
            rowHandler.endTable(tableName);
        }
        if (wildCardRowHandler != null) {
            wildCardRowHandler.endTable(tableName);
        }        
    }
}
