/*
 * Adds one entry per schema in the connection's metadata to the shared list, each tagged with the
 * given database name and that database's encoding. If the metadata or the schema list cannot be
 * read, a stack trace is printed and the list is left unchanged.
 */
package torraVo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SchemaList  {

	public SchemaList (Connection dataConnection, String database_product, String database
	,	DatabaseSchemaTableList databaseSchemaTableList) {

		DatabaseMetaData databaseMetaData = null;
    	ResultSet schemaNames = null;
    	
    	String encoding = null;

    	try {
    		databaseMetaData = dataConnection.getMetaData();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}

    	// All tables will reference the same database encoding because it is per database
    	new DatabaseEncoding(dataConnection, database_product, database);
    	// The encoding is read through a static getter right after the DatabaseEncoding
    	// constructor runs, and this one value is set on every schema entry below.
    	encoding = new String(DatabaseEncoding.getEncoding());
    	
    	try {
    		schemaNames = databaseMetaData.getSchemas();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		
    	
    	try {
			while (schemaNames.next()) {

				TableElement tableElement;

				tableElement = new TableElement();
				tableElement.setDatabaseName(database);
				tableElement.setDatabaseEncoding(encoding);
				tableElement.setSchemaName(new String(schemaNames.getString("TABLE_SCHEM")));
				databaseSchemaTableList.add(tableElement);

			}
			schemaNames.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
 }
