/*
 * Runs TorraVo with one, two or three arguments after the configuration file and checks what it
 * prints: the databases with their encodings, the schemas of a database, the tables of a schema
 * with their row counts, the usage text, and the error for an unknown connection. The data
 * database is built once for the class and holds a sales schema with three tables, of which role
 * READER may select only two. The tests only read these databases, so they do not depend on the
 * order in which they run.
 */
package torraVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static torraVo.TestDatabase.DATA;
import static torraVo.TestDatabase.torraVo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class TorraVoListTest {

	@BeforeClass
	public static void createDatabases() throws Exception {
		// Table secret gets no grant, so listing the schema through connection Reader must fail on
		// it.
		TestDatabase.create(
				"create schema sales",
				"create table sales.customers (id integer)",
				"insert into sales.customers select generate_series(1, 3)",
				"create table sales.orders (id integer)",
				"insert into sales.orders select generate_series(1, 5)",
				"create table sales.secret (id integer)",
				"grant usage on schema sales to " + TestDatabase.READER,
				"grant select on sales.customers, sales.orders to " + TestDatabase.READER);
	}

	@Test
	public void noArgumentsPrintsTheUsage() throws Exception {
		// With no arguments at all, TorraVo exits with code 1 and prints the usage.
		TestDatabase.Run run = torraVo();
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("Usage: TorraVo configuration connection"));
	}

	@Test
	public void listsTheDatabasesWithTheirEncodingsAndLogsTheRun() throws Exception {
		// The files that already exist are kept aside, so only the log file of this run is
		// checked.
		List<File> logsBefore = List.of(TestDatabase.logDirectory.toFile().listFiles());
		TestDatabase.Run run = torraVo("Data");
		assertEquals(run.output, 0, run.exitCode);
		// (?s) lets . match newlines; the listing line must hold DATA, padded with spaces, then
		// |UTF8.
		assertTrue(run.output, run.output.matches("(?s).*\n" + DATA + " *\\|UTF8 *\n.*"));
		List<File> logs = new ArrayList<File>(List.of(TestDatabase.logDirectory.toFile().listFiles()));
		logs.removeAll(logsBefore);
		assertEquals(1, logs.size());
		// LogFile names a file prefix + timestamp + ".log", so the prefix here is TorraVo_.
		assertTrue(logs.get(0).getName().matches("TorraVo_.*\\.log"));
		assertTrue(Files.readString(logs.get(0).toPath()).contains("Configuration: Test"));
	}

	@Test
	public void listsTheSchemasOfADatabase() throws Exception {
		TestDatabase.Run run = torraVo("Data", DATA);
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.matches("(?s).*\n" + DATA + " *\\|UTF8 *\\|sales *\n.*"));
	}

	@Test
	public void listsTheTablesWithRowCountsLeavingOutThoseItMayNotRead() throws Exception {
		TestDatabase.Run run = torraVo("Reader", DATA, "sales");
		assertEquals(run.output, 0, run.exitCode);
		// Expected lines pad each field to its column width, with an empty field between TABLE and
		// the row count.
		assertTrue(run.output, run.output.contains("|sales |customers|TABLE|       |3\n"));
		assertTrue(run.output, run.output.contains("|sales |orders   |TABLE|       |5\n"));
		assertTrue(run.output, run.output.contains("Failed to select from table \"secret\""));
		assertFalse(run.output, run.output.contains("|secret"));
		// The prefix 00:00:0 holds only if the run took less than ten seconds.
		assertTrue(run.output, run.output.contains("Elapsed Time: 00:00:0"));
	}

	@Test
	public void reportsAnUnknownConnectionByName() throws Exception {
		TestDatabase.Run run = torraVo("Nowhere");
		// An unknown name is a missing row in table connections, so it is reported as not found
		// without any exception text.
		assertEquals(run.output, 1, run.exitCode);
		assertTrue(run.output, run.output.contains("Connection not found: Nowhere"));
		assertFalse(run.output, run.output.contains("Exception"));
	}
}
