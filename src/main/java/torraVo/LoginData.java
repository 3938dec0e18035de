package torraVo;

import dataWarehousingTools.ConnectionList;
import dataWarehousingTools.LogFile;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wraps a ConnectionList and remembers the last connection fetched by name.
 */
public class LoginData {

	// instance variables
	private ConnectionList connectionList;
	private Connection connection;
	
	// State variables
	private boolean stateConnected = false;
	
	public LoginData(Connection metadataConnection, LogFile logFile) {
		
		connectionList = new ConnectionList(metadataConnection, logFile);			
	}
	
	// Get a connection
	public Connection getConnection() {
		// Returns null until getConnection(connectionName) has been called.
		return connection;
	}
	
	// Get a connection
	public Connection getConnection(String connectionName) {
		
		connection = connectionList.getConnection(connectionName);
		stateConnected = connection != null;
		return connection;
	}
	
	// Query connection state
	public boolean getStateConnected() {
		return stateConnected;
	}
	
	// disconnect
	public void disconnect() {
		try {
			// Closes only the connection from the latest getConnection(connectionName) call, if any.
			if (connection != null) {
				connection.close();
			}
			stateConnected = false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
