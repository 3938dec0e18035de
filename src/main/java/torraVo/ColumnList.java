package torraVo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * The columns of one table in ordinal order. Each column's column_profile row is inserted as the
 * column is read, and the element keeps its id for the later updates.
 */
public class ColumnList extends LinkedList<ColumnElement> {

	private static final long serialVersionUID = 1L;

	public ColumnList(String databaseProduct, Connection connection, String database, String schema
	,	String table, Metadata metadata, Calendar dateTimeRunStarted) {

		try (ResultSet columns = connection.getMetaData().getColumns(database, schema, table, null)) {
			while (columns.next()) {
				String columnName = columns.getString("COLUMN_NAME");
				String dataType = columns.getString("TYPE_NAME");
				int dataLength = columns.getInt("COLUMN_SIZE");
				String nullable = columns.getString("IS_NULLABLE").equals("YES") ? "Y" : "N";

				int columnProfileId = metadata.insertColumnProfile(dateTimeRunStarted, columnName
				,	dataType, dataLength, nullable);

				add(new ColumnElement(columns.getInt("ORDINAL_POSITION"), columnName, dataType
				,	dataLength, nullable, profileDataType(columns.getInt("DATA_TYPE")), columnProfileId));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a java.sql.Types code to the profile data type that decides which statistics a column
	 * gets.
	 */
	private static String profileDataType(int jdbcType) {
		switch (jdbcType) {
			case Types.BIT:
			case Types.BOOLEAN:
				return "Boolean";
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return "Number";
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return "Date";
			case Types.TIME:
			case Types.TIME_WITH_TIMEZONE:
				return "Time";
			default:
				return "String";
		}
	}
}
