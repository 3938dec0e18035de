/*
 * Records value frequencies for each column of one table. For every column it builds a group-by
 * count query and runs it twice, most frequent values first and then least frequent first. Each
 * returned value, converted to display text by its profile data type, is passed with its count to
 * metadata.insertColumnValueFrequency. The SQL is adjusted per product: a row cap through TOP,
 * rownum or LIMIT, and a product-specific function that truncates long strings to 64 characters.
 * One Statement per column is created, reused for both orders and closed afterwards. If the
 * Statement cannot be created, the column is skipped.
 */
package torraVo;

import dataWarehousingTools.LogFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ListIterator;

public class Frequency {
	
	public Frequency (
					String databaseProduct,
					Connection connection,
					String databaseName,
					String schemaName,
					String tableName,
					String partsInName,
					long rowCount,
					ColumnList columnList,
					Metadata metadata,
					LogFile logFile
					) {
		
		// Derived Variables
		String tableSpecification;
	    ListIterator<ColumnElement> iterator;
	    Statement statement = null;
	    ResultSet resultSet = null;
	    Double number = null;
		Calendar dateValue = null;
		String displayValue = null;
	    // Descending gives the most common values and ascending the least common. A column with
	    // 100 or fewer distinct values has each value recorded once per order.
	    String[] order = {"desc", "asc"};
		DecimalFormat decimalFormat = new 
			DecimalFormat("###,###,###,###,###,###.######");	// Up to 6 digits to the
																// right of the decimal place,
																// with thousand separators
		DateFormat dateFormat = new 
				SimpleDateFormat(
						"dd-MMM-yyyy HH:mm:ss.SSSSSS"
						);

		// Form the table specification
		if (partsInName.equals("3")) {
			// "3" gives database.schema.table, for example "sales.dbo.orders"; "2" gives
			// "dbo.orders"; any other value gives the bare table name. Names are appended exactly
			// as given, with no quoting.
			tableSpecification = 
					new StringBuilder()
						.append(databaseName)
						.append(".")
						.append(schemaName)
						.append(".")
						.append(tableName)
						.toString();
		} else if (partsInName.equals("2")) {
			tableSpecification = 
					new StringBuilder()
						.append(schemaName)
						.append(".")
						.append(tableName)
						.toString();
		}else {
			tableSpecification = tableName;
		}
		
		iterator = columnList.listIterator();
		while (iterator.hasNext()) {
			
			ColumnElement columnElement = iterator.next();
			
			// For SQL Server and Oracle compatibility
			String topClause;
			String whereClause;
			String limitClause;
			// Each product gets at most one non-empty clause: TOP goes after select on SQL Server,
			// rownum goes in a WHERE on Oracle, and LIMIT goes at the very end for everything
			// else.
			if (databaseProduct.equals("Microsoft SQL Server")) {
				// Microsoft
				topClause = "top 100 ";
				whereClause = "";
				limitClause = "";
			} else if (databaseProduct.equals("Oracle")) {
				// Oracle
				topClause = "";
				whereClause = "where rownum <= 100 ";
				limitClause = "";
			}
			else {
				topClause = "";
				whereClause = "";
				limitClause = "limit 100 ";
				
			}
			
			try {
				statement = connection.createStatement();
			} catch (SQLException e) {
				e.printStackTrace();
				// Nothing is stored for this column, and the loop moves on to the next one.
				continue;
			}
			
			String query;
			// Date columns are grouped on their full value. Strings whose declared length is over
			// 64 are grouped on their first 64 characters, so values sharing that prefix merge
			// into one count.
			if (
				columnElement.getProfileDataType().equals("Date")
				) {
				query = 
									new StringBuilder("select ") 
										.append(topClause)
										.append(columnElement.getColumnName())
										.append(", ")
										.append("count(*) as frequency ")
										.append("from ")
										.append(tableSpecification)
										.append(" ")
										.append(whereClause)
										.append("group by ")
										.append(columnElement.getColumnName()) 
										.append(" ")
										.toString();
			} else if (
						columnElement.getProfileDataType().equals("String")
						&& columnElement.getDataLength() > 64
					) {
				// String too long, keep only first 64 characters
				if (databaseProduct.equals("Microsoft SQL Server")) {
					// The alias keeps the original column name, because results are read by that
					// name further down. Hive uses substr, and the final branch uses the standard
					// "substring(col for 64)" form.
					query = 
										new StringBuilder("select ") 
											.append(topClause)
											.append("substring(") 
											.append(columnElement.getColumnName()) 
											.append(", 1, 64) ") 
											.append("as ") 
											.append(columnElement.getColumnName()) 
											.append(", ")
											.append("count(*) as frequency ")
											.append("from ")
											.append(tableSpecification)
											.append(" ")
											.append("group by ")
											.append("substring(")
											.append(columnElement.getColumnName())
											.append(", 1, 64) ")
											.toString();
				} else if (databaseProduct.equals("Apache Hive")) {
					query = 
										new StringBuilder("select ") 
											.append(topClause)
											.append("substr(") 
											.append(columnElement.getColumnName()) 
											.append(", 1, 64) ") 
											.append("as ")
											.append(columnElement.getColumnName())
											.append(", ")
											.append("count(*) as frequency ")
											.append("from ")
											.append(tableSpecification)
											.append(" ")
											.append("group by ")
											.append("substr(")
											.append(columnElement.getColumnName())
											.append(", 1, 64) ")
											.toString();
				} else {
					query = 
										new StringBuilder("select ") 
										.append(topClause)
										.append("substring(") 
										.append(columnElement.getColumnName()) 
										.append(" for 64) ")
										.append("as ")
										.append(columnElement.getColumnName())
										.append(", ") 
										.append("count(*) as frequency ")
										.append("from ")
										.append(tableSpecification)
										.append(" ")
										.append("group by ")
										.append("substring(")
										.append(columnElement.getColumnName())
										.append(" for 64) ")
										.toString();
				}

			} else {
				// Generic query
				query = 
								new StringBuilder("select ") 
									.append(topClause)
									.append(columnElement.getColumnName()) 
									.append(", ") 
									.append("count(*) as frequency ")
									.append("from ")
									.append(tableSpecification)
									.append(" ")
									.append("group by ")
									.append(columnElement.getColumnName())
									.append(" ")
									.toString();			
			}
			
			for (String topBottom : order) {
				
				//Run the query in ascending and descending order
				String queryLocalOrderBy = query 
											+ "order by " 
											+ "frequency " + topBottom 
											+ ", " 
											+ columnElement.getColumnName() 
											+ " asc "
											+ limitClause;
				
				// Every query is logged before it runs, including ones that then fail.
				logFile.logMessage(queryLocalOrderBy);
				
				try {
					// Caps rows at the driver level as well as through the SQL clause.
					statement.setMaxRows(100);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				
				// A failed query is printed and the column gets no values in this order.
				int rowsRead = 0;
				try {
					resultSet = 
							statement.executeQuery(queryLocalOrderBy);
					while(
							resultSet.next() 	&&
							(rowsRead <= 100)	
					) {
						rowsRead += 1;
						if ( columnElement.getProfileDataType().equals("Number")) {
							// getDouble returns 0 for SQL NULL, so wasNull is needed to tell a
							// null from a real zero.
							number = resultSet.getDouble(columnElement.getColumnName());
							if (resultSet.wasNull()) {
								displayValue = "<null>";
							} else {
								// For example, 1234567.5 is shown as "1,234,567.5", with at most
								// six decimal places.
								displayValue = decimalFormat.format(number);
							}
						} else if (columnElement.getProfileDataType().equals("Date")) {
							// Calendar object set to the current time
							dateValue = Calendar.getInstance();
							
							try {
								
								if (databaseProduct.equals("Apache Hive")) {
									// Hive dates are read as text and parsed by fixed positions in
									// yyyy-MM-dd form (characters 0-3, 5-6 and 8-9). displayValue
									// keeps the text as read.
									displayValue = resultSet.getString(
													columnElement.getColumnName()
													);
									if (resultSet.wasNull()) {
										dateValue = null;
										displayValue = "<null>";
									} else {
										int year = 
												Integer.parseInt(
														displayValue
														.substring(0, 4));
										int month = 
												Integer.parseInt(
														displayValue
														.substring(5, 7));
										int day = 
												Integer.parseInt(
														displayValue
														.substring(8, 10));
										dateValue.set(
												year,
												month,
												day,
												0,
												0,
												0				// seconds
												);
									}
								} else {

									// For SQL NULL, getTimestamp returns null and setTime(null)
									// throws NullPointerException, which the catch below turns
									// into "<null>".
									dateValue.setTime(
											resultSet.getTimestamp(
													columnElement.getColumnName()
													));
									
									// Format the date
									displayValue = dateFormat.format(dateValue.getTime());
								}
							} catch (NullPointerException e) {
								if (resultSet.wasNull()) {
									displayValue = "<null>";
								}else {
								e.printStackTrace();
								}
							}

						} else if (columnElement.getProfileDataType().equals("Boolean")) {
							try {
								// getBoolean returns false for SQL NULL, so wasNull is checked
								// before the value is used.
								boolean bool = resultSet.getBoolean(columnElement.getColumnName());
								if (resultSet.wasNull()) {
									displayValue = "<null>";
								} else if (bool) { 
									displayValue = "True";
								} else {
									displayValue = "False";
								}
							} catch (NullPointerException e) {
								if (resultSet.wasNull()) {
									displayValue = "<null>";
								} else {
									e.printStackTrace();
								}
							}
						} else {
							try {
								// For SQL NULL, getString returns null and new String(null) throws
								// NullPointerException, which the catch turns into "<null>".
								displayValue = new String(resultSet.getString(columnElement.getColumnName()));
							} catch (NullPointerException e) {
								if (resultSet.wasNull()) {
									displayValue = "<null>";
								} else {
									e.printStackTrace();
								}
							}
						}
						
						// One insert is made per fetched row; the count is read through the alias
						// "frequency" given in the query.
						metadata.insertColumnValueFrequency(
								columnElement.getColumnProfileId(),
								columnElement.getProfileDataType(),
								displayValue,
								resultSet.getLong("frequency")
								);
					}
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			// Closing the statement also closes its last result set.
			try {
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	
	}
}
