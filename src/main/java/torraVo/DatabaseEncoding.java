/*
 * Looks up one named database's character encoding on PostgreSQL, or its collation name on
 * Microsoft SQL Server, by querying the system catalog. The result goes into a static field that
 * getEncoding reads. Any other product, no matching row, or more than one matching row gives
 * "UNKNOWN". SQL errors are printed and the constructor carries on. Because the field is static,
 * getEncoding returns whatever the latest constructor call stored, so callers must read it
 * straight after constructing, as DatabaseList does.
 */
package torraVo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseEncoding {
	
	/**
	 * Shared by all instances and overwritten by each construction; it is null until the first
	 * constructor call assigns it.
	 */
	static String encoding;
	
	public DatabaseEncoding(Connection connection,
					 String databaseProduct,
					 String databaseName) {
			
			// Find the encoding of the database
			PreparedStatement statement = null;
			ResultSet resultSet = null;
		
			// Product names are matched exactly, case included, so "postgresql" falls through to
			// the final branch and gives "UNKNOWN".
			if (databaseProduct.equals("PostgreSQL")) {
				
				// Find the encoding of the database
				try {
					// Applying lower() to both sides makes the match case-insensitive, so a
					// parameter of "Sales" finds a database named "sales".
					statement = connection.prepareStatement(
							"select pg_encoding_to_char(encoding) as encoding_name " +
							"from pg_database " +
							"where lower(datname) = lower(?)");
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					statement.setString(1, databaseName);
					resultSet = statement.executeQuery();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					if (resultSet.next()) {
						encoding = new String(
								resultSet.getString("encoding_name"));
					}
					else {
						encoding = "UNKNOWN";						
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					// A second row means the case-insensitive name matched more than one database,
					// so the value stored from the first row is replaced with "UNKNOWN" and an
					// error line is printed.
					if (resultSet.next()) {
						System.out.println(
								new StringBuilder(
										"ERROR: More than one encoding specified " +
										"for database: ") 
									.append(databaseName) 
									.toString());
						encoding = "UNKNOWN";
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			} else if (
					databaseProduct
					.equals("Microsoft SQL Server")) {
				
				// Retrieve the database encoding
				try {
					// On SQL Server the collation name, not a character-set name, is what ends up
					// stored as the encoding.
					statement = connection.prepareStatement(
							new StringBuilder(
									"select ") 
								.append("collation_name as encoding_name ") 
								.append("from sys.databases ") 
								.append("where lower(name) = lower(?)") 
								.toString());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					statement.setString(1, databaseName);
					resultSet = statement.executeQuery();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					if (resultSet.next()) {
						encoding = new String(
								resultSet.getString("encoding_name"));						
					}
					else {
						encoding = "UNKNOWN";						
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					if (resultSet.next()) {
						System.out.println(
								new StringBuilder(
										"ERROR: More than one encoding specified " +
										"for database: ") 
									.append(databaseName) 
									.toString());
						encoding = "UNKNOWN";
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			} else {
				encoding = "UNKNOWN";
			}
	}
	
	public static String getEncoding() {
		return encoding;
	}

}
