package dataWarehousingTools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Opens the data connections named in table connections of the metadata database.
 */
public class ConnectionList {

	private Connection metadataConnection;
	private LogFile logFile;

	public ConnectionList(Connection metadataConnection, LogFile logFile) {
		this.metadataConnection = metadataConnection;
		this.logFile = logFile;
	}

	/**
	 * "Self" gives the metadata connection itself. An unknown name or a failed login is reported
	 * and gives null.
	 */
	public Connection getConnection(String name) {

		if (name.equals("Self")) {
			return metadataConnection;
		}
		String message;
		try {
			PreparedStatement statement = metadataConnection.prepareStatement(
					"select url, user_name, password from connections where name = ?");
			statement.setString(1, name);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				String url = resultSet.getString("url");
				String user = resultSet.getString("user_name");
				String password = resultSet.getString("password");
				statement.close();
				return DriverManager.getConnection(url, user, password);
			}
			statement.close();
			message = "ERROR: Connection not found: " + name;
		} catch (SQLException e) {
			message = "ERROR: Cannot open connection " + name + ": " + e.getMessage();
		}
		System.out.println(message);
		logFile.logMessage(message);
		return null;
	}
}
