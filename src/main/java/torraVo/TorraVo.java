package torraVo;

import dataWarehousingTools.Configuration;
import dataWarehousingTools.DatabaseLogin;
import dataWarehousingTools.LogFile;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Command-line entry point. Depending on how many names are given, it lists databases, schemas or
 * tables on a connection, or profiles one table and stores the results in the metadata database.
 */
public class TorraVo  {

    public static void main(String[] args) {

    	String connection_name = "";
    	String database_product = null;
    	String database_version = null;
    	String database = "";
    	String schema = "";
    	String table = "";
    	// The default qualification is schema.table. A sixth argument overrides it and is passed
    	// unchanged to every profiling step.
    	String parts_in_name = "2";

    	String encoding = "UNKNOWN";
    	String configuration_file = null;

    	// configuration and connection are required. With fewer than two arguments the usage is
    	// printed and the program exits with status 1.
    	if (args.length < 2) {
    		System.out.println("");
    		System.out.println("Usage: TorraVo configuration connection [database [schema [table]]]");
    		System.out.println("");
    		System.out.println("    configuration: path of configuration file, XML file, always needed");
    		System.out.println("    connection:    connection name in connections table, always needed");
    		System.out.println("    database:      name of database to be profiled, needed if schema specified");
    		System.out.println("    schema:        name of schema to be profiled, needed if table specified");
    		System.out.println("    table:         name of table to be profiled");
    		System.out.println("    parts_in_name: Optional: 3 means database.schema.table; 2 means schema.table; 1 means table only");
    		System.out.println("                   This only seems to apply to Microsoft SQL Server which behaves inconsistently");
    		System.out.println("                   when selecting from tables to get the profile results.  ");
    		System.out.println("");
    		System.out.println("If only configuration and connection are specified, list databases on this connection.");
    		System.out.println("If only configuration, connection and database are specified, list schemas in this database.");
    		System.out.println("If only configuration, connection, database and schema are specified, list tables in this database schema, with row counts.");
    		System.out.println("If all 5 parameters, including table, are specified, create detailed profile of the table; store results in the database specified in the configuration file.");
    		System.out.println("");
    		System.out.println("Documentation: http://docs.example/data_profiler_documentation.htm");
     
            System.exit(1);      
    	}
    	
    	if (args.length > 0) {
    		configuration_file = args[0];
    	}
    	if (args.length > 1) {
    		connection_name = args[1];
    	}
    	if (args.length > 2) {
    		database = args[2];
    	}
    	if (args.length > 3) {
    		schema = args[3];
    	}
    	if (args.length > 4) {
    		table = args[4];
    	}
    	if (args.length > 5){
    		parts_in_name = args[5];
    	}
    	
        System.out.println("Configuration file: "+configuration_file);
        DatabaseLogin databaseLogin = new DatabaseLogin(configuration_file);
                
    	// This connection holds the configuration and the profile results. The data connection
    	// below is looked up by name through it.
    	Connection metadata_connection = databaseLogin.getConnection();

    	// Pass true as the third parameter to Configuration.
    	Configuration configuration = new Configuration(databaseLogin.getConfigurationName()
    		,	metadata_connection, true);
        
        System.out.println("Configuration: "+configuration.getConfigurationName());

    	LogFile logFile = new LogFile(configuration, "TorraVo_");
    	logFile.logMessage("Configuration: "+configuration.getConfigurationName());
    	
    	Connection data_connection = null;
    	try {

        	LoginData loginData = new LoginData(metadata_connection, logFile);
        	data_connection = loginData.getConnection(connection_name);
        	// ConnectionList has already printed and logged why there is no connection.
        	if (data_connection == null) {
        		System.exit(1);
        	}

	    	// Taken once and shared by the table profile row and ColumnList, so everything written
	    	// in this run carries the same start time. It is also the base for the elapsed time.
	    	Calendar dateTimeRunStarted = Calendar.getInstance();
        
	    	// Find out which RDB product is in use
	
	    	try {
	    		DatabaseMetaData databaseMetaData = data_connection.getMetaData();
    			// The product name picks the SQL dialect in every later step, so it must be read
    			// before any listing or profiling. If this call fails the run ends.
    			database_product = databaseMetaData.getDatabaseProductName();
    			database_version = databaseMetaData.getDatabaseProductVersion();
	
    			System.out.println("Database product: "+database_product);
    			System.out.println("Database version: "+database_version);
    		} catch (SQLException e1) {
    			System.out.println(e1.getMessage());
    			logFile.logMessage(e1.getMessage());
    			logFile.logMessage(Arrays.toString(e1.getStackTrace()));
    			System.exit(1);
    		}
    		
        	DatabaseSchemaTableList databaseSchemaTableList = new DatabaseSchemaTableList();
        	// "Self" means the data lives in the metadata database, so the steps below use
        	// metadata_connection in place of data_connection.
        	if (connection_name.equals("Self")) {
        		logFile.logMessage("Data is in same database as metadata");
        	}

    		if (database.isEmpty()) {
    				// Use the connection name to find out if the operation is occuring on the same database as configuration metadata
    			if (connection_name.equals("Self")) {
    				new DatabaseList(metadata_connection, database_product, databaseSchemaTableList);
    			} else {
    				new DatabaseList(data_connection, database_product, databaseSchemaTableList);
    			}
        		databaseSchemaTableList.print("database");
            	// System.exit ends the JVM without running the finally block below.
            	System.exit(0);
        	}
	
			// All tables will reference the same database encoding because it is per database
        	if (connection_name.equals("Self")) {
        		new DatabaseEncoding(metadata_connection, database_product, database);
        	} else {
        		new DatabaseEncoding(data_connection, database_product, database);
        	}

        	// The DatabaseEncoding constructor sets the value that the static getEncoding()
        	// returns, so construction must come first.
        	encoding = new String(DatabaseEncoding.getEncoding());
        	
	    	if (schema.isEmpty()) {
	    		if (connection_name.equals("Self")) {
	        		new SchemaList(metadata_connection, database_product, database, databaseSchemaTableList);
	    		} else {
	        		new SchemaList(data_connection, database_product, database, databaseSchemaTableList);
	    		}
	    		databaseSchemaTableList.print("schema");
            	System.exit(0);
	    	}

    		// With a schema but no table, TableList lists the tables, and execution then falls
    		// through to the timing output.
    		if (table.isEmpty()) {
    			if (connection_name.equals("Self")) {
	        		new TableList(metadata_connection, database_product, database, schema);
	    		} else {
	        		new TableList(data_connection, database_product, database, schema);
	    		}
    		} else {
    	
    			Metadata metadata = new Metadata(metadata_connection, database_product);
    	
    			// Inserted first because Profile later calls updateTableProfile with the row
    			// count.
    			metadata.insertTableProfile(database, schema, table, dateTimeRunStarted);
    			logFile.logMessage("Database: "+database+", Schema: "+schema+", Table: "+table);

	        	// Both branches run the same steps in the same order and differ only in the
	        	// connection used to read data. Profile must come before Frequency, which takes
	        	// profile.getRowCount().
	        	if (connection_name.equals("Self")) {
	        		
	    	        // New metadata column structure
	    			ColumnList col_list = new ColumnList(database_product, metadata_connection
					,	database, schema, table, metadata, dateTimeRunStarted);
        	
	    			// Create new metadata profile processor and process data -- note row count
					// statistics are returned as a value stored in the instance variable.
	    	
	    			Profile profile = new Profile(database_product, metadata_connection
					,	database, schema, table, parts_in_name, col_list, metadata, logFile);

				    // Now compute detail unique value statistics using results of processing phase
    	    
					new Frequency(database_product, metadata_connection, database, schema, table, parts_in_name
					,	profile.getRowCount(), col_list, metadata, logFile);
	
					new NullCount(database_product, metadata_connection
					,	database, schema, table, parts_in_name, col_list, metadata, logFile);
					new Pattern(database_product, metadata_connection, database, schema, table, parts_in_name
					,	col_list, metadata, encoding, logFile);
						        	
	        	} else {
	    	        // New metadata column structure
	    	        ColumnList col_list = new ColumnList(database_product, data_connection
					,	database, schema, table, metadata, dateTimeRunStarted);
	        	
	    	        // Create new metadata profile processor and process data -- note row count
					// statistics are returned as a value stored in the instance variable.
					Profile profile = new Profile(database_product, data_connection
					,	database, schema, table, parts_in_name, col_list, metadata, logFile);
	
				    // Now compute detail unique value statistics using results of processing phase
	    	    
					new Frequency(database_product, data_connection, database, schema, table, parts_in_name
					,	profile.getRowCount(), col_list, metadata, logFile);
				
					new NullCount(database_product, data_connection
					,	database, schema, table, parts_in_name, col_list, metadata, logFile);
	
					new Pattern(database_product, data_connection, database, schema, table, parts_in_name
					,	col_list, metadata, encoding, logFile);
	        	}
			}
		
        	// Figure and record elapsed time measured in seconds
	    	Calendar dateTimeRunEnded = Calendar.getInstance();
		
			SimpleDateFormat asDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        	System.out.println("Start Time: "+asDate.format(dateTimeRunStarted.getTime()));
        	System.out.println("End Time: "+asDate.format(dateTimeRunEnded.getTime()));
	
		// Whole seconds, truncated. Example: 3725 s gives 1 hour, 2 minutes and 5 seconds, printed
		// as 01:02:05.
		long runTimeSeconds = (dateTimeRunEnded.getTimeInMillis() - dateTimeRunStarted.getTimeInMillis()) / 1000;
		int hours = (int) runTimeSeconds / 3600;
		int minutes = ((int) runTimeSeconds - hours * 3600) / 60;
		int seconds = (int) runTimeSeconds - (hours * 3600) - (minutes * 60);
	
		NumberFormat nf = NumberFormat.getInstance();
		// Pads each part to at least two digits.
		nf.setMinimumIntegerDigits(2);
		
		System.out.println("Elapsed Time: "+nf.format(hours)+":"+nf.format(minutes)+":"+nf.format(seconds));
		
		} finally {
			// Runs on normal completion and on exceptions, but not after the System.exit calls
			// above. Clean up SQL resources.
			try {
				data_connection.close();
				metadata_connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			logFile.Close();
		}

    }

}
