package com.weltavex.core.integration.excelio;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ParameterBag;
import com.weltavex.core.base.model.parameter.StringParameter;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Minimal implementation for low-volume integration tasks. This implementation
 * can be used for smaller sets of data and will store each object in a list of
 * parameter bags. It is not acceptable for large integration tasks with a high
 * number of rows or columns.
 * 
 */
public class SimpleRowHandler implements IDataRowHandler {

	/** The logger for the current class. */
	protected static final Logger logger = Logger.getLogger(SimpleRowHandler.class);

	/** Current Table name. */
	protected String currentTableName;

	/** Column index to column string mapping. */
	protected Map<Integer, String> columnNameMap;

	/** Current row object instance for the row presently being read. */
	protected ParameterBag currentRowObject;

	/** Current row id of the row being read. */
	protected int currentRowId = -1;

	/**
	 * Map for all row IDs to parameter bags. While this is simple approach
	 * works fine for lower volume rows, very large row counts can cause
	 * performance and memory issues. This can, however, be overcome by a custom
	 * handler wrapping all current column name logic.
	 */
	protected Map<Integer, ParameterBag> objectMap;

	/**
	 * Constructor setting up the handler.
	 */
	public SimpleRowHandler() {
		this.columnNameMap = new HashMap<Integer, String>();
		this.objectMap = new HashMap<Integer, ParameterBag>();

	}

	/**
	 * Assumes a string column. If other columns are needed subclass this
	 * implementation.
	 * 
	 * @param tableName
	 *            The current table name.
	 * @param column
	 *            The column to get the type for.
	 * @return The cell type of the column.
	 */
	@Override
	public DataCellType getCellType(String tableName, int column) {
		// Because every column is STRING, the listener formats all numbers with "#.#" and never
		// parses shared strings.
		return DataCellType.STRING;
	}

	/**
	 * For each row a new parameter bag is created. The column names are taken
	 * from the column row.
	 * 
	 * @param tableName
	 *            The current table name.
	 * @param rowId
	 *            Current row id.
	 * @param column
	 *            Current column id.
	 * @param value
	 *            Current object.
	 */
	@Override
	public void addCellValue(String tableName, int rowId, int column, Object value) {
		// Check if the current row ID has been set
		String tmpColName;
		// No row is open, so this cell starts one. -1 marks "no row".
		if (this.currentRowObject == null && this.currentRowId == -1) {
			// Start with the very first row
			this.currentRowId = rowId;
			// Create a bag with unique row ID
			this.currentRowObject = new ParameterBag(Integer.toString(this.currentRowId), Integer.toString(this.currentRowId), "RowBag");
			// New row started
			this.objectMap.put(rowId, this.currentRowObject);

		} else if (rowId != this.currentRowId) {
			// Currently either row object has been set, but not this row.
			tmpColName = "Received a cell for row " + rowId + " but current row " + this.currentRowId + " is not yet ended!";
			throw new RSPException(tmpColName, "rsp.message", "message", tmpColName);
		}

		// Every data column must have received a header from row 0, otherwise the cell is
		// rejected.
		tmpColName = this.columnNameMap.get(column);
		if (tmpColName == null) {
			tmpColName = "No column Name found for columnId " + column;
			throw new RSPException(tmpColName, "rsp.message", "message", tmpColName);
		}
		// All values are stored as text, e.g. a Float 1.5 becomes "1.5".
		StringParameter parameter = new StringParameter(tmpColName, tmpColName, value.toString());
		this.currentRowObject.addParameter(parameter);
	}

	@Override
	public void addColumn(String tableName, int column, String columnName) {
		// A repeated column index overwrites the earlier name.
		this.columnNameMap.put(column, columnName);
	}

	@Override
	public void endColumnRow(String tableName) {
		logger.info("Table '" + tableName + "' has " + this.columnNameMap.size() + " columns");
	}

	@Override
	public void endRow(String tableName, int rowId) {
		// endRow is valid only for the row opened by addCellValue.
		if (this.currentRowObject == null || this.currentRowId == -1) {
			String errMsg = "Received a end of row for row " + rowId + " but no object was found for currentRow " + this.currentRowId;
			throw new RSPException(errMsg, "rsp.message", "message", errMsg);
		}
		if (rowId != this.currentRowId) {
			String errMsg = "Received row id " + rowId + " does not correspond with current row " + this.currentRowId;
			throw new RSPException(errMsg, "rsp.message", "message", errMsg);
		}
		this.objectMap.put(rowId, this.currentRowObject);
		this.currentRowObject = null;
		this.currentRowId = -1;
	}

	/**
	 * Getter for the column name of a column index.
	 * 
	 * @return The column name mapped to the given column index.
	 */
	@Override
	public String getColumnName(String tableName, int column) {
		return this.columnNameMap.get(column);
	}

	/**
	 * Getter for the expected nr of column names of the current table.
	 * 
	 * @param tableName
	 *            The current table name.
	 * @return The number of columns expected.
	 */
	@Override
	public int getExpectedNrOfColumnNames(String tableName) {
		return this.columnNameMap.size();
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("Table: " + this.currentTableName + "\n");

		// Header string
		strBuilder.append("Row Nr;");
		// Assumes header columns are numbered 0..size-1 without gaps. A missing index prints
		// "null".
		for (int i = 0; i < this.columnNameMap.size(); i++) {
			strBuilder.append("(" + Integer.toString(i) + ")" + this.columnNameMap.get(i) + ";");
		}
		strBuilder.append("\n");

		// Object string
		for (Map.Entry<Integer, ParameterBag> entry : new TreeMap<Integer, ParameterBag>(this.objectMap).entrySet()) {
			strBuilder.append("(" + Integer.toString(entry.getKey()) + ");");
			ParameterBag bag = entry.getValue();
			strBuilder.append(bag.toString());
			strBuilder.append("\n");
		}
		return strBuilder.toString();
	}

	/**
	 * The current table name.
	 * 
	 * @return The current table name under processing. Reset at the end of
	 *         the table.
	 */
	@Override
	public String getCurrentTableName() {
		return currentTableName;
	}

	@Override
	public void startTable(String currentTableName) {
		this.currentTableName = currentTableName;
		logger.info("Starting to handle table " + currentTableName);
	}

	@Override
	public void endTable(String tableName) {
		// Every row must have been ended before the table ends.
		if (this.currentRowObject != null) {
			String errMsg = "Received end of table yet current row '" + this.currentRowId + "'is still open!";
			throw new RSPException(errMsg, "rsp.message", "message", errMsg);
		}

		logger.info("End of table reached with " + this.objectMap.size() + " objects");

		// Clean-up
		this.currentRowId = -1;
		// New maps rather than clear(), so collections already handed out keep their contents.
		this.columnNameMap = new HashMap<Integer, String>();
		this.objectMap = new HashMap<Integer, ParameterBag>();
		this.currentRowObject = null;
		this.currentTableName = null;
	}

}
