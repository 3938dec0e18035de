/*
 * Builds one TableElement per catalog that the connection's metadata reports, filling in only the
 * database name and encoding, and appends each to the caller's list. For every catalog it
 * constructs DatabaseEncoding and immediately reads that class's static result, so those two calls
 * must stay adjacent. If the metadata or catalog list cannot be fetched, the constructor returns
 * with the list unchanged. An error mid-loop keeps the elements already added.
 */
package torraVo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseList {
	
	public DatabaseList(
			Connection dataConnection,
			String databaseProduct,
			DatabaseSchemaTableList databaseSchemaTableList) {
		
		//creating Database metadata objects
		DatabaseMetaData databaseMetaData = null;		
		ResultSet catalogs = null;
		String databaseName = null;
		String encoding = null;
		
		try {
			databaseMetaData = dataConnection.getMetaData();
		} catch (SQLException e1) {
			e1.printStackTrace();
			return;
		}
		
		//Get catalog names
		try {
			catalogs = databaseMetaData.getCatalogs();
		} catch (SQLException e1) {
			e1.printStackTrace();
			return;
		}
		
		try {
			
			//Loop catalog names
			while (catalogs.next()) {
				// Column 1 of the getCatalogs result is the catalog name.
				databaseName = new String(catalogs.getString(1));
				
				// Find the encoding of the database
				new DatabaseEncoding(
						  dataConnection,
						  databaseProduct,
						  databaseName);
				// Reads the value the constructor call above just stored in the static field; the
				// DatabaseEncoding instance itself is discarded.
				encoding = new String(DatabaseEncoding.getEncoding());
				
				TableElement tableElement = new TableElement();
				
				tableElement.setDatabaseName(databaseName);
				tableElement.setDatabaseEncoding(encoding);
				databaseSchemaTableList.add(tableElement);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		} finally {
			// Runs after both a normal end of the loop and an SQL error.
			try {
				catalogs.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		
	}

}
