package dataWarehousingTools;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the configuration file, an XML file naming the configuration and the JDBC url, user and
 * password of the metadata database:
 * <configuration name="Local"><url>...</url><user>...</user><password>...</password></configuration>
 */
public class DatabaseLogin {

	private String configurationName;
	private String url;
	private String user;
	private String password;

	public DatabaseLogin(String configurationFile) {

		try {
			Element configuration = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(configurationFile)).getDocumentElement();
			configurationName = configuration.getAttribute("name");
			url = configuration.getElementsByTagName("url").item(0).getTextContent().trim();
			user = configuration.getElementsByTagName("user").item(0).getTextContent().trim();
			password = configuration.getElementsByTagName("password").item(0).getTextContent().trim();
		} catch (Exception e) {
			System.out.println("ERROR: Cannot read configuration file " + configurationFile + ": " + e.getMessage());
		}
	}

	public String getConfigurationName() {
		return configurationName;
	}

	// Opens the metadata database; null if the login fails.
	public Connection getConnection() {
		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			System.out.println("ERROR: Cannot connect to metadata database " + url + ": " + e.getMessage());
			return null;
		}
	}
}
