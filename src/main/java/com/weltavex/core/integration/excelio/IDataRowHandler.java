package com.weltavex.core.integration.excelio;

/**
 * Receives a table in this order: startTable, addColumn per header cell, endColumnRow, then
 * addCellValue per cell and endRow per data row, and finally endTable.
 */
public interface IDataRowHandler {

    DataCellType getCellType(String tableName, int currentColumn);

    void startTable(String tableName);
    
    void addColumn(String tableName, int currentColumn, String columnName);

    void endColumnRow(String tableName);

    /**
     * Do not parse data here, that is already done!
     * 
     * @param tableName
     * @param currentRowNumber
     * @param currentColumn
     * @param dataElement (allowed types: String, Integer, Double)
     */
    void addCellValue(String tableName, int currentRowNumber, int currentColumn, Object dataElement);

    void endRow(String tableName, int currentRowNumber);

    String getColumnName(String tableName, int column);
    
    int getExpectedNrOfColumnNames(String tableName);
    
    String getCurrentTableName();
    
    void endTable(String tableName);
}
