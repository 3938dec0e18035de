package torraVo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ListIterator;

// This class creates objects of the type DatabaseSchemaTableList.  After the list is built, this is printed to the console.  

public class TableList
{
	// Constructor:
	
	public TableList (Connection dataConnection, String databaseProduct, String database, String schema)
	{
		DatabaseMetaData							databaseMetaData = null;
		ResultSet									tableNames = null;
		Statement									statement = null;
		ResultSet									rowCount = null;
		
		String[]									tableTypes = { "TABLE" };
	
		TableElement								tableElement;		
		
			// This structure will hold all of the tables.  It is a singular copy that is used for profiling:
		
		DatabaseSchemaTableList						databaseSchemaTableList;
		
			// This structure will hold only those tables that can be SELECTed from by the current user.
			// It will contain the row count from the table:
		
		DatabaseSchemaTableList						databaseSchemaTableListWithCount;
		
		ListIterator<TableElement>					iterator;
		
		// The metadata lookup below replaces this default.
		String										identifierQuote = "\"";
		
		new DatabaseEncoding (dataConnection, databaseProduct, database);
		// The instance is discarded and the encoding is read through the static getEncoding()
		// call, so this construction has to come before that read.
		String encoding = new String (DatabaseEncoding.getEncoding());		
		
		databaseSchemaTableList = new DatabaseSchemaTableList ();
		
		// Obtain an object to get meta-information on tables:
		
		try
		{
			databaseMetaData = dataConnection.getMetaData();
			identifierQuote = databaseMetaData.getIdentifierQuoteString();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}

		// Get the list of tables using the metadata results set:
		
		try
		{
			// Null catalog and table patterns match every catalog and table in the given schema,
			// and only type TABLE is requested, so views are left out.
			tableNames = databaseMetaData.getTables(null, schema, null, tableTypes);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}
		
		// Build a table element for each table in the metadata result set:
			
		try
		{
			while(tableNames.next())
			{
				tableElement = new TableElement(tableNames.getString("TABLE_CAT"),
												encoding,
												tableNames.getString("TABLE_SCHEM"),
												tableNames.getString("TABLE_NAME"),
												tableNames.getString("TABLE_TYPE"),
												tableNames.getString("REMARKS"));		
				
					// Check for Postgres, if so, the resultset from the meta-data is returning
					// a blank in the database name, so fill it in with the passed database name:
					if (databaseProduct.equals("PostgreSQL"))
					{
						tableElement.setDatabaseName(database);
					}
					databaseSchemaTableList.add(tableElement);				
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		// Now get the row count from each one of the tables in the list:
		
		databaseSchemaTableListWithCount = new DatabaseSchemaTableList();
		
		iterator = databaseSchemaTableList.listIterator();

		while (iterator.hasNext()) 
		{
			tableElement = iterator.next();
			
			String tableName = tableElement.getTableName();
			
				// Quote the database, schema and table names as identifiers:

			tableName = quoteIdentifier(tableName, identifierQuote);
			
			// Builds a three-part database.schema.table name with each part quoted separately.
			String query = "select count(*) as row_count from " + quoteIdentifier(database, identifierQuote) + "." + quoteIdentifier(schema, identifierQuote) + "." + tableName;

			try
			{
				statement = dataConnection.createStatement();
			}
			
			catch (SQLException e)
			{
				e.printStackTrace();
				continue;
			}	
			
			try
			{
				rowCount = statement.executeQuery(query);
				
				// Only tables whose count query succeeds are added to the counted list. A failing
				// table is reported on the console and left out.
				if(rowCount.next())
				{
					tableElement.setRowCount(rowCount.getLong("row_count"));
					databaseSchemaTableListWithCount.add(tableElement);					
				}
			}
			catch (SQLException e)
			{
				System.out.println("Failed to select from table " + tableName + ".  Probably a permission/ownership issue.");
			}
			finally
			{
				// Closing the statement also closes its result set.
				try
				{
					statement.close();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Print to the console: 
		
		databaseSchemaTableListWithCount.print("table");
		
	}
	
	// Wrap an identifier in the database's quote string, doubling any embedded quote strings:
	
	private static String quoteIdentifier(String identifier, String quote)
	{
		if (identifier == null)
		{
			return identifier;
		}
		// JDBC returns a single space when the database does not support identifier quoting, so a
		// blank quote falls back to a double quote.
		if (quote == null || quote.trim().isEmpty())
		{
			quote = "\"";
		}
		// With quote " and identifier my"tab, this returns "my""tab".
		return quote + identifier.replace(quote, quote + quote) + quote;
	}
}
