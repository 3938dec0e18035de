package dataWarehousingTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The settings of one named configuration, read from table configuration of the metadata
 * database when loadSettings is true.
 */
public class Configuration {

	private String configurationName;
	// Where log files go; the current directory when no value is stored.
	private String logDirectory = ".";

	public Configuration(String configurationName, Connection connection, boolean loadSettings) {

		this.configurationName = configurationName;

		if (loadSettings) {
			try {
				PreparedStatement statement = connection.prepareStatement(
						"select log_directory from configuration where name = ?");
				statement.setString(1, configurationName);
				ResultSet resultSet = statement.executeQuery();
				String directory = resultSet.next() ? resultSet.getString("log_directory") : null;
				if (directory != null) {
					logDirectory = directory;
				}
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public String getConfigurationName() {
		return configurationName;
	}

	public String getLogDirectory() {
		return logDirectory;
	}
}
