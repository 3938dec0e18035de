package torraVo;

import dataWarehousingTools.LogFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ListIterator;

/**
 * Runs the aggregate profiling queries for a table's columns when constructed and writes the
 * results through Metadata. The total row count stays available from getRowCount().
 */
public class Profile  {
	private long row_count;

	public Profile (String database_product, Connection db_connect
	,	String database, String schema, String table, String parts_in_name
	,	ColumnList col_list, Metadata metadata, LogFile logFile) {
		    
		// Build a query of summary values and execute it for each block of 200+
		// columns.  First step: create from clause
		
		String from_clause;
		
		// parts_in_name chooses how the table is qualified: "3" gives database.schema.table, "2"
		// gives schema.table, and any other value gives the bare table name.
		if (parts_in_name.equals("3")) {
			from_clause = database + "." + schema + "." + table;
		} else if ( parts_in_name.equals("2")) {
			from_clause = schema + "." + table;
		} else {
			from_clause = table;
		}
		

	    // Second step create the select string for the statement, requires several SQL constructs, since
	    // minimum and maximum fields are different for different data types.
		
		int delimiter_count = 0;
		
		// A block is flushed only after delimiter_count has reached 200, so every block holds 201
		// columns. The first block also holds count_rows.
		int MAX_COLUMNS = 200;
		
		// Only the first block carries count_rows, so the row count is read and recorded once per
		// table.
		StringBuffer sql_query_list = new StringBuffer("count(*) as count_rows, ");

		for(ListIterator<ColumnElement> col = col_list.listIterator(); col.hasNext();) {
			
			// After the first column of a block add the select list delimiter
			if (delimiter_count > 0) {
				// Each column's elements end with an alias and no trailing delimiter, so the
				// separator goes before every column after the first in a block.
				sql_query_list.append(", ");
			}
			
			ColumnElement col_element = col.next();

			// Call utility method with common code for adding select string elements
			addQueryElements(database_product, col_element, sql_query_list);
			
			if (delimiter_count < MAX_COLUMNS) {
				delimiter_count = delimiter_count + 1;
			} else {
		    	// Query using the select list built so far.  Each call fills out column specific
				// elements in the structure.
		    	String query = "select "+sql_query_list.toString()+" "+"from "+from_clause;
		    	// All elements of one column are appended in a single addQueryElements call. A
		    	// column therefore never spans two blocks, and each block can be interpreted on
		    	// its own.
		    	interpretResultSet(col_list, database_product, db_connect, query, metadata, logFile);
		
		    	// Clear buffer and start the next block
		    	sql_query_list = new StringBuffer("");
		    	delimiter_count = 0;
			}
		} 
		
		// Query whatever remains of the last block
		if (sql_query_list.length() != 0) {
	
			// Query using the select list built so far.  Each call fills out column specific
			// elements in the structure.
	    	String query = "select "+sql_query_list.toString()+" "+"from "+from_clause;
			// A buffer emptied by the last flush has length zero and is not queried. That happens
			// when the column count is 201, 402 and so on.
			interpretResultSet(col_list, database_product, db_connect, query, metadata, logFile);
	
		}
	}

	/**
	 * Appends min and max (for Date, Number, Time and String), max_length (String only) and a
	 * distinct count for one column. Every alias is a fixed prefix followed by the column id: id 7
	 * gives min7, max7, max_length7 and distinct7. interpretResultSet parses the id back from that
	 * suffix, so the prefixes must stay in step with it.
	 */
	private void addQueryElements(String database_product, ColumnElement col_element, StringBuffer sql_query_list) {
	    
	    // Third step, get selection information for this column.  Note the column number is added
	    // as a suffix so fields will have unique names and that column number is needed later to
	    // identify the column when processing the results.
		
		int column_number = col_element.getColumnId();
		String column_suffix = Integer.toString(column_number);

	    // Profile data types other than these four get only the distinct count.
	    if (col_element.getProfileDataType().equals("Date")) {
						
			if (database_product.equals("Apache Hive")) {
				
				// Apache Hive aggregate format:
				// "min(col) as min col, max(col) as max col, "
				
				sql_query_list.append("min("+col_element.getColumnName()+") as min"+column_suffix+", "
				+	"max("+col_element.getColumnName()+") as max"+column_suffix+", ");
			
			} else if (database_product.equals("Microsoft SQL Server")) {
				
				// MS SQL Server aggregate format
				// "convert(varchar, min(col), 13) as min col ..." where style 13 is
				// dd mon yyyy hh:mi:ss:mmm(24h)
				sql_query_list.append("convert(varchar, min("+col_element.getColumnName()+"), 13) as min"+column_suffix+", "
				+	"convert(varchar, max("+col_element.getColumnName()+"), 13) as max"+column_suffix+", ");
							
			} else {
				
				// Other databases: write out as DD-Mon-YYYY HH24:MI:SS ...
				// "to_char(min(col), 'DD-Mon-YYYY HH24:MI:SS') as min col, "
				sql_query_list.append("to_char(min("+col_element.getColumnName()+"), 'DD-Mon-YYYY HH24:MI:SS')"+		" as min"+column_suffix+", "
				+	"to_char(max("+col_element.getColumnName()+"), 'DD-Mon-YYYY HH24:MI:SS')"+		" as max"+column_suffix+", ");
				
			}
				    } else if (col_element.getProfileDataType().equals("Number")) {
				    	
				// Number
	
				sql_query_list.append("min("+col_element.getColumnName()+") as min"+column_suffix+", "
				+	"max("+col_element.getColumnName()+") as max"+column_suffix+", ");
		
		    } else if (col_element.getProfileDataType().equals("Time")) {
		    	
		    	// Time
	
				sql_query_list.append("min("+col_element.getColumnName()+") as min"+column_suffix+", "
						+	"max("+col_element.getColumnName()+") as max"+column_suffix+", ");
		    	
		    } else if (col_element.getProfileDataType().equals("String")) {
		    	
		    	// Values longer than 64 characters are compared only on their first 64 characters.
		    	// Values sharing that prefix count as equal for min and max.
		    	if (col_element.getDataLength()<=64) {

					// 64 or less, no need to select only first 64 characters, proceed as with numbers
					
					sql_query_list.append("min("+col_element.getColumnName()
							+	") as min"+column_suffix+", "
							+	"max("+col_element.getColumnName()
							+	") as max"+column_suffix+", ");
		    		
		    	} else {

		    		// Longer character fields: only the first 64 characters are used for min() and max().
		    		
					if (database_product.equals("Microsoft SQL Server")) {
												
						if (col_element.getProfileDataType().equals("Boolean")) {
							
							// No min and max values for Boolean columns
							
						} else {
							
							// Substring first 64 characters before calling aggregate functions.
							sql_query_list.append("min(substring("+col_element.getColumnName()
									+	", 1, 64)) as min"+column_suffix+", "
									+	"max(substring("+col_element.getColumnName()
									+	", 1, 64)) as max"+column_suffix+", ");
						
						}
					} else if (database_product.equals("Apache Hive")) {
						
						// Hive takes substr(col, start, length). The generic branch below uses the
						// substring(col for 64) form.
						sql_query_list.append("min(substr("+col_element.getColumnName()
								+	", 1, 64)) as min"+column_suffix+", "
								+	"max(substr("+col_element.getColumnName()
								+	", 1, 64)) as max"+column_suffix+", ");
					
					} else {
						
						// Take first 64 characters before calling aggregate functions.

						sql_query_list.append("min(substring("+col_element.getColumnName()
									+	" for 64)) as min"+column_suffix+", "
									+	"max(substring("+col_element.getColumnName()
									+	" for 64)) as max"+column_suffix+", ");
					}
				}
		    }

		    if (col_element.getProfileDataType().equals("String")) {

		    	// Maximum length of string values; Microsoft SQL Server uses len() or datalength()
				
				if (database_product.equals("Microsoft SQL Server")) {

					// SQL Server's len() does not accept these large types, so datalength() is
					// used instead. datalength() counts bytes, not characters, and includes
					// trailing spaces, which len() ignores.
					if (col_element.getDataType().equalsIgnoreCase("text")
					|| col_element.getDataType().equalsIgnoreCase("longvarchar")
					|| col_element.getDataType().equalsIgnoreCase("longvarbinary")) {
						sql_query_list.append("max(datalength("+col_element.getColumnName()
								+	")) as max_length"+column_suffix+", ");
					} else {
						sql_query_list.append("max(len("+col_element.getColumnName()
								+	")) as max_length"+column_suffix+", ");
					}
			
				} else {
					sql_query_list.append("max(length("+col_element.getColumnName()
					+	")) as max_length"+column_suffix+", ");
				}
			}
		
			// SQL Server does not accept count(distinct) on these types either. A literal 0 keeps
			// the distinct alias present, so every column still yields one.
			if (database_product.equals("Microsoft SQL Server")
			&& ( col_element.getDataType().equalsIgnoreCase("text")
			||	 col_element.getDataType().equalsIgnoreCase("longvarchar")
			||	 col_element.getDataType().equalsIgnoreCase("longvarbinary"))
			    ) {
		
				// No distinct value count for SQL Server text, longvarchar and longvarbinary columns
	    		
	    		sql_query_list.append("0 as distinct"+column_suffix);
							
		    } else {

		    	// No trailing delimiter here; the caller adds ", " before the next column.
		    	sql_query_list.append("count(distinct "+col_element.getColumnName()+") as distinct"+column_suffix);
		    }

		} 

	    /**
	     * Runs one block query and copies each aliased result into its ColumnElement, then saves
	     * each column through metadata.updateColumnProfile. This relies on all aliases of one
	     * column being adjacent in the select list, as addQueryElements writes them.
	     */
	    private void interpretResultSet (ColumnList col_list, String database_product, Connection data_connection
	    	,	String query, Metadata metadata, LogFile logFile) {
	
		// New metadata column structure
		ColumnElement col_element = null;
		
		Statement sql_statement = null;
		ResultSet result_set = null;
		ResultSetMetaData result_set_metadata = null;
		int column_count = 0;
		
		logFile.logMessage(query);

		try {
			sql_statement = data_connection.createStatement();
		} catch (SQLException sqle) {
			System.out.println(sqle);
			return;
		}

		// A failed block query is printed and its columns keep no statistics.
    	try {
			result_set = sql_statement.executeQuery(query);
			result_set_metadata = result_set.getMetaData();
			column_count = result_set_metadata.getColumnCount();
		
		int column_number = 0;
		
		// The aggregate query returns a single row. previous_column_number is reset per row, so
		// the first aliased column always loads its element.
		while (result_set.next()) {
			int previous_column_number = 0;
			for (int i = 1; i <= column_count; i++) {
				try {
				
					// This assumes that all results for the same column will be returned in a subset grouped with the column
					// and no more than one column will contain the same result (so that column_number is valid and updateRow()
					// is not called prematurely).
					
					String my_column_name = result_set_metadata.getColumnName(i);

					// Clear variable of out of date values
					column_number = 0;
	
					// Figure out what to do and which column this is for

					if (my_column_name.equals("count_rows")) {
						
						try {
							// count_rows exists only in the first block, so row_count holds the
							// value from that block.
							row_count = result_set.getLong("count_rows");
						} catch (SQLException e) {
							e.printStackTrace();
						}

						// Record total rows for table
						metadata.updateTableProfile(row_count);
		
					} else {
				
						if ( my_column_name.startsWith("min")) {
							// The text after the prefix must be the decimal column id; anything
							// else throws NumberFormatException.
							column_number = Integer.parseInt(my_column_name.substring(3));
						} else if ( my_column_name.startsWith("max_length")) {
							column_number = Integer.parseInt(my_column_name.substring(10));	
						} else if ( my_column_name.startsWith("max")) {
							column_number = Integer.parseInt(my_column_name.substring(3));
						} else if ( my_column_name.startsWith("distinct")) {
							column_number = Integer.parseInt(my_column_name.substring(8));			
						} else {
							System.out.println("You missed one! "+my_column_name);
						}
		
						// A change of id means all aliases of the previous column have been read,
						// so its values are saved before the next element is looked up. Id 0
						// (count_rows, or the start of a row) has nothing to save.
						if (column_number != previous_column_number) {
							if (previous_column_number != 0) {
								
								// Save all the collected information for the previous column to the profile metadata table
								metadata.updateColumnProfile(col_element.getColumnProfileId(), col_element.getProfileDataType()
								,	col_element.getUniqueValueCount(), col_element.getMinNumber(), col_element.getMinDate(), col_element.getMinString()
								,	col_element.getMaxNumber(), col_element.getMaxDate(), col_element.getMaxString()
								,	col_element.getMaxLength());
							}
					
							// Since column numbers are changing, get the column element for the next column being processed
							// and store its column ID
							col_element = getColumnElement(col_list, column_number);	
							previous_column_number = column_number;
						}
		
						// Same prefix order as above: max_length must be tested before max.
						if ( my_column_name.startsWith("min")) {
	
							if (col_element.getProfileDataType().equals("Number")) {
	
								try {
									// getDouble returns 0 for SQL NULL, so an empty or all-null
									// Number column records 0 rather than a marker.
									col_element.setMinNumber(result_set.getDouble(my_column_name));
								} catch (SQLException e) {
									e.printStackTrace();
								}
				    		
							} else if (col_element.getProfileDataType().equals("Date")) {
	
								try {
									String min_date_string = result_set.getString(my_column_name);
									// min over an empty or all-null column is NULL, and "<null>"
									// is stored in its place.
									if (result_set.wasNull()) {
										min_date_string = "<null>";
									}
									col_element.setMinDate(min_date_string);
								} catch (SQLException e) {
									e.printStackTrace();
								}
	
							} else if (col_element.getProfileDataType().equals("Time")) {
	
								try {
									String min_string = result_set.getString(my_column_name);
									if (result_set.wasNull()) {
										min_string = "<null>";
									}
									col_element.setMinString(min_string);
								} catch (SQLException e) {
									e.printStackTrace();
								}
	
							} else if (col_element.getProfileDataType().equals("String")) {
	
								try {
									String min_string = result_set.getString(my_column_name);
									if (result_set.wasNull()) {
										min_string = "<null>";
									}
									col_element.setMinString(min_string);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
	
						} else if ( my_column_name.startsWith("max_length")) {
							
							if (col_element.getProfileDataType().equals("String")) {
	
								try {
									// getInt returns 0 when the maximum length is NULL.
									col_element.setMaxLength(result_set.getInt(my_column_name));
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
	
						} else if ( my_column_name.startsWith("max")) {
	
							if (col_element.getProfileDataType().equals("Number")) {
	
								try {
									col_element.setMaxNumber(result_set.getDouble(my_column_name));
								} catch (SQLException e) {
									e.printStackTrace();
								}
				    		
							} else if (col_element.getProfileDataType().equals("Date")) {
	
								try {
									String max_date_string = result_set.getString(my_column_name);
									if (result_set.wasNull()) {
										max_date_string = "<null>";
									}
									col_element.setMaxDate(max_date_string);
								} catch (SQLException e) {
									e.printStackTrace();
								}
	
							} else if (col_element.getProfileDataType().equals("Time")) {
	
								try {
									String max_string = result_set.getString(my_column_name);
									if (result_set.wasNull()) {
										max_string = "<null>";
									}
									col_element.setMaxString(max_string);
								} catch (SQLException e) {
									e.printStackTrace();
								}
	
							} else if (col_element.getProfileDataType().equals("String")) {
	
								try {
									String max_string = result_set.getString(my_column_name);
									if (result_set.wasNull()) {
										max_string = "<null>";
									}
									col_element.setMaxString(max_string);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
	
						} else if (my_column_name.startsWith("distinct")) {
	
							try {
								// For SQL Server text, longvarchar and longvarbinary columns this
								// reads the literal 0 written by addQueryElements.
								col_element.setUniqueValueCount(result_set.getLong(my_column_name));
							} catch (SQLException e) {
								e.printStackTrace();
							}
	
						} else {
							System.out.println("You missed one! "+my_column_name);			
						}
	
					} // End of processing a result column
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} // End of for loop processing a row
		} // End of while loop getting all rows in a result set

    	// Save all the collected information to the profile metadata table for the last column processed.
		metadata.updateColumnProfile(col_element.getColumnProfileId(), col_element.getProfileDataType()
				,	col_element.getUniqueValueCount(), col_element.getMinNumber(), col_element.getMinDate(), col_element.getMinString()
				,	col_element.getMaxNumber(), col_element.getMaxDate(), col_element.getMaxString()
				,	col_element.getMaxLength());
		} catch (SQLException e1) {
			e1.printStackTrace();
		} finally {
			// Clean up SQL resources.
			try {
				// Closing the statement also closes its result set.
				sql_statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} // End of try-catch block around column results
	}
	 
	/**
	 * Linear search by column id. An unknown id yields a fresh ColumnElement, so callers never
	 * receive null.
	 */
	private ColumnElement getColumnElement(ColumnList col_list, int column_number) {
	
		for(ListIterator<ColumnElement> col = col_list.listIterator(); col.hasNext();) {
			
			ColumnElement col_element = col.next();
			
			if (col_element.getColumnId() == column_number) {
		
				return col_element;
			
			}
		}
		System.out.println("Internal error: Column "+column_number+ "not found");
		return new ColumnElement();
	}

	/**
	 * Zero until the first block's count_rows has been read.
	 */
	public long getRowCount() {
		return row_count;
	}
}
