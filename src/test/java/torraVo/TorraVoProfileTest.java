/*
 * Profiles tables end to end through a child TorraVo process and checks the results stored in the
 * metadata tables table_profile, column_profile, frequency and pattern. The helpers profiled and
 * ofColumn select from the newest profile of a table and sort the rows, so the expected lists do
 * not depend on row order. The class builds its databases once; some tests add their own tables, a
 * metadata table or a LATIN1 database, and then check the row counts, per-column statistics, most
 * and least frequent values, patterns, logged queries, privilege failures, very wide tables, the
 * Self connection and non-Unicode patterns.
 */
package torraVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torraVo.TestDatabase.DATA;
import static torraVo.TestDatabase.META;
import static torraVo.TestDatabase.rows;
import static torraVo.TestDatabase.torraVo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class TorraVoProfileTest {

	/**
	 * The 70 characters go past 64, so the expected max_string and display_value are cut to 64
	 * characters while max_length stays 70.
	 */
	static final String LONG = "x".repeat(70);

	@BeforeClass
	public static void createDatabases() throws Exception {
		TestDatabase.create(
				"create schema sales",
				"create table sales.people (id integer not null, code varchar(10), note varchar(100)"
						+ ", born date, seen timestamp, at_time time, active boolean)",
				"insert into sales.people values"
						+ " (1, 'AB-123', 'Ann O''Neil', '2020-01-15', '2021-03-04 05:06:07', '08:30:00', true),"
						+ " (2, 'CD-456', '" + LONG + "', '2019-12-31', '2021-03-04 18:00:00', '17:45:10', false),"
						+ " (3, 'Zoë-7', null, null, null, null, null),"
						+ " (4, 'AB-123', 'Ann O''Neil', '2020-01-15', '2022-01-01 00:00:00', '08:30:00', true)",
				"create table sales.numbers (n integer)",
				"insert into sales.numbers select generate_series(1, 150) union all select 7 union all select 7",
				"create table sales.accounts (secret varchar(10), id integer)",
				"insert into sales.accounts values ('x', 1), ('y', null)",
				"grant usage on schema sales to " + TestDatabase.READER,
				"grant select (id) on sales.accounts to " + TestDatabase.READER);
	}

	/** The rows of the query over the latest profile of table, sorted. */
	static List<String> profiled(String table, String query) throws Exception {
		// $profile becomes a subquery that picks the highest table_profile id for the table, so
		// earlier runs on the same table are ignored.
		List<String> rows = rows(META, query.replace("$profile", "(select max(id) from table_profile where table_name = '" + table + "')"));
		Collections.sort(rows);
		return rows;
	}

	/**
	 * from names the metadata table that is joined to column_profile through column_profile_id;
	 * select chooses its columns.
	 */
	static List<String> ofColumn(String table, String column, String select, String from) throws Exception {
		return profiled(table, "select " + select + " from " + from + " join column_profile c on c.id = column_profile_id"
				+ " where c.table_profile_id = $profile and c.column_name = '" + column + "'");
	}

	@Test
	public void profilesATable() throws Exception {
		TestDatabase.Run run = torraVo("Data", DATA, "sales", "people");
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.matches("(?s).*Start Time: .*\nEnd Time: .*\nElapsed Time: 00:00:\\d\\d\n.*"));

		assertEquals(List.of(DATA + "|sales|people|4"), profiled("people",
				"select database_name, schema_name, table_name, row_count from table_profile where id = $profile"));
		String x64 = "x".repeat(64);
		// Example: code holds AB-123 twice, CD-456 and Zoë-7, so its unique count is 3, its null
		// count is 0 and its max length is 6; numbers fill min/max_number, date and timestamp
		// columns fill min/max_date, time columns fill min/max_string, and booleans get no minimum
		// or maximum.
		assertEquals(List.of(
				"active|bool|1|Y|2|1|null|null|null|null|null|null|null",
				"at_time|time|15|Y|2|1|null|null|null|null|08:30:00|17:45:10|null",
				"born|date|13|Y|2|1|null|null|31-Dec-2019 00:00:00|15-Jan-2020 00:00:00|null|null|null",
				"code|varchar|10|Y|3|0|null|null|null|null|AB-123|Zoë-7|6",
				"id|int4|10|N|4|null|1|4|null|null|null|null|null",
				"note|varchar|100|Y|2|1|null|null|null|null|Ann O'Neil|" + x64 + "|70",
				"seen|timestamp|29|Y|3|1|null|null|04-Mar-2021 05:06:07|01-Jan-2022 00:00:00|null|null|null"),
				profiled("people", "select column_name, data_type, data_length, nullable, unique_value_count, null_count"
						+ ", min_number, max_number, min_date, max_date, min_string, max_string, max_length"
						+ " from column_profile where table_profile_id = $profile"));

		// Each value twice: once among the most and once among the least frequent.
		assertEquals(List.of("AB-123|2", "AB-123|2", "CD-456|1", "CD-456|1", "Zoë-7|1", "Zoë-7|1"),
				ofColumn("people", "code", "display_value, frequency", "frequency"));
		// A null value is shown as <null>, and LONG is cut to x64 in display_value.
		assertEquals(List.of("<null>|1", "<null>|1", "Ann O'Neil|2", "Ann O'Neil|2", x64 + "|1", x64 + "|1"),
				ofColumn("people", "note", "display_value, frequency", "frequency"));
		assertTrue(ofColumn("people", "seen", "display_value", "frequency").contains("04-Mar-2021 18:00:00.000000"));
		assertTrue(ofColumn("people", "born", "display_value", "frequency").contains("15-Jan-2020 00:00:00.000000"));
		assertTrue(ofColumn("people", "id", "display_value", "frequency").contains("4"));
		assertTrue(ofColumn("people", "active", "display_value, frequency", "frequency").contains("True|2"));
		assertTrue(ofColumn("people", "at_time", "display_value, frequency", "frequency").contains("08:30:00|2"));

		// AB-123 (2 rows) and CD-456 (1 row) both reduce to AA-999, so Pattern adds their counts
		// to 3; in this UTF8 database ë counts as a lower-case letter, so Zoë-7 gives Aaa-9.
		assertEquals(List.of("AA-999|3", "Aaa-9|1"), ofColumn("people", "code", "pattern, frequency", "pattern"));
		// Characters that are not letters or digits, such as the apostrophe and the space, are
		// kept as they are.
		assertEquals(List.of("<null>|1", "Aaa A'Aaaa|2", "a".repeat(70) + "|1"),
				ofColumn("people", "note", "pattern, frequency", "pattern"));

		String log = "";
		// All log files in the directory are read, because this class has run TorraVo more than
		// once.
		for (Path file : Files.list(TestDatabase.logDirectory).toArray(Path[]::new)) {
			log += Files.readString(file);
		}
		// Without a fifth argument the table is named schema.table, and the logged query ends its
		// line right after group by.
		assertTrue(log, log.contains("select code, count(*) as frequency from sales.people group by code\n"));
		assertTrue(log, log.contains("select count(*) as null_count from sales.people where note is null"));
	}

	@Test
	public void keepsOnlyTheHundredMostAndLeastFrequentValuesWithThreePartNames() throws Exception {
		// The fifth argument "3" asks for three-part names, database.schema.table.
		TestDatabase.Run run = torraVo("Data", DATA, "sales", "numbers", "3");
		assertEquals(run.output, 0, run.exitCode);
		// generate_series gives 150 rows and the two extra 7s give 152; the values 1 to 150 are
		// 150 distinct ones, with 7 counted 3 times.
		assertEquals(List.of("152"), profiled("numbers", "select row_count from table_profile where id = $profile"));
		List<String> frequencies = ofColumn("numbers", "n", "display_value, frequency", "frequency");
		// Only 100 most and 100 least frequent values are kept, giving 200 rows; 7 is among the
		// most frequent only, and 150 is expected in neither hundred.
		assertEquals(200, frequencies.size());
		assertEquals(1, Collections.frequency(frequencies, "7|3"));
		assertEquals(0, Collections.frequency(frequencies, "150|1"));
	}

	@Test
	public void goesOnPastTheQueriesThatFailAndProfilesTheColumnsItMayRead() throws Exception {
		// Reader may select only column id of accounts, so the queries on secret fail with
		// permission denied, yet the run still exits with code 0.
		TestDatabase.Run run = torraVo("Reader", DATA, "sales", "accounts");
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("permission denied for table accounts"));
		// secret gets no statistics (null); id has values 1 and null, which gives 1 unique value
		// and 1 null.
		assertEquals(List.of("id|null|1", "secret|null|null"), profiled("accounts", "select column_name"
				+ ", unique_value_count, null_count from column_profile where table_profile_id = $profile"));
		assertEquals(List.of("1|1", "1|1", "<null>|1", "<null>|1"), ofColumn("accounts", "id", "display_value, frequency", "frequency"));
	}

	@Test
	public void profilesEveryColumnOfATableWiderThanOneQuery() throws Exception {
		StringBuilder columns = new StringBuilder("c1 integer");
		// 205 integer columns, of which the insert fills only c1 and c205.
		for (int i = 2; i <= 205; i++) {
			columns.append(", c").append(i).append(" integer");
		}
		TestDatabase.execute(DATA, "create table sales.wide (" + columns + ")",
				"insert into sales.wide (c1, c205) values (1, 1), (2, 3), (2, 3)");
		TestDatabase.Run run = torraVo("Data", DATA, "sales", "wide");
		assertEquals(run.output, 0, run.exitCode);
		List<String> profile = profiled("wide", "select column_name, unique_value_count, max_number, null_count"
				+ " from column_profile where table_profile_id = $profile");
		// c1 holds 1,2,2 (2 unique, max 2); c202 holds only nulls (0 unique, max 0, 3 nulls); c205
		// holds 1,3,3 (2 unique, max 3).
		assertEquals(205, profile.size());
		assertTrue(profile.contains("c1|2|2|0"));
		assertTrue(profile.contains("c202|0|0|3"));
		assertTrue(profile.contains("c205|2|3|0"));
	}

	@Test
	public void profilesATableOfTheMetadataDatabaseThroughSelf() throws Exception {
		TestDatabase.execute(META, "create table things (name varchar(20))",
				"insert into things values ('One'), ('Two'), (null)");
		// ConnectionList returns the metadata connection itself for Self, so the table profiled
		// lives in the metadata database.
		TestDatabase.Run run = torraVo("Self", META, "public", "things");
		assertEquals(run.output, 0, run.exitCode);
		assertEquals(List.of("3"), profiled("things", "select row_count from table_profile where id = $profile"));
		assertEquals(List.of("things|name|2|1|One|Two"), profiled("things", "select t.table_name, column_name"
				+ ", unique_value_count, null_count, min_string, max_string from column_profile"
				+ " join table_profile t on t.id = table_profile_id where t.id = $profile"));
		// One and Two both reduce to Aaa, and the null row is counted as <null>.
		assertEquals(List.of("<null>|1", "Aaa|2"), ofColumn("things", "name", "pattern, frequency", "pattern"));
	}

	@Test
	public void countsOnlyAsciiLettersInPatternsOfANonUnicodeDatabase() throws Exception {
		TestDatabase.execute("postgres", "drop database if exists torravo_test_latin with (force)",
				"create database torravo_test_latin encoding 'LATIN1' lc_collate 'C' lc_ctype 'C' template template0");
		TestDatabase.execute("torravo_test_latin", "create table words (word varchar(20))",
				"insert into words values ('Zoë-7')");
		TestDatabase.execute(META, "insert into connections values ('Latin', '"
				+ TestDatabase.url("torravo_test_latin") + "', 'postgres', '')");
		TestDatabase.Run run = torraVo("Latin", "torravo_test_latin", "public", "words");
		assertEquals(run.output, 0, run.exitCode);
		// The database encoding does not start with UTF, so only ASCII letters and digits are
		// replaced and ë is kept: Zoë-7 gives Aaë-9.
		assertEquals(List.of("Aaë-9|1"), ofColumn("words", "word", "pattern, frequency", "pattern"));
	}
}
