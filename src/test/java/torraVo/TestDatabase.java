/*
 * Builds new PostgreSQL metadata and data databases for the tests and runs TorraVo as a separate
 * java process, returning its exit code and console output. The test class calls create first: it
 * sets logDirectory and configurationFile, which torraVo and the tests read afterwards. create
 * loads sql/metadata.sql into the metadata database and registers configuration Test and two
 * connections, Data and Reader, which both point at the data database under different roles.
 * execute and rows open a new connection for each call, as user postgres with an empty password.
 */
package torraVo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets up, on the PostgreSQL server at localhost:TORRAVO_TEST_PORT (user postgres, trust
 * authentication), a new metadata database and a data database, and runs TorraVo against them in
 * a child JVM, as a user starts it.
 */
class TestDatabase {

	/**
	 * Uses the PostgreSQL default port when the environment variable is unset.
	 */
	static final String PORT = System.getenv().getOrDefault("TORRAVO_TEST_PORT", "5432");
	static final String META = "torravo_test_meta";
	static final String DATA = "torravo_test_data";
	static final String READER = "torravo_test_reader";
	/**
	 * Both are set by create and stay null until it runs.
	 */
	static Path logDirectory;
	static String configurationFile;

	static String url(String database) {
		return "jdbc:postgresql://localhost:" + PORT + "/" + database;
	}

	static Connection connect(String database) throws SQLException {
		return DriverManager.getConnection(url(database), "postgres", "");
	}

	/** Drops and creates both databases; each statement of setup runs in the data database. */
	static void create(String... setup) throws Exception {
		try (Connection admin = connect("postgres"); Statement statement = admin.createStatement()) {
			// With (force), PostgreSQL drops a database even while other sessions are still
			// connected to it.
			statement.execute("drop database if exists " + META + " with (force)");
			statement.execute("drop database if exists " + DATA + " with (force)");
			// The role is dropped after both databases, so the grants made to it inside the data
			// database are already gone.
			statement.execute("drop role if exists " + READER);
			statement.execute("create role " + READER + " login");
			statement.execute("create database " + META);
			statement.execute("create database " + DATA);
		}
		// Each create call makes a new temporary directory, so a test class finds only the log
		// files of its own runs.
		logDirectory = Files.createTempDirectory("torravo-logs");
		// The schema script runs before the inserts because it creates the configuration and
		// connections tables; Configuration reads the log_directory of row Test, so TorraVo writes
		// its logs into logDirectory.
		execute(META, new String(Files.readAllBytes(Path.of("sql", "metadata.sql")), "UTF-8"),
				"insert into configuration values ('Test', '" + logDirectory + "')",
				"insert into connections values ('Data', '" + url(DATA) + "', 'postgres', '')",
				"insert into connections values ('Reader', '" + url(DATA) + "', '" + READER + "', '')");
		execute(DATA, setup);
		File file = File.createTempFile("torravo", ".xml");
		// The file has the layout DatabaseLogin reads, and its name Test selects the configuration
		// row inserted above.
		Files.writeString(file.toPath(), "<configuration name=\"Test\"><url>" + url(META)
				+ "</url><user>postgres</user><password></password></configuration>");
		configurationFile = file.getPath();
	}

	/**
	 * Every statement runs on one Statement, and the first one that fails throws, so the
	 * statements after it never run.
	 */
	static void execute(String database, String... statements) throws SQLException {
		try (Connection connection = connect(database); Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	/** Each row of the query as its values joined by "|". */
	static List<String> rows(String database, String query) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection connection = connect(database);
				ResultSet resultSet = connection.createStatement().executeQuery(query)) {
			// The column count is read from the result's metadata, so any query works; a null
			// value shows as "null" because StringBuilder appends a null String that way.
			int columns = resultSet.getMetaData().getColumnCount();
			while (resultSet.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= columns; i++) {
					row.append(i > 1 ? "|" : "").append(resultSet.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	static class Run {
		int exitCode;
		String output;
	}

	/** Runs TorraVo with the test configuration file followed by args. */
	static Run torraVo(String... args) throws Exception {
		// The child uses the same java binary and class path as the test JVM, so it finds the
		// compiled classes and the JDBC driver.
		List<String> command = new ArrayList<String>(List.of(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "torraVo.TorraVo"));
		// With no args, the configuration file is left out as well, so TorraVo gets an empty
		// argument list.
		if (args.length > 0) {
			command.add(configurationFile);
		}
		command.addAll(List.of(args));
		// Error output is merged into standard output, so Run.output holds printed errors and
		// stack traces alike.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Run run = new Run();
		// All output is read before waitFor, so the child cannot block on a full output pipe.
		run.output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		run.exitCode = process.waitFor();
		return run;
	}
}
