package torraVo;

// This class holds all of the information for a database table element in one instance.

public class TableElement
{
	// These fields match the columns in the result set returned from a getTables() call on a DatabaseMetaData object
	// with the exception of the database encoding and rowCount:

	private	String	databaseName;
	private String	databaseEncoding;
	private String 	schemaName;
	private String	tableName;
	private String	tableType;
	private String	remarks;
	
	/**
	 * Starts at zero and only changes through setRowCount, which TableList calls after a
	 * successful count query.
	 */
	private long	rowCount;
	
	// Constructor (null values become empty strings and rowCount is zero):
	
	public TableElement
		(
		String databaseName,
		String databaseEncoding,
		String schemaName,
		String tableName,
		String tableType,
		String remarks)		
	{
		if (databaseName == null)
		{
			this.databaseName = "";
		}
		else
		{
			this.databaseName = databaseName;
		}
		
		// Unlike the other arguments, databaseEncoding has no null check, so it must not be null
		// here because new String(null) throws a NullPointerException.
		this.databaseEncoding = new String (databaseEncoding);
		
		if (schemaName == null)
		{
			this.schemaName = "";
		}
		else
		{
			this.schemaName = schemaName;
		}
		
		if (tableName == null)
		{
			this.tableName = "";
		}
		else
		{
			this.tableName = tableName;
		}
		
		if (tableType == null)
		{
			this.tableType = "";
		}
		else
		{
			this.tableType = tableType;
		}
			
		if (remarks == null)
		{
			this.remarks = "";
		}
		else
		{
			this.remarks = remarks;
		}
			
		rowCount = 0;
			
	}
	
	// Constructor with default (empty) field values:
	
	public TableElement ()
	{
		// databaseEncoding is not assigned here, so it stays null while the other strings start
		// empty.
		databaseName = "";
		schemaName = "";
		tableName = "";
		tableType = "";
		remarks = "";
		rowCount = 0;
	}
	
	// Accessors and mutators:
	
	public String getDatabaseName()
	{
		return databaseName;
	}

	/**
	 * The setters store the value as given, including null. Empty-string substitution happens only
	 * in the six-argument constructor.
	 */
	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}
	
	public String getDatabaseEncoding()
	{
		return databaseEncoding;
	}

	public void setDatabaseEncoding(String databaseEncoding)
	{
		this.databaseEncoding = databaseEncoding;
	}
	
	public String getSchemaName()
	{
		return schemaName;
	}

	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}
	
	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}
	
	public String getTableType()
	{
		return tableType;
	}

	public void setTableType(String tableType)
	{
		this.tableType = tableType;
	}
	
	public String getRemarks()
	{
		return remarks;
	}

	public void setRemarks(String remarks)
	{
		this.remarks = remarks;
	}
	
	public long getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(long rowCount)
	{
		this.rowCount = rowCount;
	}
	
}
